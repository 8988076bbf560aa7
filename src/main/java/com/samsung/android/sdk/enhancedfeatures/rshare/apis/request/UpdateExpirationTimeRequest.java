/*
 * Pairs a group id with a new expiry value, both collected by the nested Builder. build copies
 * both without checks, so an unset expiry arrives as 0 and an unset group id as null.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

public class UpdateExpirationTimeRequest {

    private long expiry;

    private String groupId;

    public String getGroupId() {
        return groupId;
    }

    public long getExpiry() {
        return expiry;
    }

    public static class Builder {

        private long mExpiry;
        private String mGroupId;
        private String TAG = UpdateExpirationTimeRequest.class.getSimpleName() + "."
                + Builder.class.getSimpleName();

        public Builder setGroupId(String groupId) {
            mGroupId = groupId;
            return this;
        }

        public Builder setExpiry(long expiry) {
            mExpiry = expiry;
            return this;
        }

        /**
         * Each call returns a new request, so later setter calls leave requests that were already
         * built unchanged.
         */
        public UpdateExpirationTimeRequest build() throws IllegalArgumentException {
            UpdateExpirationTimeRequest updateExpirationTimeRequest = new UpdateExpirationTimeRequest();
            updateExpirationTimeRequest.expiry = mExpiry;
            updateExpirationTimeRequest.groupId = mGroupId;
            return updateExpirationTimeRequest;
        }

    }

}
