package com.samsung.android.sdk.enhancedfeatures.contact.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileDetails;

/**
 * Listener interface of the enhanced profile server.
 */
public interface GetProfileListner extends BaseListener {
	
	/**
	 * Callback method when the profile details can be successfully fetch from profile server.
	 *@param response profile details from the server.
	 */
	public void onSuccess(ProfileDetails response);
}
