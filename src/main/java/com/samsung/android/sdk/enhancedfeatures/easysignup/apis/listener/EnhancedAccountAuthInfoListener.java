/*
 * Callback pair in which onSuccess hands over an EnhancedAccountRegisteredServiceInfo and onError
 * hands over an EnhancedAccountErrorResponse. The success object holds a tfa_msisdn string, a list
 * of integer service ids and a possibly null authType.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountRegisteredServiceInfo;

public interface EnhancedAccountAuthInfoListener {

    public void onSuccess(EnhancedAccountRegisteredServiceInfo info);

    public void onError(EnhancedAccountErrorResponse response);
}
