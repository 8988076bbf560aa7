package com.samsung.android.sdk.ssf;

/**
 * Request callbacks. onResponse is used for failures too, so read the SsfResult before trusting
 * result, which is null on error.
 */
public abstract class SsfListener {

    /**
     * It will be called when request progress is updated.
     * @param what - Identifies the request whose progress is updated.
     * @param progress - The progress of the request.
     * @param id - An Object having context of notification.
     */
    public abstract void onProgress(int what, int progress, Object id);


    /**
     * It will be called when a request completes, successfully or with an error.
     * @param what - Identifies the request.
     * @param result - The response object, or null on error.
     * @param error - The result details of the request.
     * @param id - An Object having context of notification.
     */
    public abstract void onResponse(int what, Object result, SsfResult error, Object id);

}
