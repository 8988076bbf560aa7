/*
 * Builds a request that asks for changes to one content item, identified by its token, with a
 * timestamp value. Only the token is required; build() copies it and the timestamp into a new
 * immutable request.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ContentsInfoListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

public final class ContentChangeInfoRequest {
    private String mContentToken;
    private long mTimestamp;

    public String getContentToken() {
        return mContentToken;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public static class Builder {
        private String TAG = "ContentInfoRequest." + Builder.class.getSimpleName();
        private String mContentToken;

        /**
         * Defaults to 0 when neither setTimestamp nor setContentStart is called.
         */
        private long mTimestamp;
        private ContentsInfoListener mContentsInfoListener;

        public Builder() {
        }

        public Builder setContentToken(String contentToken) {
            this.mContentToken = contentToken;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.mTimestamp = timestamp;
            return this;
        }

        public Builder setListener(ContentsInfoListener listener) {
            this.mContentsInfoListener = listener;
            return this;
        }
        
        /**
         * Writes into the same timestamp field as setTimestamp, widening the int to long, so
         * whichever of the two is called last wins.
         */
        public Builder setContentStart(int contentStart) {
            this.mTimestamp = contentStart;
            return this;
        }

        public ContentChangeInfoRequest build() throws IllegalArgumentException {
            ContentChangeInfoRequest request = new ContentChangeInfoRequest();

            // Only a null token is rejected here; an empty string passes.
            if(mContentToken == null) {
                RLog.i("contentToken or mType is not set", TAG);
                throw new IllegalArgumentException("cannon build request, contentToken is mandatory");
            }
            request.mContentToken = this.mContentToken;           
            request.mTimestamp = this.mTimestamp;

            return request;
        }

    }
}
