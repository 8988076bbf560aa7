/*
 * Sends feature-use events as broadcasts to a fixed package when the flag from
 * FloatingFeatureRef.isSurveyModeEnabled is set. Each single overload packs the app id and its
 * arguments into a ContentValues under the keys app_id, feature, extra and value. It then hands
 * them to send, which wraps them in an intent under data; when mEnabled is false nothing is sent.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl.FloatingFeatureRef;

public class SLog {
    
    private static final String TAG = "SLog";
    public static final String PACKAGE_SURVEY = "com.samsung.android.providers.context";
    private static final String ENABLE_SURVEY_MODE = "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE";
    private static final String ACTION_SURVEY = "com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY";
    
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_FEATURE = "feature";
    public static final String KEY_EXTRA = "extra";
    public static final String KEY_VALUE = "value";
    public static final String KEY_DATA = "data";
    
    private static Boolean mEnabled = false;
    /**
     * Declared before the static block, so the block's getPackageName call sees it already set;
     * loading the class therefore needs CommonApplication.getContext() to be non-null.
     */
    private static Context mContext = CommonApplication.getContext();
    private static String mAppId;
    
    static {
        mEnabled = FloatingFeatureRef.isSurveyModeEnabled();
        mAppId = mContext.getPackageName();
    }
    
    /**
     * Replaces the context and recomputes the enabled flag and app id, so a changed flag or a
     * different context takes effect only after this is called.
     */
    public static void init(Context ctx) {
        mContext = ctx;
        mEnabled = FloatingFeatureRef.isSurveyModeEnabled();
        mAppId = mContext.getPackageName();
    }
    
    public static void single(String feature, String extra, long value) {
        if(mEnabled) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_APP_ID, mAppId);
            cv.put(KEY_FEATURE, feature);
            cv.put(KEY_EXTRA, extra);
            cv.put(KEY_VALUE, value);
            send(cv);
        }
    }
    
    /**
     * The only overload that logs, both when sending and when disabled.
     */
    public static void single(String feature, String extra) {
        if(mEnabled) {
            SDKLog.d("SLog", "SLog.single(" + feature + ", " + extra + ")", "single2");
            ContentValues cv = new ContentValues();
            cv.put(KEY_APP_ID, mAppId);
            cv.put(KEY_FEATURE, feature);
            cv.put(KEY_EXTRA, extra);
            send(cv);
        } else {
            SDKLog.d("SLog", "LOG disabled", "single2");
        }
    } 
    
    public static void single(String feature) {
        if(mEnabled) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_APP_ID, mAppId);
            cv.put(KEY_FEATURE, feature);
            send(cv);
        }        
    }
    
    private static void send(ContentValues cv) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_SURVEY);
        // setPackage limits delivery to the survey package, so receivers in other apps do not get
        // the data.
        broadcastIntent.setPackage(PACKAGE_SURVEY);
        broadcastIntent.putExtra(KEY_DATA, cv);
        mContext.sendBroadcast(broadcastIntent);
    }
}
