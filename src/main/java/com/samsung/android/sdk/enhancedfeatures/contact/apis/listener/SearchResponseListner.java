package com.samsung.android.sdk.enhancedfeatures.contact.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.SearchResponse;

/**
 * Listener interface of the enhanced contact search service.
 */
public interface SearchResponseListner extends BaseListener{

	/**
	 * Success delivers a SearchResponse; failures arrive through the inherited onError.
	 */
	public void onSuccess(SearchResponse obj);
}
