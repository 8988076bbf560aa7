/*
 * Holds five public string fields, all null until assigned; no behavior.
 */
package com.samsung.android.sdk.ssf.account.io;

public class MT2FAuthReqPush {

	public String mn;
	public String device_type;
	public String push_type;
	public String auth_type;
	public String auth_code;
	
}
