/*
 * Holds a user's profile: name, image reference string, status and raw image bytes, plus an
 * organization and lists of e-mails, addresses and events. Each add method creates its list on
 * first use, and initMultiField fills in empty lists or blank values only for the flagged fields
 * that are still null. The img string also serves as a numeric photo id, which getImagUri turns
 * into a display-photo URI.
 */
package com.samsung.android.sdk.ssf.contact.io;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfileInfo {
	protected String nm;
	protected String img;
	protected String status;
	
	protected List<EmailInfo> mail;
	protected List<AddressInfo> adrs;
	protected List<EventInfo> evnt;
	protected OrganizationInfo org;
	/**
	 * Raw image data kept apart from img; getImage and setImage act on these bytes, not on the img
	 * string.
	 */
	protected byte[] imageByte;
	
	public ProfileInfo() {
	}
	public String getName() {
		return nm;
	}
	public void setName(String nm) {
		this.nm = nm;
	}
	public List<EventInfo> getEvent() {
		return evnt;
	}
	public void setEvent(List<EventInfo> evnt) {
		this.evnt = evnt;
	}
	/**
	 * Creates the list on the first add, so adding still works after setEvent(null).
	 */
	public void addEvent(EventInfo e) {
		if(evnt==null){
			evnt=new ArrayList<EventInfo>();
		}
		evnt.add(e);
	}
	public List<AddressInfo> getAddress() {
		return adrs;
	}
	public void setAddress(List<AddressInfo> adrs) {
		this.adrs = adrs;
	}
	public void addAddress(AddressInfo a) {
		if(adrs==null){
			adrs=new ArrayList<AddressInfo>();
		}
		adrs.add(a);
		
	}
	public List<EmailInfo> getEmail() {
		return mail;
	}
	public void setEmail(List<EmailInfo> mail) {
		this.mail = mail;
	}
	public void addEmail(EmailInfo email) {
		if(mail==null){
			mail = new ArrayList<EmailInfo>();
		}
		mail.add(email);
	}
	public OrganizationInfo getOrganization() {
		
		return org;
	}
	public void setOrganization(OrganizationInfo org) {
		
		this.org = org;
	}
	public String getImageUrl() {
		return img;
	}
	public void setImageUrl(String img) {
		this.img = img;
	}
	/**
	 * Targets API 14, the level that provides ContactsContract.DisplayPhoto.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public Uri getImagUri(){
		Uri ret = null;
		Long PhotoID = new Long(0);
		// A null or empty img gives a null URI.
		if(TextUtils.isEmpty(img))
			return ret;
		
		// A non-numeric img, such as a web URL, fails to parse, prints the stack trace and leaves
		// PhotoID at 0, so the method returns null.
		try {
			PhotoID = Long.valueOf(img);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Only positive ids build a URI: img "42" gives DisplayPhoto.CONTENT_URI with /42
		// appended, while 0 or a negative id gives null.
		if(PhotoID > 0)
		{
		ret = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI,  PhotoID);
		}
		return ret;
	}
	public byte[] getImage() {
		return imageByte;
	}
	public void setImage(byte[] image) {
		this.imageByte = image;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	
	/**
	 * Each flag requests one field, and existing values are never overwritten, so repeated calls
	 * leave already-set data alone. The organization gets empty strings rather than nulls, and nm
	 * and img become empty strings.
	 */
	public void initMultiField(boolean mail, boolean adrs, boolean evnt, boolean org, boolean nm, boolean img){
		if(this.mail==null && mail){
			this.mail= new ArrayList<EmailInfo>();
		}
		if(this.adrs==null && adrs){
			this.adrs= new ArrayList<AddressInfo>();
		}
		if(this.evnt==null && evnt){
			this.evnt= new ArrayList<EventInfo>();
		}
		if(this.org==null && org){
			this.org = new OrganizationInfo("","","");
		}
		if(this.nm==null && nm){
			this.nm = "";
		}
		if(this.img==null && img){
			this.img="";
		}
	}
	
}
