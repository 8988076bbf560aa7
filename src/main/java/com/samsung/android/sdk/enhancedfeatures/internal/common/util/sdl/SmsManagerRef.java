/*
 * Obtains a per-subscription SmsManager by looking up the static getSmsManagerForSubscriber(int)
 * on android.telephony.SmsManager through reflection and invoking it. Each caught failure, whether
 * in class lookup, method lookup or invocation, is logged and ends in a null return, so callers
 * must handle null.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl;

import android.telephony.SmsManager;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SmsManagerRef {

    private static final String TAG = SmsManagerRef.class.getSimpleName();

    private static final String CLASS_NAME = "android.telephony.SmsManager";

    /**
     * The long subId is cast to int before the call, so only its low 32 bits reach the platform
     * method; for example, 5 passes through as 5.
     */
    public static SmsManager getSmsManagerForSubscriber(long subId) {
        SDKLog.i("getSmsManagerForSubscriber " + subId, TAG);
        Class<?> classSmsManager = null;
        Method methodGetSmsManagerForSubscriber = null;

        try {
            classSmsManager = Class.forName(CLASS_NAME);
        } catch (ClassNotFoundException e) {
            SDKLog.i("class not found. unsupported", TAG);
        }

        // Returning here keeps the getMethod call below from running on a null class.
        if (classSmsManager == null) {
            return null;
        }

        try {
            methodGetSmsManagerForSubscriber = classSmsManager.getMethod("getSmsManagerForSubscriber", int.class);
        } catch (NoSuchMethodException e) {
            SDKLog.i("getSmsManagerForSubscriber(). NoSuchMethodException. " + e.getCause(), TAG);
        }

        // The receiver argument is ignored because the method is static. A null method from a
        // failed lookup short-circuits to null without any invocation.
        try {
            // the looked-up method takes an int subscription id
            return methodGetSmsManagerForSubscriber == null ? null : (SmsManager) methodGetSmsManagerForSubscriber
                    .invoke(classSmsManager, (int) subId);
        } catch (IllegalAccessException e) {
            SDKLog.i("getSmsManagerForSubscriber(). IllegalAccessException. " + e.getCause(), TAG);
        } catch (InvocationTargetException e) {
            SDKLog.i("getSmsManagerForSubscriber(). InvocationTargetException. " + e.getCause(), TAG);
        }

        // Reached only after one of the invocation exceptions above was caught and logged.
        return null;
    }
}
