package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Success response for a file transfer operation from RShare device to local device
 *<b>refer onDownloadContentsResult</b>
 * <ul><li>Creating this type object  is not supported</li></ul>
 */
public class DownloadContentsResponse {

    /**
     * The caller matches this token against the one for its request to pair this result with it.
     */
    private long requestToken;
    private ArrayList<String> contentNames;
    private String downloadPah;
    private Bundle userData;

    /**
     *Gets the contents Array list for Enhanced Share
     */
    public ArrayList<String> getContentNames() {
        return contentNames;
    }

    /**
     * Set content names array list for Enhanced Share
     *
     */
    public void setContentNames(ArrayList<String> contentNames) {
        this.contentNames = contentNames;
    }

    /**
     *Get user data provide by api requester
     */
    public Bundle getUserData() {
        // Returns the same Bundle the requester handed in, not a copy.
        return userData;
    }

    /**
     * Set user data provide by api requester
     *
     */
    public void setUserData(Bundle userData) {
        this.userData = userData;
    }

    /**
     * Get request token for reference purpose to map callback request send
     */
    public long getRequestToken() {
        return requestToken;
    }

    /**
     * set request to map the callback of response
     *
     */
    public void setRequestToken(long requestToken) {
        this.requestToken = requestToken;
    }

    /**
     *Gets download path for correspong file transfer operation
     */
    public String getdownloadPath() {
        // getdownloadPath reads the field that setDownloadPah writes. Both names are public, so
        // renaming either one breaks callers.
        return downloadPah;
    }

    /**
     * Set download path for correspong file transfer operation
     * @param downloadPah download path
     */
    public void setDownloadPah(String downloadPah) {
        this.downloadPah = downloadPah;
    }

}
