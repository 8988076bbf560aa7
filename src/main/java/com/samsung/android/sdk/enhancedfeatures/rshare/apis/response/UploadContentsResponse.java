/*
 * Plain mutable holder for what is reported for one uploaded file. An UploadCompletedResponse
 * carries a list of these, one per file. Every accessor just reads or writes its own field, with
 * no checks or conversion.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response;

/**
 * What the file server reports for one uploaded file.
 * <ul><li>Creating this type object is not supported</li></ul>
 */
public class UploadContentsResponse {
    /**
     * Primitive, so it reads 0 until setRequestToken is called, while every object field below
     * starts as null.
     */
    private long requestToken;
    private String oid;
    private String path;
    private String revision;
    /**
     * size and timestamp are boxed Longs, so they stay null when never set. A caller that assigns
     * getSize or getTimestamp to a long will then throw NullPointerException on unboxing.
     */
    private Long size;
    private Long timestamp;
    private String type;
    private String tag;
    private String authCode;
    private String publicUrl;

    public long getRequestToken() {
        return requestToken;
    }

    public void setRequestToken(long requestToken) {
        this.requestToken = requestToken;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    public void setPublicUrl(String publicUrl) {
        this.publicUrl = publicUrl;
    }
}
