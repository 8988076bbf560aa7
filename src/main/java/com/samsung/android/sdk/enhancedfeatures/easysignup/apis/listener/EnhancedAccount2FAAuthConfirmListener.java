/*
 * Callback pair for a result that ends one of two ways. onSuccess receives the response-package
 * EnhancedAccount2FAConfirmInfo, not the same-named class in the request package, and onError
 * receives an EnhancedAccountErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccount2FAConfirmInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;

public interface EnhancedAccount2FAAuthConfirmListener {

    public void onSuccess(EnhancedAccount2FAConfirmInfo info);

    public void onError(EnhancedAccountErrorResponse response);
}
