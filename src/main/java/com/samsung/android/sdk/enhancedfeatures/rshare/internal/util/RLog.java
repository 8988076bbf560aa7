/*
 * A thin logging facade over SDKLog: each level passes the fixed tag "RLog", the message or
 * throwable, and the caller's tag as the third "from" argument. The nested Slog and Log classes
 * take arguments in (tag, message) order, as android.util.Log does, and swap them into RLog's
 * (message, from) order, so code written in that style can call them unchanged.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class RLog {

    private static final String TAG = "RLog";

    /**
     * Prints the stack trace into an in-memory buffer and decodes it with the platform default
     * charset.
     */
    public static String getStringFromThrowable(Throwable e) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(out);
        e.printStackTrace(ps);
        String ret = out.toString();

        return ret;
    }

    public static void e(Throwable err, String from) {
        SDKLog.e(TAG, err, from);
    }

    public static void e(String msg, String from) {
        SDKLog.e(TAG, msg, from);
    }

    /**
     * Unlike the other e overloads, the caller's subTag replaces the fixed "RLog" tag.
     */
    public static final void e(String subTag, Throwable t, String from) {
        SDKLog.e(subTag, t, from);
    }

    public static void d(String msg, String from) {
        SDKLog.d(TAG, msg, from);
    }

    public static void i(String msg, String from) {
        SDKLog.i(TAG, msg, from);
    }

    public static void w(String msg, String from) {
        SDKLog.w(TAG, msg, from);
    }

    public static void v(String msg, String from) {
        SDKLog.v(TAG, msg, from);
    }

    /**
     * The SAmsung log class.
     *
     */
    public static class Slog {
        public static void w(String tag, String string) {
            RLog.w(string, tag);
        }

        public static void v(String tag, String string) {
            RLog.v(string, tag);
        }

        public static void d(String tag, String string) {
            RLog.d(string, tag);
        }

        public static void i(String tag, String string) {
            RLog.i(string, tag);
        }

        public static void e(String tag, String string) {
            RLog.e(string, tag);
        }

        public static void e(String tag, Throwable e) {
            RLog.e(e, tag);
        }
    }


    /**
     * This class can handle log.
     *
     */
    public static class Log {
        public static final String DEBUG = "DEBUG";
        public static final String VERBOSE = "VERBOSE";

        public static void w(String tag, String string) {
            RLog.w(string, tag);
        }

        public static void v(String tag, String string) {
            RLog.v(string, tag);
        }

        public static void d(String tag, String string) {
            RLog.d(string, tag);
        }

        public static void i(String tag, String string) {
            RLog.i(string, tag);
        }

        public static void e(String tag, String string) {
            RLog.e(string, tag);
        }

        public static void e(String tag, Throwable e) {
            RLog.e(e, tag);
        }

        /**
         * Returns false for every argument, so code guarded by this check never runs.
         */
        public static boolean isLoggable(String tag, String debug) {
            return false;
        }
    }
}
