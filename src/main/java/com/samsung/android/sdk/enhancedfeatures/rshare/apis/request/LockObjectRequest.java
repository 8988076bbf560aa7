/*
 * Describes a lock request on one file in a group folder: folder path, file name, lock key, group
 * id and a request token, collected through the nested Builder. build copies the builder's current
 * values into a new request. It rejects only a missing group id.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.CloudListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

public class LockObjectRequest {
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
        private CloudListener mLockObjectListener;
        private String mFolderPath;
        private String mFileName;
        private String mLockKey;
        /**
         * -1 marks a token that was never set; build copies it unchanged, so a request built
         * without setRequestToken reports -1.
         */
        private long requestToken = -1;
        private String TAG = "TouchObjectRequest."
                + Builder.class.getSimpleName();

        public LockObjectRequest.Builder setFolderPath(String folderPath) {
            mFolderPath = folderPath;
            return this;
        }

        public LockObjectRequest.Builder setGroupId(String groupId) {
            mGroupId = groupId;
            return this;
        }

        public LockObjectRequest.Builder setListener(CloudListener listener) {
            mLockObjectListener = listener;
            return this;
        }

        public LockObjectRequest.Builder setFileName(String fileName) {
            mFileName = fileName;
            return this;
        }

        public LockObjectRequest.Builder setLockKey(String lockKey) {
            mLockKey = lockKey;
            return this;
        }

        /**
         * Returns nothing, so it cannot sit inside a setter chain and has to be called as its own
         * statement.
         */
        public void setRequestToken(long requestToken) {
            this.requestToken = requestToken;

        }

        /**
         * Each call creates a new request from the builder's current values, so one builder can
         * produce several requests that differ only where setters were called in between.
         */
        public LockObjectRequest build() throws IllegalArgumentException {
            LockObjectRequest lockobjectRequest = new LockObjectRequest();

            // The group id is the only required value: a null id is logged and rejected before any
            // field is copied, while a null folder, file name or lock key passes through.
            if (mGroupId == null) {
                RLog.i("groupid is null", TAG);
                throw new IllegalArgumentException("groupid is null");
            }

            lockobjectRequest.folderPath = mFolderPath;
            lockobjectRequest.fileName = mFileName;
            lockobjectRequest.lockKey = mLockKey;
            lockobjectRequest.requestToken = requestToken;
            lockobjectRequest.groupId = mGroupId;
            return lockobjectRequest;
        }
    }
}
