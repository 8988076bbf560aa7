package com.samsung.android.sdk.ssf.account.io;

/**
 * One device of a user in a GetUserV2Response.
 */
public class UserInfoV2 {

	public String duid;
	public int device_idx;

	public UserInfoV2() {}
}
