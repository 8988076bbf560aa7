/*
 * Failure callback carrying a ProfileErrorResponse, inherited by listeners that add their own
 * onSuccess; it is also Serializable.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;

import java.io.Serializable;

public interface BaseListener extends Serializable{
	public void onError(ProfileErrorResponse errorResponse);

}
