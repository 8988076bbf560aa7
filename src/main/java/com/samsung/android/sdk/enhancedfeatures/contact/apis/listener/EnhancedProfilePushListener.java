package com.samsung.android.sdk.enhancedfeatures.contact.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileBaseResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfilePushInfo;

/**
 * Listener interface of the device enhanced profile.
 */
public interface EnhancedProfilePushListener {

	/**
	 * Callback method of register/unregister service.
	 *
	 * @param  response  register/unregister response
	 */
	public void onRegister(ProfileBaseResponse response);

	/**
	 * Callback method of received pushes.
	 *
	 * @param  pushInfo  Information of the received push
	 */
	public void onPushReceive(ProfilePushInfo pushInfo);
}
