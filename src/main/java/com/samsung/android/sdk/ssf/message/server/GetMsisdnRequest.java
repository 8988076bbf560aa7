/*
 * Holds the chat ids to look up; chatidList is null until setChatidList stores the given list by
 * reference.
 */
package com.samsung.android.sdk.ssf.message.server;

import java.util.ArrayList;

public class GetMsisdnRequest {
	ArrayList<Long> chatidList;

	public ArrayList<Long> getChatidList() {
		return chatidList;
	}

	public void setChatidList(ArrayList<Long> chatidList) {
		this.chatidList = chatidList;
	}
}
