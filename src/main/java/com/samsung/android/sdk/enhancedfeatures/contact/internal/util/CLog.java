/*
 * Thin static wrapper over SDKLog for the contact package. Each method forwards its arguments to
 * the SDKLog method of the same level, and every method inserts the constant TAG as the first
 * argument. The overloads differ only in whether a Throwable or an extra Object is passed through.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.util;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

/**
 * Contact Utility class for logging
 */
public class CLog {
    private static final String TAG = "CLog";

    public static final void e(Throwable throwable, String format) {
        SDKLog.e(TAG, throwable, format);
    }

    public static final void e(Throwable throwable, String format, Object obj) {
        SDKLog.e(TAG, throwable, format, obj);
    }

    /**
     * The caller's tag arrives second and is forwarded after the message, so SDKLog gets the
     * constant TAG first and this tag later; the d, i, w and v overloads keep the same order.
     */
    public static final void e(String msg, String tag) {
        SDKLog.e(TAG,msg,tag);
    }

    public static final void e(String format, String tag, Object obj) {
        SDKLog.e(TAG,format,tag,obj);
    }

    public static final void d(String msg, String tag) {
        SDKLog.d(TAG,msg,tag);
    }

    public static final void d(String format, String tag, Object obj) {
        SDKLog.d(TAG,format,tag,obj);
    }

    public static final void i(String msg, String tag) {
        SDKLog.i(TAG,msg,tag);
    }

    public static final void i(String format, String tag, Object obj) {
        SDKLog.i(TAG,format,tag,obj);
    }

    public static final void w(String msg, String tag) {
        SDKLog.w(TAG,msg,tag);
    }

    public static final void w(String format, String tag, Object obj) {
        SDKLog.w(TAG,format,tag,obj);
    }

    public static final void v(String msg, String tag) {
        SDKLog.v(TAG,msg,tag);
    }

    public static final void v(String format, String tag, Object obj) {
        SDKLog.v(TAG,format,tag,obj);
    }
}
