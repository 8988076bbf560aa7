/*
 * Wraps a list of ImageInfo entries, which is null until setImgs stores the caller's list itself.
 */
package com.samsung.android.sdk.ssf.contact.io;

import java.util.ArrayList;

public class ImageMetaInfoList {
	protected ArrayList<ImageInfo> imgs;
	
	public ArrayList<ImageInfo> getImgs() {
		return imgs;
	}

	public void setImgs(ArrayList<ImageInfo> imgs) {
		this.imgs = imgs;
	}
}
