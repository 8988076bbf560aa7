/*
 * Request holder whose constructors reject a null device id or imsi, and in the full form also a
 * null language or push info, with IllegalArgumentException. Package info, push_muid and csc are
 * set afterwards through setters.
 */
package com.samsung.android.sdk.ssf.account.io;

import android.os.Build;

import java.util.Arrays;

public class JoinReqInfo {

	public JoinReqInfo() {}
	
	public JoinReqInfo(String deviceId, String imsi) {
		if (deviceId == null || imsi == null) {
			throw new IllegalArgumentException(" values passed cannot be null.. deviceId= " + deviceId + " imsi= " + imsi);

		}

		this.device_id = deviceId;
		this.imsi = imsi;
	}
	
	public JoinReqInfo(String deviceId, String imsi, String language, PushInfo[] pushInfo, int[] serviceIDs) {
		this(deviceId, imsi);
		
		if (deviceId == null || imsi == null || language == null || pushInfo == null ) {
			throw new IllegalArgumentException(" values passed cannot be null.. deviceId= " + deviceId + " imsi= " + imsi
					+ " lang=" + language + " pushInfo="
					+ Arrays.toString(pushInfo));

		}
		this.language = language;
		this.push_info = pushInfo;
		// Only the full constructor fills model_number from Build.MODEL; the other constructors
		// leave it null.
		this.model_number = Build.MODEL;
		// serviceIDs is not null-checked, so sids may be null.
		this.sids = serviceIDs;
	}

	protected String device_id;
	protected String imsi;
	protected String language;
	protected PushInfo[] push_info;
	protected PackageInfo pkg;
	protected int[] sids;
	protected String model_number;
	/**
	 * Stays 0 unless setPush_muid is called.
	 */
	protected int push_muid;

	
	public void setPkg(PackageInfo pkg) {
		this.pkg = pkg;
	}


	public void setPush_muid(int pushMuid) {
		this.push_muid = pushMuid;
	}
	
	protected String csc;

	public void setCsc(String csc) {
		this.csc = csc;
	}
	
}
