/*
 * Plain holder exposing a long code, a message and ReceiverInfoResp entries.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

public class Cancel2FAResp extends CommonInfo {

	public long rcode;
	public String rmsg;
    public ReceiverInfo.ReceiverInfoResp[] receiver_info;

    
}
