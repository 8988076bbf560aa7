package com.samsung.android.sdk.ssf.account.io;

/**
 * Reply to a user read by vendor account GUID: one entry per device of that user.
 */
public class GetUserV2Response {

	public UserInfoV2[] user_info;

	public GetUserV2Response() {}
}
