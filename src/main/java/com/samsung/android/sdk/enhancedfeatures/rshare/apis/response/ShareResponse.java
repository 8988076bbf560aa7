package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareMessagePushStatus;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareUrlItem;
import com.samsung.android.sdk.ssf.share.io.ContentsTokenDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of the share, upload, download, delete and folder calls of Enhanced Share. Each call
 * fills only the fields it knows; the others keep Java's zero or null.
 * <ul><li>Creating this type object is not supported</li></ul>
 */
public class ShareResponse {
    private long requestToken;
    private long shareId;
    private Long[] shareIds;
    private String contentToken;
    private String[] contentUrls;
    private List<ContentsTokenDetail> contentsTokenDetails;
    private String contentUri;
    private String localPath;
    private long expiryTime;
    private long contentTokenExpiryTime;
    private String url;
    private ShareUrlItem[] urls;
    private String shareCode;
    private int shareType;
    private String groupId;
    private String folderToken;
    private long folderTokenExpiryTime;
    private String folderOrsUrl;
    private ArrayList<ShareMessagePushStatus> pushStatusList;
    private Long timeStamp;

    /**
     * Sent before the contents of a request are stored.
     */
    public void initPreparingShareResponse(long requestToken) {
        this.requestToken = requestToken;
    }

    /**
     * Sent when the share with the given id starts.
     */
    public void initShareStartedResponse(long requestToken, long shareId) {
        this.requestToken = requestToken;
        this.shareId = shareId;
    }

    /**
     * Sent when every file of the share with the given id is uploaded.
     */
    public void initUploadCompletedResponse(long requestToken, long shareId) {
        this.requestToken = requestToken;
        this.shareId = shareId;
    }

    /**
     * Sent when the download with the given id starts.
     */
    public void initDownloadStartedResponse(long requestToken, long shareId) {
        this.requestToken = requestToken;
        this.shareId = shareId;
    }

    /**
     * Sent for each downloaded file: where it came from and where it was written.
     */
    public void initFileDownloadedResponse(String contentUri, String localPath) {
        this.contentUri = contentUri;
        this.localPath = localPath;
    }

    /**
     * Sent when the directory of a share is removed.
     */
    public void initRemoveDirectoryResponse(String contentToken) {
        this.contentToken = contentToken;
    }

    /**
     * Sent when the share with the given contents token is deleted.
     */
    public void initDeleteShareResponse(String contentToken) {
        this.contentToken = contentToken;
    }

    /**
     * Sent with the file server's time.
     */
    public void initServerTimeStampResponse(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Sent when a group folder is shared.
     */
    public void initCreatePublicFolderTokenResponse(String folderToken, String contentToken, long expiryTime) {
        this.folderToken = folderToken;
        this.contentToken = contentToken;
        this.expiryTime = expiryTime;
    }

    public long getRequestToken() {
        return requestToken;
    }

    public void setRequestToken(long requestToken) {
        this.requestToken = requestToken;
    }

    public long getShareId() {
        return shareId;
    }

    public void setShareId(long shareId) {
        this.shareId = shareId;
    }

    public Long[] getShareIds() {
        return shareIds;
    }

    public void setShareIds(Long[] shareIds) {
        this.shareIds = shareIds;
    }

    public String getContentToken() {
        return contentToken;
    }

    public void setContentToken(String contentToken) {
        this.contentToken = contentToken;
    }

    public String[] getContentUrls() {
        return contentUrls;
    }

    public void setContentUrls(String[] contentUrls) {
        this.contentUrls = contentUrls;
    }

    public List<ContentsTokenDetail> getContentsTokenDetails() {
        return contentsTokenDetails;
    }

    public void setContentsTokenDetails(List<ContentsTokenDetail> contentsTokenDetails) {
        this.contentsTokenDetails = contentsTokenDetails;
    }

    public String getContentUri() {
        return contentUri;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public long getContentTokenExpiryTime() {
        return contentTokenExpiryTime;
    }

    public void setContentTokenExpiryTime(long contentTokenExpiryTime) {
        this.contentTokenExpiryTime = contentTokenExpiryTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ShareUrlItem[] getUrls() {
        return urls;
    }

    public void setUrls(ShareUrlItem[] urls) {
        this.urls = urls;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getFolderToken() {
        return folderToken;
    }

    public void setFolderToken(String folderToken) {
        this.folderToken = folderToken;
    }

    public long getFolderTokenExpiryTime() {
        return folderTokenExpiryTime;
    }

    public void setFolderTokenExpiryTime(long folderTokenExpiryTime) {
        this.folderTokenExpiryTime = folderTokenExpiryTime;
    }

    public String getFolderOrsUrl() {
        return folderOrsUrl;
    }

    public void setFolderOrsUrl(String folderOrsUrl) {
        this.folderOrsUrl = folderOrsUrl;
    }

    public ArrayList<ShareMessagePushStatus> getPushStatusList() {
        return pushStatusList;
    }

    public void setPushStatusList(ArrayList<ShareMessagePushStatus> pushStatusList) {
        this.pushStatusList = pushStatusList;
    }

    /**
     * The file server's time, set by the server time call; null otherwise.
     */
    public Long getTimeStamp() {
        return timeStamp;
    }
}
