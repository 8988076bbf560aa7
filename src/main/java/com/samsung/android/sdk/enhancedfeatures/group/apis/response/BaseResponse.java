/*
 * Common base for the response bodies, carrying the caller's user data object and the request id,
 * each with a plain getter and setter.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

/**
 * Base class for all the response body.
 * 
 */
public class BaseResponse {
	protected Object user_data;
	
	protected int req_id;
	
	public Object getUserData() {
		return user_data;
	}
	
	public void setUserData(Object user_data) {
		this.user_data = user_data;
	}
	
	public int getReqId() {
		return req_id;
	}
	
	public void setReqId(int req_id) {
		this.req_id = req_id;
	}
}
