/*
 * Collects ImageMetaInfo entries, creating the backing ArrayList on the first add, so an instance
 * that was never added to or set returns null from getImageList.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data;

import java.util.ArrayList;
import java.util.List;

public class ImageMetaList {

    protected List<ImageMetaInfo> imglist;
    
    public ImageMetaList() {}


    public void addImageMeta(ImageMetaInfo info) {
        if (imglist == null) {
            imglist = new ArrayList<ImageMetaInfo>();
        }
        imglist.add(info);
    }
    
    public void setImageList(List<ImageMetaInfo> list) {
        this.imglist = list;
    }
    public ArrayList<ImageMetaInfo> getImageList() {
        // The stored list is cast to ArrayList, so a list given to setImageList must be an
        // ArrayList.
        return (ArrayList<ImageMetaInfo>) imglist;
    }
}
