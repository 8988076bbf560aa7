package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

/**
 * All three fields are null until set; the address is stored as given, without format checks.
 */
public class EmailDetails{ 
	/**
	 * Label for the field.
	 */
	protected String LABEL;
	
	/**
	 * Type for the field.
	 */
	protected String TYPE;
	
	/**
	 * Email Id of the field.
	 */
	protected String ADDRESS;

	public String getType() {
		return TYPE;
	}

	public void setType(String type) {
		this.TYPE = type;
	}

	public String getAddress() {
		return ADDRESS;
	}

	public void setAddress(String address) {
		this.ADDRESS = address;
	}

	public String getLabel() {
		return LABEL;
	}

	public void setLabel(String label) {
		this.LABEL = label;
	}
}
