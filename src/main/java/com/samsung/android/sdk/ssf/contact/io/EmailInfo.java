/*
 * Holds one e-mail address of a contact with its type and an optional label. The constructor sets
 * type and address together; the label starts null and is set only through setLabel.
 */
package com.samsung.android.sdk.ssf.contact.io;

public class EmailInfo {
	protected String TYPE ;
	protected String LABEL ;
	protected String ADDRESS ;

	
	public EmailInfo(String type,String address){
		TYPE = type;
		ADDRESS = address;
	}
	public String getType() {
		return TYPE;
	}
	public void setType(String type) {
		TYPE = type;
	}
	public String getAddress() {
		return ADDRESS;
	}
	public void setAddress(String address) {
		ADDRESS = address;
	}
	public String getLabel() {
		return LABEL;
	}
	public void setLabel(String label) {
		LABEL = label;
	}
}
