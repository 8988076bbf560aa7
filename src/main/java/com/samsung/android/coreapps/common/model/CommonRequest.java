/*
 * Base class for this package's Volley requests. It holds the Handler, the message token and an
 * optional Bundle that subclasses use to post results. It also holds upload and download
 * parameters (file, streams, offset, length), which it only stores for other code to read. It
 * reorders Volley's priority queue using an optional integer priority, and it posts transfer
 * progress to the handler.
 */
package com.samsung.android.coreapps.common.model;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.Response;
import com.samsung.android.coreapps.common.util.CommonLog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class CommonRequest<T> extends Request<T> {
    private static final String TAG = CommonRequest.class.getSimpleName();

    public final static int TOKEN_UPLOAD = 0;
    public final static int TOKEN_DOWNLOAD = 1;

    protected Handler mHandler = null;
    protected Bundle mData;
    /**
     * Stays at -1 unless a constructor that takes a token sets it.
     */
    protected int mToken = -1;
    /**
     * Null means ordering falls back to the ordinal of Volley's Priority enum.
     */
    private Integer mPriorityInt = null;

    // Upload
    private File mFile = null;
    private InputStream mInputStream;
    /**
     * A value of -1 marks offset and length as unset.
     */
    private int mOffset = -1;
    private int mLength = -1;

    /**
     * Null turns off progress messages.
     */
    private Integer mProgressToken = null;

    // Download
    private OutputStream mOutputStream;

    public CommonRequest(int method, String apiPath, int token, Handler handler, Response.ErrorListener listener) {
        super(method, apiPath, listener);

        mHandler = handler;
        mToken = token;
    }

    /**
     * Leaves mHandler null and mToken at -1.
     */
    public CommonRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }

    public CommonRequest(int method, String url, int token, Handler handler, Bundle data, Response.ErrorListener listener) {
        this(method, url, token, handler, listener);
        this.mData = data;
    }

    public void setFile(File file) {
    	mFile = file;
    }

    public void setInputStream(InputStream is) {
        mInputStream = is;
    }

    public void setOutputStream(OutputStream os) { mOutputStream = os; }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void setLength(int length) {
        mLength = length;
    }

    public void setProgressToken(int token) {
        mProgressToken = token;
    }

    public File getFile() {
        return mFile;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    public int getOffset() {
        return mOffset;
    }

    public int getLength() {
        return mLength;
    }

    public Integer getPriorityInt() {
        return mPriorityInt;
    }

    public void setPriorityInt(int priorityInt) {
        this.mPriorityInt = priorityInt;
    }

    @Override
    public int compareTo(Request<T> other) {
        // Volley's queue takes first whichever request compareTo ranks lower, so right - left puts
        // the larger number first: an explicit 5 comes before an explicit 2. Equal values fall
        // back to sequence order, earlier requests first. Explicit integers and enum ordinals
        // share one scale; for example, Priority.HIGH has ordinal 2 and ties with an explicit 2.
        final int left = this.mPriorityInt != null ? this.mPriorityInt : this.getPriority().ordinal();
        final int right = (other instanceof CommonRequest && ((CommonRequest) other).getPriorityInt() != null) ?
                ((CommonRequest)other).getPriorityInt() : other.getPriority().ordinal();

        return left == right ?
                this.getSequence() - other.getSequence() :
                right - left;
    }

    public void deliverProgress(int bytes, int token) {
        // Nothing is sent unless setProgressToken was called and the byte count is positive. The
        // message's what is the progress token, arg1 is the byte count and arg2 is the token
        // passed in, with the request bundle attached when there is one.
        if (mProgressToken != null && bytes > 0) {
        	CommonLog.i(String.format("progress bytes %,d what = %d", bytes, token), TAG);
            Message msg = mHandler.obtainMessage(mProgressToken);
            msg.arg1 = bytes;
            msg.arg2 = token;
            if (mData != null) {
                msg.setData(mData);
            }
            mHandler.sendMessage(msg);
        }
    }

    public OutputStream getOutStream() {
        return mOutputStream;
    }
}
