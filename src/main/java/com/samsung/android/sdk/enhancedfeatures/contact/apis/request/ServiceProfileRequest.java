package com.samsung.android.sdk.enhancedfeatures.contact.apis.request;

import java.util.ArrayList;

/**
 * Asks for the service profiles of a list of phone numbers.
 */
public class ServiceProfileRequest {

	private ArrayList<String> msisdnList;

	public ArrayList<String> getMsisdnList() {
		return msisdnList;
	}

	public void setMsisdnList(ArrayList<String> msisdnList) {
		this.msisdnList = msisdnList;
	}
}
