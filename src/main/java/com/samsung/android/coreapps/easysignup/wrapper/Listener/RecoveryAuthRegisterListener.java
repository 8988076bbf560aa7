/*
 * Handles the SDK result of a register request made during auth recovery. On success it broadcasts
 * join, auth and login success. It then asks the SDK for the terms-and-conditions status, resets
 * the recovery retry counter, and registers the account, the self-upgrade alarm and the app
 * components. On error it broadcasts only auth and join failure. The IMSI and service id list come
 * from the constructor's intent and are reused in every broadcast, while the TNC reply arrives
 * later through TNCResponseHandler, which writes the marketing agreement flag.
 */
package com.samsung.android.coreapps.easysignup.wrapper.Listener;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.samsung.android.coreapps.common.util.CommonPref;
import com.samsung.android.coreapps.common.util.PackageUtils;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.easysignup.receiver.ShowNotificationReceiver;
import com.samsung.android.coreapps.easysignup.setting.SettingAccount;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.util.EPref;
import com.samsung.android.coreapps.easysignup.util.SelfUpgradeUtils;
import com.samsung.android.coreapps.easysignup.wrapper.Broadcaster;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhanceAccountVerifyTNCResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;

import java.util.ArrayList;

public class RecoveryAuthRegisterListener implements EnhancedAccountListener {
    private static final String TAG = "RegisterListener";
    private Context mContext;

    private String mImsi;
    private ArrayList<Integer> mServiceIdList;

    /**
     * Code that tags the TNC request; TNCResponseHandler compares msg.what against it, so a
     * message with any other code is ignored.
     */
    private static final int TOKEN_CHECK_TNC = 250;

    public RecoveryAuthRegisterListener(Context context, Intent intent) {
        mContext = context;
        mImsi = intent.getStringExtra("imsi");
        mServiceIdList = intent.getIntegerArrayListExtra("service_id_list");
    }

    @Override
    public void onSuccess(EnhancedAccountResponseInfo response) {
        sendJoinResult(true);
        sendAuthResult(true);
        sendLoginResult(true);

        recoverTNC();

        // Reset to 0 only on success; onError leaves the counter unchanged.
        CommonPref.putInt("auth_recovery_retry_count", 0);

        Broadcaster.sendBroadcastAuthResp(Broadcaster.SDK_REQ_AUTH_RESP_REGISTER, null);
        // The account is added for the IMSI read from SimUtil at this moment, not for mImsi taken
        // from the intent.
        SettingAccount.addAccount(SimUtil.getIMSI());
        SelfUpgradeUtils.registerSelfUpgradeAlarm();
        PackageUtils.enableComponents();
    }

    @Override
    public void onError(EnhancedAccountErrorResponse errorResponse) {
        ELog.e("Error in JoinTransaction: Error Code : " + errorResponse.getErrorCode(), TAG);
        sendAuthResult(false);
        sendJoinResult(false);
    }

    private void sendAuthResult(boolean isSuccess) {
        Broadcaster.sendAuthResult(isSuccess ? 0 : 1, mImsi, mServiceIdList);
    }

    private void sendLoginResult(boolean isSuccess) {
        Broadcaster.sendLoginResult(isSuccess ? 0 : 1, mImsi);
    }

    private void sendJoinResult(boolean isSuccess) {
        // The notification is hidden on both success and failure, before the join result goes out
        // with first argument 0.
        ShowNotificationReceiver.hideNotification(mContext);
        Broadcaster.sendJoinResult(0, isSuccess ? 0 : 1, mImsi);
    }

    private void recoverTNC() {
        Intent it = new Intent();
        it.putExtra("imsi", mImsi);
        // Handler's no-argument constructor binds to the Looper of the thread running onSuccess,
        // so the TNC reply is handled on that thread.
        it.putExtra("extra_cb_handler", new Messenger(new TNCResponseHandler()));
        it.putExtra("token", TOKEN_CHECK_TNC);
        EnhancedAccountWrapper.getVerifyTNCForEasySignup(mContext, it);
    }

    public class TNCResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TOKEN_CHECK_TNC) {
                EnhanceAccountVerifyTNCResponse resp = (EnhanceAccountVerifyTNCResponse) msg.obj;
                // Stores false when the field equals "Y" and true for any other value.
                if (resp.mRequiredMarketingAgreementAccepted.equals("Y")) {
                    // marketing agreement accepted
                    EPref.putBoolean("marketing_agreement", false);

                } else {
                    // marketing agreement not accepted
                    EPref.putBoolean("marketing_agreement", true);
                }
            }
        }
    }
}
