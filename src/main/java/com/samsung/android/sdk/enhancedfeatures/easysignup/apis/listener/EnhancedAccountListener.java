/*
 * General success and error callback pair. onSuccess gets an EnhancedAccountResponseInfo, whose
 * filled fields depend on which of its four constructors built it, and onError gets an
 * EnhancedAccountErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;

public interface EnhancedAccountListener {

    public void onSuccess(EnhancedAccountResponseInfo response);

    public void onError(EnhancedAccountErrorResponse ErrResponse);

}
