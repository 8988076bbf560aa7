/*
 * Collects the parameters for a 2FA request: device id, imsi, push and receiver arrays, a language
 * tag and the device model.
 */
package com.samsung.android.sdk.ssf.account.io;

import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.sdk.ssf.common.CommonInfo;

import java.util.Arrays;

public class Req2FAuthParams extends CommonInfo {

	protected String device_id;
	protected String imsi;
	protected PushInfo[] push_info;
	protected ReceiverInfo[] receiver_info; // Receiver information
	protected String language;
	protected String mn = Build.MODEL;
	
	public Req2FAuthParams(String deviceId, String imsi, PushInfo[] pushInfo,
			ReceiverInfo[] receiverInfo, String language) {
		super();
		
		// deviceId, imsi and receiverInfo must be non-null, while pushInfo and language may be
		// null. Arrays.toString prints null for a null array, so the message can still be built.
		if(deviceId == null || imsi == null || receiverInfo == null) {
			throw new IllegalArgumentException(" values passed cannot be null.. " + "deviceId= "+deviceId
					+" imsi= "+imsi +" receive_info="+ Arrays.toString(receiverInfo));//$NON-NLS-N$
		}	
			
		this.device_id = deviceId;
		this.imsi = imsi;
		this.push_info = pushInfo;
		this.receiver_info = receiverInfo;
		this.language = language;
		// isEmpty skips a null or empty language, and otherwise ko_KR becomes ko-KR.
		if(!TextUtils.isEmpty(this.language)) {
			this.language = this.language.replace("_", "-"); //$NON-NLS-N$			
		}
	}
}
