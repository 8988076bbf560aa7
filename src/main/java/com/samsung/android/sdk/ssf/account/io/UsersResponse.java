/*
 * Wraps an array of UserInfo entries in the private list field, stored and returned as the same
 * reference.
 */
package com.samsung.android.sdk.ssf.account.io;

import java.util.Arrays;

public class UsersResponse {
	private UserInfo[] list; /* User information list */

	public UsersResponse() {}

	public UsersResponse(UserInfo[] usersList) {
		super();
		this.list = usersList;
	}

	public UserInfo[] getUsersList() {
		return list;
	}

	public void setUsersList(UserInfo[] usersList) {
		this.list = usersList;
	}

	@Override
	public String toString() {
		// Arrays.toString prints each UserInfo through its own toString, or null when list is
		// null.
		return "UsersResponse [list=" + Arrays.toString(list) + "]";
	}


}
