package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

/**
 * One group that a user belongs to, with the user's status in it (StatusCode).
 * 
 */
public class GroupUserResponse extends GroupResponse {
	/**
	 * 
	 * { ..., 'status': number }
	 */
	protected int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
