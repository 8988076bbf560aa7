/*
 * Carries the data an SMS share message needs: the link, recipient numbers, expiry time and
 * content count. The constructor stores them as given and does not set the inherited type.
 */
package com.samsung.android.coreapps.rshare.sms;

import java.util.ArrayList;

public class SmsData extends PushData {

	public static final String TYPE = "SMS";

	public long expired_time;
	public ArrayList<String> to_list;
	public String url;
	public int content_count;

	public SmsData(String url, ArrayList<String> to_list,
			long expired_time, int content_count) {
		this.url = url;
		this.to_list = to_list;
		this.expired_time = expired_time;
		this.content_count = content_count;
	}
}
