/*
 * Forwards the SDK's TNC check result to the Messenger from the "extra_cb_handler" extra. On
 * success the response object goes in obj with its own mToken as what. On error obj is null and
 * what is TOKEN_ERROR.
 */
package com.samsung.android.coreapps.easysignup.wrapper.Listener;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.coreapps.easysignup.Constant;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountTNCCheckListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhanceAccountVerifyTNCResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;

public class TNCVerifyListener implements EnhancedAccountTNCCheckListener {
    private String TAG = "TNCVerifyListener";

    private Messenger mMessenger;

    private Context mContext;

    public TNCVerifyListener (Context context, Intent cmd) {
        mContext = context;

        mMessenger = (Messenger) cmd.getParcelableExtra("extra_cb_handler");
    }

    /**
     * Callback received to indicate the Terms & Conditions details were
     * successfully retrieved.
     *
     * @param response The EnhanceAccountVerifyTNCResponse object
     */
    @Override
    public void onSuccess(EnhanceAccountVerifyTNCResponse response) {
        // what is taken from the response's own mToken field rather than from the request intent.
        sendResponse(response, response.mToken);
    }

    @Override
    public void onError(EnhancedAccountErrorResponse errorResponse) {
        sendResponse(null, Constant.TOKEN_ERROR);
    }

    private void sendResponse(EnhanceAccountVerifyTNCResponse resp, int token) {
        if (mMessenger == null) {
            ELog.e("call back messenger is null.", TAG);
            return;
        }

        Message resultMsg = Message.obtain();
        resultMsg.what = token;
        // Null on error, so a receiver should check what before casting obj.
        resultMsg.obj = resp;
        try {
            mMessenger.send(resultMsg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
