package com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ContentsInfoResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;

/**
 *  Interface definition for a callback to be invoked when a contents info is received
 */
public interface ContentsInfoListener {
    /**
     * Called when the requests is succeed.
     *
     * @param response The response by the {@link ContentsInfoResponse}.
     */
    void onSuccess(ContentsInfoResponse response);

    /**
     * Called error during requests.
     *
     * @param response The response by the onError callback {@link EnhancedShareErrorResponse}.
     */
    void onError(EnhancedShareErrorResponse response);
}
