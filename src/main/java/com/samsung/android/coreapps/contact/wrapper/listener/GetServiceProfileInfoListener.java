/*
 * Returns a service-profile lookup to the requesting client. The constructor takes the request
 * Bundle and its Messenger, and both callbacks call sendResultMessage, which flattens the returned
 * profile list into three parallel lists and sends them with what set to the service-profile
 * token. Errors that report a bad access token produce no reply; other errors produce a reply with
 * no data.
 */
package com.samsung.android.coreapps.contact.wrapper.listener;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.coreapps.contact.ContactAgent;
import com.samsung.android.coreapps.contact.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.GetServiceProfileListner;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ServiceProfileDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ServiceProfileResponse;

import java.util.ArrayList;
import java.util.List;

public class GetServiceProfileInfoListener implements GetServiceProfileListner{
    
    private static final String TAG = "GetServiceProfileInfoListener";
    
    /**
     * Both fields are package-private and set once in the constructor; mBundle is the request
     * Bundle and is reused as the reply's data.
     */
    Messenger mCallback;
    Bundle mBundle;
    
    public GetServiceProfileInfoListener(Bundle bundle) {
        mBundle = bundle;
        mCallback = (Messenger) bundle.getParcelable("extra_client_callback");
    }

    @Override
    public void onSuccess(ServiceProfileResponse serviceProfileResponse) {
        CLog.i("onSuccess", TAG);
        
        sendResultMessage(serviceProfileResponse.getContactList());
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
    
    private void sendResultMessage(List<ServiceProfileDetails> details) {
        Message msg = Message.obtain();
        msg.what = ContactAgent.TOKEN_REQ_GET_PROFILE_SERVICE;
        // The three lists are filled in one loop, so index i in each refers to the same profile;
        // for example two profiles give msisdn, duid and service id lists of size two each.
        ArrayList<String> msisdnList = new ArrayList<String>();
        ArrayList<String> duidList = new ArrayList<String>();
        ArrayList<Integer> sidList = new ArrayList<Integer>();
        
        // An empty details list still attaches three empty lists, whereas null, the error case,
        // sends the Message without data.
        if(details != null){
            for (ServiceProfileDetails serviceProfile : details) {
                msisdnList.add(serviceProfile.getMsisdn());
                duidList.add(serviceProfile.getDuid());
                sidList.add(serviceProfile.getServiceId());
            }
            
            mBundle.putStringArrayList("extra_contact_msisdn_list", msisdnList);
            mBundle.putStringArrayList("extra_contact_duid_list", duidList);
            mBundle.putIntegerArrayList("extra_contact_sid_list", sidList);
            msg.setData(mBundle);
        }
        
        try {
            mCallback.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
