package com.samsung.android.sdk.ssf.account.io;

/**
 * Body of the debug call that expires a token of a device.
 */
public class ExpireTokenParams {

	private String duid;
	private String token;

	public ExpireTokenParams(String duid, String token) {
		this.duid = duid;
		this.token = token;
	}
}
