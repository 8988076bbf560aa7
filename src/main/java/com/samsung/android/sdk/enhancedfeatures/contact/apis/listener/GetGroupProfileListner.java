package com.samsung.android.sdk.enhancedfeatures.contact.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.GroupProfileDetails;

/**
 * Success delivers a GroupProfileDetails holding a timestamp and contact list; failures use
 * onError.
 */
public interface GetGroupProfileListner extends BaseListener {
	
	/**
	 * Callback method when the profile details can be successfully fetch from profile server.
	 *@param response profile details from the server.
	 */
	public void onSuccess(GroupProfileDetails response);

}
