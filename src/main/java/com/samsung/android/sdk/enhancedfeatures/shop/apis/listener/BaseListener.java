package com.samsung.android.sdk.enhancedfeatures.shop.apis.listener;

/**
 * Failure callback that every shop listener here inherits, except DownloadListener.
 */
public interface BaseListener {

    /**
     * Called when an error is occurred
     *
     * @param result
     * @param message
     */
    void onError(final int result, final String message);
}
