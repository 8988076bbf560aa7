/*
 * Carries the same four public fields as Req2FAuthResp, plus auth_code, device_idx and duid.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

public class Req2FAuthRespV3 extends CommonInfo {

	public long rcode;
	public String rmsg;
	public int left_blocking_hour;
	public ReceiverInfo.ReceiverInfoResp[] receiver_info;
	
	public String auth_code;
	public int device_idx;
	public long duid;
	
}
