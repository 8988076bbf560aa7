/*
 * Replies to an is-authenticated query through the Messenger in the request Intent. The
 * constructor captures the IMSI, a reply token and the Messenger. Both callbacks end in
 * sendResponse, which puts is_auth, auth_type, an optional sim_slot and a fixed tnc_type of
 * "SUPPORT" into the message data. The reply's what is the caller's token, except on errors other
 * than DEVICE_NOT_AUTHENTICATE, where it becomes TOKEN_ERROR. In every case arg1 carries the SDK
 * error code.
 */
package com.samsung.android.coreapps.easysignup.wrapper.Listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.coreapps.common.util.DeviceUtils;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.common.util.sdl.MultiSimManagerRef;
import com.samsung.android.coreapps.easysignup.Constant;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccountErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountAuthInfoListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountRegisteredServiceInfo;

public class IsAuthenticatedListener implements EnhancedAccountAuthInfoListener {

    private static final String TAG = "IsAuthenticatedListener";

    private Context mContext;
    /**
     * Echoed back as msg.what; it is -1 when the Intent has no token extra.
     */
    private int mToken;
    private Messenger mMessenger;
    private String mImsi;
    /**
     * Stays 0 unless onError runs, so a success reply always has arg1 0.
     */
    private long mErrorCode;

    public IsAuthenticatedListener(Context context, Intent intent) {
        mContext = context;
        mImsi = intent.getStringExtra("imsi");
        mToken = intent.getIntExtra("token", -1);
        mMessenger = (Messenger) intent.getParcelableExtra("extra_cb_handler");
    }

    @Override
    public void onSuccess(EnhancedAccountRegisteredServiceInfo serviceInfo) {
        // A null service info counts as not authenticated: is_auth is false and auth_type is null.
        if (serviceInfo != null) {
            sendResponse(true, serviceInfo.getAuthType());
        } else {
            sendResponse(false, null);
        }
    }

    @Override
    public void onError(EnhancedAccountErrorResponse errorResponse) {
        mErrorCode = errorResponse.getErrorCode();
        // DEVICE_NOT_AUTHENTICATE keeps the caller's token, so the reply reads as an ordinary
        // not-authenticated answer; any other error code changes what to TOKEN_ERROR.
        if(mErrorCode != EnhancedAccountErrorCodes.DEVICE_NOT_AUTHENTICATE){
            mToken = Constant.TOKEN_ERROR;
        }
        sendResponse(false, null);
    }

    private void sendResponse(boolean isAuth, String authType) {
        if (mMessenger != null) {
            Message resultMsg = Message.obtain();
            resultMsg.what = mToken;
            Bundle resultData = new Bundle();
            // The cast keeps only the low 32 bits of the long error code.
            resultMsg.arg1 = (int)mErrorCode;
            resultData.putBoolean("is_auth", isAuth);
            resultData.putString("auth_type", authType);
            // sim_slot is added only on multi-SIM devices, and only when the slot lookup returns
            // something other than -1; otherwise the key is left out.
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
        // Maps the IMSI to a subscription id and then to a slot index; the result is logged and
        // returned unchanged, and sendResponse treats -1 as no slot.
        int slot = MultiSimManagerRef.getSlotId(SimUtil.getSubIdUsingImsi(authImsi));
        ELog.i("findSimSlotByIMSI - slot : " + slot, TAG);
        return slot;
    }
}
