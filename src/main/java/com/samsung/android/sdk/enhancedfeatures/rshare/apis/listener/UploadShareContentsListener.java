package com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadShareContentsResponse;

/**
 *  Interface definition for a callback to be invoked when a upload request is received
 *   기존 업로드 + 공유 합친형태
 */
public interface UploadShareContentsListener extends BasicListener {

    /**
     * Called when the upload is completed.
     *
     * @param response The response by the {@link ShareResponse}.
     */
    void onUploadCompleted(ShareResponse response);

    /**
     * Called when the upload and share is completed.
     *
     * @param response The response by the {@link UploadShareContentsResponse}.
     */
    void onSuccess(UploadShareContentsResponse response);

    /**
     * Called error during upload/share.
     *
     * @param response The response by the {@link EnhancedShareErrorResponse}.
     */
    void onError(EnhancedShareErrorResponse response);

    /**
     * Called when the share is being prepared.
     *
     * @param response The response by the {@link ShareResponse}.
     */
    void onPreparingShare(ShareResponse response);

    /**
     * Called when the share is started.
     *
     * @param response The response by the {@link ShareResponse}.
     */
    void onShareStarted(ShareResponse response);

    /**
     * Called on response received per each file uploaded.
     */
    void onFileUploaded(UploadContentsResponse response);

    /**
     * Unlike UploadContentsListener, this listener reports completion twice: through
     * onUploadCompleted with a ShareResponse and through onSuccess with an
     * UploadShareContentsResponse. Progress uses the same ProgressResponse type as
     * UploadContentsListener, so one progress handler can serve both listeners.
     */
    void onProgress(ProgressResponse response);
}
