/*
 * Collects lookup entries of phone number, ccc and msisdn into a list, one ReqDuid per add call,
 * kept in call order.
 */
package com.samsung.android.coreapps.chat.json;

import java.util.ArrayList;

public class RequestDuid {
	/**
	 * Package-private and without a getter. Duplicates are kept, since add never checks existing
	 * entries.
	 */
	ArrayList<ReqDuid> phonenumberList = new ArrayList<ReqDuid>();
	
	public void add(String phonenumber, String ccc, String msisdn) {
		ReqDuid rq = new ReqDuid();

		rq.setCcc(ccc);
		rq.setPhonenumber(phonenumber);
		rq.setMsisdn(msisdn);

		phonenumberList.add(rq);
	}
	
	/**
	 * Static nested, so it can be built without a RequestDuid instance. Its fields are plain
	 * strings and may be null.
	 */
	public static class ReqDuid {
		private String phonenumber;
		private String ccc;
		private String msisdn;
		
		public String getPhonenumber() {
			return phonenumber;
		}
		public void setPhonenumber(String phonenumber) {
			this.phonenumber = phonenumber;
		}
		public String getCcc() {
			return ccc;
		}
		public void setCcc(String ccc) {
			this.ccc = ccc;
		}
		public String getMsisdn() {
			return msisdn;
		}
		public void setMsisdn(String msisdn) {
			this.msisdn = msisdn;
		}
	}
}
