/*
 * Carries one contact entry sent to the server: an id, country calling code, phone number, name
 * and type, held in the fields id, cc, pn, nm and tp. The constructors chain so that every
 * argument a caller leaves out stays null, and each field can still be changed later through its
 * setter.
 */
package com.samsung.android.sdk.ssf.contact.io;

public class ContactRequestInfo {
	protected String tp;
	protected String id;
	protected String cc;
	protected String pn;
	protected String nm;
	
	/**
	 * Leaves every field null.
	 */
	public ContactRequestInfo(){
		this(null,null);
	}
	/**
	 * Sets only the phone number and name; id, cc and tp stay null.
	 */
	public ContactRequestInfo(String phoneNumber,String name){
		this(null, phoneNumber, name);
	}
	public ContactRequestInfo(String id,String phoneNumber,String name){
		this.id = id;
		this.pn = phoneNumber;
		this.nm = name;
	}
	/**
	 * Unlike the three-argument form, this also sets the calling code, while tp still stays null.
	 */
	public ContactRequestInfo(String id,String countryCallingCode, String phoneNumber,String name){
		this.id = id;
		this.pn = phoneNumber;
		this.nm = name;
		this.cc = countryCallingCode;
	}
	
	public ContactRequestInfo(String id,String countryCallingCode, String phoneNumber,String name, String type){
		this.tp = type;
		this.id = id;
		this.pn = phoneNumber;
		this.nm = name;
		this.cc = countryCallingCode;
	}
	
	public String getType() {
		return tp;
	}
	public void setType(String type) {
		this.tp = type;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCountryCallingCode() {
		return cc;
	}
	public void setCountryCallingCode(String countryCallingCode) {
		this.cc = countryCallingCode;
	}
	public String getPhoneNumber() {
		return pn;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.pn = phoneNumber;
	}
	public String getName() {
		return nm;
	}
	public void setName(String name) {
		this.nm = name;
	}
}
