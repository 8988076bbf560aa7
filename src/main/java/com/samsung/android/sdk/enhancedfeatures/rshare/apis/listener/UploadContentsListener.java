package com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener;

import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadCompletedResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadContentsResponse;

/**
 *  Interface definition for a callback to be invoked when a upload request is received
 */
public interface UploadContentsListener extends BasicListener {
    /**
     * Interface fields are implicitly public static final. So mData is one constant null shared by
     * all implementers, not per-listener state.
     */
    Bundle mData = null;


    /**
     * Called when the requests is succeed.
     *
     * @param response The response by the {@link UploadCompletedResponse}.
     */
    void onSuccess(UploadCompletedResponse response);

    /**
     * Called error during upload.
     *
     * @param response The response by the {@link EnhancedShareErrorResponse}.
     */
    void onError(EnhancedShareErrorResponse response);

    /**
     * This takes the same ShareResponse type as onShareStarted. Only the callback invoked tells
     * the two stages apart.
     */
    void onPreparingShare(ShareResponse response);

    void onShareStarted(ShareResponse response);

    /**
     * Called on response received per each file uploaded.
     */
    void onFileUploaded(UploadContentsResponse response);

    void onProgress(ProgressResponse response);
}
