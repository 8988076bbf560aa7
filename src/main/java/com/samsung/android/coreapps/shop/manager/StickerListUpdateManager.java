/*
 * Schedules a one-shot wall-clock alarm that starts StickerListUpdateService with the
 * get-item-list action, timed from the last polling time stored in ShopAgentPref. firePollingAlarm
 * builds the service PendingIntent, cancels any alarm already set with it, picks the next fire
 * time and sets the alarm. makeTimeFormat only renders that time for the debug log.
 */
package com.samsung.android.coreapps.shop.manager;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.coreapps.shop.service.StickerListUpdateService;
import com.samsung.android.coreapps.shop.utils.ShopAgentPref;
import com.samsung.android.coreapps.shop.utils.ShopLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StickerListUpdateManager
{

	private final String TAG = StickerListUpdateManager.class.getSimpleName();

	/**
	 * Action set on the service intent; with the component and request code it decides which
	 * PendingIntent the cancel call matches.
	 */
	public static final String BROAD_WAKE_SHOPAGENT = "com.sec.orca.shopagent.getitemlist";

	private final int REQ_AUTO_SHOPAGENT = 0;

	/**
	 * Static, so it is shared by every instance and reassigned on each call to firePollingAlarm.
	 */
	private static AlarmManager alarmMgr = null;

	public static StickerListUpdateManager build()
	{

		return new StickerListUpdateManager();
	}

	public void firePollingAlarm(Context context)
	{
		Intent intent = new Intent(context, StickerListUpdateService.class);
		intent.setAction(BROAD_WAKE_SHOPAGENT);
		// FLAG_UPDATE_CURRENT returns the existing PendingIntent for the same intent and request
		// code, so cancel below removes the alarm set by an earlier call.
		PendingIntent alarmIntent = PendingIntent.getService(context,
				REQ_AUTO_SHOPAGENT, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (alarmIntent == null)
		{
			ShopLog.e("alarmIntent (pending intent) is null", TAG);
		}
		else
		{

			// Defaults to 0 when nothing is stored, which makes 0 + one day earlier than now and
			// fires the alarm immediately.
			long pre_pollingTime = ShopAgentPref
					.getInstance()
					.getLong("panel_update_polling_time", 0L);
			long time = pre_pollingTime;

			try
			{
				alarmMgr = (AlarmManager) context.getSystemService(
						Context.ALARM_SERVICE);

				alarmMgr.cancel(alarmIntent);
				long pollingTime = System.currentTimeMillis();
				// Example: last poll 30 hours ago gives time = now; last poll 5 hours ago gives
				// last poll + 24h, 19 hours from now; a stored time in the future picks now, so
				// now + 24h.
				if (pre_pollingTime + AlarmManager.INTERVAL_DAY < pollingTime)
				{
					time = pollingTime;
				}
				else
				{
					// one day after the earlier of the last polling time and now
					time = pollingTime < pre_pollingTime ? pollingTime
							: pre_pollingTime;
					time = time + AlarmManager.INTERVAL_DAY;
				}

				// RTC does not wake the device; a due alarm is delivered when the device next
				// wakes.
				alarmMgr.set(AlarmManager.RTC, time, alarmIntent);
			}
			catch (SecurityException e)
			{
				// On this path no alarm is set and time still holds the stored polling time, which
				// the log below prints.
				if(e.getCause()!=null)
					ShopLog.e(e.getCause(),TAG);
				else{
					ShopLog.e("SecurityException happen", TAG);
				}
			}
			ShopLog.d("Start getting item list in ShopAgent from "
					+ makeTimeFormat(time), TAG);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private static String makeTimeFormat(Long time)
	{
		Date date = new Date();
		date.setTime(time);
		// "hh" with "a" gives a 12-hour clock in the default time zone and locale.
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
		return sdfNow.format(date);
	}
}
