/*
 * A settings row showing the installed app version and the date of the last update check.
 * onBindView captures the two TextViews and calls updateText. updateText can also be called later
 * to refresh the row; before binding it only logs. The version comes from PackageManager and the
 * date from the EPref value "last_update_check_time".
 */
package com.samsung.android.coreapps.easysignup.setting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.coreapps.common.CommonServerInterface;
import com.samsung.android.coreapps.easysignup.R;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.util.EPref;

import java.text.SimpleDateFormat;

public class SettingSelfUpdate extends Preference {
    protected static final String TAG = "SettingSelfUpdate";
    private Context mContext;
    private TextView mCurrVer;
    private TextView mLastVer;

    public SettingSelfUpdate(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setLayoutResource(R.layout.layout_setting_update);
    }

    @Override
    protected void onBindView(View view) {
        ELog.d("onBindView", TAG);
        super.onBindView(view);
        mCurrVer = (TextView) view.findViewById(R.id.text_curr_ver);
        mLastVer = (TextView) view.findViewById(R.id.text_latest_ver);

        updateText();
    }

    /**
     * The version falls back to "Unknown" when the package lookup fails. The date stays empty
     * unless a positive time is stored.
     */
    public void updateText() {
        if (mCurrVer != null && mLastVer != null) {
            String currVer = "Unknown";
            String lastCheckTime = "";

            PackageManager pm = mContext.getPackageManager();
            if (pm != null) {
                try {
                    PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
                    currVer = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    ELog.e(e.toString(), TAG);
                }
            }
            // The stored value is read as epoch milliseconds; SimpleDateFormat.format accepts a
            // Number as milliseconds. A stored 0 leaves the date text empty.
            Long lastTime = EPref.getLong("last_update_check_time", 0L);
            if (lastTime > 0) {
                // The pattern is formatted with the default locale and time zone, so the shown day
                // can shift with the device's zone.
                SimpleDateFormat myFormatTime = new SimpleDateFormat("yyyy.MM.dd");
                lastCheckTime = myFormatTime.format(lastTime);
            }
            ELog.i("currVer : " + currVer + ", lastVer : " + lastCheckTime, TAG);

            // On any server environment other than "PRD", its name is appended, e.g. version "1.0"
            // and environment "X" show as "1.0 (X)".
            if (!"PRD".equals(CommonServerInterface.getServerEnv()))
                currVer = currVer + " (" + CommonServerInterface.getServerEnv()+ ")";

            mCurrVer.setText(currVer);
            mLastVer.setText(lastCheckTime);
        } else
            ELog.d("version textview is null", TAG);
    }
}
