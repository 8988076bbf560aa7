package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

import com.samsung.android.sdk.enhancedfeatures.internal.common.BaseErrorResponse;

/**
 * Error response of the enhanced profile API's.
 */
public class ProfileErrorResponse extends BaseErrorResponse
{
	/**
	 * Parametered Constructor
	*/
	public ProfileErrorResponse(int errorCode, String errorMessage){
		// Code and message are set independently; nothing checks that they match each other.
		setErrorCode(errorCode);
		setErrorMessage(errorMessage);
	}
}
