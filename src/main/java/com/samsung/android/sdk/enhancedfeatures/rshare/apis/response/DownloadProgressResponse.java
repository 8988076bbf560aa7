package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Progression of a file transfer operation between RShare devices.
 * <b>refer onDownloadProgress</b>
 * <ul><li>Creating this type object is not supported</li></ul>
 */
public class DownloadProgressResponse extends ProgressResponse {
    /**
     * Adds the names already downloaded and the requester's Bundle to the counts inherited from
     * ProgressResponse. Both fields stay null until set.
     */
    private ArrayList<String> contentsDownloaded;
    private Bundle userData;

    /**
     * Gets the downloaded Contents Array list for Enhanced Share
     */
    public ArrayList<String> getContentsDownloaded() {
        return contentsDownloaded;
    }

    /**
     * Set downloaded Contents Array list for Enhanced Share
     */
    public void setContentsDownloaded(ArrayList<String> contentsDownloaded) {
        this.contentsDownloaded = contentsDownloaded;
    }

    /**
     *Get user data provide by api requester
     */
    public Bundle getUserData() {
        return userData;
    }
    /**
     * Set user data provide by api requester
     *
     */
    public void setUserData(Bundle userData) {
        this.userData = userData;
    }

}
