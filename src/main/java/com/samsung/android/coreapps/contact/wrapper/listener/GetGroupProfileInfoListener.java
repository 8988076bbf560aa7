/*
 * Handles the result of a group profile request: on success it takes the msisdn of the last entry
 * in the returned contact list and broadcasts it through Broadcaster, and on error it only logs
 * the code and message.
 */
package com.samsung.android.coreapps.contact.wrapper.listener;

import com.samsung.android.coreapps.contact.util.CLog;
import com.samsung.android.coreapps.contact.wrapper.Broadcaster;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.GetGroupProfileListner;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.GroupProfileDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;

import java.util.List;

public class GetGroupProfileInfoListener implements GetGroupProfileListner{
    
    private static final String TAG = "GetGroupProfileInfoListener";
    
    @Override
    public void onSuccess(GroupProfileDetails profileGroupResponse) {
        CLog.i("onSuccess.", TAG);
        // Stays null when the contact list is empty, so nothing is broadcast in that case.
        String result = null;
        List<ProfileDetails> profileDetailList = profileGroupResponse.getContactList();
        // Each pass overwrites result, so with entries A, B and C only the msisdn of C is kept.
        for (ProfileDetails profileDetails : profileDetailList) {
            result = profileDetails.getMsisdn();
        }
        
        if (result != null) {
            Broadcaster.sendGetGroupProfileInfoResult(result);
        }
    }

    @Override
    public void onError(ProfileErrorResponse profileErrorResponse) {
        CLog.i("onError. errorCode:" + profileErrorResponse.getErrorCode() + ", errorMessage:"
                + profileErrorResponse.getErrorMessage(), TAG);
    }

}
