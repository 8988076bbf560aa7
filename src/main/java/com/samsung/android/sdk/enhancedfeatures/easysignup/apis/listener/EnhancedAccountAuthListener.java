/*
 * Single-method callback whose onDeAuth receives an EnhancedAccountDeAuthResponse, a class that
 * declares no fields or methods of its own.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountDeAuthResponse;

public interface EnhancedAccountAuthListener {

    public void onDeAuth(EnhancedAccountDeAuthResponse response);
}
