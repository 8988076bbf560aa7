/*
 * Pairs an image number with an image URL string. setId writes no, so getNo reads back what setId
 * stored; the empty constructor leaves no at 0 and img null.
 */
package com.samsung.android.sdk.ssf.contact.io;

public class ImageInfo {
	protected int no;
	protected String img;

	public ImageInfo(){
		
	}
	public ImageInfo(int no,String imgUrl){
		this.no = no;
		img = imgUrl;
	}

	public int getNo() {
		return no;
	}
	public void setId(int id) {
		this.no = id;
	}
	public String getImage() {
		return img;
	}
	public void setImage(String img) {
		this.img = img;
	}
}
