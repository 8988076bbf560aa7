package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

import java.util.ArrayList;

/**
 * result_count and result are set separately. Nothing keeps the count equal to the list size, and
 * result may be null.
 */
public class SearchResponse{ 
	/**
	 * Result count of the response from the server.
	 */
	protected int result_count;
	/**
	 * List of result list from the server.
	 */
	protected ArrayList<ProfileDetails> result;

	public int getResult_count() {
		return result_count;
	}

	public ArrayList<ProfileDetails> getResult() {
		return result;
	}

	public void setResult_count(int result_count) {
		this.result_count = result_count;
	}
	
	public void setResult(ArrayList<ProfileDetails> result) {
		this.result = result;
	}
	
}
