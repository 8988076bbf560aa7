/*
 * Carries the inputs of a shared-contents update. Recipient numbers and update entries sit in
 * public fields. Call plumbing sits in private fields reached through plain accessors that neither
 * validate nor copy: request id, listener, client, timeout, contents token, time zone and an
 * optional Body.
 */
package com.samsung.android.sdk.ssf.share.io;

import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;

import java.util.ArrayList;
import java.util.List;

public class UpdateSharedContentsRequest {
    /**
     * Left null by the no-argument constructor, which only creates the contents list.
     */
    public List<PhoneNumber> to_list;
    public ArrayList<ContentForUpdate> contents;
    
    private int mReqId;
    private SsfListener mCallback;
    private SsfClient mSsfClient;
    private ConnectTimeout mTimeout;
    private String mContentsToken;
    private String mTimeZone;
    private Body mBody;

    public UpdateSharedContentsRequest() {
        contents = new ArrayList<ContentForUpdate>();
    }
    
    public UpdateSharedContentsRequest(List<PhoneNumber> to_list, ArrayList<ContentForUpdate> contents) {
        this.to_list = to_list;
        // Both lists are stored as given, so later changes the caller makes to them show through
        // here, and null is accepted.
        this.contents = contents;
    }    
    
    public SsfClient getSsfClient() {
        return mSsfClient;
    }

    public void setSsfClient(SsfClient mSsfClient) {
        this.mSsfClient = mSsfClient;
    }

    public SsfListener getCallback() {
        return mCallback;
    }

    public void setCallback(SsfListener mCallback) {
        this.mCallback = mCallback;
    }

    public int getReqId() {
        return mReqId;
    }

    public void setReqId(int mReqId) {
        this.mReqId = mReqId;
    }

    public ConnectTimeout getTimeout() {
        return mTimeout;
    }
    
    public void setTimeout(ConnectTimeout mTimeout) {
        this.mTimeout = mTimeout;
    }    

    public void setContentsToken(String contentsToken) {
        this.mContentsToken = contentsToken;
    }

    public String getContentsToken() {
        return mContentsToken;
    }   
    
    public void setTimeZone(String mTimeZone) {
        this.mTimeZone = mTimeZone;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public Body getBody() {
        return mBody;
    }
    
    public void setBody(Body mBody) {
        this.mBody = mBody;
    }
    
    /**
     * Payload of ContentForShare items plus a share-code flag, separate from the outer object's
     * ContentForUpdate list; it has no getters.
     */
    public static class Body {
        private ArrayList<ContentForShare> contents;
        private boolean create_share_code;
        
        public Body(ArrayList<ContentForShare> contents) {
            this.contents = contents;
            // Share-code creation starts off; setCreate_share_code turns it on.
            this.create_share_code = false;
        }
        
        public void setCreate_share_code(boolean create_share_code) {
            this.create_share_code = create_share_code;
        }
    }
}
