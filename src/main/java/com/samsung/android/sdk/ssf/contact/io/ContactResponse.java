/*
 * Holds one contact as returned by the server: scalar fields such as id, msisdn, calling code,
 * phone number, name, image, status and privacy, plus a nested organization and lists of events,
 * e-mails, addresses and images. Getters and setters expose most fields under longer names, for
 * example duid through getDeviceuniqueId and sids through getServiceId. Nothing is initialized, so
 * every reference field and list is null and every int is 0 until set.
 */
package com.samsung.android.sdk.ssf.contact.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.ArrayList;
import java.util.List;

public class ContactResponse extends SsfResult {
	/**
	 * type is an int read through getType, while ty is a separate String read through getTy;
	 * nothing links the two.
	 */
	protected int type;
	protected String id;
	protected String device_idx;
	protected String msisdn;
	protected String cc;
	protected String img;
	protected String deviceId;
	protected String ty;
	protected String duid;
	protected String url;
	protected String pn;
	protected String nm;
	protected String prsc;
	protected String status;
	protected int privacy;
	protected String old;
	protected OrganizationInfo org;
	protected List<EventInfo> evnt;
	protected List<EmailInfo> mail;
	protected List<AddressInfo> adrs;
	protected  ArrayList<ImageInfo> imgs;
	/**
	 * Exposed as getServiceId and setServiceId, and 0 until set.
	 */
	protected int sids;
	
	public String getTy() {
		return ty;
	}
	public void setTy(String ty) {
		this.ty = ty;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	public String getDeviceuniqueId() {
		return duid;
	}
	public void setDeviceuniqueId(String deviceuniqueId) {
		this.duid = deviceuniqueId;
	}


	public String getMsisdn() {
		return msisdn;
	}
	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * cc and pn have getters but no setters, so only code with direct field access can fill them.
	 */
	public String getCountryCode() {
		return cc;
	}
	public String getPhoneNumber() {
		return pn;
	}
	public String getName() {
		return nm;
	}
	public void setName(String name) {
		this.nm = name;
	}
	public String getImage() {
		return img;
	}
	public void setImage(String img) {
		this.img = img;
	}
	public int getServiceId() {
		return sids;
	}
	public void setServiceId(int serviceId) {
		this.sids = serviceId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	public List<EventInfo> getEvents() {
		return evnt;
	}
	public void setEvents(List<EventInfo> events) {
		evnt= events;
	}
	/**
	 * The matching setter is declared further down under the spelling setAddreses.
	 */
	public List<AddressInfo> getAddresses() {
		return adrs;
	}
	
	public List<EmailInfo> getMails() {
		return mail;
	}
	public void setMails(List<EmailInfo> emails) {
		this.mail = emails;
	}
	public OrganizationInfo getOrganization() {
		return org;
	}
	public void setOrganization(OrganizationInfo organization) {
		this.org = organization;
	}
	/**
	 * Stores the caller's list object itself, so later changes to that list show through
	 * getAddresses.
	 */
	public void setAddreses(List<AddressInfo> addreses) {
		this.adrs = addreses;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * Typed as ArrayList rather than List, so callers must pass and receive that concrete class.
	 */
	public ArrayList<ImageInfo> getImgs() {
		return imgs;
	}
	public void setImgs(ArrayList<ImageInfo> imgs) {
		this.imgs = imgs;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public int getPrivacy() {
		return privacy;
	}
	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}

	public String getPrsc() {
		return prsc;
	}
	public void setPrsc(String prsc) {
		this.prsc = prsc;
	}
	public String getDevice_idx() {
		return device_idx;
	}
	public void setDevice_idx(String device_idx) {
		this.device_idx = device_idx;
	}
	public String getOld() {
		return old;
	}
	public void setOld(String old) {
		this.old = old;
	}
	

}
