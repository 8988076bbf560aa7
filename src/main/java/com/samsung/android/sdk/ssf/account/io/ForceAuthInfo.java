/*
 * Request holder for a device id and imsi, optionally with a country code and phone number; values
 * not passed stay null.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

public class ForceAuthInfo extends CommonInfo {

	public ForceAuthInfo() {}
	
	public ForceAuthInfo(String deviceId, String imsi) {
		this.device_id = deviceId;
		this.imsi = imsi;
	}	
	
	public ForceAuthInfo(String deviceId, String imsi, String ccc, String phNum) {
		this(deviceId, imsi);
		this.ccc = ccc;
		this.phone_number = phNum;
	}
	
	protected String device_id;
	protected String imsi;
	protected String ccc;
	protected String phone_number;

}
