/*
 * Static logging front end that writes every message under the single tag set by init, with the
 * caller's name inside the text. Each public level method checks its level flag, then passes to a
 * private log overload that builds a prefix of optional sub-tag, thread id and caller name, plus
 * the object's identity hash when one is given. The level picks a sec helper, which uses
 * android.util.secutil.Log when that class loaded and the ship property is true, and
 * android.util.Log otherwise. The static initializer sets the flags once per class load; wtf skips
 * the flags and calls android.util.Log directly.
 */
package com.samsung.android.sdk.ssf.common.util;

import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import com.android.volley.VolleyLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class CommonLog {

    /**
     * Internal codes used only to choose a branch in the log switches; they are not the
     * android.util.Log priority constants.
     */
    private static final int ERROR              = 1;
    private static final int WARN               = 2;
    private static final int INFO               = 3;
    private static final int DEBUG              = 4;
    private static final int VERBOSE            = 5;

    public static final String SSF_LOG_TAG = "SSF ";
    /**
     * Null until init is called, and every log and wtf call passes this value as the tag.
     */
    protected static String TAG;
    
    private static final String BUILD_TYPE_ENG  = "eng";
    /**
     * Read once at class load and compared case-insensitively with "true" in the static
     * initializer.
     */
    protected final static String mShipBuild    = SystemProperties.get("ro.product_ship");

    private static boolean E_FLAG = true;
    private static boolean D_FLAG = true;
    private static boolean I_FLAG = true;
    private static boolean W_FLAG = true;
    private static boolean V_FLAG = true;

    /**
     * Set by the initializer from a class probe; it is public and non-final, so it can also be
     * reassigned from outside after class load.
     */
    public static boolean SEC_LOG = false;
    /**
     * True only when Build.TYPE equals "eng" exactly.
     */
    private static final boolean ENG_VER = BUILD_TYPE_ENG.equals(Build.TYPE);

    private static boolean SHIP_BUILD;
    
    static {
        // If Class.forName throws because the class is absent, SEC_LOG stays false and every level
        // helper falls back to android.util.Log.
        try {
            Class.forName("android.util.secutil.Log");
            SEC_LOG = true;
        } catch (Exception e) {
            SEC_LOG = false;
        }
        
        // Any value other than "true", in any letter case, means this is not a ship build.
        if("true".equalsIgnoreCase(mShipBuild)) {
            SHIP_BUILD = true;
        } else {
            SHIP_BUILD = false;
        }
        
        /*
         * Volley Library Debug Mode
         */
        VolleyLog.DEBUG = true;
        
        // Example: Build.TYPE "user" with the ship property "true" turns off verbose, debug and
        // Volley debug output; an eng build, or one whose property is not "true", keeps them on.
        if(!ENG_VER && SHIP_BUILD) {
            V_FLAG = false;
            D_FLAG = false;
            VolleyLog.DEBUG = false;
        }
    }

    public static void init(String tag) {
        TAG = tag;
    }

    /**
     * Points printStackTrace at an in-memory buffer, so the result is the same text it would
     * print, cause chain included; a null throwable throws NullPointerException.
     */
    public static String getStringFromThrowable(Throwable e) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(out);
        e.printStackTrace(ps);
        String ret = out.toString();
        return ret;
    }

    /**
     * The Throwable overloads build the trace text first and then log it in the msg position,
     * exactly as the matching string overloads do.
     */
    public static final void e(Throwable e, String from) {
        String msg = getStringFromThrowable(e);
        if (E_FLAG) {
            log(ERROR, msg, from);
        }
    }

    public static final void e(String subTag, Throwable e, String from) {
        String msg = getStringFromThrowable(e);
        if (E_FLAG) {
            log(ERROR, subTag, msg, from);
        }
    }

    public static final void e(Throwable e, String from, Object obj) {
        String msg = getStringFromThrowable(e);
        if (E_FLAG) {
            log(ERROR, msg, from, obj);
        }
    }

    public static final void e(String subTag, Throwable e, String from, Object obj) {
        String msg = getStringFromThrowable(e);
        if (E_FLAG) {
            log(ERROR, subTag, msg, from, obj);
        }
    }

    public static final void e(String msg, String from) {
        if (E_FLAG) {
            log(ERROR, msg, from);
        }
    }

    public static final void e(String subTag, String msg, String from) {
        if (E_FLAG) {
            log(ERROR, subTag, msg, from);
        }
    }

    public static final void e(String msg, String from, Object obj) {
        if (E_FLAG) {
            log(ERROR, msg, from, obj);
        }
    }

    public static final void e(String subTag, String msg, String from, Object obj) {
        if (E_FLAG) {
            log(ERROR, subTag, msg, from, obj);
        }
    }

    /**
     * Dropped entirely on non-eng ship builds, where the initializer clears D_FLAG.
     */
    public static final void d(String msg, String from) {
        if (D_FLAG) {
            log(DEBUG, msg, from);
        }
    }

    public static final void d(String subTag, String msg, String from) {
        if (D_FLAG) {
            log(DEBUG, subTag, msg, from);
        }
    }

    public static final void d(String msg, String from, Object obj) {
        if (D_FLAG) {
            log(DEBUG, msg, from, obj);
        }
    }

    public static final void d(String subTag, String msg, String from, Object obj) {
        if (D_FLAG) {
            log(DEBUG, subTag, msg, from, obj);
        }
    }

    public static final void i(String msg, String from) {
        if (I_FLAG) {
            log(INFO, msg, from);
        }
    }

    public static final void i(String subTag, String msg, String from) {
        if (I_FLAG) {
            log(INFO, subTag, msg, from);
        }
    }

    public static final void i(String msg, String from, Object obj) {
        if (I_FLAG) {
            log(INFO, msg, from, obj);
        }
    }

    public static final void i(String subTag, String msg, String from, Object obj) {
        if (I_FLAG) {
            log(INFO, subTag, msg, from, obj);
        }
    }

    public static final void w(String msg, String from) {
        if (W_FLAG) {
            log(WARN, msg, from);
        }
    }

    public static final void w(String subTag, String msg, String from) {
        if (W_FLAG) {
            log(WARN, subTag, msg, from);
        }
    }

    public static final void w(String msg, String from, Object obj) {
        if (W_FLAG) {
            log(WARN, msg, from, obj);
        }
    }

    public static final void w(String subTag, String msg, String from, Object obj) {
        if (W_FLAG) {
            log(WARN, subTag, msg, from, obj);
        }
    }

    /**
     * Dropped entirely on non-eng ship builds, where the initializer clears V_FLAG.
     */
    public static final void v(String msg, String from) {
        if (V_FLAG) {
            log(VERBOSE, msg, from);
        }
    }

    public static final void v(String subTag, String msg, String from) {
        if (V_FLAG) {
            log(VERBOSE, subTag, msg, from);
        }
    }

    public static final void v(String msg, String from, Object obj) {
        if (V_FLAG) {
            log(VERBOSE, msg, from, obj);
        }
    }

    public static final void v(String subTag, String msg, String from, Object obj) {
        if (V_FLAG) {
            log(VERBOSE, subTag, msg, from, obj);
        }
    }
    
    /**
     * Builds the same thread and caller prefix as log, but ignores all level flags and the secutil
     * routing, passing straight to Log.wtf under TAG.
     */
    public static final void wtf(String msg, String from) {
        String threadPrefix = "[" + Thread.currentThread().getId() + "]";
        String fromPrefix = "[" + from + "] ";

        Log.wtf(TAG, threadPrefix + fromPrefix + msg);
    }

    public static final void wtf(String subTag, String msg, String from) {
        String subTagPrefix = "[" + subTag + "]";
        String threadPrefix = "[" + Thread.currentThread().getId() + "]";
        String fromPrefix = "[" + from + "] ";

        Log.wtf(TAG, subTagPrefix + threadPrefix + fromPrefix + msg);
    }

    /**
     * Example: caller "Auth" on thread 12 with msg "ok" gives "[12][Auth] ok". A level outside the
     * five codes matches no case and nothing is logged.
     */
    private static void log(int level, String msg, String from) {
        StringBuilder logData = new StringBuilder();
        logData.append("[" + Thread.currentThread().getId() + "]");
        logData.append("[" + from + "] ");
        logData.append(msg);

        switch (level) {
        case ERROR:
            secE(TAG, logData.toString());
            break;
        case WARN:
            secW(TAG, logData.toString());
            break;
        case INFO:
            secI(TAG, logData.toString());
            break;
        case DEBUG:
            secD(TAG, logData.toString());
            break;
        case VERBOSE:
            secV(TAG, logData.toString());
            break;
        default:
            break;
        }
    }

    /**
     * The sub-tag leads, giving "[Net][12][Auth] ok" for sub-tag "Net".
     */
    private static void log(int level, String subTag, String msg, String from) {
        StringBuilder logData = new StringBuilder();
        logData.append("[" + subTag + "]");
        logData.append("[" + Thread.currentThread().getId() + "]");
        logData.append("[" + from + "] ");
        logData.append(msg);

        switch (level) {
        case ERROR:
            secE(TAG, logData.toString());
            break;
        case WARN:
            secW(TAG, logData.toString());
            break;
        case INFO:
            secI(TAG, logData.toString());
            break;
        case DEBUG:
            secD(TAG, logData.toString());
            break;
        case VERBOSE:
            secV(TAG, logData.toString());
            break;
        default:
            break;
        }
    }

    /**
     * Adds the object's identity hash in hex after the caller name, so lines from different
     * instances using one caller name can usually be told apart, for example "[12][Auth-3f2a] ok";
     * a null obj gives hash 0.
     */
    private static void log(int level, String msg, String from, Object obj) {
        StringBuilder logData = new StringBuilder();
        logData.append("[" + Thread.currentThread().getId() + "]");
        logData.append("[" + from + "-" + Integer.toHexString(System.identityHashCode(obj)) + "] ");
        logData.append(msg);

        switch (level) {
        case ERROR:
            secE(TAG, logData.toString());
            break;
        case WARN:
            secW(TAG, logData.toString());
            break;
        case INFO:
            secI(TAG, logData.toString());
            break;
        case DEBUG:
            secD(TAG, logData.toString());
            break;
        case VERBOSE:
            secV(TAG, logData.toString());
            break;
        default:
            break;
        }
    }

    /**
     * Combines both prefixes in the order sub-tag, thread id, then caller with identity hash.
     */
    private static void log(int level, String subTag, String msg, String from, Object obj) {
        StringBuilder logData = new StringBuilder();
        logData.append("[" + subTag + "]");
        logData.append("[" + Thread.currentThread().getId() + "]");
        logData.append("[" + from + "-" + Integer.toHexString(System.identityHashCode(obj)) + "] ");
        logData.append(msg);

        switch (level) {
        case ERROR:
            secE(TAG, logData.toString());
            break;
        case WARN:
            secW(TAG, logData.toString());
            break;
        case INFO:
            secI(TAG, logData.toString());
            break;
        case DEBUG:
            secD(TAG, logData.toString());
            break;
        case VERBOSE:
            secV(TAG, logData.toString());
            break;
        default:
            break;
        }
    }

    /**
     * Build type plays no part here: an eng build whose ship property is "true" still writes
     * errors through android.util.secutil.Log, provided that class loaded.
     */
    private static void secE(String tag, String message) {
        if(SEC_LOG && SHIP_BUILD) {
            android.util.secutil.Log.secE(tag, message);
        } else {
            Log.e(tag, message);
        }
    }

    /**
     * Same routing as secE; on a ship build this is reached only in eng builds, since the
     * initializer clears D_FLAG otherwise.
     */
    private static void secD(String tag, String message) {
        if(SEC_LOG && SHIP_BUILD) {
            android.util.secutil.Log.secD(tag, message);
        } else {
            Log.d(tag, message);
        }
    }

    private static void secI(String tag, String message) {
        if(SEC_LOG && SHIP_BUILD) {
            android.util.secutil.Log.secI(tag, message);
        } else {
            Log.i(tag, message);
        }
    }

    private static void secW(String tag, String message) {
        if(SEC_LOG && SHIP_BUILD) {
            android.util.secutil.Log.secW(tag, message);
        } else {
            Log.w(tag, message);
        }
    }

    /**
     * Same routing as secD, guarded upstream by V_FLAG instead.
     */
    private static void secV(String tag, String message) {
        if(SEC_LOG && SHIP_BUILD) {
            android.util.secutil.Log.secV(tag, message);
        } else {
            Log.v(tag, message);
        }
    }
}
