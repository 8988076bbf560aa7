package com.samsung.android.sdk.ssf.contact.io;

import java.util.ArrayList;

/**
 * Body of the service profile request: the phone numbers whose service profiles are asked for.
 */
public class GetServiceProfileRequest {
	protected ArrayList<String> msisdnList;

	public void setMsisdnList(ArrayList<String> msisdnList) {
		this.msisdnList = msisdnList;
	}
}
