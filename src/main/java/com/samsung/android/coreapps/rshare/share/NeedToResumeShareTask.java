/*
 * Counts the media rows that still need work and, when at least one exists, sets an alarm that
 * starts a trigger service in another package two seconds later. doInBackground runs the count
 * query off the main thread and returns the result. onPostExecute then receives that result on the
 * main thread and schedules the alarm.
 */
package com.samsung.android.coreapps.rshare.share;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.util.RLog;

import java.util.Locale;

public class NeedToResumeShareTask extends AsyncTask<Void, Void, Boolean> {
	
	private static final String TAG = NeedToResumeShareTask.class.getSimpleName();
	
	@Override
	protected Boolean doInBackground(Void... params) {
		// Matches rows whose status is neither 200 nor 201, whose app is 'remoteshare', whose
		// error is null or neither -6 nor -35, and whose media_box is 2.
		String defaultQuery = String.format(Locale.US, "%s!=%d AND %s!=%d AND %s='%s' AND ( %s IS NULL OR ( %s != %d AND %s != %d ))  AND %s = %d",
				"status", 200, 
				"status", 201, 
				"app", "remoteshare",
				"error", "error", -6, "error", -35, "media_box", 2);
		// Matches rows with status 100, 300 or 401, app 'remoteshare' or 'app_message', and
		// media_box 1.
		String need_dl_selection = String.format(Locale.US, "%s IN (%d,%d,%d) AND %s IN ('%s', '%s')  AND %s = %d",
				"status", 100
				, 300
				, 401
				, "app","remoteshare", "app_message"
				, "media_box", 1);
		String selection = null;
		// Both strings are formatted from non-empty templates, so the OR branch is the one taken.
		// Each half is wrapped in parentheses so its ANDs stay grouped inside it.
		if (TextUtils.isEmpty(defaultQuery)) {
			selection = need_dl_selection;
		} else if (TextUtils.isEmpty(need_dl_selection)) {
			selection = defaultQuery;
		} else {
			selection = String.format(Locale.US, "(%s) OR (%s)", defaultQuery, need_dl_selection);
		}
		
		final Context context = CommonApplication.getContext();
		// The COUNT(_id) projection makes the provider return one row with one column, which is
		// the number of matching rows.
		Cursor c = context.getContentResolver().query(RShare.Media.CONTENT_URI, new String[]{"COUNT(_id)"}, selection, null, null);
		boolean neededToResume = false;
		if (c == null) {
			RLog.e("[NeedToResumeShareTask] cursor is null", TAG);
		} else if (!c.moveToFirst()) {
			RLog.e("[NeedToResumeShareTask] cursor is empty.", TAG);
		} else {
			// The result is true only when the count is above zero. A null or empty cursor leaves
			// it false, so no alarm is set.
			int count = c.getInt(0);
			neededToResume = (count > 0) ? true : false;
			RLog.i("neededToResume count : " + count + "   neededToResume : " + neededToResume, TAG);
		}
		
		if (c != null) {
			c.close();
		}
		return neededToResume;
	}
	
	@Override
	protected void onPostExecute(Boolean neededToResume) {
		if (neededToResume) {
			Context appContext = CommonApplication.getContext();
			if (appContext != null) {
				AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
				Intent triggerIntent = new Intent("com.samsung.android.coreapps.rshare.simpleshare.ActionTriggerService");
				triggerIntent.setPackage("com.samsung.android.app.simplesharing");
				triggerIntent.putExtra("extra_trigger", 15);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every
				// run. Setting an alarm with an equal PendingIntent replaces the earlier one
				// rather than stacking a second.
				PendingIntent pi = PendingIntent.getService(appContext, 0, triggerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				// Trigger time is based on elapsedRealtime, so the alarm type must be ELAPSED_REALTIME
				if (Build.VERSION.SDK_INT >= 23) {
					// On API 23 and above, setExactAndAllowWhileIdle fires 2000 ms from now even
					// while the device is idle in Doze.
					am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME,  SystemClock.elapsedRealtime() + 2000, pi);
					RLog.e("[NeedToResumeShareTask] onPostExecute Build.VERSION.SDK_INT >= 23.", TAG);
				} else {
					// Before API 23, plain set is used; from API 19 the system may deliver it
					// inexactly.
					am.set(AlarmManager.ELAPSED_REALTIME,  SystemClock.elapsedRealtime() + 2000, pi);
					RLog.e("[NeedToResumeShareTask] onPostExecute.", TAG);
				}
				
			}
		}
	}

}
