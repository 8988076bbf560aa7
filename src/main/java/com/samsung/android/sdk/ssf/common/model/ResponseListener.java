package com.samsung.android.sdk.ssf.common.model;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.samsung.android.sdk.ssf.SsfListener;

/**
 * Base listener for request results
 *
 * @param <T> refer to response
 */
abstract public class ResponseListener<T> {
    /**
     * Exactly one of mSsfListener and mFuture is set, depending on which constructor ran. The
     * other is null, so subclasses must check which one they have.
     */
    protected final SsfListener mSsfListener;
    protected final RequestFuture<T> mFuture;

    public ResponseListener(SsfListener listener) {
        this.mSsfListener = listener;
        this.mFuture = null;
    }

    /**
     * For blocking callers, results are meant to be handed to the future rather than to an
     * SsfListener.
     */
    public ResponseListener(RequestFuture<T> future) {
        this.mSsfListener = null;
        this.mFuture = future;
    }

    /**
     * @param what refer to the what of requesting
     * @param response refer to response
     * @param statusCode refer to HTTP status code from server
     * @param userData refer to user data setting by user. Just return what user set.
     */
    public abstract void onResponse(int what, T response, int statusCode, Object userData);

    /**
     * @param what refer to the what of requesting
     * @param error {@link VolleyError}
     * @param userData refer to user data setting by user. Just return what user set.
     */
    public abstract void onError(int what, VolleyError error, Object userData);

    /**
     * @param progressWhat refer to the progress id
     * @param bytes refer to the progressed bytes
     * @param userData refer to user data setting by user. Just return what user set.
     */
    public void onProgress(int progressWhat, int bytes, Object userData) {
    };
}
