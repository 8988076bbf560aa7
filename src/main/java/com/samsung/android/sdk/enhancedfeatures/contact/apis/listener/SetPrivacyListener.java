package com.samsung.android.sdk.enhancedfeatures.contact.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileBaseResponse;

/**
 * Success delivers a ProfileBaseResponse; on failure the inherited onError is called instead.
 */
public interface SetPrivacyListener extends BaseListener {
	
	/**
	 * Callback method when the privacy is successfully set.
	 *@param response response from the server.
	 */
	public void onSuccess(ProfileBaseResponse response);
}
