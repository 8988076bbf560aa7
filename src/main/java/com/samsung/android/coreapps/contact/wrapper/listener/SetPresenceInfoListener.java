/*
 * Reports the outcome of a set-presence request to the client's Messenger taken from the request
 * Bundle: the reply's what is the token given at construction and arg1 is 1000 on success or -1 on
 * error. Errors that report a bad access token send no reply.
 */
package com.samsung.android.coreapps.contact.wrapper.listener;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.coreapps.contact.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.SetPresenceListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileBaseResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;

public class SetPresenceInfoListener implements SetPresenceListener{

    private static final String TAG = "SetPresenceInfoListener";
    
    private Messenger mCallback;
    /**
     * Echoed back as the reply's what so the client can match the reply to the request it issued.
     */
    private int mToken;
    
    public SetPresenceInfoListener(int token, Bundle bundle) {
        mToken = token;
        mCallback = (Messenger) bundle.getParcelable("extra_client_callback");
    }

    @Override
    public void onSuccess(ProfileBaseResponse baseResponse) {
        CLog.i("onSuccess", TAG);
        sendResultMessage(1000);
    }

    @Override
    public void onError(ProfileErrorResponse profileErrorResponse) {
        CLog.i("onError. errorCode:" + profileErrorResponse.getErrorCode() + ", errorMessage:"
                + profileErrorResponse.getErrorMessage(), TAG);
        
        if (!"Server Bad Access Token".equals(profileErrorResponse.getErrorMessage()) 
               && !"Contact Bad Access Token".equals(profileErrorResponse.getErrorMessage())) {
            sendResultMessage(-1);
        }
    }
    
    private void sendResultMessage(int result) {
        Message msg = Message.obtain();
        // No data Bundle is attached; the client reads only what and arg1.
        msg.what = mToken;
        msg.arg1 = result;
        
        try {
            mCallback.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
