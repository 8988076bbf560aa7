package com.samsung.android.sdk.ssf.account.io;

/**
 * Error body of the account server: {"rcode": ..., "rmsg": ...}.
 */
public class ErrorResponse {

	protected long rcode;
	protected String rmsg;

	public ErrorResponse() {}

	public long getRcode() {
		return rcode;
	}

	public String getRmsg() {
		return rmsg;
	}
}
