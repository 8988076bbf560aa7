/*
 * Callback pair whose onSuccess receives an EnhancedAccountMessageResponse, holding per-receiver
 * results and a left_blocking_hour value, and whose onError receives an
 * EnhancedAccountErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountMessageResponse;

public interface EnhancedAccountMessageListener {
    public void onSuccess(EnhancedAccountMessageResponse response);

    public void onError(EnhancedAccountErrorResponse response);
}
