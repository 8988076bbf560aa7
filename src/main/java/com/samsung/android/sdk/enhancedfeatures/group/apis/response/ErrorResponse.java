/*
 * Holds a failed group call's details in fields named after the JSON keys listed below: an int
 * result code plus the server's own code and message, each with a getter and setter.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

/**
 * Response body handed to GroupListener.onError when a group call fails.
 * 
 */
public class ErrorResponse extends BaseResponse {
	/**
	 * 
	 * { 'result_code': number, 'server_error_code': number, 'server_error_message': string }
	 */
	protected int result_code;

	/**
	 * Typed long where result_code is int, so server codes past the int range still fit.
	 */
	protected long server_error_code;

	protected String server_error_message;

	public int getResultCode() {
		return result_code;
	}

	public void setResultCode(int result_code) {
		this.result_code = result_code;
	}

	public long getServerErrorCode() {
		return server_error_code;
	}

	public void setServerErrorCode(long server_error_code) {
		this.server_error_code = server_error_code;
	}

	public String getServerErrorMessage() {
		return server_error_message;
	}

	public void setServerErrorMessage(String server_error_message) {
		this.server_error_message = server_error_message;
	}
}
