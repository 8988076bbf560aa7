package com.samsung.android.sdk.ssf.contact.io;

import java.util.ArrayList;

/**
 * Body of the group profile request: the group type and the users (duids) of the group.
 */
public class GetGroupProfileReqInfo {
	protected String type;
	protected ArrayList<String> duidList;

	public void setType(String type) {
		this.type = type;
	}
	public void setDuidList(ArrayList<String> duidList) {
		this.duidList = duidList;
	}
}
