/*
 * Collects user entries in a list that getCoreAppUserData returns directly, so callers see and can
 * change the live list.
 */
package com.samsung.android.sdk.ssf.contact.io;

import java.util.ArrayList;
import java.util.List;

public class CoreAppUserList {
	protected List<CoreAppUserData> users;
	
	
	public CoreAppUserList() {
		users = new ArrayList<CoreAppUserData>();
	}

	public void addUser(CoreAppUserData user) {
		// The list constructor may have stored null, so the list is created here on the first add
		// instead of throwing.
		if(users == null) users = new ArrayList<CoreAppUserData>();
		users.add(user);
	}
	

	/**
	 * Keeps the caller's list object, so later calls to addUser append to that same list.
	 */
	public CoreAppUserList(List<CoreAppUserData> users) {
		this.users = users;
	}
	public List<CoreAppUserData> getCoreAppUserData(){
		return this.users;
	}
}
