/*
 * Checks, off the main thread, whether any outgoing message rows still need resuming, and if so
 * schedules a delayed resume broadcast. doInBackground counts the matching outbox rows and passes
 * a boolean to onPostExecute, which runs on the main thread and sets a one-shot alarm. The alarm,
 * not this task, sends the broadcast. Each run needs a new instance, since an AsyncTask executes
 * only once.
 */
package com.samsung.android.coreapps.rshare.message;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.ConnectivityUtils;
import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.receiver.NetworkStateReceiver;
import com.samsung.android.coreapps.rshare.util.RLog;

public class NeedToResumeTask extends AsyncTask<Void, Void, Boolean> {
    @Override
    protected Boolean doInBackground(Void... params) {
        boolean neededToResume = false;
        // A row matches only when its status is one of the three listed codes and it belongs to
        // the message app. Because the query selects COUNT(_id), a valid cursor holds one row with
        // the count in column 0.
        final String SELECTION_RESUME = "status IN (300, 100, 101) AND  app='app_message'";

        Cursor cursor = CommonApplication.getContext().getContentResolver().query(
                RShare.Media.Outbox.CONTENT_URI,
                new String[]{"COUNT(_id)"},
                SELECTION_RESUME,
                null,
                null
        );

        // A null cursor leaves the result false, so nothing is scheduled.
        if (cursor == null) {
            RLog.e("[NeededResumeTask] cursor is null", NetworkStateReceiver.TAG);
        } else if (cursor.moveToFirst()) {
            final int count = cursor.getInt(0);
            cursor.close();

            if (count > 0) {
                neededToResume = true;
            }
            RLog.i("neededToResume count : " + count + "   neededToResume : " + neededToResume, NetworkStateReceiver.TAG);
        } else {
            RLog.e("[NeededResumeTask] cursor is empty.", NetworkStateReceiver.TAG);
            cursor.close();
        }
        return neededToResume;
    }

    @Override
    protected void onPostExecute(Boolean neededToResume) {
        if (neededToResume) {

            Context context = CommonApplication.getContext();

            if (context != null) {
                Intent intent = new Intent("com.samsung.android.coreapps.rshare.message.intent.IND_READY_TO_RESUME");
                boolean wifi_available = ConnectivityUtils.isWifiAvailable();
                intent.putExtra("extra_wifi_available", wifi_available);

                RLog.i("[NeededResumeTask] Broadcast IND_READY_TO_RESUME, wifi_available = " + wifi_available, NetworkStateReceiver.TAG);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and
                // overwrites its extras, so the latest wifi flag wins. Calling set() with that
                // same pending intent replaces an earlier alarm instead of adding a second one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                final long ALARM_DELAY = 3000L;
                // The alarm fires 3000 ms from now on the boot clock, and ELAPSED_REALTIME does
                // not wake a sleeping device.
                am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + ALARM_DELAY, pendingIntent);
            }
        }

    }
}
