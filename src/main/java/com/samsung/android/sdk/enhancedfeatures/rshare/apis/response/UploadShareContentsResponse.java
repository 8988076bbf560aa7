/*
 * Mutable result holder for one share: setters fill it field by field and getters hand the same
 * values back, with ShareItem entries describing each shared file. Arrays and the item list are
 * stored and returned by reference, so a change made through a getter's result is seen by every
 * later reader. Reference fields start as null and numeric ones as 0 until set.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareItem;

import java.util.ArrayList;

/**
 * Result of a share: the contents token and web url, who shared it with whom, the items and the
 * recipients that could not get a push.
 * <ul><li>Creating this type object is not supported</li></ul>
 */
public class UploadShareContentsResponse {
    /**
     * Expiry of the share in UTC ms.
     */
    public long expiry;
    /**
     * These primitive fields read 0 until set, so a 0 cannot be told apart from a value that was
     * never set.
     */
    private long requestToken;
    private long shareId;
    private int shareType;
    private int status;
    private String shareToken;
    private String shareCode;
    private String sharedDirectory;
    private String sharedBy;
    /**
     * sharedTo and nonPushableList are separate arrays, and nothing in this class ties a
     * non-pushable entry to a position in sharedTo.
     */
    private String[] sharedTo;
    private String webUrl;
    private String[] nonPushableList;
    private ArrayList<ShareItem> items;

    /**
     * expiry has no setter. It is written by assigning the public field directly, and this getter
     * returns that same field.
     */
    public long getExpiry() {
        return expiry;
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

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getShareToken() {
        return shareToken;
    }

    public void setShareToken(String shareToken) {
        this.shareToken = shareToken;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public String getSharedDirectory() {
        return sharedDirectory;
    }

    public void setSharedDirectory(String sharedDirectory) {
        this.sharedDirectory = sharedDirectory;
    }

    public String getSharedBy() {
        return sharedBy;
    }

    public void setSharedBy(String sharedBy) {
        this.sharedBy = sharedBy;
    }

    public String[] getSharedTo() {
        return sharedTo;
    }

    public void setSharedTo(String[] sharedTo) {
        this.sharedTo = sharedTo;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String[] getNonPushableList() {
        return nonPushableList;
    }

    public void setNonPushableList(String[] nonPushableList) {
        this.nonPushableList = nonPushableList;
    }

    public ArrayList<ShareItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<ShareItem> items) {
        this.items = items;
    }
}
