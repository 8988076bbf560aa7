/*
 * Plain public-field holder for a 2FA reply: result code, message, remaining blocking hours and
 * per-receiver results.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

public class Req2FAuthResp extends CommonInfo {

	public long rcode;
	public String rmsg;
	public int left_blocking_hour;
	public ReceiverInfo.ReceiverInfoResp[] receiver_info;
	

}
