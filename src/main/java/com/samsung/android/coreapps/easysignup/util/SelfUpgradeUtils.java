/*
 * Schedules a repeating alarm that starts SelfUpgradeService, and posts, launches or clears the
 * prompts that lead the user to an upgrade. registerSelfUpgradeAlarm and cancelAlarm both depend
 * on getPendingIntent returning a matching PendingIntent on every call, so a new registration
 * replaces the previous alarm rather than adding a second one. The two notification builders post
 * under the same notification ID, so whichever runs last replaces the other, and clearUpgradeNoti
 * removes either. The interval and last check time are read from EPref only when the alarm is
 * registered, so a changed value takes effect on the next registration.
 */
package com.samsung.android.coreapps.easysignup.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.CommonLog;
import com.samsung.android.coreapps.easysignup.R;
import com.samsung.android.coreapps.easysignup.service.SelfUpgradeService;

import java.util.ArrayList;

public class SelfUpgradeUtils{
    private static final String TAG = SelfUpgradeUtils.class.getSimpleName();
    /**
     * Shared by both upgrade notifications: notifying with an ID already on screen replaces that
     * notification, and cancelling with it removes it.
     */
    private static final int UPGRADE_NOTI_ID = 851929;
    /**
     * Four days in milliseconds, 4 × 86,400,000 = 345,600,000; used when no interval is stored
     * under update_check_time_interval.
     */
    public static final long DEFALUT_INTERVAL = AlarmManager.INTERVAL_DAY * 4;
    public static final long VOLLEY_SERVER_CHECK_TAG = 1002282;

