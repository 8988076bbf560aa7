/*
 * Mutable holder for the parameters of one file upload: the source InputStream with its name,
 * content type and length, a target folder and its flags, a request id, a timeout, user data, and
 * the listener, client and tag used for callbacks. Every setter stores its argument as given, with
 * no checks. Unset fields keep Java defaults (null, 0, false), so callers must set whatever the
 * upload path reads before handing the request on.
 */
package com.samsung.android.sdk.ssf.file.io;

import android.os.Bundle;

import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.file.server.FetchISListener;

import java.io.InputStream;

public class UploadFileRequest {
    private SsfListener mListener;
    private SsfClient mSsfClient;
    private Object mRequestTag;
    private InputStream mInputStream;
    private String mFileName;
    private String mContentType;
    /**
     * Length is an int, so the largest size it can hold is 2,147,483,647 bytes.
     */
    private int mFileLength;
    private String mFolderName;
    private boolean mInsertFolder;
    private boolean mPublishUrl;
    private int mReqId;
    private ConnectTimeout mTimeout;
    private Bundle mUserData;
    private int mProgressWhat;
    /**
     * FetchISListener.refreshInputStream takes a Bundle documented as the request's user data, so
     * this listener pairs with mUserData to obtain a new stream for the upload.
     */
    private FetchISListener mRefreshIsListener;

    public FetchISListener getRefreshIsListener() {
        return mRefreshIsListener;
    }

    public void setRefreshIsListener(FetchISListener refreshIsListener) {
        this.mRefreshIsListener = refreshIsListener;
    }

    public int getProgressWhat() {
        return mProgressWhat;
    }

    public void setProgressWhat(int mProgressWhat) {
        this.mProgressWhat = mProgressWhat;
    }

    public Bundle getUserData() {
        return mUserData;
    }

    public void setUserData(Bundle userData) {
        this.mUserData = userData;
    }

    public int getReqId() {
        return mReqId;
    }

    public void setReqId(int reqId) {
        this.mReqId = reqId;
    }

    public String getFolderName() {
        return mFolderName;
    }

    public void setFolderName(String folderName) {
        this.mFolderName = folderName;
    }

    public boolean isInsertFolder() {
        return mInsertFolder;
    }

    public void setInsertFolder(boolean insertFolder) {
        this.mInsertFolder = insertFolder;
    }

    public SsfListener getListener() {
        return mListener;
    }

    public void setListener(SsfListener listener) {
        this.mListener = listener;
    }

    public SsfClient getSsfClient() {
        return mSsfClient;
    }

    public void setSsfClient(SsfClient ssfClient) {
        this.mSsfClient = ssfClient;
    }

    public Object getRequestTag() {
        return mRequestTag;
    }

    public void setRequestTag(Object requestTag) {
        this.mRequestTag = requestTag;
    }

    public InputStream getInputStream() {
        return mInputStream;
    }

    /**
     * Only the reference is stored; this class never opens, reads or closes the stream, so closing
     * it is left to whoever created it.
     */
    public void setInputStream(InputStream is) {
        this.mInputStream = is;
    }

    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String contentType) {
        this.mContentType = contentType;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public int getFileLength() {
        return mFileLength;
    }

    public void setFileLength(int fileLength) {
        this.mFileLength = fileLength;
    }

    public boolean isPublishUrl() {
        return mPublishUrl;
    }

    public void setPublishUrl(boolean publishUrl) {
        this.mPublishUrl = publishUrl;
    }

    public ConnectTimeout getTimeout() {
        return mTimeout;
    }

    public void setTimeout(ConnectTimeout timeout) {
        this.mTimeout = timeout;
    }
}
