package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

/**
 *
 * Request for downloading contents synchronously. Instances are created through {@code Builder}.
 */


public class DownloadContentsSyncRequest {
    private String mGroupId;
    private String mDownloadPath;
    private String mServerPath;
    private String mFileName;

    /**
     * Gets the Group id.
     */
    public String getGroupId() {
        return mGroupId;
    }

    /**
     * Gets the Download path.
     */
    public String getDownloadPath() {
        return this.mDownloadPath;
    }

    /**
     * Gets the server path.
     */
    public String getServerPath() {
        return this.mServerPath;
    }

    /**
     * Gets FileName.
     */
    public String getFileName() {
        return this.mFileName;
    }

    /**
     *
     * Builder class for {@code DownloadContentsSyncRequest}.
     */
    public static class Builder {

        private String TAG = "DownloadRequest." + Builder.class.getSimpleName();

        private String mGroupId;

        private String mDownloadPath;
        private String mServerPath;
        private String mFileName;

        /**
         * Sets the downloadpath.
         */
        public Builder setDownloadPath(String downloadPath) {
            this.mDownloadPath = downloadPath;
            return this;
        }

        /**
         * Sets the GroupId.
         */
        public Builder setGroupId(String grpId) {
            this.mGroupId = grpId;
            return this;
        }

        /**
         * Sets the fileName.
         */
        public Builder setFileName(String fileName) {
            this.mFileName = fileName;
            return this;
        }

        /**
         * Sets the Server path.
         */
        public Builder setServerPath(String serverPath) {
            this.mServerPath = serverPath;
            return this;
        }

        /**
         * Builds the {@code DownloadContentsSyncRequest}.
         */
        public DownloadContentsSyncRequest build() throws IllegalArgumentException {
            // No field is validated, and every field may be null. Unlike DownloadContentsRequest,
            // the download path is not checked or created on disk.
            DownloadContentsSyncRequest dummyClassFor = new DownloadContentsSyncRequest();
            dummyClassFor.mDownloadPath = this.mDownloadPath;
            dummyClassFor.mGroupId = this.mGroupId;
            dummyClassFor.mFileName = this.mFileName;
            dummyClassFor.mServerPath = this.mServerPath;
            return dummyClassFor;
        }


    }
}
