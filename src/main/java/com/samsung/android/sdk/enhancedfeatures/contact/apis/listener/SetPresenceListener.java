/*
 * Reports a completed presence update with a ProfileBaseResponse, or a failure through the
 * inherited onError.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileBaseResponse;

public interface SetPresenceListener extends BaseListener {
	public void onSuccess(ProfileBaseResponse response);
}
