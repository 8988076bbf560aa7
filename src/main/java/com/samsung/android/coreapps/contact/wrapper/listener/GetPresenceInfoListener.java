/*
 * Answers a presence request back to the client that made it. The constructor takes the request
 * Bundle and pulls out the client's Messenger, and both callbacks go through sendResultMessage,
 * which replies with what set to the presence token. On success the response is turned into JSON
 * and put in that same Bundle. On other errors an empty reply is sent, but errors reporting a bad
 * access token send no reply at all.
 */
package com.samsung.android.coreapps.contact.wrapper.listener;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.samsung.android.coreapps.contact.ContactAgent;
import com.samsung.android.coreapps.contact.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.GetPresenceListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.PresenceResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;

public class GetPresenceInfoListener implements GetPresenceListener{
    
    private static final String TAG = "GetPresenceInfoListener";
    
    private Messenger mCallback;
    /**
     * The request's own Bundle, reused as the reply payload, so the reply also carries the extras
     * the request had.
     */
    private Bundle mBundle;
    
    public GetPresenceInfoListener(Bundle bundle) {
        mBundle = bundle;
        mCallback = (Messenger) bundle.getParcelable("extra_client_callback");
    }

    @Override
    public void onSuccess(PresenceResponse presenceResponse) {
        CLog.i("onSuccess.", TAG);
        sendResultMessage(presenceResponse);
    }

    @Override
    public void onError(ProfileErrorResponse profileErrorResponse) {
        CLog.i("onError. errorCode:" + profileErrorResponse.getErrorCode() + ", errorMessage:"
                + profileErrorResponse.getErrorMessage(), TAG);
        
        if (!"Server Bad Access Token".equals(profileErrorResponse.getErrorMessage()) 
               && !"Contact Bad Access Token".equals(profileErrorResponse.getErrorMessage())) {
            sendResultMessage(null);
        }
    }
    
    private void sendResultMessage(PresenceResponse presenceResponse) {
        Message msg = Message.obtain();
        msg.what = ContactAgent.TOKEN_REQ_GET_CONTACT_PRESENCE;
        
        // A null response means an error reply: the Message goes out with no data, so the client
        // sees only the what code.
        if (presenceResponse != null) {
            Gson gson = new Gson();
            String strPresence = gson.toJson(presenceResponse);
            mBundle.putString("extra_contact_presence_list_result", strPresence);
            msg.setData(mBundle);
        }
        try {
            mCallback.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
