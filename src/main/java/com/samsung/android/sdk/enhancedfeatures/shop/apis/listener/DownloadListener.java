package com.samsung.android.sdk.enhancedfeatures.shop.apis.listener;

/**
 * Status codes 0 to 7 share one numbering, DOWNLOAD_PROGRESS_CHANGED included, so a new value must
 * not reuse one. This listener has no onError, because it does not extend BaseListener.
 */
public interface DownloadListener {
    /**
     * Constants for status
     */
    int STATUS_PROGRESSING = 0;
    int STATUS_DOWNLOADING = 1;
    int STATUS_INSTALLING = 2;
    int STATUS_CANCELLED = 3;
    int STATUS_FINISHED = 4;
    int STATUS_FAILED = 5;
    int DOWNLOAD_PROGRESS_CHANGED = 6;
    int STATUS_DELETED = 7;

    /**
     * Called when download of each item is completed
     *
     * @param itemType
     * @param result
     */
    void updateStatus(String itemType, int result);

    /**
     * Called when download of each item is on progressing
     *
     * @param itemType
     * @param progress
     */
    void onProgress(String itemType, int progress);

    /**
     * Called when download of each item is cancelled.
     *
     * @param itemType
     */
    void onDownloadCancel(String itemType);
}
