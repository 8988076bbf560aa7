/*
 * Drives authentication recovery. After the SDK reports the device's registered services, it
 * replies to the caller through a Messenger and, when services with ids up to 4 exist, starts
 * re-registration through EnhancedAccountWrapper.recoveryAuthRegister. A retry counter stored
 * under auth_recovery_retry_count in CommonPref is shared across instances and calls. Each error
 * decrements it, starting from 3 when unset, and once it is at 0 or below the account is removed.
 * The counter is reset to 0 whenever recovery ends with nothing to register. Replies use the same
 * Bundle layout as the is-authenticated query.
 */
package com.samsung.android.coreapps.easysignup.wrapper.Listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.coreapps.common.util.CommonPref;
import com.samsung.android.coreapps.common.util.DeviceUtils;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.common.util.sdl.MultiSimManagerRef;
import com.samsung.android.coreapps.easysignup.setting.SettingAccount;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountAuthInfoListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountRegisteredServiceInfo;

import java.util.ArrayList;

public class RecoveryAuthListener implements EnhancedAccountAuthInfoListener {
    private static final String TAG = "IsAuthenticatedListener";
    private Context mContext;
    private int mToken;
    private Messenger mMessenger;
    private String mImsi;

    public RecoveryAuthListener(Context context, Intent intent) {
        mContext = context;
        mImsi = intent.getStringExtra("imsi");
        mToken = intent.getIntExtra("token", -1);
        mMessenger = (Messenger) intent.getParcelableExtra("extra_cb_handler");
    }

    @Override
    public void onSuccess(EnhancedAccountRegisteredServiceInfo serviceInfo) {
        // Null info means the device is not authenticated: the retry counter is set to 0, a
        // negative reply is sent, and no re-registration starts.
        if (serviceInfo == null) {
            ELog.e("onSuccess. serviceInfo is null. not authenticated.", TAG);
            CommonPref.putInt("auth_recovery_retry_count", 0);
            sendResponse(false, null);
        } else {
            // The caller receives a positive reply before the filter runs; if the filter then
            // finds nothing, a second, negative reply follows in the else branch.
            sendResponse(true, serviceInfo.getAuthType());
            ELog.d("Successful Authentication process, trying to register ...", TAG);
            // Only registered service ids up to 4 are recovered.
            ArrayList<Integer> originSids = serviceInfo.getServiceIds();
            ArrayList<Integer> sids = new ArrayList<Integer>();
            // For ids [1, 4, 7] the list passed on is [1, 4]; ids [5, 9] give an empty list and
            // take the else branch.
            for (Integer sid : originSids) {
                if (sid <= 4) {
                    sids.add(sid);
                }
            }

            ELog.d("Successful Authentication process, trying to register ...sids " + sids, TAG);
            if (sids.size() > 0) {
                // This Intent carries only imsi and service_id_list; it has no token and no
                // extra_cb_handler.
                Intent intent = new Intent();
                intent.putExtra("imsi", mImsi);
                intent.putIntegerArrayListExtra("service_id_list", sids);
                EnhancedAccountWrapper.recoveryAuthRegister(mContext, intent);
            } else {
                ELog.e("Its not found any services to recovery...", TAG);
                CommonPref.putInt("auth_recovery_retry_count", 0);
                sendResponse(false, null);
            }
        }
    }

    @Override
    public void onError(EnhancedAccountErrorResponse errorResponse) {
        // Default 3 means a first error with no stored count leaves 2. After a reset to 0, the
        // next error leaves -1 and removes the account at once.
        int retryCount = CommonPref.getInt("auth_recovery_retry_count", 3);
        --retryCount;
        CommonPref.putInt("auth_recovery_retry_count", retryCount);
        if (retryCount <= 0) {
            // Runs on every error while the counter is at or below 0, and passes null.
            SettingAccount.removeAccount(null);
        }

        // Only error code 100 gets a negative reply; for any other code the caller receives no
        // message, and the error is only logged.
        if (errorResponse.getErrorCode() == 100) {
            sendResponse(false, null);
        } else {
            ELog.e("IsAuth fail : " + errorResponse.getErrorCode(), TAG);
        }
    }

    /**
     * Unlike IsAuthenticatedListener, what is always the caller's token here, and arg1 is left
     * unset.
     */
    private void sendResponse(boolean isAuth, String authType) {
        if (mMessenger != null) {
            Message resultMsg = Message.obtain();
            resultMsg.what = mToken;
            Bundle resultData = new Bundle();
            resultData.putBoolean("is_auth", isAuth);
            resultData.putString("auth_type", authType);
            // sim_slot appears only on multi-SIM devices, and only when the lookup returns
            // something other than -1.
            if (DeviceUtils.isMultiSimDevice()) {
                int slotNum = findSimSlotByIMSI(mImsi);
                if (slotNum != -1) {
                    resultData.putInt("sim_slot", slotNum);
                }
            }
            resultData.putString("tnc_type", "SUPPORT");
            resultMsg.setData(resultData);
            try {
                mMessenger.send(resultMsg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            ELog.e("call back messenger is null.", TAG);
        }
    }

    private int findSimSlotByIMSI(String authImsi) {
        // The IMSI is mapped to a subscription id and then to a slot index; the result is logged
        // and returned as is.
        int slot = MultiSimManagerRef.getSlotId(SimUtil.getSubIdUsingImsi(authImsi));
        ELog.i("findSimSlotByIMSI - slot : " + slot, TAG);
        return slot;
    }
}
