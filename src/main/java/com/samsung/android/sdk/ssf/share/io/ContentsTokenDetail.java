package com.samsung.android.sdk.ssf.share.io;

/**
 * One content of a shared contents token, as the share server lists it: the same fields as an
 * updated content, read through getters.
 */
public class ContentsTokenDetail extends UpdatedContent {

    public String getOriginal() {
        return original;
    }

    public String getContentType() {
        return content_type;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getbigThumbnail() {
        return big_thumbnaill;
    }
}
