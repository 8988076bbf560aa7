/*
 * Result of a contact search: result_count as the server reports it, and the matching contacts in
 * result, which is null until filled; the count is not derived from the list.
 */
package com.samsung.android.sdk.ssf.contact.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.ArrayList;

public class ContactSearchResponse extends SsfResult {
	protected int result_count;
	protected ArrayList<ContactResponse> result;
	public int getResult_count() {
		return result_count;
	}
	public ArrayList<ContactResponse> getResult() {
		return result;
	}
}
