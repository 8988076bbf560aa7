/*
 * Holds a timestamp tt and a list of ProfileDetails; cts starts as an empty list, so
 * getContactList returns null only after setCts(null).
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

import java.util.ArrayList;
import java.util.List;

public class GroupProfileDetails {
	
	protected Long tt;
	protected List<ProfileDetails> cts = new ArrayList<ProfileDetails>();
	
	
	public Long getTimeStamp() {
		return tt;
	}
	
	public List<ProfileDetails> getContactList() {
		return cts;
	}
	
	public void setTt(Long timestamp) {
		tt = timestamp;
	}
	
	public void setCts(List<ProfileDetails> contactsList) {
		cts = contactsList;
	}
	
}
