/*
 * Wraps an array of Request2FInfo entries in the public list field.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

/**
 * 2FA Request Info
 */
public class TwoFAReqInfo extends CommonInfo {
	
	public Request2FInfo[] list;

}
