/*
 * Saves each profile image downloaded during a local-contact sync through ContactQueryHelper,
 * keyed by the raw contact id and image number carried in the response; errors are ignored.
 */
package com.samsung.android.coreapps.contact.wrapper.listener;

import android.content.Context;

import com.samsung.android.coreapps.contact.sync.ContactQueryHelper;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.DownloadImageListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.DownloadImageResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;

public class SyncLocalContactDownloadImageListener implements DownloadImageListener{

    private static final String TAG = "SyncLocalContactDownloadImageListener";
    
    private Context mContext;

    public SyncLocalContactDownloadImageListener(Context context) {
        mContext = context;
    }

    @Override
    public void onSuccess(DownloadImageResponse downloadImageResponse) {
        if (downloadImageResponse != null) {
            // Responses without a raw id are skipped, since the image cannot be tied to a contact;
            // the string id is parsed with Integer.valueOf, so it must be a decimal integer.
            if (downloadImageResponse.getRawId() != null) {
                ContactQueryHelper.saveExtraProfilePhoto(mContext, 
                        Integer.valueOf(downloadImageResponse.getRawId()), 
                        downloadImageResponse.getImageNo(), downloadImageResponse.getImageContent());
            }
        }
    }

    @Override
    public void onError(ProfileErrorResponse profileErrorResponse) {
        // No handling for photo errors
    }

}
