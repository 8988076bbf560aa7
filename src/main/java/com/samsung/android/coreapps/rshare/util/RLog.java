/*
 * Forwards logging calls to CommonLog. Most methods pass the fixed tag "RLog" first and the
 * caller's tag last, while the three-argument e lets the caller supply the first tag. Slog offers
 * the same levels with the tag as the first parameter.
 */
package com.samsung.android.coreapps.rshare.util;

import com.samsung.android.coreapps.common.util.CommonLog;

public class RLog {

    private static final String TAG = "RLog";

    static public void e(Throwable e, String mTAG) {
        CommonLog.e(TAG, e, mTAG);
    }

    static public void e(String _ex, String mTAG) {
        CommonLog.e(TAG, _ex, mTAG);
    }

    /**
     * Here the caller's subTag replaces the fixed TAG.
     */
    static final public void e(String subTag, Throwable _ex, String mTAG) {
        CommonLog.e(subTag, _ex, mTAG);
    }

    static public void d(String msg, String mTAG) {
        CommonLog.d(TAG, msg, mTAG);
    }

    static public void i(String msg, String mTAG) {
        CommonLog.i(TAG, msg, mTAG);
    }

    static public void w(String msg, String mTAG) {
        CommonLog.w(TAG, msg, mTAG);
    }

    static public void v(String msg, String mTAG) {
        CommonLog.v(TAG, msg, mTAG);
    }

    static public void enc(String msg, String mTAG) {
        CommonLog.enc(TAG, msg, mTAG);
    }

    /**
     * Logging helpers that take the tag first and forward to {@link RLog}.
     */
    public static class Slog {
        /**
         * The arguments are swapped back into RLog's message-then-tag order.
         */
        public static void w(String TAG, String msg) {
            RLog.w(msg, TAG);
        }

        public static void v(String TAG, String msg) {
            RLog.v(msg, TAG);
        }

        public static void d(String TAG, String msg) {
            RLog.d(msg, TAG);
        }

        public static void i(String TAG, String msg) {
            RLog.i(msg, TAG);
        }

        public static void e(String TAG, String msg) {
            RLog.e(msg, TAG);
        }

        public static void e(String TAG, Throwable e) {
            RLog.e(e, TAG);
        }
    }

}
