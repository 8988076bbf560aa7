package com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.DownloadContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.DownloadProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;

/**
 *  Interface definition for a callback to be invoked when a download request is received
 */
public interface DownloadContentsListener {
    /**
     * Called when the download is completed.
     *
     * @param response The response by the {@link DownloadContentsResponse}.
     *
     */
    void onDownloadCompleted(DownloadContentsResponse response);

    /**
     * Called when download is started.
     *
     * @param response The response by the {@link ShareResponse}.
     *
     */
    void onDownloadStarted(ShareResponse response);

    /**
     * Called per each download is completed.
     *
     * @param response The response by the {@link ShareResponse}.
     *
     */
    void onFileDownloaded(ShareResponse response);

    /**
     * Called Progress callback during the download.
     *
     * @param response The response by the {@link DownloadProgressResponse}.
     *
     */
    void onProgress(DownloadProgressResponse response);

    /**
     * Called error during download.
     *
     * @param response The response by the {@link EnhancedShareErrorResponse}.
     *
     */
    void onError(EnhancedShareErrorResponse response);
}
