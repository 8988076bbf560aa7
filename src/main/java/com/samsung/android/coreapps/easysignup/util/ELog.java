/*
 * Thin logging facade that forwards every call to CommonLog under the fixed tag "ELog", passing
 * the caller's origin string through as the last argument. Each method maps to the CommonLog
 * method of the same level.
 */
package com.samsung.android.coreapps.easysignup.util;

import com.samsung.android.coreapps.common.util.CommonLog;

public class ELog {

    private static final String TAG = "ELog";

    public static void e(Throwable e, String from) {
        CommonLog.e(TAG, e, from);
    }

    public static void e(String msg, String from) {
        CommonLog.e(TAG, msg, from);
    }

    public static void d(String msg, String from) {
        CommonLog.d(TAG, msg, from);
    }

    public static void i(String msg, String from) {
        CommonLog.i(TAG, msg, from);
    }

    public static void w(String msg, String from) {
        CommonLog.w(TAG, msg, from);
    }

    public static void v(String msg, String from) {
        CommonLog.v(TAG, msg, from);
    }

    /**
     * Forwards to CommonLog.enc under the same tag; that method decides how this level differs
     * from the plain ones.
     */
    public static void enc(String msg, String from) {
        CommonLog.enc(TAG, msg, from);
    }

    public static final void wtf(String msg, String from) {
        CommonLog.wtf(TAG, msg, from);
    }
}
