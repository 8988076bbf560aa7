package com.samsung.android.sdk.enhancedfeatures.contact.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileBaseResponse;

/**
 * Listener interface of the enhanced profile sync listener.
 */
public interface ProfileSyncListener extends BaseListener
{
	/**
	 * Callback method when profile sync success.
	 * @param obj profile base response
	 */
	public void onSuccess(ProfileBaseResponse obj);
}
