/*
 * Reports the end of a login request in two ways. It always sends a login-result broadcast with
 * the service id and status. When the Intent carried a Messenger, it also sends a message with
 * what 170 and the status in arg1. On success the status is 0 and the service id comes from the
 * response.
 */
package com.samsung.android.coreapps.easysignup.wrapper.Listener;

import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.coreapps.easysignup.wrapper.Broadcaster;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;

public class LoginListener implements EnhancedAccountListener {
    private static final String TAG = "LoginListener";

    private String mAccestoken;
    private Messenger mMessenger;

    public LoginListener(Intent intent) {
        mAccestoken = intent.getStringExtra("accessToken");
        mMessenger = (Messenger) intent.getParcelableExtra("extra_cb_handler");
    }

    @Override
    public void onSuccess(EnhancedAccountResponseInfo response) {
        int status = 0;
        sendResponse(response.getServiceId(), status);
    }

    @Override
    public void onError(EnhancedAccountErrorResponse errorResponse) {
        // An error reports service id -1, with the error code as the status. Success
        // always reports status 0.
        sendResponse(-1, errorResponse.getErrorCode());
    }

    /**
     * The broadcast is sent first, and always. The Messenger reply follows only when
     * extra_cb_handler was present, and it carries the status but not the service id.
     */
    private void sendResponse(int serviceId, int status) {
        Broadcaster.sendLoginResult(serviceId, status);
        if (mMessenger != null) {
            Message msg = Message.obtain();
            msg.what = 170;
            msg.arg1 = status;
            try {
                // A RemoteException is printed and swallowed; by then the broadcast has already
                // gone out.
                mMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
