/*
 * Routes every shop log call to CommonLog with a static sub tag prepended, keeping the caller's
 * throwable or message, tag and optional object in order. Each of the levels e, d, i, w and v has
 * a form with and a form without the extra object, e additionally takes a throwable instead of a
 * message, and wtf takes only a message and tag. ShopResponseListener writes its info and error
 * output through this class.
 */
package com.samsung.android.sdk.ssf.shop.util;

import com.samsung.android.sdk.ssf.common.util.CommonLog;

/**
 * Log helper that forwards to CommonLog under the shop sub tag.
 */
public class ShopLog {

    /**
     * A single process-wide value, not final, so a change through setSubTag affects every caller
     * afterwards.
     */
    private static String SUB_TAG = "ShopLog";

    /**
     * Overwrites the sub tag without validation; the new value, even null, is passed to CommonLog
     * on each subsequent call.
     */
    public static final void setSubTag(String subTag) {
        SUB_TAG = subTag;
    }

    public static final void e(Throwable tr, String tag) {
        CommonLog.e(SUB_TAG, tr, tag);
    }

    public static final void e(Throwable tr, String tag, Object obj) {
        CommonLog.e(SUB_TAG, tr, tag, obj);
    }

    public static final void e(String log, String tag) {
        CommonLog.e(SUB_TAG, log, tag);
    }

    public static final void e(String log, String tag, Object obj) {
        CommonLog.e(SUB_TAG, log, tag, obj);
    }

    public static final void d(String log, String tag) {
        CommonLog.d(SUB_TAG, log, tag);
    }

    public static final void d(String log, String tag, Object obj) {
        CommonLog.d(SUB_TAG, log, tag, obj);
    }

    public static final void i(String log, String tag) {
        CommonLog.i(SUB_TAG, log, tag);
    }

    public static final void i(String log, String tag, Object obj) {
        CommonLog.i(SUB_TAG, log, tag, obj);
    }

    public static final void w(String log, String tag) {
        CommonLog.w(SUB_TAG, log, tag);
    }

    public static final void w(String log, String tag, Object obj) {
        CommonLog.w(SUB_TAG, log, tag, obj);
    }

    public static final void v(String log, String tag) {
        CommonLog.v(SUB_TAG, log, tag);
    }

    public static final void v(String log, String tag, Object obj) {
        CommonLog.v(SUB_TAG, log, tag, obj);
    }

    public static final void wtf(String log, String tag) {
        CommonLog.wtf(SUB_TAG, log, tag);
    }

}
