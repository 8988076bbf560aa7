/*
 * Handles the SDK result of a normal register request. On success it broadcasts join, auth and
 * login success and sends the register auth response only when the response token is 1. It then
 * adds the account, records contact sync agreement, and schedules the self-upgrade and TNC update
 * alarms before enabling components. On error it broadcasts auth and join failure. Whether the
 * request came from the EULA screen, read once from the "AuthRequestFrom" extra, decides the
 * contact sync value in both paths.
 */
package com.samsung.android.coreapps.easysignup.wrapper.Listener;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.coreapps.common.util.PackageUtils;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.easysignup.db.DataDbMgr;
import com.samsung.android.coreapps.easysignup.receiver.ShowNotificationReceiver;
import com.samsung.android.coreapps.easysignup.service.CheckTNCUpdateService;
import com.samsung.android.coreapps.easysignup.setting.SettingAccount;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.util.SelfUpgradeUtils;
import com.samsung.android.coreapps.easysignup.wrapper.Broadcaster;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;

import java.util.ArrayList;

public class RegisterListener implements EnhancedAccountListener {
    private static final String TAG = "RegisterListener";
	private Context mContext;
    private String mImsi;
    private ArrayList<Integer> mServiceIdList;
    private boolean mFromEula;

    public RegisterListener(Context context, Intent intent) {
		mContext = context;
        mImsi = intent.getStringExtra("imsi");
        mServiceIdList = intent.getIntegerArrayListExtra("service_id_list");
        String entryPath = intent.getStringExtra("AuthRequestFrom");
        // True only for the exact value "EULA"; a missing extra or any other string gives false.
        mFromEula = (entryPath != null && entryPath.equals("EULA")) ? true : false;
    }

    @Override
    public void onSuccess(EnhancedAccountResponseInfo response) {
        sendJoinResult(true);
        sendAuthResult(true);
        sendLoginResult(true);

        if (response != null) {
            // A null response or any other token skips only this broadcast, not the steps below.
            if (response.getToken() == 1) {
                Broadcaster.sendBroadcastAuthResp(Broadcaster.SDK_REQ_AUTH_RESP_REGISTER, null);
            }
        }

        SettingAccount.addAccount(SimUtil.getIMSI());
        // An EULA entry stores false, any other entry stores true.
        DataDbMgr.setContactSyncAgreement(mFromEula ? false : true);
        SelfUpgradeUtils.registerSelfUpgradeAlarm();
        // 864000000 ms is 864000 seconds, that is ten days after now.
        CheckTNCUpdateService.registerAlarm(System.currentTimeMillis() + 864000000L); // 240 hours
        PackageUtils.enableComponents();
    }
    
	@Override
    public void onError(EnhancedAccountErrorResponse errorResponse) {
        ELog.e("Error in JoinTransaction: Error Code : " + errorResponse.getErrorCode(), TAG);
        sendAuthResult(false);
        sendJoinResult(false);

        // An EULA entry leaves the agreement untouched on error; any other entry stores true even
        // though registration failed.
        if (!mFromEula) {
            DataDbMgr.setContactSyncAgreement(true);
        }
    }

    private void sendAuthResult(boolean isSuccess) {
        Broadcaster.sendAuthResult(isSuccess ? 0 : 1, mImsi, mServiceIdList);
    }

    private void sendLoginResult(boolean isSuccess) {
        Broadcaster.sendLoginResult(isSuccess ? 0 : 1, mImsi);
    }

    private void sendJoinResult(boolean isSuccess) {
        ShowNotificationReceiver.hideNotification(mContext);
        Broadcaster.sendJoinResult(0, isSuccess ? 0 : 1, mImsi);
    }
}
