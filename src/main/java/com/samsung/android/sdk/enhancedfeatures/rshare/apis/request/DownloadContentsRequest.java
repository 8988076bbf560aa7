package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;

/**
 *
 * Request for downloading contents. Instances are created through {@code Builder}.
 */


public class DownloadContentsRequest {
    private String mFolderToken;
    private String mGroupId;
    private String mThumb;
    private String mDownloadPath;
    private ArrayList<DownloadItem> mContents;
    private boolean isWifOnly = false;
    private boolean wifiDontCare;
    private long requestToken;
    private Bundle userData;
    private boolean mOverwrite;

    /**
     * Gives true if the Wifi do not care is set.
     */
    public boolean isWifiDontCareEnabled() {
        return wifiDontCare;
    }

    /**
     * Gives true if the WiFi only Request is set.
     */
    public boolean isWifiOnlyEnabled() {
        return isWifOnly;
    }

    /**
     * Gets folder token.
     */
    public String getFolderToken() {
        return this.mFolderToken;
    }

    /**
     * Gets group id.
     */
    public String getGroupId() {
        return this.mGroupId;
    }

    /**
     * Gets thumbnail quality.
     */
    public String getThumb() {
        return this.mThumb;
    }

    /**
     * Gets download path.
     */
    public String getDownloadPath() {
        return this.mDownloadPath;
    }

    /**
     * Gets content urls list.
     */
    public ArrayList<String> getContentUrls() {
        // mContents must be non-null, since the loop dereferences it. An empty list yields null
        // rather than an empty list. Index i here matches index i in getFileNames, getFileSizes
        // and getFilePathOnServer.
        ArrayList<String> urltosend = null;
        for (DownloadItem item : mContents) {
            if (urltosend == null) {
                urltosend = new ArrayList<String>();
            }
            urltosend.add(item.getOriginalUrl());
        }
        return urltosend;
    }

    /**
     * Gets file names list.
     */
    public ArrayList<String> getFileNames() {
        // Same rules as getContentUrls: null for an empty list, and entries in the same order as
        // the items.
        ArrayList<String> fileName = null;
        for (DownloadItem item : mContents) {
            if (fileName == null) {
                fileName = new ArrayList<String>();
            }
            fileName.add(item.getFileName());
        }
        return fileName;
    }

    /**
     * Gets file sizes list.
     */
    public ArrayList<Long> getFileSizes() {
        // Same rules as getContentUrls. Each size is boxed into a Long in item order.
        ArrayList<Long> fileSizes = null;
        for (DownloadItem item : mContents) {
            if (fileSizes == null) {
                fileSizes = new ArrayList<>();
            }
            fileSizes.add(item.getFileSize());
        }
        return fileSizes;
    }


    /**
     * Gets file path on server list.
     */
    public ArrayList<String> getFilePathOnServer() {
        // Same rules as getContentUrls. Each entry holds the item's server path.
        ArrayList<String> localurltosend = null;
        for (DownloadItem item : mContents) {
            if (localurltosend == null) {
                localurltosend = new ArrayList<String>();
            }
            localurltosend.add(item.getPath());
        }
        return localurltosend;
    }


    /**
     * Gets request token.
     */
    public long getRequestToken() {
        return requestToken;
    }

    /**
     * Gets overwrite.
     */
    public boolean getOverwrite() {
        return mOverwrite;
    }

    /**
     * Get any data which corresponds to this request.
     */
    public Bundle getUserData() {
        return userData;
    }

    /**
     *
     * Builder class for {@code DownloadContentsRequest}.
     */
    public static class Builder {

        private String TAG = "DownloadRequest." + Builder.class.getSimpleName();
        private String mGroupId;
        private String mThumb;
        private String mDownloadPath;
        private String mFolderToken;
        private ArrayList<DownloadItem> mContents;
        private boolean isWifOnly = false;
        private boolean wifiDontCare;
        /**
         * Stays -1 when no token is set, because the token is optional.
         */
        private long requestToken = -1;
        private Bundle userData;
        /**
         * Off by default, so an existing local file with the same name is not overwritten unless
         * this is enabled.
         */
        private boolean mOverwrite = false;

        /**
         * Sets folder token.
         */
        public Builder setFolderToken(String foldertoken) {
            this.mFolderToken = foldertoken;
            return this;
        }

        /**
         * Sets download path.
         */
        public Builder setDownloadPath(String downlaodPath) {
            this.mDownloadPath = downlaodPath;
            return this;
        }

        /**
         * Set true to overwrite downloaded item with same name as existing local content
         */
        public Builder setOverwrite(boolean overwrite) {
            this.mOverwrite = overwrite;
            return this;
        }

        /**
         * Sets group id.
         */
        public Builder setGroupId(String grpId) {
            this.mGroupId = grpId;
            return this;
        }

        /**
         * Sets thumbnail size.
         */
        public Builder setThumb(String thumb) {
            this.mThumb = thumb;
            return this;
        }

        /**
         * Adds a downloadable item.
         */
        public Builder addContent(DownloadItem item) {
            if (mContents == null) {
                mContents = new ArrayList<>();
            }
            // Items are stored as given, including null. The list getters on the request
            // dereference every item.
            mContents.add(item);
            return this;
        }


        /**
         * Adds the downloadable items list.
         */
        public Builder addContents(ArrayList<DownloadItem> arrayList) {
            if (mContents == null) {
                mContents = new ArrayList<>();
            }
            // A null list throws NullPointerException from addAll.
            mContents.addAll(arrayList);
            return this;
        }


        /**
         * Sets any request token(It's not mandatory).
         */
        public Builder setRequestToken(long rToken) {
            requestToken = rToken;
            return this;
        }

        /**
         * Set any data that can be later accessed by the user.
         */
        public Builder setUserData(Bundle data) {
            this.userData = data;
            return this;
        }

        /**
         * Create a {@code DownloadContentsRequest}.
         */
        public DownloadContentsRequest build() throws IllegalArgumentException {
            DownloadContentsRequest request = new DownloadContentsRequest();
            request.mContents = this.mContents;
            request.mFolderToken = this.mFolderToken;
            request.mGroupId = this.mGroupId;
            request.mFolderToken = this.mFolderToken;
            request.isWifOnly = this.isWifOnly;
            request.wifiDontCare = this.wifiDontCare;
            request.mThumb = this.mThumb;
            request.requestToken = requestToken;
            request.userData = this.userData;
            request.mOverwrite = this.mOverwrite;

            // build() has a file-system side effect: it creates the download folder if it is
            // missing. A null path skips this step and leaves the request's path null. exists() is
            // also true for a regular file, so a file path is accepted.
            if (mDownloadPath != null) {
                File downloadfolder = new File(mDownloadPath);
                if (downloadfolder.exists()) {
                    request.mDownloadPath = this.mDownloadPath;
                } else {
                    // mkdirs also creates missing parents. A false result means the folder could
                    // not be created, and build fails instead of returning a request.
                    boolean result = downloadfolder.mkdirs();
                    if (result) {
                        request.mDownloadPath = this.mDownloadPath;
                    } else {
                        throw new IllegalArgumentException("Download path is invalid");
                    }
                }
            }
            return request;
        }
    }
}
