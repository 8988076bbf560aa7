/*
 * Completion callbacks for a contact sync: onSuccess with a ProfileBaseResponse, or the inherited
 * onError.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileBaseResponse;

public interface ContactSyncListener extends BaseListener
{
	public void onSuccess(ProfileBaseResponse obj);

}
