/*
 * Builds a request for content details, chosen by a content token or, failing that, a share code.
 * It also carries paging values (start and count), a flag for including the recipient list, and a
 * request type limited to "app" or "cloud". setRequestType validates the type as soon as it is
 * set. build() checks that an identifier is present and copies the remaining values unchanged.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ContentsInfoListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

public final class ContentInfoRequest {
	
	/**
	 * The only two values setRequestType accepts; "app" is also the Builder's default.
	 */
	public static final String REQUEST_TYPE_APP = "app";
	public static final String REQUEST_TYPE_CLOUD = "cloud";
	
    private String mContentToken;
    private String mShareCode;
    private boolean mReceipientListStatus;
    private int mContentStart;
    private int mContentCount;
    private String mRequestType;
    
    
    public String getContentToken() {
        return mContentToken;
    }
    
    public String getShareCode() {
    	return mShareCode;
    }
    
    public int getContentStart() {
    	return mContentStart;
    }
    
    public int getContentCount() {
    	return mContentCount;
    }
    
    public boolean isRecepientListRequired() {
    	return mReceipientListStatus;
    }
    
    public String getRequestType() {
    	return mRequestType;
    }

    public static class Builder {
        private String TAG = "ContentInfoRequest." + Builder.class.getSimpleName();
        private String mShareCode = null;
        private String mContentToken = null;
        /**
         * Paging starts at 1 by default, while mContentCount starts at 0 because it has no
         * initializer; neither value is range-checked.
         */
        private int mContentStart = 1;
        private int mContentCount;
        /**
         * The recipient list is requested by default unless isRecipientListEnabled(false) is
         * called.
         */
        private boolean mReceipientListStatus = true;
        private String mRequestType = "app";
        private ContentsInfoListener mContentsInfoListener;

        public Builder() {
        }

        public Builder setContentToken(String contentToken) {
            this.mContentToken = contentToken;
            return this;
        }

        public Builder setShareCode(String sharecode) {
            this.mShareCode = sharecode;
            return this;
        }
        
        public Builder setListener(ContentsInfoListener listener) {
            this.mContentsInfoListener = listener;
            return this;
        }
        
        public Builder setContentStart(int contentStart) {
            this.mContentStart = contentStart;
            return this;
        }
        
        public Builder setContentCount(int contentCount) {
            this.mContentCount = contentCount;
            return this;
        }
        
        /**
         * Despite its name this is a setter that returns the Builder for chaining.
         */
        public Builder isRecipientListEnabled(boolean receipientListStatus) {
        	this.mReceipientListStatus = receipientListStatus;
            return this;
        }
        
        public Builder setRequestType(String requestType) {
        	// Calling equals on the constant handles a null argument, which fails the check and
        	// throws rather than raising a NullPointerException.
        	if(REQUEST_TYPE_APP.equals(requestType) || REQUEST_TYPE_CLOUD.equals(requestType)) {
        		this.mRequestType = requestType;
        	} else {
        		throw new IllegalArgumentException("requestType = " + requestType + ", cannot build request, requestType is selected only ContentInfoRequest.REQUEST_TYPE_APP or ContentInfoRequest.REQUEST_TYPE_CLOUD");
        	}
            return this;
        }

        public ContentInfoRequest build() throws IllegalArgumentException {
        	ContentInfoRequest request = new ContentInfoRequest();

            // The token takes priority. When both identifiers are set, only the token is copied
            // and the share code is left null on the request; the share code is used only when the
            // token is null.
            if(this.mContentToken != null) {
            	request.mContentToken = this.mContentToken;
                RLog.i("contentToken is" + this.mContentToken, TAG);
            } else if(this.mShareCode != null) {
            	request.mShareCode = this.mShareCode;
                RLog.i("sharecode is " + this.mShareCode, TAG);
            } else {
                throw new IllegalArgumentException("cannon build request, one of (contentstoken and sharecode)  are not null ");
            }
            
            // These values are copied as given, whether set or left at their defaults.
            request.mContentStart = this.mContentStart;
            request.mContentCount = this.mContentCount; 
            request.mReceipientListStatus = this.mReceipientListStatus;
            request.mRequestType = this.mRequestType;

            return request;
        }

    }
}
