package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.file.io.ListDirectoryResponse;

/**
 * Cloud server response related to file operation from RShare device to local device.
 */
public class CloudResponse extends SsfResult {
    /**
     * Holds one file or folder entry from the cloud server. The boxed Long and Boolean fields stay
     * null when no value was given, while mServerCode and mLock default to 0 and false.
     */
    private String mServerMsg;
    private long mServerCode;
    private String[] mAllowedExtensions;
    private String mOid;
    private String mPath;
    private String mRevision;
    private Long mTimestamp;
    private Long mUserExpiryTime;
    private Long mExpiredTime;
    private String mAuthCode;
    private String mType;
    private String mNext;
    private String mTag;
    private Boolean mDeleted;
    /**
     * Child entries form a tree of the same type, and toCasting fills it one level per nested
     * listing.
     */
    private CloudResponse[] mChildren;
    private Long mSize;
    private boolean mLock;
    private String mPublicToken;
    private String mPublicUrl;

    /**
     * Gets the public url for a shared folder.
     *
     * @return Folder url
     */
    public String getPublicUrl() {
        return mPublicUrl;
    }

    /**
     * Sets the public url to a shared folder.
     *
     * @param publicUrl Folder url
     */
    public void setPublicUrl(String publicUrl) {
        mPublicUrl = publicUrl;
    }

    /**
     * Gets the public token for a shared folder.
     *
     * @return Public token
     */
    public String getPublicToken() {
        return mPublicToken;
    }

    /**
     * Gets the authentication code for a token.
     *
     * @return Token
     */
    public String getAuthCode() {
        return mAuthCode;
    }

    /**
     * Sets the authentication code for a token.
     *
     * @param authCode Token
     */
    public void setAuthCode(String authCode) {
        mAuthCode = authCode;
    }

    /**
     * Gets the next url for a list folder.
     *
     * @return Folder URL
     */
    public String getNext() {
        return mNext;
    }

    /**
     * Sets the next url for a list folder.
     *
     * @param next Folder URL
     */
    public void setNext(String next) {
        mNext = next;
    }

    /**
     * Gets the tag for a list folder.
     *
     * @return Folder
     */
    public String getTag() {
        return mTag;
    }

    /**
     * Sets the tag for a list folder.
     *
     * @param tag Folder
     */
    public void setTag(String tag) {
        mTag = tag;
    }

    /**
     * Gets the deleted status of a file.
     *
     * @return Deleted status of the file
     */
    public Boolean isFileDeleted() {
        return mDeleted;
    }

    /**
     * Sets the deleted flag to file.
     *
     * @param deleted flag
     */
    public void setDeleted(Boolean deleted) {
        mDeleted = deleted;
    }

    /**
     * Gets the size of a file.
     *
     * @return Size of the file
     */
    public Long getSize() {
        return mSize;
    }

    /**
     * Sets the file size to file.
     *
     * @param size Size of the file
     */
    public void setSize(Long size) {
        mSize = size;
    }

    /**
     * Gets the children of a folder.
     *
     * @return children folder
     */
    public CloudResponse[] getChildren() {
        return mChildren;
    }

    /**
     * Get if folder is locked.
     *
     * @return lock status
     */
    public boolean isLock() {
        return mLock;
    }

    /**
     * Sets the lock status.
     *
     * @param lock flag
     */
    public void setLock(boolean lock) {
        mLock = lock;
    }

    /**
     * Sets the public Token info about a file.
     *
     * @param publicToken Public token
     */
    public void setPublicToken(String publicToken) {
        mPublicToken = publicToken;
    }

    /**
     * Sets the children of a folder.
     *
     * @param children children array.
     */
    public void setChildren(CloudResponse[] children) {
        mChildren = children;
    }

    /**
     * Gets the allowed file extensions to be shared.
     *
     * @return string array
     */
    public String[] getAllowedExtensions() {
        return mAllowedExtensions;
    }

    /**
     * Sets the allowed file extensions for a file transfer operation.
     *
     * @param allowedExtensions string array.
     */
    public void setAllowedExtensions(String[] allowedExtensions) {
        // Stores the array passed in, not a copy, so later changes by the caller show through
        // getAllowedExtensions.
        mAllowedExtensions = allowedExtensions;
    }

    /**
     * Gets the server response message about success or failure
     *
     * @return server message
     */
    public String getServerMsg() {
        return mServerMsg;
    }

    /**
     * Sets the server response message about success or failure
     *
     * @param serverMsg server message.
     */
    public void setServerMsg(String serverMsg) {
        mServerMsg = serverMsg;
    }

    /**
     * Gets the server response code about success or failure
     *
     * @return server code
     */
    public long getServerCode() {
        return mServerCode;
    }

