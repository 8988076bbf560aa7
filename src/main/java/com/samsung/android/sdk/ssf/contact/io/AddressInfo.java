/*
 * Holds one postal address of a contact as plain string fields with getters and setters. Only the
 * type is fixed at construction; every other part, including d1 and d6, stays null until its
 * setter is called. The upper-case field names and the mixed setter spellings such as setcity and
 * setPobox are part of the class's public surface, so callers depend on them exactly as written.
 */
package com.samsung.android.sdk.ssf.contact.io;

public class AddressInfo {
	protected String TYPE ; 
	protected String LABEL ;  
	protected String STREET ;  
    protected String POBOX;  
    protected String CITY ; 
    protected String REGION ; 
    protected String POSTCODE ;  
    protected String COUNTRY ; 
    protected String d6;
    protected String d1;
	
	/**
	 * Type has no setter, so this constructor is the only place to give it, and a null type stays
	 * null.
	 */
	public AddressInfo(String type){
		TYPE = type;
	}
	public String getType() {
		return TYPE;
	}
	public String getD1() {
		return d1;
	}
	public void setD1(String d1) {
		this.d1 = d1;
	}

	public String getLabel() {
		return LABEL;
	}
	public void setLabel(String label) {
		this.LABEL = label;
	}
	public String getStreet() {
		return STREET;
	}
	public void setStreet(String street) {
		STREET = street;
	}
	public String getPoBox() {
		return POBOX;
	}
	public void setPobox(String pobox) {
		POBOX = pobox;
	}
	public String getD6() {
		return d6;
	}
	public void setD6(String d6) {
		this.d6 = d6;
	}
	public String getCity() {
		return CITY;
	}
	public void setcity(String city) {
		CITY = city;
	}
	public String getRegion() {
		return REGION;
	}
	public void setRegion(String region) {
		this.REGION = region;
	}
	public String getPostCode() {
		return POSTCODE;
	}
	public void setPostcode(String postcode) {
		POSTCODE = postcode;
	}
	public String getCountry() {
		return COUNTRY;
	}
	public void setCountry(String country) {
		COUNTRY = country;
	}
}
