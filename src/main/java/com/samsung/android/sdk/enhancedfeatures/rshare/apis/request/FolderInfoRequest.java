package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

/**
 *
 * A {@code FolderInfoRequest} is created from this.this class returns {@code FolderInfoRequest} to the client.
 */

public final class FolderInfoRequest {
    private String mGroupId;
    private String mStartFileName;
    /**
     * Primitive fields that are never set come out as 0 or false in the built request: count 0,
     * revision 0, deleted false, modifiedAfter 0.
     */
    private int mContentCount;
    private int mRevision;
    private boolean mDeleted;
    private String mFolderorFileName;
    private String mFolderPath;
    /**
     * Written by Builder.setTimestamp and read back through getModifiedAfter.
     */
    private long mModifiedAfter;

    /**
     * Gets the content start.
     */
    public String getContentStart() {
        // Returns the value given to Builder.setStartFileName.
        return mStartFileName;
    }

    /**
     * Gets the content count.
     */
    public int getContentCount() {
        return mContentCount;
    }

    /**
     * Gets the folder path.
     */
    public String getFolderPath() {
        return mFolderPath;
    }

    /**
     * Gets the folder or file name.
     */
    public String getFolderorFileName() {
        return mFolderorFileName;
    }

    /**
     * Gets the group id.
     */
    public String getGroupId() {
        return mGroupId;
    }

    /**
     * Gets the last modified after.
     */
    public long getModifiedAfter() {
        return mModifiedAfter;
    }

    /**
     * Gets the content deleted.
     */
    public boolean isContentDeleted() {
        return mDeleted;
    }

    /**
     * Gets the revision.
     */
    public int getRevision() {
        return mRevision;
    }

    /**
     *
     * Builder class for {@code FolderInfoRequest}.
     */
    public static class Builder {

        private String TAG = "ContentInfoRequest." + Builder.class.getSimpleName();

        private String mGroupId;
        private String mStartFileName;
        private int mContentCount;
        private int mRevision;
        private boolean mDeleted;
        private String mFolderorFileName;
        private String mFolderPath;
        private long mModifiedAfter;

        /**
         * Sets the folder path.
         */
        public Builder setFolderPath(String path) {
            this.mFolderPath = path;
            return this;
        }

        /**
         * Sets the group id.
         */
        public Builder setGroupId(String grpId) {
            this.mGroupId = grpId;
            return this;
        }

        /**
         * Sets folder name or filname.
         */
        public Builder setFolderOrFileName(String foldername) {
            this.mFolderorFileName = foldername;
            return this;
        }

        /**
         * Sets content start.
         */
        public Builder setStartFileName(String startfileName) {
            this.mStartFileName = startfileName;
            return this;
        }

        /**
         * Sets content count.
         */
        public Builder setContentCount(int contentcount) {
            this.mContentCount = contentcount;
            return this;
        }

        /**
         * Sets content deleted.
         */
        public Builder setContentDeletedStatus(boolean contentDeletedStatus) {
            this.mDeleted = contentDeletedStatus;
            return this;
        }

        /**
         * Sets revision.
         */
        public Builder setRevision(int revision) {
            this.mRevision = revision;
            return this;
        }

        /**
         * Sets timstamp.
         */
        public Builder setTimestamp(long timestamp) {
            // Despite the name, this sets the modified-after value returned by getModifiedAfter.
            this.mModifiedAfter = timestamp;
            return this;
        }


        /**
         * Builds the {@code FolderInfoRequest}.
         */
        public FolderInfoRequest build() throws IllegalArgumentException {
            // The instance is created before validation, and it is discarded if the check fails.
            FolderInfoRequest request = new FolderInfoRequest();
            // The group id is the only mandatory field. Start name, folder path and the name may
            // stay null, and the numeric fields may stay 0.
            if (mGroupId == null) {
                RLog.i("contentToken or mType is not set", TAG);
                throw new IllegalArgumentException("cannon build request, contentToken is mandatory");
            } else {
                request.mGroupId = this.mGroupId;
                request.mStartFileName = this.mStartFileName;
                request.mContentCount = this.mContentCount;
                request.mDeleted = this.mDeleted;
                request.mRevision = this.mRevision;
                request.mFolderorFileName = this.mFolderorFileName;
                request.mFolderPath = this.mFolderPath;
                request.mModifiedAfter = this.mModifiedAfter;

            }
            return request;
        }


    }
}
