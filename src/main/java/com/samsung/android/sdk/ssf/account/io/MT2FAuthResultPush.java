package com.samsung.android.sdk.ssf.account.io;

/**
 * Two-factor auth result push with plain public fields. Nothing is validated.
 */
public class MT2FAuthResultPush {

	public int auth_result;
	public String auth_type;
	public String auth_device;
	public String device_type;

}
