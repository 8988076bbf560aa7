package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

/**
 * One file of a download request: its url (or, in a group folder, its path on the server), the
 * name to save it under and its size.
 */
public class DownloadItem {

    private String originalUrl;

    private String path;

    private String fileName;

    private long fileSize;

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    /**
     * The file's path on the group folder's server.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
