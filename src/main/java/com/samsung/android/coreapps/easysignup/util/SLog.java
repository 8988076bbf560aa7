/*
 * Reports feature-usage survey events as broadcasts to the context provider package, but only when
 * the survey-mode floating feature is on. The enabled flag, the app id (the package name) and the
 * context are static; they are set at class load from CommonApplication and refreshed by init.
 * Each single overload builds ContentValues with the app id and feature, plus an optional extra
 * and value, and send delivers them.
 */
package com.samsung.android.coreapps.easysignup.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.CommonLog;
import com.samsung.android.coreapps.common.util.sdl.FloatingFeatureRef;

public class SLog {

    private static final String TAG = "SLog";

    public static final String PACKAGE_SURVEY = "com.samsung.android.providers.context";

    private static final String ACTION_SURVEY = "com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY";

    public static final String KEY_APP_ID = "app_id", KEY_FEATURE = "feature", KEY_DATA = "data", KEY_VALUE = "value", KEY_EXTRA = "extra";

    private static final String ENABLE_SURVEY_MODE = "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE";

    private static String mAppId;

    /**
     * Read at load and again in init; a later change to the floating feature is not seen until
     * init runs again.
     */
    private static Boolean mEnabled = false;

    private static Context mContext = CommonApplication.getContext();

    static {
        mEnabled = FloatingFeatureRef.isSurveyModeEnabled();
        mAppId = mContext.getPackageName();
    }

    public static void init(Context context) {
        mContext = context;
        mEnabled = FloatingFeatureRef.isSurveyModeEnabled();
        mAppId = mContext.getPackageName();
    }

    public static void single(String feature, String extra, long value) {
        // When disabled, nothing is built or sent, and unlike the two-argument form nothing is
        // logged.
        if (mEnabled) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_APP_ID, mAppId);
            cv.put(KEY_FEATURE, feature);
            cv.put(KEY_EXTRA, extra);
            cv.put(KEY_VALUE, value);
            send(cv);
        }
    }

    public static void single(String feature, String extra) {
        if (mEnabled) {
            CommonLog.d(TAG, "SLog.single(" + feature + ", " + extra + ")", "single2");
            ContentValues cv = new ContentValues();
            cv.put(KEY_APP_ID, mAppId);
            cv.put(KEY_FEATURE, feature);
            cv.put(KEY_EXTRA, extra);
            send(cv);
        }
        else {
            CommonLog.d(TAG, "LOG disabled", "single2");
        }
    }

    public static void single(String feature) {
        if (mEnabled) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_APP_ID, mAppId);
            cv.put(KEY_FEATURE, feature);
            send(cv);
        }
    }

    private static void send(ContentValues cv) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_SURVEY);
        // setPackage restricts delivery to receivers in that single package.
        broadcastIntent.setPackage(PACKAGE_SURVEY);
        // The whole ContentValues travels as one Parcelable extra under the "data" key.
        broadcastIntent.putExtra(KEY_DATA, cv);
        mContext.sendBroadcast(broadcastIntent);
    }

}
