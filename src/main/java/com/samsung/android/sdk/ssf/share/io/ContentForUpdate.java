/*
 * Describes one content change by update type, original name and MIME type. The constructor
 * requires an update type from 0 to 2 and a non-empty original, while the content type may be null
 * and the setters bypass both checks.
 */
package com.samsung.android.sdk.ssf.share.io;

import android.text.TextUtils;

public class ContentForUpdate {
    private long update_type;
    private String original;
    private String content_type;

    public long getUpdate_type() {
        return update_type;
    }

    public void setUpdate_type(long update_type) {
        this.update_type = update_type;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public ContentForUpdate(long updateType, String original, String contentType) {
        if (updateType < 0 || updateType > 2) {
            throw new IllegalArgumentException("UpdateType should be any of these [0,1,2]");
        }
        if (TextUtils.isEmpty(original)) {
            throw new IllegalArgumentException("Original can not be null or empty");
        }
        this.update_type = updateType;
        this.original = original;
        this.content_type = contentType;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ContentForUpdate) {
            ContentForUpdate that = (ContentForUpdate) o;
            // content_type goes through TextUtils.equals, so two null types compare equal;
            // original is compared directly because the constructor rejects null. For example, (1,
            // "a.jpg", null) equals (1, "a.jpg", null).
            if (this.update_type == that.update_type && this.original.equals(that.original)
                    && TextUtils.equals(this.content_type, that.content_type)) {
                return true;
            }
        }
        return false;
    }
}
