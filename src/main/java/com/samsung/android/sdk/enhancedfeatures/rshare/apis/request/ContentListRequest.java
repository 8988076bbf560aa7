/*
 * Holds the parameters of a content list request: a timestamp, a group id and a request token. A
 * Builder records each value, and build() copies them into a new request that exposes only
 * getters.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

public final class ContentListRequest {
    private long mTimestamp;
    private String to_multi;
    private long requestToken;

    public long getTimestamp() {
        return mTimestamp;
    }

    /***
     * Gets the groupID
     *
     * @return the group id which this folder existin in server
     */
    public String getGroupId() {
        return to_multi;
    }

    public long getRequestToken() {
        return requestToken;
    }


    public static class Builder {
        private long mTimestamp;
        private String to_multi;
        private String TAG = ContentListRequest.class.getSimpleName() + "." + Builder.class.getSimpleName();
        /**
         * Starts at -1, so a request built without setRequestToken reports -1 from
         * getRequestToken.
         */
        private long requestToken = -1;

        public Builder setTimestamp(long rTimestamp) {
            mTimestamp = rTimestamp;
            return this;
        }

        public Builder setGroupId(String mGroupId) {
            to_multi = mGroupId;
            return this;
        }

        /**
         * Sets the request token
         *
         * @param requestToken the request token
         */
        public void setRequestToken(long requestToken) {
            this.requestToken = requestToken;
        }


        /**
         * Checks nothing: an unset timestamp is copied as 0 and an unset group id as null.
         */
        public ContentListRequest build() {
            ContentListRequest request = new ContentListRequest();
            request.mTimestamp = mTimestamp;
            request.to_multi = to_multi;
            request.requestToken = requestToken;
            return request;
        }

    }

}
