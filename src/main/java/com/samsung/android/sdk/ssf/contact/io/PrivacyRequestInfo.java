/*
 * Request body pairing a privacy level string lvl with the contacts it applies to.
 */
package com.samsung.android.sdk.ssf.contact.io;

import java.util.ArrayList;
import java.util.List;

public class PrivacyRequestInfo {
	protected String lvl;
	protected List<ContactRequestInfo> cts = new ArrayList<ContactRequestInfo>();


	
	/**
	 * Replaces the field's initial empty list with contacts, so the one-argument form, which
	 * passes null, leaves cts null until setContacts is called.
	 */
	public PrivacyRequestInfo(String level,
			ArrayList<ContactRequestInfo> contacts) {
		super();
		this.lvl = level;
		this.cts = contacts;
	}

	public PrivacyRequestInfo(String level){
		this(level, null);
	}

	public String getLevel() {
		return lvl;
	}
	public void setLevel(String level) {
		this.lvl = level;
	}

	public void setContacts(ArrayList<ContactRequestInfo> contacts){
		this.cts = contacts;
	}

	/**
	 * Prints cts through the list's own toString, or as null when no list is set.
	 */
	@Override
	public String toString() {
		return "PrivacyRequestInfo [lvl=" + lvl + ", cts=" + cts + "]";
	}
}
