package com.samsung.android.sdk.enhancedfeatures.contact.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ServiceProfileResponse;

/**
 * The success payload is a ServiceProfileResponse; failures arrive through the inherited onError.
 */
public interface GetServiceProfileListner extends BaseListener {
	
	/**
	 * Callback method when the profile details can be successfully fetch from profile server.
	 *@param response profile details from the server.
	 */
	public void onSuccess(ServiceProfileResponse response);

}
