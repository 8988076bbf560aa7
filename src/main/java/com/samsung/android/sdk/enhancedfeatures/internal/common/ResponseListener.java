/*
 * Callback contract that reports progress, success or an integer error code.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common;

public interface ResponseListener {
    public void onProgress(int progress);

    public void onSuccess();

    public void onError(int errorCode);
}
