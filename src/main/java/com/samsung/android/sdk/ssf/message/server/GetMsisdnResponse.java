/*
 * Holds ChatUser results in a public list that stays null until assigned.
 */
package com.samsung.android.sdk.ssf.message.server;

import java.util.List;

public class GetMsisdnResponse {
	public List<GetDuidResponse.ChatUser> msisdnList;

	public List<GetDuidResponse.ChatUser> getMsisdnList() {
		return msisdnList;
	}
}