    /**
     * Despite the name, this starts an activity by explicit package and class rather than sending
     * a broadcast; the extras mark a direct call and pass this app's package name as GUID.
     * FLAG_ACTIVITY_NEW_TASK is needed because ctx may not be an Activity. If the target is not
     * installed, ActivityNotFoundException is caught and only logged, so the caller gets no sign
     * of failure.
     */
    public static void sendBroadcastToUpgrade(Context ctx) {
        Intent intent = new Intent();
        intent.setClassName("com.sec.android.app.samsungapps",
                "com.sec.android.app.samsungapps.Main");
        intent.putExtra("directcall", true);
        intent.putExtra("CallerType", 1);
        intent.putExtra("GUID", ctx.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        try{
            ELog.i("sendBroadcastToUpgrade", TAG);
            ctx.startActivity(intent);
        }catch (ActivityNotFoundException ex){
            ELog.e("ActivityNotfound exception! : " + ex, TAG);
        }
    }

    public static void registerSelfUpgradeAlarm(){
        Context context = CommonApplication.getContext();
        // With no stored last check time the first alarm is due now; a stored time in the past
        // also makes the first alarm fire right away, after which it repeats every intervalMillis.
        long triggerAtTime = EPref.getLong("last_update_check_time",
                System.currentTimeMillis());
        long intervalMillis = EPref.getLong("update_check_time_interval", DEFALUT_INTERVAL);

        ELog.i("registerSelfUpgradeAlarm - " + triggerAtTime + ", " + intervalMillis, TAG);
        // Removes any alarm set with the matching PendingIntent before scheduling, so repeated
        // calls leave one alarm.
        cancelAlarm();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device; an alarm that falls due while
        // asleep is delivered at the next wake-up.
        am.setRepeating(AlarmManager.RTC, triggerAtTime, intervalMillis, getPendingIntent());
    }

    private static void cancelAlarm(){
        AlarmManager am = (AlarmManager) CommonApplication.getContext()
                .getSystemService(Context.ALARM_SERVICE);
        am.cancel(getPendingIntent());
    }

    /**
     * Same target, flags and request code on every call, so the system hands back a matching
     * PendingIntent; that match is what lets cancelAlarm find the alarm set by
     * registerSelfUpgradeAlarm. With flags 0 an existing match is reused as is.
     */
    private static PendingIntent getPendingIntent(){
        Context context = CommonApplication.getContext();
        Intent it = new Intent(context, SelfUpgradeService.class);
        it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        PendingIntent pIntent = PendingIntent.getService(context, 150, it, 0);
        return pIntent;
    }

    public static void showNotification(Context context) {
        ELog.i("showNotification", TAG);

        Intent intent = new Intent();
        intent.setClassName("com.sec.android.app.samsungapps",
                "com.sec.android.app.samsungapps.Main");
        intent.putExtra("directcall", true);
        intent.putExtra("CallerType", 1);
        intent.putExtra("GUID", context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // Request code 0 with flags 0 reuses any matching PendingIntent with its original extras,
        // which here are the same fixed values each time.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);

        Notification.Builder notifyBuilder = new Notification.Builder(context);
        notifyBuilder.setContentIntent(pi);
        notifyBuilder.setTicker(context.getString(R.string.update_enhanced_features));
        notifyBuilder.setSmallIcon(R.drawable.stat_notify_share_contact);
        notifyBuilder.setContentTitle(context.getString(R.string.update_enhanced_features));
        notifyBuilder.setContentText(context.getString(R.string.update_enhanced_features_sub1) + " "
                + context.getString(R.string.update_enhanced_features_sub2));
        // Auto-cancel removes the notification once the user taps it.
        notifyBuilder.setAutoCancel(true);
        notifyBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);

        // The expanded form repeats the title and joins both subtitle strings, so the full text
        // shows where the collapsed line would cut it off.
        Notification.BigTextStyle style = new Notification.BigTextStyle(notifyBuilder);
        style.setBigContentTitle(context.getString(R.string.update_enhanced_features));
        style.bigText(context.getString(R.string.update_enhanced_features_sub1) + " "
                + context.getString(R.string.update_enhanced_features_sub2));
        notifyBuilder.setStyle(style);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(UPGRADE_NOTI_ID, notifyBuilder.build());
    }

    public static void showUpgradeNoti(Context context, ArrayList<String> pkgList) {
        // Casting milliseconds to int keeps only the low 32 bits, so the value can be negative; it
        // only needs to differ between calls so each posted notification gets its own
        // PendingIntent.
        int requestID = (int) System.currentTimeMillis();
        CommonLog.i("currentTime = " + requestID, TAG);
        // Implicit intent resolved by action; the package list travels as the pkgList string-list
        // extra to whichever activity handles that action.
        final Intent selfUpgradeIntent = new Intent("com.samsung.android.coreapps.selfupgrade.ACTION_COREAPPS_SELFUPGRADE");
        selfUpgradeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        selfUpgradeIntent.putStringArrayListExtra("pkgList", pkgList);

        Notification.Builder notifyBuilder = new Notification.Builder(context);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so the latest
        // pkgList is delivered even if a request code repeats.
        notifyBuilder.setContentIntent(PendingIntent.getActivity(context, requestID,
                selfUpgradeIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // Maximum priority, unlike showNotification, asks the system to rank this above other
        // notifications.
        notifyBuilder.setPriority(Notification.PRIORITY_MAX);
        notifyBuilder.setTicker(context.getString(R.string.update_enhanced_features));
        notifyBuilder.setSmallIcon(R.drawable.stat_notify_share_contact);
        notifyBuilder.setContentTitle(context.getString(R.string.update_enhanced_features));
        notifyBuilder.setContentText(context.getString(R.string.update_enhanced_features_sub1) + " "
                + context.getString(R.string.update_enhanced_features_sub2));
        notifyBuilder.setAutoCancel(true);
        notifyBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);

        Notification.BigTextStyle style = new Notification.BigTextStyle(notifyBuilder);
        style.setBigContentTitle(context.getString(R.string.update_enhanced_features));
        style.bigText(context.getString(R.string.update_enhanced_features_sub1) + " "
                + context.getString(R.string.update_enhanced_features_sub2));
        notifyBuilder.setStyle(style);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(UPGRADE_NOTI_ID, notifyBuilder.build());
        CommonLog.i("show notification", TAG);
    }

    /**
     * Removes the notification posted by either show method, since both use UPGRADE_NOTI_ID.
     */
    public static void clearUpgradeNoti(Context context) {
        NotificationManager notiMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notiMgr.cancel(UPGRADE_NOTI_ID);
    }
}
