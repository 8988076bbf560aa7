/*
 * Wraps the list of ChatUser results, each pairing an msisdn with a numeric chatid. The list
 * passed to the constructor is stored by reference.
 */
package com.samsung.android.sdk.ssf.message.server;

import java.util.ArrayList;
import java.util.List;

public class GetDuidResponse {
	private List<ChatUser> chatidList;

	public GetDuidResponse(ArrayList<ChatUser> chatUserList) {
		super();
		this.chatidList = chatUserList;
	}			
	
	public List<ChatUser> getChatidList() {
		return chatidList;
	}

	public static class ChatUser {
		private String msisdn;
		private long chatid;

		public ChatUser(String msisdn, long chatid) {
			super();
			this.msisdn = msisdn;
			this.chatid = chatid;
		}
		
		public String getMsisdn() {
			return msisdn;
		}

		public long getChatid() {
			return chatid;
		}					
	}
}
