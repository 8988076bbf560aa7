/*
 * Request holder that requires a non-null device id, imsi, country code, phone number and
 * language, throwing IllegalArgumentException that lists all five otherwise.
 */
package com.samsung.android.sdk.ssf.account.io;

import android.text.TextUtils;

import com.samsung.android.sdk.ssf.common.CommonInfo;

public class MtAuthReqInfo extends CommonInfo {
	
	public MtAuthReqInfo(String deviceId, String imsi, String ccc, String phNum, String lang) {
		this.device_id = deviceId;
		this.imsi = imsi;
		this.ccc = ccc;
		this.phone_number = phNum;
		this.language = lang;
		if (phone_number == null || device_id == null || ccc == null 
				|| imsi == null || language == null) {
			throw new IllegalArgumentException("phone_number " + phNum + "device ID: " + deviceId 
					+ " ccc=" + ccc + " imsi=" + imsi + " lang=" + lang);
		}
		
		// Swaps underscores for hyphens in the stored language, e.g. en_US becomes en-US; an empty
		// string skips the step.
		if (!TextUtils.isEmpty(language)) {
			language = language.replace("_", "-");
		}
	}

	
	protected String device_id;
	protected String imsi;
	protected String ccc;
	protected String phone_number;
	protected String language;
}
