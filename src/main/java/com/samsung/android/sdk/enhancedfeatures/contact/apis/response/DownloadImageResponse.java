/*
 * Carries one downloaded contact image: its raw id and image number, its source URL, its local
 * file path, its raw bytes, a name and a status.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

public class DownloadImageResponse{ 
	protected String rawId;
	protected int imageNo;
	protected String imageUrl; 
	protected String imageLocalFilePath;
	/**
	 * The constructor, getter and setter all keep the same array reference, so a change made
	 * through any holder is seen by all of them.
	 */
	protected byte[] imageContent;
	protected String nm;
	protected String status;
	
	public DownloadImageResponse(){}
	/**
	 * Leaves nm and status null; they are filled only through setName and setStatus.
	 */
	public DownloadImageResponse(String rawId, int no, String URL, String filePath, byte[] content){
		this.rawId = rawId;
		this.imageNo = no;
		this.imageUrl = URL;
		this.imageLocalFilePath = filePath;
		this.imageContent = content;
	}
	
	public String getRawId() {
		return rawId;
	}
	public void setRawId(String rawId) {
		this.rawId = rawId;
	}
	public int getImageNo() {
		return imageNo;
	}
	public void setImageNo(int imageNo) {
		this.imageNo = imageNo;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getImageLocalFilePath() {
		return imageLocalFilePath;
	}
	public void setImageLocalFilePath(String imageLocalFilePath) {
		this.imageLocalFilePath = imageLocalFilePath;
	}
	public byte[] getImageContent() {
		return imageContent;
	}
	public void setImageContent(byte[] imageContent) {
		this.imageContent = imageContent;
	}
	public String getName() {
		return nm;
	}
	public void setName(String name) {
		this.nm = name;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	
	
	
}
