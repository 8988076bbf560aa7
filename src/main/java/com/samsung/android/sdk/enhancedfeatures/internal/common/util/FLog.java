/*
 * Thin static facade that forwards each error, debug, info, warning, verbose and wtf call to the
 * SDKLog method of the same level. It inserts the fixed tag "FLog" as the first argument and
 * passes the caller's message, append string, and any throwable or format argument through in
 * order. It holds no state and does no formatting itself.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

public class FLog {

    private static final String TAG = "FLog";

    public static final void e(Throwable e, String msg) {
        SDKLog.e(TAG, e, msg);
    }

    /**
     * Only one format argument is accepted, and it is handed to SDKLog as a single object.
     */
    public static final void e(Throwable e, String format, Object args) {
        SDKLog.e(TAG, e, format, args);
    }

    public static final void e(String msg, String append) {
        SDKLog.e(TAG, msg, append);
    }

    public static final void e(String format, String append, Object args) {
        SDKLog.e(TAG, format, append, args);
    }

    public static final void d(String msg, String append) {
        SDKLog.d(TAG, msg, append);
    }

    public static final void d(String format, String append, Object args) {
        SDKLog.d(TAG, format, append, args);
    }

    public static final void i(String msg, String append) {
        SDKLog.i(TAG, msg, append);
    }

    public static final void i(String format, String append, Object args) {
        SDKLog.i(TAG, format, append, args);
    }

    public static final void w(String msg, String append) {
        SDKLog.w(TAG, msg, append);
    }

    public static final void w(String format, String append, Object args) {
        SDKLog.w(TAG, format, append, args);
    }

    public static final void v(String msg, String append) {
        SDKLog.v(TAG, msg, append);
    }

    public static final void v(String format, String append, Object args) {
        SDKLog.v(TAG, format, append, args);
    }

    /**
     * wtf is the only level with no throwable or format-argument variant.
     */
    public static final void wtf(String msg, String append) {
        SDKLog.wtf(TAG, msg, append);
    }

}
