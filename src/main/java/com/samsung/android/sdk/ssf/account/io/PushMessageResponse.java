package com.samsung.android.sdk.ssf.account.io;

/**
 * Reply to a push message sent to other users: the outcome per receiver and the hours left before
 * more can be sent.
 */
public class PushMessageResponse {

	private ReceiverInfo.ReceiverInfoResp[] receiver_info;
	private int left_blocking_hour;

	public PushMessageResponse() {}

	public ReceiverInfo.ReceiverInfoResp[] getReciverInformation() {
		return receiver_info;
	}

	public int getLeftBlockingHour() {
		return left_blocking_hour;
	}
}
