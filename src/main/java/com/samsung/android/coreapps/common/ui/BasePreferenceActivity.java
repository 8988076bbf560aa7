package com.samsung.android.coreapps.common.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.samsung.android.coreapps.common.util.CommonLog;
import com.samsung.android.coreapps.common.util.sdl.SystemPropertiesRef;

public class BasePreferenceActivity extends PreferenceActivity {

    private static final String TAG = BasePreferenceActivity.class.getSimpleName();
    private final Theme mTheme = new Theme(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.setProperty("ro.build.scafe.cream", "black");
        if (mTheme.getActivityTheme() == -1) {
            if (SystemPropertiesRef.get("ro.build.scafe.cream").equals("black")) {
                mTheme.setActivityTheme(13, -1);
                CommonLog.i("setTheme=[" + mTheme.getThemeName(mTheme.mTheme) + " ]", TAG);
            } else if (SystemPropertiesRef.get("ro.build.scafe.cream").equals("white")) {
                mTheme.setActivityTheme(8, -1);
                CommonLog.i("setTheme=[" + mTheme.getThemeName(mTheme.mTheme) + " ]", TAG);
            }
        }
        super.onCreate(savedInstanceState);
    }
}
