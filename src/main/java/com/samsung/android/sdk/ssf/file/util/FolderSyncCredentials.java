package com.samsung.android.sdk.ssf.file.util;

/**
 * Credentials of a group's shared folder on its file server: folder token, group id and the
 * server's url.
 */
public class FolderSyncCredentials {
    public String folderToken;
    public String groupId;
    public String folderORSUrl;

    public void setFolderToken(String folderToken) {
        this.folderToken = folderToken;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setFolderORSUrl(String folderORSUrl) {
        this.folderORSUrl = folderORSUrl;
    }
}
