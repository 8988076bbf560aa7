/*
 * Mutable holder for one shared file in the item list of an UploadShareContentsResponse. Every
 * getter returns exactly what its setter last stored, with no checks or conversion.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data;

/**
 * One shared file: its name, local and web urls, auth code, tag, contents token and status.
 */
public class ShareItem {
    private String fileName;
    private String localUrl;
    private String webUrl;
    private String authCode;
    private String tag;
    /**
     * token belongs to this file and is held apart from the share-level token in
     * UploadShareContentsResponse; this class does not link the two.
     */
    private String token;
    /**
     * status is a primitive int, so it reads 0 until setStatus is called.
     */
    private int status;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
