/*
 * Callback pair whose success path delivers a bare ccc string and whose error path delivers an
 * EnhancedAccountErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;

public interface EnhancedAccountPreviousDeviceListener {
    public void onSuccess(String ccc);

    public void onError(EnhancedAccountErrorResponse response);
}
