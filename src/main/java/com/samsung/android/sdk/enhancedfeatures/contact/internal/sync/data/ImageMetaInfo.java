package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data;

/**
 * One profile image of a raw contact: the raw contact id, the image number and the image url.
 */
public class ImageMetaInfo {

    private String id;

    private int no;

    private String image;

    public ImageMetaInfo(String id, int no, String image) {
        this.id = id;
        this.no = no;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public int getNo() {
        return no;
    }

    public String getImage() {
        return image;
    }
}
