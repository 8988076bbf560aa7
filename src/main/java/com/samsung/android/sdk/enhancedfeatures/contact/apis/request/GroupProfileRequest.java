package com.samsung.android.sdk.enhancedfeatures.contact.apis.request;

import java.util.ArrayList;

/**
 * Asks for the profiles of a group: its type and its members' unique ids.
 */
public class GroupProfileRequest {

	private String type;

	private ArrayList<String> duidList;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ArrayList<String> getDuidList() {
		return duidList;
	}

	public void setDuidList(ArrayList<String> duidList) {
		this.duidList = duidList;
	}
}
