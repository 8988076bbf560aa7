/*
 * Callback pair in which onSuccess receives an EnhanceAccountVerifyTNCResponse and onError
 * receives an EnhancedAccountErrorResponse. The success object's three string fields may be null
 * when its token-only constructor built it.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhanceAccountVerifyTNCResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;

public interface EnhancedAccountTNCCheckListener {

    public void onSuccess(EnhanceAccountVerifyTNCResponse info);

    public void onError(EnhancedAccountErrorResponse response);
}
