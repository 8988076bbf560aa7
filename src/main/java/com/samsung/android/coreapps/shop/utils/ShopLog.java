/*
 * Forwards every shop log call to the CommonLog method of the same name, always passing the fixed
 * tag ShopLog first so all shop output shares one tag. Each level has a two-argument form and a
 * form with an extra Object that is passed straight through. Callers such as DeviceInfo pass their
 * own class tag string in that extra argument.
 */
package com.samsung.android.coreapps.shop.utils;

import com.samsung.android.coreapps.common.util.CommonLog;

public class ShopLog {
    private static final String TAG = "ShopLog";

    /**
     * The Throwable overloads pass the exception before the method name, matching the argument
     * order of CommonLog.e.
     */
    public static final void e(Throwable e, String methodName){
        CommonLog.e(TAG, e, methodName);
    }

    public static final void e(Throwable e, String methodName, Object thisObject){
        CommonLog.e(TAG, e, methodName, thisObject);
    }

    public static final void e(String log, String methodName){
        CommonLog.e(TAG, log, methodName);
    }

    public static final void e(String log, String method, Object thisObject){
        CommonLog.e(TAG, log, method, thisObject);
    }

    public static final void d(String log, String methodName){
        CommonLog.d(TAG, log, methodName);
    }

    public static final void d(String log, String method, Object thisObject){
        CommonLog.d(TAG, log, method, thisObject);
    }

    public static final void i(String log, String methodName){
        CommonLog.i(TAG, log, methodName);
    }

    public static final void i(String log, String method, Object thisObject){
        CommonLog.i(TAG, log, method, thisObject);
    }

    public static final void w(String log, String methodName){
        CommonLog.w(TAG, log, methodName);
    }

    public static final void w(String log, String method, Object thisObject){
        CommonLog.w(TAG, log, method, thisObject);
    }

    public static final void v(String log, String methodName){
        CommonLog.v(TAG, log, methodName);
    }

    public static final void v(String log, String method, Object thisObject){
        CommonLog.v(TAG, log, method, thisObject);
    }

    /**
     * Only enc lacks the final modifier and the extra-object form; it forwards to CommonLog.enc.
     */
    public static void enc(String log, String methodName){
        CommonLog.enc(TAG, log, methodName);
    }
}
