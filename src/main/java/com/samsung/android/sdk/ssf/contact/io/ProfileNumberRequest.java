package com.samsung.android.sdk.ssf.contact.io;

import java.util.ArrayList;

/**
 * Body of the number change request: the user's new number and the users (duids) told of it.
 */
public class ProfileNumberRequest {
	protected String msisdn;
	protected ArrayList<String> duidList;

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}
	public void setDuidList(ArrayList<String> duidList) {
		this.duidList = duidList;
	}
}
