/*
 * Funnels every contact-module log call into CommonLog under the one tag "CLog". The caller's
 * label goes in from and, in the three-argument forms, an extra object is passed along unchanged.
 * Error logs take either a Throwable or a message. No method keeps state or adds text, so output
 * format and filtering are decided entirely by CommonLog.
 */
package com.samsung.android.coreapps.contact.util;

import com.samsung.android.coreapps.common.util.CommonLog;

public class CLog {
    /**
     * Shared by every call, so these messages are told apart by the from argument rather than by
     * tag.
     */
    private static final String TAG = "CLog";

    public static final void e(java.lang.Throwable e, java.lang.String from) {
        CommonLog.e(TAG, e, from);
    }

    public static final void e(java.lang.Throwable e, java.lang.String from, java.lang.Object obj) {
        CommonLog.e(TAG, e, from, obj);
    }

    public static final void e(java.lang.String msg, java.lang.String from) {
        CommonLog.e(TAG, msg, from);
    }

    public static final void e(java.lang.String msg, java.lang.String from, java.lang.Object obj) {
        CommonLog.e(TAG, msg, from, obj);
    }

    public static final void d(java.lang.String msg, java.lang.String from) {
        CommonLog.d(TAG, msg, from);
    }

    public static final void d(java.lang.String msg, java.lang.String from, java.lang.Object obj) {
        CommonLog.d(TAG, msg, from, obj);
    }

    public static final void i(java.lang.String msg, java.lang.String from) {
        CommonLog.i(TAG, msg, from);
    }

    public static final void i(java.lang.String msg, java.lang.String from, java.lang.Object obj) {
        CommonLog.i(TAG, msg, from, obj);
    }

    public static final void w(java.lang.String msg, java.lang.String from) {
        CommonLog.w(TAG, msg, from);
    }

    public static final void w(java.lang.String msg, java.lang.String from, java.lang.Object obj) {
        CommonLog.w(TAG, msg, from, obj);
    }

    public static final void v(java.lang.String msg, java.lang.String from) {
        CommonLog.v(TAG, msg, from);
    }

    public static final void v(java.lang.String msg, java.lang.String from, java.lang.Object obj) {
        CommonLog.v(TAG, msg, from, obj);
    }

    /**
     * Unlike the other wrappers this one is not final and has no object form; it passes straight
     * to CommonLog.enc.
     */
    public static void enc(java.lang.String msg, java.lang.String from) {
        CommonLog.enc(TAG, msg, from);
    }
}
