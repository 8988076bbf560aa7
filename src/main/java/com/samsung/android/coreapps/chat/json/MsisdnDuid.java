/*
 * Pairs an msisdn string with a numeric chat id. toString gives msisdn;chatid, for example 123;45.
 */
package com.samsung.android.coreapps.chat.json;

public class MsisdnDuid {
	public String msisdn;

	public long chatid;

	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append(msisdn).append(';');
		builder.append(chatid);

		return builder.toString();
	}

	public MsisdnDuid(String msisdn, long chatid) {
		this.msisdn = msisdn;
		this.chatid = chatid;
	}
}
