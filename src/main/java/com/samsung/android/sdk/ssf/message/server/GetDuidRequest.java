/*
 * Collects phone numbers for a lookup, each stored either as one msisdn string or as a ccc plus
 * phonenumber pair. getPhonenumberList returns the internal list itself, in insertion order.
 */
package com.samsung.android.sdk.ssf.message.server;

import java.util.ArrayList;

public class GetDuidRequest {
	private ArrayList<PhoneNumberInfo> phonenumberList = new ArrayList<PhoneNumberInfo>(); 
	
	public void add(String msisdn) {
		PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo(msisdn);
		phonenumberList.add(phoneNumberInfo);
	}
	
	public void add(String ccc, String phonenumber) {
		PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo(ccc, phonenumber);
		phonenumberList.add(phoneNumberInfo);
	}
	
	public ArrayList<PhoneNumberInfo> getPhonenumberList() {
		return phonenumberList;
	}

	/**
	 * Only the fields set by the chosen constructor hold values and the others stay null, so
	 * readers must check which form an entry uses.
	 */
	public static class PhoneNumberInfo {		
		private String msisdn;
		private String phonenumber;
		private String ccc;
		
		public PhoneNumberInfo(String msisdn) {
			super();
			this.msisdn = msisdn;
		}

		public PhoneNumberInfo(String ccc, String phonenumber) {
			super();
			this.phonenumber = phonenumber;
			this.ccc = ccc;
		}

		public String getMsisdn() {
			return msisdn;
		}

		public String getCcc() {
			return ccc;
		}

		public String getPhonenumber() {
			return phonenumber;
		}
	}
}
