/*
 * A mutable holder for everything one share-generation call needs: the ShareContentsRequest body,
 * client, listener, request id, timeout and push options. Each setter stores its argument as given
 * with no checks, so any field left unset reads back as null, false or 0.
 */
package com.samsung.android.sdk.ssf.share.io;

import android.os.Bundle;

import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;

public class GenerateShareContentsRequest {
    /**
     * An opaque object that getTag hands back unchanged.
     */
    private Object mTag;
    private boolean mSendPush;
    /**
     * Held by reference, so changes the caller makes to the Bundle after setUserData show through
     * getUserData.
     */
    private Bundle mUserData;
    private String mGcmType;
    /**
     * The recipients and contents of the body are validated in ShareContentsRequest's constructor,
     * not here.
     */
    private ShareContentsRequest mBody;
    private String mContentsToken;
    private String mTimeZone;
    /**
     * Separate from mSendPush; nothing here ties the two flags together.
     */
    private boolean mSilencePush;
    private SsfClient mSsfClient;
    private SsfListener mCallback;
    /**
     * Stays 0 until setReqId is called.
     */
    private int mReqId;
    /**
     * Stays null until setTimeout is called, since there is no default.
     */
    private ConnectTimeout mTimeout;

    public void setTag(final Object pTag) {
        mTag = pTag;
    }

    public Object getTag() {
        return mTag;
    }

    public boolean isSendPush() {
        return mSendPush;
    }

    public void setSendPush(final boolean pSendPush) {
        this.mSendPush = pSendPush;
    }

    public Bundle getUserData() {
        return mUserData;
    }

    public void setUserData(final Bundle pUserData) {
        this.mUserData = pUserData;
    }

    public String getGcmType() {
        return mGcmType;
    }

    public void setGcmType(final String pGcmType) {
        this.mGcmType = pGcmType;
    }

    public boolean isSilencePush() {
        return mSilencePush;
    }

    public void setSilencePush(final boolean pSilencePush) {
        this.mSilencePush = pSilencePush;
    }

    public SsfClient getSsfClient() {
        return mSsfClient;
    }

    public void setSsfClient(final SsfClient pSsfClient) {
        this.mSsfClient = pSsfClient;
    }

    public SsfListener getCallback() {
        return mCallback;
    }

    public void setCallback(final SsfListener pCallback) {
        this.mCallback = pCallback;
    }

    public int getReqId() {
        return mReqId;
    }

    public void setReqId(final int pReqId) {
        this.mReqId = pReqId;
    }

    public ConnectTimeout getTimeout() {
        return mTimeout;
    }

    public void setTimeout(final ConnectTimeout pTimeout) {
        this.mTimeout = pTimeout;
    }

    public String getContentsToken() {
        return mContentsToken;
    }

    public void setContentsToken(final String pContentsToken) {
        this.mContentsToken = pContentsToken;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(final String pTimeZone) {
        this.mTimeZone = pTimeZone;
    }

    public ShareContentsRequest getBody() {
        return mBody;
    }

    public void setBody(final ShareContentsRequest pBody) {
        this.mBody = pBody;
    }

}
