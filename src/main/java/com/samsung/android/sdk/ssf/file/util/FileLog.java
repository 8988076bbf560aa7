/*
 * Static logging front end for the file module: each method passes its message or throwable, the
 * caller method name and, in some overloads, an extra object to the matching CommonLog level,
 * tagged with the current SUB_TAG.
 */
package com.samsung.android.sdk.ssf.file.util;

import com.samsung.android.sdk.ssf.common.util.CommonLog;

public class FileLog {
    /**
     * Shared by every method below and starts as "FileLog"; because the field is static, a change
     * made through setSubTag applies to all later log calls in the process, not just one caller's.
     */
    private static String SUB_TAG = "FileLog";

    /**
     * No null or empty check is made, so whatever string is passed becomes the tag handed to
     * CommonLog.
     */
    public static final void setSubTag(String sub) {
        SUB_TAG = sub;
    }

    public static final void e(Throwable e, String callerMethod) {
        CommonLog.e(SUB_TAG, e, callerMethod);
    }

    public static final void e(Throwable e, String callerMethod, Object obj) {
        CommonLog.e(SUB_TAG, e, callerMethod, obj);
    }

    public static final void e(String log, String callerMethod) {
        CommonLog.e(SUB_TAG, log, callerMethod);
    }

    public static final void e(String log, String callerMethod, Object obj) {
        CommonLog.e(SUB_TAG, log, callerMethod, obj);
    }

    public static final void d(String log, String callerMethod) {
        CommonLog.d(SUB_TAG, log, callerMethod);
    }

    public static final void d(String log, String callerMethod, Object obj) {
        CommonLog.d(SUB_TAG, log, callerMethod, obj);
    }

    public static final void i(String log, String callerMethod) {
        CommonLog.i(SUB_TAG, log, callerMethod);
    }

    public static final void i(String log, String callerMethod, Object obj) {
        CommonLog.i(SUB_TAG, log, callerMethod, obj);
    }

    public static final void w(String log, String callerMethod) {
        CommonLog.w(SUB_TAG, log, callerMethod);
    }

    public static final void w(String log, String callerMethod, Object obj) {
        CommonLog.w(SUB_TAG, log, callerMethod, obj);
    }

    public static final void v(String log, String callerMethod) {
        CommonLog.v(SUB_TAG, log, callerMethod);
    }

    public static final void v(String log, String callerMethod, Object obj) {
        CommonLog.v(SUB_TAG, log, callerMethod, obj);
    }

    /**
     * wtf is the one level with no Object or Throwable overload; it takes just a message and the
     * caller name.
     */
    public static final void wtf(String log, String callerMethod) {
        CommonLog.wtf(SUB_TAG, log, callerMethod);
    }
}
