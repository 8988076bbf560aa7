/*
 * Callback pair that delivers an EnhancedAccountUserResponse on success and an
 * EnhancedAccountErrorResponse on error, the same error type that most listeners in this package
 * use.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountUserResponse;

public interface EnhancedAccountUserListener {

    public void onSuccess(EnhancedAccountUserResponse response);

    public void onError(EnhancedAccountErrorResponse response);

}
