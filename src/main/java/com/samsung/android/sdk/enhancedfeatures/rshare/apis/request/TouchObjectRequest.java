/*
 * Describes a touch request on one file in a group folder: folder path, file name, lock key, group
 * id and a request token, built through the nested Builder. Unlike the lock request, build checks
 * nothing, so any value, the group id included, may be null.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.CloudListener;

public class TouchObjectRequest {
    private String folderPath;

    private String fileName;

    private String lockKey;

    private int rcode;

    private String rmsg;

    private long requestToken;

    private String groupId;

    public String getfolderPath() {
        return folderPath;
    }

    public String getfileName() {
        return fileName;
    }

    public String getlockKey() {
        return lockKey;
    }

    public int getrcode() {
        return rcode;
    }

    public long getRequestToken() {
        return requestToken;
    }

    public String getGroupId() {
        return groupId;
    }

    public static class Builder {
        private String mGroupId;
        private CloudListener mTouchobjectListener;
        private String mFolderPath;
        private String mFileName;
        private String mLockKey;
        /**
         * -1 stands for a token that was never set and is copied to the request unchanged.
         */
        private long requestToken = -1;
        private String TAG = TouchObjectRequest.class.getSimpleName() + "."
                + Builder.class.getSimpleName();

        public Builder setFolderPath(String folderPath) {
            mFolderPath = folderPath;
            return this;
        }

        public Builder setGroupId(String groupId) {
            mGroupId = groupId;
            return this;
        }

        public Builder setListener(CloudListener listener) {
            mTouchobjectListener = listener;
            return this;
        }

        public Builder setFileName(String fileName) {
            mFileName = fileName;
            return this;
        }

        public Builder setLockKey(String lockKey) {
            mLockKey = lockKey;
            return this;
        }

        /**
         * Returns void, so it cannot be chained with the other setters; call it as a separate
         * statement.
         */
        public void setRequestToken(long requestToken) {
            this.requestToken = requestToken;

        }

        /**
         * Each call creates a new request from the builder's current values, so requests already
         * built are not affected by later setter calls.
         */
        public TouchObjectRequest build() throws IllegalArgumentException {
            TouchObjectRequest touchobjectRequest = new TouchObjectRequest();

            touchobjectRequest.folderPath = mFolderPath;
            touchobjectRequest.fileName = mFileName;
            touchobjectRequest.lockKey = mLockKey;
            touchobjectRequest.requestToken = requestToken;
            touchobjectRequest.groupId = mGroupId;
            return touchobjectRequest;
        }
    }
}
