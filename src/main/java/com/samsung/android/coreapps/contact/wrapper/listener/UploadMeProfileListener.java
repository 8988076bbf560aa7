/*
 * Tracks completion of a me-profile upload by clearing the started flag of
 * UploadMeProfileTransation on both success and error; an error also sets CPref.meProfileSync to
 * true.
 */
package com.samsung.android.coreapps.contact.wrapper.listener;

import com.samsung.android.coreapps.contact.transaction.UploadMeProfileTransation;
import com.samsung.android.coreapps.contact.util.CPref;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.ProfileSyncListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileBaseResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;

public class UploadMeProfileListener implements ProfileSyncListener{

    private static final String TAG = "UploadMeProfileListener";

    @Override
    public void onSuccess(ProfileBaseResponse baseResponse) {
        UploadMeProfileTransation.setStartedThread(false);
    }

    @Override
    public void onError(ProfileErrorResponse profileErrorResponse) {
        // Set before the started flag is cleared, and only on failure.
        CPref.meProfileSync = true;
        UploadMeProfileTransation.setStartedThread(false);
    }

}
