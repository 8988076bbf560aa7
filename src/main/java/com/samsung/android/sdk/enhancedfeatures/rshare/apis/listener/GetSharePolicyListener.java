package com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.SharePolicyResponse;

/**
 *  Interface definition for a callback to be invoked when get share policy is received
 */
public interface GetSharePolicyListener {

    /**
     * Called when the requests is succeed.
     *
     * @param response The response by the {@link SharePolicyResponse}.
     */
    void onSuccess(SharePolicyResponse response);

    /**
     * Called error during requests.
     *
     * @param response errorResponse by the {@link EnhancedShareErrorResponse}.
     */
    void onError(EnhancedShareErrorResponse response);
}
