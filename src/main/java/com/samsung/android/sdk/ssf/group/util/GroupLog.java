/*
 * Forwards error, debug, info, warning, verbose and wtf log calls to CommonLog, passing one shared
 * static sub-tag as the first argument. The sub-tag starts as "GroupLog" and can be replaced for
 * all callers.
 */
package com.samsung.android.sdk.ssf.group.util;

import com.samsung.android.sdk.ssf.common.util.CommonLog;

public class GroupLog {
    /**
     * Read on every log call, so a change made through setSubTag applies to all later calls from
     * any caller.
     */
    private static String SUB_TAG = "GroupLog";

    /**
     * Stores the value unchanged, null included, and it stays in effect until the next call.
     */
    public static final void setSubTag(String subTag) {
        SUB_TAG = subTag;
    }

    public static final void e(Throwable e, String tag) {
        CommonLog.e(SUB_TAG, e, tag);
    }

    /**
     * The overloads taking an Object hand that extra value to CommonLog unchanged.
     */
    public static final void e(Throwable e, String tag, Object object) {
        CommonLog.e(SUB_TAG, e, tag, object);
    }

    public static final void e(String msg, String tag) {
        CommonLog.e(SUB_TAG, msg, tag);
    }

    public static final void e(String msg, String tag, Object object) {
        CommonLog.e(SUB_TAG, msg, tag, object);
    }

    public static final void d(String msg, String tag) {
        CommonLog.d(SUB_TAG, msg, tag);
    }

    public static final void d(String msg, String tag, Object object) {
        CommonLog.d(SUB_TAG, msg, tag, object);
    }

    public static final void i(String msg, String tag) {
        CommonLog.i(SUB_TAG, msg, tag);
    }

    public static final void i(String msg, String tag, Object object) {
        CommonLog.i(SUB_TAG, msg, tag, object);
    }

    public static final void w(String msg, String tag) {
        CommonLog.w(SUB_TAG, msg, tag);
    }

    public static final void w(String msg, String tag, Object object) {
        CommonLog.w(SUB_TAG, msg, tag, object);
    }

    public static final void v(String msg, String tag) {
        CommonLog.v(SUB_TAG, msg, tag);
    }

    public static final void v(String msg, String tag, Object object) {
        CommonLog.v(SUB_TAG, msg, tag, object);
    }

    /**
     * Unlike the other levels, wtf has only the message-and-tag form.
     */
    public static final void wtf(String msg, String tag) {
        CommonLog.wtf(SUB_TAG, msg, tag);
    }
}
