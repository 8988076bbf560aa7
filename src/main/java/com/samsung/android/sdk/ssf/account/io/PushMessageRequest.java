/*
 * Builds an outgoing push message request from a target service id, an array of ReceiverInfo
 * recipients and a nested PushMessage payload, along with the device model and a locale tag
 * captured when the object is created. Callers create the request and then fill it through the
 * setters, none of which checks for null. PushMessage gathers a title, description, package, URL,
 * open type, image and extra fields, all passed in through its one constructor.
 */
package com.samsung.android.sdk.ssf.account.io;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class PushMessageRequest {
    protected int target_sid;
    protected ReceiverInfo[] receiver_info;
    protected PushMessage push_message;
                                              
    
    protected String mn  = Build.MODEL;
    /**
     * Field initializers run before the constructor body, so language already holds
     * Locale.getDefault().toString() when the constructor runs, for example en_US.
     */
    private String language =  Locale.getDefault().toString();
  
	public PushMessageRequest() {
		super();
		// Underscores become hyphens, so en_US turns into en-US, and an empty string is left as it
		// is.
		if(!TextUtils.isEmpty(language))
			language = language.replace("_", "-"); //$NON-NLS-N$
	}
	public void setTargetSid(int target_sid) {
		this.target_sid = target_sid;
	}
	public void setPushMessage(PushMessage push_message) {
		this.push_message = push_message;
	}
	public void setReciverInformation(ReceiverInfo[] receiver_info) {
		this.receiver_info = receiver_info;
	}
	public int getTargetSid() {
		return target_sid;
	}
	public PushMessage getPushMessage() {
		return push_message;
	}
	public ReceiverInfo[] getReciverInformation() {
		return receiver_info;
	}
	//push_message object class
	public static class PushMessage {
		private String push_type;
		private String ti;
		private String desc;
		private String pkg;
		private String url;
		private int ope;
		private String img;
		private String ext;
		/**
		 * push_type is set only here, since PushMessage has no setter or getter for it.
		 */
		public PushMessage(String push_type, String title, String description,
				String packge, String url, int openType, String img, String externalFields) {
			this.push_type = push_type;
			this.ti = title;
			this.desc = description;
			this.pkg = packge;
			this.url = url;
			this.ope = openType;
			this.img = img;
			this.ext = externalFields;
		}
		public void setTitle(String title) {
			this.ti = title;
		}
		public void setDescription(String description) {
			this.desc = description;
		}
		public void setPackage(String packge) {
			this.pkg = packge;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public void setOpenType(int opentype) {
			this.ope = opentype;
		}
		public void setImg(String img) {
			this.img = img;
		}
		public void setExternalFields(String externalFields) {
			this.ext = externalFields;
		}
		public String getTitle() {
			return ti;
		}
		public String getDescription() {
			return desc;
		}
		public String getPackage() {
			return pkg;
		}
		public String getUrl() {
			return url;
		}
		public int getOpenType() {
			return ope;
		}
		/**
		 * Writes the same img field as setImg, so the later call of the two wins.
		 */
		public void setImageUrl(String img) {
			this.img = img;
		}
		public String getImageUrl() {
			return img;
		}	
		public String getExternalFields() {
			return ext;
		}
	}	
}
