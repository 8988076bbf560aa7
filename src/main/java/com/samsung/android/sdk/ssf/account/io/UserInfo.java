/*
 * Holds one user entry: duid, msisdn, device id and imsi in private fields, plus push_muid and
 * csc. Those last two can only be written through setters from outside and are readable directly
 * only within the package and subclasses.
 */
package com.samsung.android.sdk.ssf.account.io;

//UserInfo object class
public class UserInfo {
	private String duid;        
	private String msisdn;      
	private String device_id;
	private String imsi;
	protected int push_muid;     
	protected String csc;     
	
	public UserInfo(){}
	/**
	 * csc stays null and push_muid is 0 until setCsc and setPush_muid are called.
	 */
	public UserInfo(String duid, String mSISDN, String deviceId, String imsi){
		this.duid = duid;
		this.msisdn = mSISDN;
		this.device_id = deviceId;
		this.imsi = imsi;
		this.push_muid = 0;
	}
	public String getDeviceUniqueId() {
		return duid;
	}
	public void setDeviceuniqueId(String deviceUniqueId) {
		this.duid = deviceUniqueId;
	}
	public String getMsisdn() {
		return msisdn;
	}
	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}
	public String getDeviceId() {
		return device_id;
	}
	public void setDeviceId(String deviceId) {
		this.device_id = deviceId;
	}
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	@Override
	public String toString() {
		return "UserInfo [duid=" + duid + ", msisdn=" + msisdn
				+ ", device_id=" + device_id + ", imsi=" + imsi
				+ ", push_muid=" + push_muid + ", csc"+csc+"]";
	}
	
	
	public void setPush_muid(int push_muid) {
		this.push_muid = push_muid;
	}
	
	public void setCsc(String csc) {
		this.csc = csc;
	}
	
}
