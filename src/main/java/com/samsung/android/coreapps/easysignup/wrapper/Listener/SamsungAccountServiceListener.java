/*
 * Receives the SDK's previous-device result, broadcasts a returned non-null string through
 * Broadcaster, and signals the caller through the Messenger from the "extra_cb_handler" extra.
 * Success sends TOKEN_GET_USER_V2 even when the string is null. Error logs the code and message
 * and sends TOKEN_ERROR. Neither message carries anything besides what.
 */
package com.samsung.android.coreapps.easysignup.wrapper.Listener;

import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.coreapps.easysignup.Constant;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.wrapper.Broadcaster;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountPreviousDeviceListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;

/**
 * Class to receive the previous device response from the Enhanced Account SDK.
 */
public class SamsungAccountServiceListener implements EnhancedAccountPreviousDeviceListener {
    private static final String TAG = SamsungAccountServiceListener.class.getSimpleName();
    private Messenger mCbHandler;

    public SamsungAccountServiceListener(Intent cmd) {
        // Null when the extra is absent; both callbacks then skip messaging.
        mCbHandler = (Messenger) cmd.getParcelableExtra("extra_cb_handler");
    }

    @Override
    public void onSuccess(String s) {
        // A null string is not broadcast, but the caller is still notified below.
        if (s != null) {
            ELog.i("New duid: " + s, TAG);
            // send DUID to Samsung Account Service
            Broadcaster.sendSamsungAccountResult(s);
        }

        if (mCbHandler != null) {
            Message msg = new Message();
            msg.what = Constant.TOKEN_GET_USER_V2;
            try {
                mCbHandler.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(EnhancedAccountErrorResponse enhancedAccountErrorResponse) {
        ELog.e("Error: Samsung account service \n Error Code: "
                + enhancedAccountErrorResponse.getErrorCode()
                + "; Error msg: " + enhancedAccountErrorResponse.getErrorMessage(), TAG);

        if (mCbHandler != null) {
            Message msg = new Message();
            msg.what = Constant.TOKEN_ERROR;
            try {
                mCbHandler.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
}
}
