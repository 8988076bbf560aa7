/*
 * Sends group-module log calls to SDKLog under the single fixed tag GLog, with one static method
 * per level (e, d, i, w, v). Each level has a message-plus-origin form and a form that also passes
 * a contents object. The error level also accepts a Throwable in place of the message. No state or
 * filtering lives here, so level handling and output format come from SDKLog.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.util;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

public class GLog {
    /**
     * Every method passes this tag, so the from argument is the only thing that tells callers
     * apart in the log.
     */
    private static final String TAG = "GLog";

    public static final void e(Throwable throwable, String from) {
        SDKLog.e(TAG, throwable, from);
    }

    public static final void e(Throwable throwable, String from, Object contents) {
        SDKLog.e(TAG, throwable, from, contents);
    }

    public static final void e(String message, String from) {
        SDKLog.e(TAG, message, from);
    }

    public static final void e(String message, String from, Object contents) {
        SDKLog.e(TAG, message, from, contents);
    }

    public static final void d(String message, String from) {
        SDKLog.d(TAG, message, from);
    }

    public static final void d(String message, String from, Object contents) {
        SDKLog.d(TAG, message, from, contents);
    }

    public static final void i(String message, String from) {
        SDKLog.i(TAG, message, from);
    }

    public static final void i(String message, String from, Object contents) {
        SDKLog.i(TAG, message, from, contents);
    }

    public static final void w(String message, String from) {
        SDKLog.w(TAG, message, from);
    }

    public static final void w(String message, String from, Object contents) {
        SDKLog.w(TAG, message, from, contents);
    }

    public static final void v(String message, String from) {
        SDKLog.v(TAG, message, from);
    }

    public static final void v(String message, String from, Object contents) {
        SDKLog.v(TAG, message, from, contents);
    }
}
