/*
 * Listens for the result of a privacy-setting update: success is only logged, while an error is
 * logged and sets CPref.mePrivacySync to true.
 */
package com.samsung.android.coreapps.contact.wrapper.listener;

import com.samsung.android.coreapps.contact.util.CLog;
import com.samsung.android.coreapps.contact.util.CPref;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.SetPrivacyListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileBaseResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;

public class SetUserPrivacyListener implements SetPrivacyListener{
    
    private static final String TAG = "SetUserPrivacyListener";

    @Override
    public void onSuccess(ProfileBaseResponse profileBaseResponse) {
        CLog.i("onSuccess", TAG);
    }

    @Override
    public void onError(ProfileErrorResponse profileErrorResponse) {
        CLog.i("onError. errorCode:" + profileErrorResponse.getErrorCode() + ", errorMessage:"
                + profileErrorResponse.getErrorMessage(), TAG);
        // The flag is set only on failure; success leaves it unchanged.
        CPref.mePrivacySync = true;
    }

}
