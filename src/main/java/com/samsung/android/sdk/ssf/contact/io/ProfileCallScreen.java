/*
 * Result holding a profile's name, image and status strings, each null until set.
 */
package com.samsung.android.sdk.ssf.contact.io;

import com.samsung.android.sdk.ssf.SsfResult;

public class ProfileCallScreen extends SsfResult {
	protected String status;
	protected String nm;
	protected String img;
	
	
	public String getName() {
		return nm;
	}
	public void setName(String name) {
		this.nm = name;
	}
	public String getImage() {
		return img;
	}
	public void setImage(String image) {
		this.img = image;
	}

	/**
	 * Prints the fields in the order nm, img, status, which differs from their declaration order.
	 */
	@Override
	public String toString() {
		return "ProfileCallScreen [nm=" + nm + ", img=" + img + ", status="
				+ status + "]";
	}


	public String getStatus() {
		return status;
	}


	public void setStatus(String status) {
		this.status = status;
	}


}
