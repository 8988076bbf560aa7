package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

/**
 * Push notification response for file transfer between RShare devices.
 *<b>refer onSharePushReceived</b>
 * Type C - group share; Type M - multiple compete link, S or no type - single complete link
 * <ul><li>Creating this type object is not supported</li></ul>
 */
public class SharePushResponse {
    /**
     * Each constructor fills only some fields: a token with a type, a sender with a message, or a
     * group id. Fields left unset stay null, and type stays the char zero value unless the token
     * constructor or setType set it.
     */
    private String contentsToken;
    private String groupId;
    private char type;
    private String sender;
    private String message;


    /**
     * Null unless built with the sender and message constructor or set later.
     */
    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * Get the message of Push notification Received.
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Type is C for group share, M for multiple complete link or S for single. No check is made
     * here, so any char is kept.
     */
    public SharePushResponse(String contentsToken, char type) {
        this.contentsToken = contentsToken;
        this.type = type;
    }

    public SharePushResponse(String sender, String message) {
        this.sender = sender;
        this.message = message;
    }

    public SharePushResponse(String groupId) {
        this.groupId = groupId;

    }

    /**
     * Get the content token(ST) of Push notification Received.
     */
    public String getContentsToken() {
        return contentsToken;
    }

    /**
     * Set the content token(ST) in push notification.
     */
    public void setContentsToken(String contentsToken) {
        this.contentsToken = contentsToken;
    }

    /**
     * Get group ID of Push notification Received.
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * Set group ID of push notification.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Get the Type of Share Push Notification.
     *<br>M:Multiple Complete Link, C:Group Share, S:Single Complete Link</br>
     */
    public char getType() {
        return type;
    }

    /**
     * Set the Type of Push Notification.
     */
    public void setType(char type) {
        this.type = type;
    }

}
