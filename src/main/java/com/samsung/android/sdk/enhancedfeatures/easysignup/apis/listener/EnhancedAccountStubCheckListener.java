/*
 * Callback pair whose success path reports only a boolean result and whose error path delivers an
 * EnhancedAccountErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;

public interface EnhancedAccountStubCheckListener {

    public void onSuccess(boolean result);

    public void onError(EnhancedAccountErrorResponse response);
}
