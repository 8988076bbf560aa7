/*
 * Carries a contents token, the content items to update and a request id, assembled through the
 * nested Builder. Unlike the regenerate request, build requires both a non-null token and at least
 * one added item.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ContentItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

import java.util.ArrayList;

public final class UpdateShareCodeRequest {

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
        private final String TAG = UpdateShareCodeRequest.class.getSimpleName() + "."
                + Builder.class.getSimpleName();

        private String mContentsToken = null;

        private ArrayList<ContentItem> mContents = null;

        private int mReqId = 0;

        public Builder setContentToken(String contentsToken) {
            this.mContentsToken = contentsToken;
            return this;
        }

        /**
         * Creates the list on the first added item, so a builder with no items holds null, which
         * build rejects.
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

        public UpdateShareCodeRequest build() throws IllegalArgumentException {
            UpdateShareCodeRequest request = new UpdateShareCodeRequest();
            // The token is checked before the contents, so when both are missing the caller sees
            // the token error.
            if (mContentsToken == null) {
                throw new IllegalArgumentException(
                        "cannon build request, contentsToken is not null or empty");
            } else {
                request.mContentsToken = mContentsToken;
                RLog.i("contentToken is" + mContentsToken, TAG);
            }

            // Example: a builder given a token but no addContent call has null contents and throws
            // here; a single addContent call, even with a null item, gives size 1 and passes.
            if (mContents == null || mContents.size() == 0) {
                throw new IllegalArgumentException(
                        "cannon build request, contents size is zero");
            }
            // The builder's list is shared, not copied, so later addContent calls on the same
            // builder also grow this request's list.
            request.mContents = mContents;

            request.mReqId = mReqId;

            return request;
        }
    }

}
