/*
 * Wraps the list of ProfileDetails that onInsertContact receives; the constructor and setter keep
 * the caller's list object itself.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

import java.util.ArrayList;

public class LocalContactSyncResponse
{
	protected ArrayList<ProfileDetails> contactList;

	public LocalContactSyncResponse(ArrayList<ProfileDetails> rawId)
	{
		this.contactList = rawId;
	}
	
	public ArrayList<ProfileDetails> getContactList() {
		return contactList;
	}

	public void setContactList(ArrayList<ProfileDetails> contactList) {
		this.contactList = contactList;
	}
	
	
	
	

}
