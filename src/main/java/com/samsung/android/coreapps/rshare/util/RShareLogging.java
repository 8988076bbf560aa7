/*
 * Sends usage-survey events as broadcasts to one package, and only while survey mode is on.
 * sendLog maps the logging type through LoggingTypeArray to a feature code. That code, the app id
 * and an optional extra go into ContentValues sent as the "data" extra. The static fields are set
 * at class load from CommonApplication and can be reset through init.
 */
package com.samsung.android.coreapps.rshare.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.sdl.FloatingFeatureRef;

public class RShareLogging {

    private static final String TAG = RShareLogging.class.getSimpleName();

    private static Context mContext = CommonApplication.getContext();

    /**
     * Read at class load and again in init. sendLog checks it before doing any work.
     */
    private static Boolean mEnabled = FloatingFeatureRef.isSurveyModeEnabled();

    private static final String LINK_SHARING_APP_ID = "com.samsung.android.app.simplesharing";

    private static String mAppId = LINK_SHARING_APP_ID;

    private static final String ACTION_SERVEY = "com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY";

    public static final int LOGGING_FILES_UPLOADED = 0;

    public static final int LOGGING_SHARE_FILE_TYPE = 1;

    public static final int LOGGING_SHARE_FILE_SIZE = 2;

    /**
     * Uses double-brace initialisation: an anonymous SparseArray subclass fills itself in its
     * instance initializer.
     */
    private static final SparseArray<String> LoggingTypeArray = new SparseArray<String>() {
        {
            append(RShareLogging.LOGGING_FILES_UPLOADED, "0012");
            append(RShareLogging.LOGGING_SHARE_FILE_TYPE, "0013");
            append(RShareLogging.LOGGING_SHARE_FILE_SIZE, "0014");
        }
    };

    public static void init(final Context context) {
        mContext = context;
        mEnabled = FloatingFeatureRef.isSurveyModeEnabled();
        mAppId = LINK_SHARING_APP_ID;
    }

    public static void sendLog(final int loggingType) {
        sendLog(loggingType, null);
    }

    public static void sendLog(final int loggingType, final String extra) {
        if (!mEnabled)
            return;

        // An unmapped type gives null, so the feature value is stored as null.
        final String feature = LoggingTypeArray.get(loggingType);
        final ContentValues cv = new ContentValues();
        cv.put("app_id", mAppId);
        cv.put("feature", feature);
        if(extra != null){
            cv.put("extra", extra);
        }
        RLog.i("feature = " + feature, TAG);

        send(cv);
    }

    private static void send(final ContentValues cv) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_SERVEY);
        broadcastIntent.putExtra("data", cv);
        // setPackage limits delivery of the broadcast to that one package.
        broadcastIntent.setPackage("com.samsung.android.providers.context");
        mContext.sendBroadcast(broadcastIntent);
    }

}
