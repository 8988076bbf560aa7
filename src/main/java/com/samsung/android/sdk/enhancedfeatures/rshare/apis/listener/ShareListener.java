package com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;

/**
 *  Interface definition for a callback to be invoked when a share result is received
 */
public interface ShareListener {
    /**
     * Called when the requests is succeed.
     *
     * @param response The response by the {@link ShareResponse}.
     */
    void onSuccess(ShareResponse response);

    /**
     * Called error during requests.
     *
     * @param response errorResponse by the {@link EnhancedShareErrorResponse}.
     */
    void onError(EnhancedShareErrorResponse response);
}
