/*
 * An abstract Volley request base that carries what subclasses report back: a ResponseListener, a
 * request id, caller data and the HTTP status once parsing runs. It also stores an optional upload
 * or download source (file, stream, stream listener, offset and length). An optional integer
 * priority overrides Volley's enum in queue ordering. A progress id turns on progress callbacks.
 * The URL can be replaced after construction, because getUrl reads the field rather than the
 * constructor argument.
 */
package com.samsung.android.sdk.ssf.common.model;

import com.android.volley.Request;
import com.android.volley.Response;
import com.samsung.android.sdk.ssf.common.util.CommonLog;
import com.samsung.android.sdk.ssf.file.server.FetchISListener;

import java.io.File;
import java.io.InputStream;

public abstract class CommonRequest<T> extends Request<T> {
    public static final int TOKEN_UPLOAD = 0;
    public static final int TOKEN_DOWNLOAD = 1;
    protected ResponseListener mResponseListener = null;
    /**
     * This stays -1 unless a constructor takes a request id; FileRequest passes it back on both
     * success and error.
     */
    protected int mReqWhat = -1;
    /**
     * This stays -1 until a subclass records the status in parseNetworkResponse.
     */
    protected int mHttpStatusCode = -1;
    protected Object mUserData = null;
    private Integer mPriorityInt = null;

    public boolean isFolderORS;
    private String modifiedUrl;

    private File mFile = null;
    private InputStream mInputStream;
    private FetchISListener mFetchISListener;

    /**
     * -1 marks offset and length as not set; nothing in this class reads them.
     */
    private int mOffset = -1;
    private int mLength = -1;

    private Integer mProgressWhat = null;

    private static final String TAG = "SSF " + CommonRequest.class.getSimpleName();

    public CommonRequest(int method, String url, int reqWhat, ResponseListener responseListener) {
        super(method, url, null);
        this.modifiedUrl = url;
        mReqWhat = reqWhat;
        mResponseListener = responseListener;
    }

    /**
     * No response listener or request id is stored here, so mResponseListener stays null and
     * mReqWhat stays -1.
     */
    public CommonRequest(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.modifiedUrl = url;
    }

    public CommonRequest(int method, String url, int reqWhat, ResponseListener responseListener, Object userData) {
        this(method, url, reqWhat, responseListener);
        this.mUserData = userData;
    }

    /**
     * modifiedUrl starts as url here, so getUrl returns url until setUrl is called.
     */
    public CommonRequest(int method, String url) {
        super(method, url, null);
        this.modifiedUrl = url;
    }

    public void setProgressWhat(int what) {
        mProgressWhat = what;
    }

    public File getFile() {
        return mFile;
    }

    public void setFile(File file) {
        mFile = file;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public void setInputStream(InputStream is) {
        mInputStream = is;
    }

    public void setFetchISListener(FetchISListener listener) {
        mFetchISListener = listener;
    }

    public int getOffset() {
        return mOffset;
    }

    public Object getUserData() {
        return mUserData;
    }

    public FetchISListener getFetchISListener() {
        return mFetchISListener;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public int getLength() {
        return mLength;
    }

    public void setLength(int length) {
        mLength = length;
    }


    public Integer getPriorityInt() {
        return mPriorityInt;
    }

    public void setPriorityInt(int n) {
        mPriorityInt = n;
    }


    /**
     * Volley's queue takes the lowest value first, so right - left ranks higher numbers earlier,
     * and equal ranks fall back to sequence order, first added first. Raw ints share one scale
     * with the enum ordinals, LOW 0 up to IMMEDIATE 3. For example, this request at 5 against a
     * HIGH request gives 2 - 5 = -3, so this request is taken first.
     */
    @Override
    public int compareTo(Request<T> other) {
        int left;
        int right;

        if (mPriorityInt != null) {
            left = mPriorityInt;
        } else {
            left = this.getPriority().ordinal();
        }

        if (other instanceof CommonRequest && ((CommonRequest) other).getPriorityInt() != null) {
            right = ((CommonRequest) other).getPriorityInt();
        } else {
            right = other.getPriority().ordinal();
        }

        return left == right ?
                this.getSequence() - other.getSequence() :
                right - left;
    }

    /**
     * This does nothing unless setProgressWhat was called and total is positive. It then reports
     * mProgressWhat, not the what argument, which is only logged, and it needs a non-null
     * mResponseListener.
     */
    public void deliverProgress(int total, long what) {
        if ((mProgressWhat != null) && (total > 0)) {
            CommonLog.i(String.format("progress bytes %,d what = %d", total, what), TAG);
            mResponseListener.onProgress(mProgressWhat, total, mUserData);
        }
    }

    /**
     * This is false until triedForAuthFailure(true) is called; this class only stores the flag.
     */
    private boolean triedForFailure;

    public void triedForAuthFailure(boolean tried) {
        this.triedForFailure = tried;
    }

    public boolean hasTriedForAuthFailure() {
        return this.triedForFailure;
    }

    /**
     * From now on getUrl returns this value, and Volley's network layer reads the request URL
     * through getUrl.
     */
    public void setUrl(String url){
        this.modifiedUrl = url;
    }

    @Override
    public String getUrl() {
        return modifiedUrl;
    }
}
