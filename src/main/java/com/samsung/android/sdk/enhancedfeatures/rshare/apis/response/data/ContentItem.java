/*
 * Mutable holder for one content entry of a share. Each accessor reads or writes only its own
 * field, with no validation.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data;

/**
 * One content of a share: its original url, type, name, size, thumbnails and, in change
 * information, the kind of change.
 */
public class ContentItem {
    private String original;
    private String contentType;
    private String name;
    /**
     * size and updateType are primitive longs, so both read 0 when never set, while the String
     * fields read null.
     */
    private long size;
    private String thumbnail;
    private String bigThumbnail;
    private long updateType;

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Callers must use these exact lowercase-b names, getbigThumbnail and setbigThumbnail; there
     * is no getBigThumbnail or setBigThumbnail.
     */
    public String getbigThumbnail() {
        return bigThumbnail;
    }

    public void setbigThumbnail(String bigThumbnail) {
        this.bigThumbnail = bigThumbnail;
    }

    public long getUpdateType() {
        return updateType;
    }

    public void setUpdateType(long updateType) {
        this.updateType = updateType;
    }
}
