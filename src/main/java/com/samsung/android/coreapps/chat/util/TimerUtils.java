/*
 * Schedules and cancels one-shot RTC_WAKEUP alarms that start FreeMessageService with a given
 * action. Each alarm carries the timer id under extra_timer_id plus any caller extras. A timer is
 * identified by its action and by its id cast to int as the PendingIntent request code. Extras
 * take no part in matching, so clearTimer must get the same action and id that the String overload
 * of setTimer used. getTimerId reads the id back from a Message's data bundle.
 */
package com.samsung.android.coreapps.chat.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.android.coreapps.chat.transaction.FreeMessageService;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.FLog;

public class TimerUtils {
    private static final String TAG = TimerUtils.class.getSimpleName();

    public static long setTimer(final String timerAction, final Bundle timerData, final long timerId, final long milliSeconds) {
        long when = -1;
        if (TextUtils.isEmpty(timerAction)) {
            FLog.i("setTimer. Invalid timerAction.", TAG);
            return when;
        }

        AlarmManager alarm = (AlarmManager)CommonApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(CommonApplication.getContext(), FreeMessageService.class);
        intent.setAction(timerAction);
        intent.putExtra("extra_timer_id", timerId);
        if (timerData != null) {
            // Caller extras are added after the timer id, so an extra_timer_id in timerData
            // overrides the id argument.
            intent.putExtras(timerData);
        }
        // Casting to int keeps only the low 32 bits, so ids that differ only above them share one
        // request code.
        PendingIntent pendingIntent = PendingIntent.getService(CommonApplication.getContext(), (int)timerId, intent, PendingIntent.FLAG_NO_CREATE);

        // FLAG_NO_CREATE returns an existing matching PendingIntent instead of making one. If the
        // timer is already pending, nothing is rescheduled and -1 is returned.
        if (pendingIntent == null) {
            // The returned value is the start time, not the trigger time: with now 1000 and
            // milliSeconds 5000 the alarm fires at 6000 and 1000 is returned.
            when = System.currentTimeMillis();
            pendingIntent = PendingIntent.getService(CommonApplication.getContext(), (int)timerId, intent, 0);
            alarm.set(AlarmManager.RTC_WAKEUP, when + milliSeconds, pendingIntent);
            FLog.i("setTimer. timerAction: " + timerAction + ", timerId: " + timerId + " triggered after " + (milliSeconds / 1000) + " seconds", TAG);
        }

        return when;
    }

    public static long setTimer(final Context context, final Intent timerIntent, final long timerId, final long milliSeconds) {
    	if (timerIntent == null) {
            FLog.i("setTimer. Invalid intent.", TAG);
            // Unlike the other overload, missing input returns 0 rather than -1.
            return 0;
        }

        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, FreeMessageService.class);
        String action = timerIntent.getAction();
        intent.setAction(action);
        intent.putExtra("extra_timer_id", timerId);
        Bundle extras = timerIntent.getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }

        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent with its extras replaced, and set on
        // that same PendingIntent replaces any earlier alarm. This overload therefore reschedules
        // an existing timer instead of skipping it.
        PendingIntent pendingIntent = PendingIntent.getService(context, (int)timerId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        long when = System.currentTimeMillis();
        alarm.set(AlarmManager.RTC_WAKEUP, when + milliSeconds, pendingIntent);
        FLog.i("setTimer. action: " + action + ", timerId: " + timerId + " triggered after " + (milliSeconds / 1000) + " seconds", TAG);

        return when;
    }

    public static boolean clearTimer(final String timerAction, final Bundle timerData, final long timerId) {
        boolean ret = false;
        if (TextUtils.isEmpty(timerAction)) {
            FLog.i("setTimer. Invalid timerAction.", TAG);
            return ret;
        }

        AlarmManager alarm = (AlarmManager)CommonApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(CommonApplication.getContext(), FreeMessageService.class);
        intent.setAction(timerAction);
        intent.putExtra("extra_timer_id", timerId);
        if (timerData != null) {
            intent.putExtras(timerData);
        }
        PendingIntent pendingIntent = PendingIntent.getService(CommonApplication.getContext(), (int)timerId, intent, PendingIntent.FLAG_NO_CREATE);

        // Returns false when no matching PendingIntent exists. Cancelling the PendingIntent as
        // well as the alarm keeps a later FLAG_NO_CREATE lookup in setTimer from finding it.
        if (pendingIntent != null) {
            pendingIntent.cancel();
            alarm.cancel(pendingIntent);
            ret = true;
            FLog.i("clearTimer. timerAction: " + timerAction + ", timerId: " + timerId, TAG);
        }
        return ret;
    }

    public static long getTimerId(final Message timeout) {
        long timeoutId = -1;
        if (timeout == null) {
            FLog.i("getTimerId. Invalid Message.", TAG);
            return timeoutId;
        }

        Bundle data = timeout.getData();
        if (data == null) {
            FLog.i("getTimerId. Message has null data.", TAG);
            return timeoutId;
        }

        if (!data.containsKey("extra_timer_id")) {
            FLog.i("getTimerId. No extra_timer_id", TAG);
            return timeoutId;
        }

        // -1 signals that no id was found on every failure path, including a null message or a
        // missing key.
        timeoutId = data.getLong("extra_timer_id", -1);

        return timeoutId;
    }
}
