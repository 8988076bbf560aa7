/*
 * Callback pair whose success path carries a whole ArrayList of EnhancedAccount2FARequestInfo
 * entries rather than a single one, and whose error path carries an EnhancedAccountErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccount2FARequestInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;

import java.util.ArrayList;

public interface EnhancedAccount2FARequestListener {

    public void onSuccess(ArrayList<EnhancedAccount2FARequestInfo> info);

    public void onError(EnhancedAccountErrorResponse response);
}
