/*
 * Builds the Intent that asks SmsSendService to send a share SMS. The message body is built from a
 * localized template, the share link and a formatted expiry date. The recipients come straight
 * from the SmsData list.
 */
package com.samsung.android.coreapps.rshare.sms;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.samsung.android.coreapps.common.transaction.SmsSendService;
import com.samsung.android.coreapps.rshare.R;
import com.samsung.android.coreapps.rshare.util.RLog;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class SmsUtil {

	private static final String TAG = SmsUtil.class.getSimpleName();

	/**
	 * The body is placed under "extra_message_body" and the recipient list under
	 * "extra_recipients". Both go in through a Bundle alongside the fixed "extra_token" value of
	 * 1.
	 */
	public static Intent getSmsSendIntent(Context context, SmsData data) {
		String body = getShareSmsBody(context, data);

		Bundle info = new Bundle();
		info.putString("extra_message_body", body);
		info.putStringArrayList("extra_recipients", data.to_list);

		Intent i = new Intent(context, SmsSendService.class);
		i.putExtra("extra_token", 1);
		i.putExtras(info);

		return i;
	}

	/**
	 * Appended after the link only when the layout direction is right-to-left.
	 */
	private static final String PREVENT_RTL_MARK_TEXT  = " ";
	private static String getShareSmsBody(Context context, SmsData data) {
		int count = data.content_count;
		String content = "";
		// Counts above 1 pick the plural template; 1, 0 or a negative count all use the
		// single-item template.
		if (count > 1) {
			content = context.getResources().getString(R.string.message_content_without_auth_other_new);
		} else {
			content = context.getResources().getString(R.string.message_content_without_auth_one_new);
		}

		String locale = Locale.getDefault().getLanguage();
		// When the default language code is "el", the whole template is upper-cased before the
		// link and date are inserted.
		if ("el".equals(locale)) {
			RLog.i("Its Greece language...", TAG);
			content = content.toUpperCase();
		}
		
		String url = data.url;
		Configuration config = context.getResources().getConfiguration();
		int checkRTL = config.getLayoutDirection();
		if (checkRTL == View.LAYOUT_DIRECTION_RTL) {
			url = url + PREVENT_RTL_MARK_TEXT;
		}
		String expiredDate = getExpiredDate(context, data.expired_time);
		// The template receives the link first and the expiry date second.
		String body = String.format(Locale.getDefault(), content, url, expiredDate);
		return body;
	}

	private static String getExpiredDate(Context context, long expiredTime) {
		// Uses the user's date-format setting. The expiry time is read as milliseconds since the
		// epoch.
		DateFormat df = android.text.format.DateFormat.getDateFormat(context);
		RLog.i("getDateFormat : " + df.format(new Date(expiredTime)), TAG);
		return df.format(new Date(expiredTime));
	}

}
