package com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.CloudResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;

/**
 *  Interface definition for a callback to be invoked when a cloud request is received
 */
public interface CloudListener {
    /**
     * Called when the requests is succeed.
     *
     * @param response The response by the {@link CloudResponse}.
     */
    void onSuccess(CloudResponse response);

    /**
     * Called error during requests.
     *
     * @param response The errorResponse by the {@link EnhancedShareErrorResponse}.
     */
    void onError(EnhancedShareErrorResponse response);

}
