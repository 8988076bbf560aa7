/*
 * Thin logging layer that forwards every call to SDKLog with the fixed tag "ELog" first and the
 * caller's tag last, plus a helper that turns a Throwable's stack trace into a string for the
 * error log.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class ELog {
    private static final String TAG = "ELog";

    /**
     * Prints the stack trace into an in-memory buffer and converts it with the platform default
     * charset, so the whole trace, causes included, becomes one string.
     */
    public static String getStringFromThrowable(Throwable e) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(out);
        e.printStackTrace(ps);

        String ret = out.toString();
        return ret;
    }

    public static void e(Throwable e, String tag) {
        String msg = getStringFromThrowable(e);
        SDKLog.e(TAG, msg, tag);
    }

    public static void e(String msg, String tag) {
        SDKLog.e(TAG, msg, tag);
    }

    public static void d(String msg, String tag) {
        SDKLog.d(TAG, msg, tag);
    }

    public static void i(String msg, String tag) {
        SDKLog.i(TAG, msg, tag);
    }

    public static void w(String msg, String tag) {
        SDKLog.w(TAG, msg, tag);
    }

    public static void v(String msg, String tag) {
        SDKLog.v(TAG, msg, tag);
    }
    
    public static void wtf(String msg, String tag) {
        SDKLog.wtf(TAG, msg, tag);
    }
}
