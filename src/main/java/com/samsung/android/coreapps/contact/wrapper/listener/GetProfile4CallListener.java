/*
 * Receives the downloaded image for a phone number given at construction and broadcasts the image
 * bytes, name and status together with that number; failures are only logged.
 */
package com.samsung.android.coreapps.contact.wrapper.listener;

import android.content.Context;

import com.samsung.android.coreapps.contact.util.CLog;
import com.samsung.android.coreapps.contact.wrapper.Broadcaster;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.DownloadImageListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.DownloadImageResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;

public class GetProfile4CallListener implements DownloadImageListener{
    
    private static final String TAG = "GetProfile4CallListener";
    
    private String mPhone;
    private Context mContext;
    
    public GetProfile4CallListener(Context context, String phone) {
        mContext = context;
        // The phone number is not taken from the response, so it is kept here to tag the broadcast
        // result.
        mPhone = phone;
    }

    @Override
    public void onSuccess(DownloadImageResponse response) {
        // A null response is dropped silently and no broadcast is made; the third argument to
        // sendContactImageResult is always null here.
        if (response != null) {
            Broadcaster.sendContactImageResult(
                    response.getImageContent(), response.getName(), null, response.getStatus(), mPhone);
        }
    }

    @Override
    public void onError(ProfileErrorResponse profileErrorResponse) {
        CLog.i("onError. errorCode:" + profileErrorResponse.getErrorCode()
                + ", errorMessage:" + profileErrorResponse.getErrorMessage(), TAG);
    }

}
