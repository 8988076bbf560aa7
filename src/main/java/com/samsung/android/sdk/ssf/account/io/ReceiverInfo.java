/*
 * Holds one recipient as a ccc string and a phone number. The nested ReceiverInfoResp adds the
 * public st, rcode and rmsg fields for a reply.
 */
package com.samsung.android.sdk.ssf.account.io;

public class ReceiverInfo {
	protected String ccc;
	protected String phone_number;	
	
	/**
	 * Used to construct request 
	 * 
	 * @param ccc
	 * @param phone_number
	 */
	public ReceiverInfo(String ccc, String phone_number) {
		// Both values are required at construction, but the setters below accept null.
		if(ccc == null || phone_number == null) {
			throw new IllegalArgumentException(" values passed cannot be null.. " + "phoneNumber= "+phone_number+" ccc= "+ccc);//$NON-NLS-N$
		}		
		this.ccc = ccc;
	    this.phone_number = phone_number;
	}

	public String getCcc() {
		return ccc;
	}
	public void setCcc(String ccc) {
		this.ccc = ccc;
	}
	public String getPhoneNumber() {
		return phone_number;
	}
	public void setPhoneNumber(String phone_number) {
		this.phone_number = phone_number;
	}
	
	
	/**
	 * Used to retrieve as part of response
	 */
	public static class ReceiverInfoResp extends ReceiverInfo {
		public int st;
		public long rcode;
		public String rmsg;
		
		protected ReceiverInfoResp(String ccc, String phone_number) {
			super(ccc, phone_number);
		}
	
	}
}
