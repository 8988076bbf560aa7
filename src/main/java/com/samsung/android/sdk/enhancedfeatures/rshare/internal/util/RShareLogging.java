/*
 * Sends feature-usage survey events as broadcasts to one target package, but only while survey
 * mode is on. A static initializer sets the context, the enabled flag and the app id when the
 * class loads, and init replaces all three. The public send overloads put the app id, the feature
 * and an optional extra and value into ContentValues, which the private send places in the
 * intent's "data" extra. Each sendXxx helper fixes the feature to "RSHR" with its own extra
 * string.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl.FloatingFeatureRef;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShareApplication;

public class RShareLogging {
    private static final String TAG = RShareLogging.class.getSimpleName();

    private static final String ACTION_SERVEY =
            "com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY";

    public static final String FEATURE = "RSHR";

    private static final String CONTACT_PERSONAL = "Contacts_personal";
    private static final String CONTACT_GROUP = "Contacts_group";
    private static final String RECENT_PERSONAL = "Recent_personal";
    private static final String RECENT_GROUP = "Recent_group";
    private static final String CONFIRM_POPUP = "Confirm_popup";
    private static final String CHECK_WIFI = "Check_wifi";
    private static final String RECEIVE_NOTIFICATION = "Receive_notification";
    private static final String DISMISS_NOTIFICATION = "Dismiss_notification";

    private static Boolean mEnabled = false;
    private static String mAppId;
    /**
     * Read when the class loads, so RShareApplication must already hold a context or the
     * initializer's getPackageName call fails.
     */
    private static Context mContext = RShareApplication.getContext();

    static {
        mEnabled = FloatingFeatureRef.isSurveyModeEnabled();
        mAppId = mContext.getPackageName();
    }

    /**
     * Re-reads the survey flag as well, so a change in survey mode takes effect after the next
     * init.
     */
    public static void init(Context ctx) {
        mContext = ctx;
        mEnabled = FloatingFeatureRef.isSurveyModeEnabled();
        mAppId = mContext.getPackageName();
    }

    /**
     * Same as the two-argument form but also stores a numeric value.
     */
    public static void send(String feature, String extra, long value) {
        if (mEnabled) {
            ContentValues cv = new ContentValues();
            cv.put("app_id", mAppId);
            cv.put("feature", feature);
            cv.put("extra", extra);
            cv.put("value", value);
            send(cv);
        }
    }

    /**
     * The only overload that logs, including when logging is disabled.
     */
    public static void send(String feature, String extra) {
        if (mEnabled) {
            RLog.d("send(" + feature + ", " + extra + ")", TAG);
            ContentValues cv = new ContentValues();
            cv.put("app_id", mAppId);
            cv.put("feature", feature);
            cv.put("extra", extra);
            send(cv);
        } else {
            RLog.d("LOG disabled", TAG);
        }
    }

    public static void send(String feature) {
        if (mEnabled) {
            ContentValues cv = new ContentValues();
            cv.put("app_id", mAppId);
            cv.put("feature", feature);
            send(cv);
        }
    }

    /**
     * Does not check mEnabled itself; each public overload checks it. setPackage limits delivery
     * of the broadcast to that one package.
     */
    private static void send(ContentValues cv) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_SERVEY);
        broadcastIntent.putExtra("data", cv);
        broadcastIntent.setPackage("com.samsung.android.providers.context");
        mContext.sendBroadcast(broadcastIntent);
    }

    /**
     * The helpers below differ only in the extra string sent with the fixed "RSHR" feature.
     */
    public static void sendContactPersonal() {
        RShareLogging.send(FEATURE, CONTACT_PERSONAL);
    }

    public static void sendContactGroup() {
        RShareLogging.send(FEATURE, CONTACT_GROUP);
    }

    public static void sendRecentPersonal() {
        RShareLogging.send(FEATURE, RECENT_PERSONAL);
    }

    public static void sendRecentGroup() {
        RShareLogging.send(FEATURE, RECENT_GROUP);
    }

    public static void sendConfirmPopup() {
        RShareLogging.send(FEATURE, CONFIRM_POPUP);
    }

    public static void sendCheckWifi() {
        RShareLogging.send(FEATURE, CHECK_WIFI);
    }

    public static void sendReceiveNotification() {
        RShareLogging.send(FEATURE, RECEIVE_NOTIFICATION);
    }

    public static void sendDismissNotification() {
        RShareLogging.send(FEATURE, DISMISS_NOTIFICATION);
    }
}
