package com.samsung.android.sdk.enhancedfeatures.contact.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.PresenceResponse;

/**
 * Success delivers a PresenceResponse; failures arrive through the inherited onError callback.
 */
public interface GetPresenceListener extends BaseListener {
	
	/**
	 * Callback method when the presence details can be successfully fetch from profile server.
	 *@param obj presence details from the server.
	 */
	public void onSuccess(PresenceResponse obj);

}