    /**
     * Sets the server response code about success or failure
     *
     * @param serverCode server code.
     */
    public void setServerCode(long serverCode) {
        mServerCode = serverCode;
    }

    /**
     * Gets the Obejct Ids of files in the response.
     *
     * @return Object Id
     */
    public String getOid() {
        return mOid;
    }

    /**
     * Sets the Obejct Id of file in the response.
     *
     * @param oid Object Id
     */
    public void setOid(String oid) {
        mOid = oid;
    }

    /**
     * Gets the path of file in the response.
     *
     * @return path
     */
    public String getPath() {
        return mPath;
    }

    /**
     * Sets the path of file in the response.
     *
     * @param path of file
     */
    public void setPath(String path) {
        mPath = path;
    }

    /**
     * Gets the revision of file in the response.
     *
     * @return response
     */
    public String getRevision() {
        return mRevision;
    }

    /**
     * Sets the revision of file in the response.
     *
     * @param revision of file
     */
    public void setRevision(String revision) {
        mRevision = revision;
    }

    /**
     * Gets the time stamp of file in the response.
     *
     * @return response
     */
    public Long getTimestamp() {
        return mTimestamp;
    }

    /**
     * Sets the time stamp of file in the response.
     *
     * @param timestamp of file
     */
    public void setTimestamp(Long timestamp) {
        mTimestamp = timestamp;
    }

    /**
     * Gets the user expiry time of file in the response.
     *
     * @return response
     */
    public Long getUserExpiryTime() {
        return mUserExpiryTime;
    }

    /**
     * Sets the user expiry time of file in the response.
     *
     * @param userExpiryTime of file
     */
    public void setUserExpiryTime(Long userExpiryTime) {
        mUserExpiryTime = userExpiryTime;
    }

    /**
     * Gets the expiry time of file in the response.
     *
     * @return response
     */
    public Long getExpiredTime() {
        return mExpiredTime;
    }

    /**
     * Sets the expiry time of file in the response.
     *
     * @param expiredTime of file
     */
    public void setExpiredTime(Long expiredTime) {
        mExpiredTime = expiredTime;
    }

    /**
     * Gets the type of file in the response.
     *
     * @return response
     */
    public String getType() {
        return mType;
    }

    /**
     * Sets the type of file in the response.
     *
     * @param type of file
     */
    public void setType(String type) {
        mType = type;
    }

    /**
     * Copies a listing response into this object field by field, including the result and HTTP
     * status fields inherited from SsfResult. Server message, server code, allowed extensions,
     * auth code, public token and public URL are not touched, so values set earlier survive.
     */
    public void toCasting(ListDirectoryResponse res) {
        this.mOid = res.oid;
        this.mPath = res.path;
        this.mRevision = res.revision;
        this.mTimestamp = res.timestamp;
        this.mUserExpiryTime = res.user_expiry_time;
        this.mExpiredTime = res.expired_time;
        this.mType = res.type;
        this.mNext = res.next;
        this.mTag = res.tag;
        this.mDeleted = res.deleted;
        this.mSize = res.size;
        this.mLock = res.lock;
        this.resultCode = res.resultCode;
        this.serverErrorCode = res.serverErrorCode;
        this.serverErrorMsg = res.serverErrorMsg;
        this.httpStatusCode = res.httpStatusCode;
        this.httpErrorMsg = res.httpErrorMsg;
        this.httpReqTdkId = res.httpReqTdkId;
        // A null children array leaves mChildren as it was. The new array is allocated only when
        // the loop reaches its first element, so an empty array also leaves mChildren unchanged,
        // which is null on a fresh object.
        if (res.children != null) {
            for (int i = 0; i < res.children.length; i++) {
                if (i == 0) {
                    this.mChildren = new CloudResponse[res.children.length];
                }
                // Each child gets its own new CloudResponse and is converted recursively, so a
                // listing nested three levels deep yields a three-level tree.
                this.mChildren[i] = new CloudResponse();
                this.mChildren[i].toCasting(res.children[i]);
            }
        }
    }

    @Override
    public String toString() {
        // The text starts with ListDirectoryResponse whatever this class is called. children
        // appears as the array's identity string, not its entries, and user expiry time is not
        // part of the text.
        return "ListDirectoryResponse{" +
                "oid='" + mOid + '\'' +
                ", path='" + mPath + '\'' +
                ", revision='" + mRevision + '\'' +
                ", timestamp=" + mTimestamp +
                ", expiredTime=" + mExpiredTime +
                ", type='" + mType + '\'' +
                ", next='" + mNext + '\'' +
                ", tag='" + mTag + '\'' +
                ", deleted=" + mDeleted +
                ", size=" + mSize +
                ", lock=" + mLock +
                ", children=" + mChildren +
                '}';
    }
}
