package com.samsung.android.coreapps.common.util;

/**
 * FLog is used for application, which includes CommonLog internally
 *
 * <br><br>
 * Usage: FLog.d("PARAM not valid", TAG);<br>
 * Or<br>
 * FLog.d("PARAM not valid", new Object() {}.getClass().getEnclosingMethod().getName());<br>
 * Or<br>
 * FLog.d("PARAM not valid", TAG, this);<br><br>
 * create private static final String TAG = "classSimpleName" from your calling class
 */
public class FLog {

    private static final String TAG = "FLog";

    public static final void e(final Throwable e, final String from){
        CommonLog.e(TAG, e, from);
    }
    public static final void e(final Throwable e, final String pref, final Object from){
        CommonLog.e(TAG, e, pref, from);
    }
    public static final void e(final String msg, final String from){
        CommonLog.e(TAG, msg, from);
    }
    public static final void e(final String msg, final String pref, final Object from){
        CommonLog.e(TAG, msg, pref, from);
    }

    public static final void d(final String msg, final String from){
        CommonLog.d(TAG, msg, from);
    }
    public static final void d(final String msg, final String pref, final Object from){
        CommonLog.d(TAG, msg, pref, from);
    }

    public static final void i(final String msg, final String from){
        CommonLog.i(TAG, msg, from);
    }
    public static final void i(final String msg, final String pref, final Object from){
        CommonLog.i(TAG, msg, pref, from);
    }

    public static final void w(final String msg, final String from){
        CommonLog.w(TAG, msg, from);
    }
    public static final void w(final String msg, final String pref, final Object from){
        CommonLog.w(TAG, msg, pref, from);
    }

    public static final void v(final String msg, final String from){
        CommonLog.v(TAG, msg, from);
    }
    public static final void v(final String msg, final String pref, final Object from){
        CommonLog.v(TAG, msg, pref, from);
    }

    /**
     * Logs the message through {@link CommonLog#enc}.
     */
    public static void enc(final String msg, final String from){
        CommonLog.enc(TAG, msg, from);
    }

}
