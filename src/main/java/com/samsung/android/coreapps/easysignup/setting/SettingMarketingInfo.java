/*
 * A settings row with a checkbox for agreeing to marketing information, a tip icon that opens an
 * explanatory dialog, and a clickable row area that toggles the box. When the box changes, the
 * checked-change listener shows a progress dialog and sends the new choice through
 * EnhancedAccountWrapper, together with a Messenger for HttpRespHandler. The handler later stores
 * the result under "marketing_agreement" on success, or turns the box back on TOKEN_ERROR.
 * mNeedIgnoreChangedListener is shared by these paths. It is raised while a request is pending and
 * while the box is set from code, so those changes send no further request.
 */
package com.samsung.android.coreapps.easysignup.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.easysignup.Constant;
import com.samsung.android.coreapps.easysignup.R;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.util.EPref;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;

import java.util.Locale;

public class SettingMarketingInfo extends Preference implements View.OnClickListener {
    protected static final String TAG = SettingMarketingInfo.class.getSimpleName();

    /**
     * Sent as the request token, and matched against msg.what in HttpRespHandler to recognise the
     * success reply.
     */
    private static final int TOKEN_CHECK_MARKETING_INFO = 31;

    private ImageView mImageTip;
    private AlertDialog mMarketInformsDialog;
    private CheckBox mCheckBox;
    private ProgressDialog mProgressDialog;
    /**
     * The value last requested or bound; it is persisted on success and used, inverted, to restore
     * the box on error.
     */
    private boolean mIsUserAgreedNow;
    private boolean mNeedIgnoreChangedListener = false;
    /**
     * The no-argument Handler binds to the Looper of the thread constructing the preference, so
     * replies arriving through the Messenger run there and may touch the views.
     */
    HttpRespHandler httpRespHandler = new HttpRespHandler();

    public SettingMarketingInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.layout_setting_checkbox);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Each bind resets the box to the stored agreement, not to a value still pending in a
        // request.
        boolean isChecked = EPref.getBoolean("marketing_agreement", false);
        mIsUserAgreedNow = isChecked;
        ELog.i("onBindView() isChecked : " + isChecked, TAG);

        mCheckBox = (CheckBox)view.findViewById(R.id.check_receiving_marketing_informs);
        mCheckBox.setChecked(isChecked);
        // The checkbox's own id matches neither branch of onClick, so a tap on the box acts only
        // through the checked-change listener below.
        mCheckBox.setOnClickListener(this);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ELog.i("###onCheckedChanged() : " + isChecked, TAG);
                // Raising the guard before sending blocks further requests until HttpRespHandler
                // or updateGuiOnly lowers it.
                if( !mNeedIgnoreChangedListener ) {
                    mNeedIgnoreChangedListener = true;
                    showProgressBar();
                    mIsUserAgreedNow = isChecked;
                    Intent it = new Intent();
                    it.putExtra("token", TOKEN_CHECK_MARKETING_INFO);
                    // The Messenger wraps httpRespHandler so the wrapper can post its reply back
                    // to this preference.
                    it.putExtra("extra_cb_handler", new Messenger(httpRespHandler));
                    it.putExtra("imsi", SimUtil.getIMSI());
                    it.putExtra("agreeMarketing", mIsUserAgreedNow);
                    EnhancedAccountWrapper.createTNCInfoForEasySignup(CommonApplication.getContext(), it);
                } else {
                    ELog.i("###onCheckedChanged() temporary blocked", TAG);
                }
            }
        });

        // There is a check box and a text view and a description field in the receiving marketing informations type.
        // according to UX spec "Select Checkbox Area if clicking the Check box, Title or Description.", each field set onClickListener and do appropriate action.
        mImageTip = (ImageView)view.findViewById(R.id.marketing_informs_tip);
        mImageTip.setOnClickListener(this);

        // If the system is running a RTL language(attr), the left/right is changing.
        // The left/right of tip is depending on system language, however, we need to show arrow right(tip) all the time
        // Cause, the arrow right (mark) depending on this tip. If changing this tip left/right, the arrow right also need to change left/right.
        if (isRtlLayout() && !Locale.getDefault().getLanguage().toString().equals("iw")) {
            mImageTip.setRotationY(-180);
        }

        View rootLayout = view.findViewById(R.id.marketing_informs);
        rootLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.marketing_informs_tip) {
            // Any open dialog is dismissed first, and the field is cleared in finally even if
            // dismiss throws. The block below then always builds one fresh dialog, so repeated
            // taps never stack dialogs.
            if (mMarketInformsDialog != null) {
                try {
                    mMarketInformsDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mMarketInformsDialog = null;
                }
            }

            if (mMarketInformsDialog == null) {
                try {
                    Context context = getContext();
                    ELog.i("mMarketInformsDialog CLICK", TAG );
                    mMarketInformsDialog = new AlertDialog.Builder(context)
                            .setTitle(R.string.receive_marketing_information)
                            .setMessage(R.string.enable_this_option)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogs, int whichButton) {
                                    closeDialog(mMarketInformsDialog);
                                }
                            }).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A click on the row area flips the box, which fires the checked-change listener and so
        // sends a request.
        if (resId == R.id.marketing_informs) {
            updateCheckMarket();
        }
    }

    public void updateCheckMarket() {
        mCheckBox.setChecked(!mCheckBox.isChecked());
    }

    private class HttpRespHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Success: persist the requested value, close the progress dialog and lower the guard.
            if( msg.what == TOKEN_CHECK_MARKETING_INFO ) {
                ELog.i("handleMessage mIsUserAgreedNow : " + mIsUserAgreedNow, TAG);
                EPref.putBoolean("marketing_agreement", mIsUserAgreedNow);
                dismissProgressBar();
                mNeedIgnoreChangedListener = false;

            }else if (msg.what == Constant.TOKEN_ERROR){
                // The box is reverted while the guard is still raised, so this change sends no
                // request. Example: the user checked the box, the reply is TOKEN_ERROR,
                // setChecked(false) only logs as blocked, and then the guard is lowered.
                mCheckBox.setChecked(!mIsUserAgreedNow);
                dismissProgressBar();
                mNeedIgnoreChangedListener = false;
                Toast.makeText(getContext(), R.string.esu_check_your_network_status, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void closeDialog(AlertDialog dialog) {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Sets the box from the stored agreement with the guard raised, so the listener sends nothing.
     * The guard is lowered afterwards in every case, which also ends the block of a pending
     * request. Before the first bind, mCheckBox is null and only the flag is toggled.
     */
    public void updateGuiOnly() {
        mNeedIgnoreChangedListener = true;
        if( mCheckBox != null ) {
            boolean isMarketingAgreement = EPref.getBoolean("marketing_agreement", false);
            mCheckBox.setChecked(isMarketingAgreement);
        }
        mNeedIgnoreChangedListener = false;
    }

    /**
     * The dialog can be cancelled with back but not by touching outside. Cancelling restores the
     * stored value through updateGuiOnly without waiting for the reply.
     */
    private void showProgressBar() {
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage(getContext().getString(R.string.in_progress));
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                updateGuiOnly();
            }
        });
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    private void dismissProgressBar() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * The direction comes from the default locale through TextUtils, not from the view's resolved
     * layout direction.
     */
    private boolean isRtlLayout() {
        return View.LAYOUT_DIRECTION_RTL == TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
    }

}
