package com.samsung.android.sdk.ssf.share.io;

import android.text.TextUtils;

/**
 * Defines the restrictions and characteristics for all the objects we add to add to contents
 * list.
 */
public class ContentForShare {
    private String original;
    private String content_type;

    /**
     * Class constructor and initialize its object with parameters.
     *
     * @param original
     *            the file full name with extension.
     * @param content_type
     *            the file MIME type.
     */

    public ContentForShare(String original, String content_type) {
        if (TextUtils.isEmpty(original)) {
            throw new IllegalArgumentException("Original file content can not be null or empty");
        }

        if (TextUtils.isEmpty(content_type)) {
            throw new IllegalArgumentException("Content type can not be null or empty");
        }

        this.original = original;
        this.content_type = content_type;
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

    @Override
    public String toString() {
        return "ShareOutgoingContent{" + "original='" + original + '\'' + ", content_type='"
                + content_type + '\'' + '}';
    }
}
