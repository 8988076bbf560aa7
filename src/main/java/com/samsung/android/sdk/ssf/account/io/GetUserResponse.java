package com.samsung.android.sdk.ssf.account.io;

/**
 * Reply to a user read: the number of this device's account and the index of the device under it.
 */
public class GetUserResponse {

	private String msisdn;
	private int device_idx;

	public GetUserResponse() {}

	public String getMsisdn() {
		return msisdn;
	}

	public int getDevice_idx() {
		return device_idx;
	}

	@Override
	public String toString() {
		return "GetUserResponse [device_idx=" + device_idx + "]";
	}
}
