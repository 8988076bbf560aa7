/*
 * Result of a contact list call: tt is exposed as getTimeStamp, and cts starts as an empty list
 * rather than null, so an empty reply still gives a usable list.
 */
package com.samsung.android.sdk.ssf.contact.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.ArrayList;
import java.util.List;

public class ContactsListResponse extends SsfResult{
	protected Long tt;
	protected List<ContactResponse> cts = new ArrayList<ContactResponse>();
	
	public Long getTimeStamp() {
		return tt;
	}
	public List<ContactResponse> getContactsList() {
		return cts;
	}

}
