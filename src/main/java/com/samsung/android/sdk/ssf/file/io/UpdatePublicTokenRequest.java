/*
 * Collects the inputs for a public-token update call: the SsfClient, callback and request id, the
 * connect timeout, the user id and access token, an expiry, a touch flag, and a Body listing file
 * paths. It only stores values through getters and setters, and no method here sends anything.
 */
package com.samsung.android.sdk.ssf.file.io;

import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;

import java.util.ArrayList;

public class UpdatePublicTokenRequest {
    private SsfClient mSsfClient;
    private SsfListener mCallback;
    private int mReqId;
    private ConnectTimeout mTimeout;
    private String mUid;
    private String mAccessTokon;
    /**
     * Defaults to false. mExpiry likewise starts at 0 until setExpiry is called.
     */
    private boolean mTouch = false;

    private long mExpiry;
    private Body mBody;

    public SsfClient getSsfClient() {
        return mSsfClient;
    }

    public void setSsfClient(SsfClient ssfClient) {
        this.mSsfClient = ssfClient;
    }

    public SsfListener getCallback() {
        return mCallback;
    }

    public void setCallback(SsfListener callback) {
        this.mCallback = callback;
    }

    public int getReqId() {
        return mReqId;
    }

    public void setReqId(int reqId) {
        this.mReqId = reqId;

    }

    public ConnectTimeout getTimeout() {
        return mTimeout;
    }

    public void setTimeout(ConnectTimeout timeout) {
        this.mTimeout = timeout;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public String getAccessToken() {
        return mAccessTokon;
    }

    public void setAccessToken(String accesstoken) {
        this.mAccessTokon = accesstoken;
    }

    public long getExpiry() {
        return mExpiry;
    }

    public void setExpiry(long expiry) {
        mExpiry = expiry;
    }

    public boolean isTouch() {
        return mTouch;
    }

    public void setTouch(boolean touch) {
        mTouch = touch;
    }

    /**
     * Stores the caller's Body object itself, so later changes to that object are seen here.
     */
    public void setBody(Body body) {
        mBody = body;
    }

    public Body getBody() {
        return mBody;
    }

    /**
     * Wraps the list of file paths. It has a setter but no getter, and setFile_paths keeps the
     * given list itself rather than a copy.
     */
    public static class Body {
        private ArrayList<String> file_paths;

        public void setFile_paths(ArrayList<String> filepaths) {
            this.file_paths = filepaths;
        }
    }
}
