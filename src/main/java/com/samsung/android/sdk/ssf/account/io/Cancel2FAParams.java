package com.samsung.android.sdk.ssf.account.io;

import android.os.Build;

import com.samsung.android.sdk.ssf.common.CommonInfo;

import java.util.Arrays;

/**
 * Request to cancel two-factor authentication for the listed receivers.
 */
public class Cancel2FAParams extends CommonInfo {

    
	/**
	 * This contructor will create a Cancel2FAParams object.
	 * 
	 * @param deviceId
	 *            Your device ID.
	 * @param imsi
	 *            IMSI of the SIM card you want to use.
	 * @param receive_info
	 *            The receiver info of the requested target devices.
	 */

	
	public Cancel2FAParams(String deviceId, String imsi, ReceiverInfo[] receive_info) {
		
		// All three arguments are required. The receiver array is stored as passed, not copied.
		if (deviceId == null || imsi == null || receive_info == null) {
			throw new IllegalArgumentException(" values passed cannot be null.. deviceId= " + deviceId
					+ " imsi= " + imsi + " receive_info=" + Arrays.toString(receive_info));

		}

		this.device_id = deviceId;
		this.imsi = imsi;
		this.receiver_info = receive_info;
	}

	protected String device_id;
	/**
	 * Set from the device model when the object is created, not from any argument.
	 */
	protected String mn = Build.MODEL;
	protected String imsi;
	protected ReceiverInfo[] receiver_info;
	
}
