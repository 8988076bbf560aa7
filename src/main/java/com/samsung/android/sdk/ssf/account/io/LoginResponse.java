package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.SsfResult;

/**
 * Login result carrying only the access token. Result and HTTP status codes come from SsfResult.
 */
public class LoginResponse extends SsfResult {
	
	private String access_token;
	
	/**
	 * This method gets the access token.
	 * 
	 * @return The access token.
	 */
	public String getAccessToken() {
		return access_token;
	}
	
	
	/**
	 * This method sets the access token.
	 * 
	 * @param accessToken
	 *            The access token.
	 */
	public void setAccessToken(String accessToken) {
		this.access_token = accessToken;
	}

	@Override
	public String toString() {
		return "LoginResponse [accessToken=" + access_token + "]";
	}

		
}
