/*
 * Carries a contents token, an optional list of content items and a numeric request id for
 * regenerating a share code, assembled through the nested Builder. build insists only on a token;
 * the contents may stay null and the id defaults to 0.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ContentItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

import java.util.ArrayList;

public final class ReGenerateShareCodeRequest {

    private String mContentsToken = null;

    private ArrayList<ContentItem> mContents = null;

    private int mReqId = 0;

    public String getContentsToken() {
        return mContentsToken;
    }

    public ArrayList<ContentItem> getContents() {
        return mContents;
    }

    public int getReqId() {
        return mReqId;
    }

    public static class Builder {
        private final String TAG = ReGenerateShareCodeRequest.class.getSimpleName() + "."
                + Builder.class.getSimpleName();

        private String mContentsToken = null;

        private ArrayList<ContentItem> mContents = null;

        private int mReqId = 0;

        public Builder setContentToken(String contentsToken) {
            this.mContentsToken = contentsToken;
            return this;
        }

        /**
         * Creates the list on first use, so a builder that never added an item gives a request
         * with null contents rather than an empty list; items keep their call order.
         */
        public Builder addContent(ContentItem item) {
            if (mContents == null)
                mContents = new ArrayList<ContentItem>();
            mContents.add(item);
            return this;
        }

        public Builder setReqId(int reqId) {
            this.mReqId = reqId;
            return this;
        }

        public ReGenerateShareCodeRequest build() throws IllegalArgumentException {
            ReGenerateShareCodeRequest request = new ReGenerateShareCodeRequest();
            // Only null is checked here; any non-null token is accepted and logged.
            if (mContentsToken == null) {
                throw new IllegalArgumentException(
                        "cannon build request, contentsToken is not null or empty");
            } else {
                request.mContentsToken = mContentsToken;
                RLog.i("contentToken is" + mContentsToken, TAG);
            }
            // The builder's own list is handed over, so items added after build also show up in
            // the built request.
            request.mContents = mContents;

            request.mReqId = mReqId;

            return request;
        }
    }

}
