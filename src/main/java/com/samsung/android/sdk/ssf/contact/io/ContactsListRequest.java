/*
 * Wraps a list of contact request entries to send. The no-argument constructor leaves the list
 * null, and with no getter it is read only through field access.
 */
package com.samsung.android.sdk.ssf.contact.io;

import java.util.List;

public class ContactsListRequest {
	protected List<ContactRequestInfo> cts;
	
	public ContactsListRequest(){
		this(null);
	}
	
	public ContactsListRequest(List<ContactRequestInfo> contacts) {
		this.cts = contacts;
	}
	
	public void setContactsList(List<ContactRequestInfo> contacts){
		this.cts = contacts;
	}
	

}
