/*
 * Holds one notification item decoded from JSON by Gson; toString joins all five fields with ';',
 * including a trailing one.
 */
package com.samsung.android.coreapps.chat.model.chat;

public class NotiMessage {
	String type;
	long userId;
	String data1;
	String data2;
	String data3;

	@Override
	public String toString() {
		return new StringBuilder().append(type).append(';').append(userId).append(';').append(data1).append(';').append(data2).append(';').append(data3).append(';').toString();
	}
}
