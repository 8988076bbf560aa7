/*
 * Obtains an SmsManager for one subscription by finding the static method
 * getSmsManagerForSubscriber(int) on SmsManager through reflection and invoking it. Each of the
 * three steps, finding the class, finding the method and calling it, logs and leads to a null
 * result when it fails. Callers therefore get null instead of an exception and must check for it.
 */
package com.samsung.android.coreapps.common.util.sdl;

import android.telephony.SmsManager;

import com.samsung.android.coreapps.common.util.CommonLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SmsManagerRef {
    private final static String TAG = SmsManagerRef.class.getSimpleName();
    private final static String CLASS_NAME = "android.telephony.SmsManager";

    public static SmsManager getSmsManagerForSubscriber(long slotId) {
        CommonLog.d("getSmsManagerForSubscriber " + slotId, TAG);
        Class<?> cls = null;
        try {
            cls = Class.forName(CLASS_NAME);
        } catch (ClassNotFoundException e) {
            CommonLog.i("class not found. unsupported", TAG);
        }
        if (cls == null) {
            return null;
        }

        Method getSmsManagerForSubscriber = null;
        try {
            // The lookup asks for an int parameter, so the long argument has to be narrowed before
            // the call.
            getSmsManagerForSubscriber = cls.getMethod("getSmsManagerForSubscriber", int.class);
        } catch (NoSuchMethodException e) {
            CommonLog.i("getSmsManagerForSubscriber(). NoSuchMethodException. " + e.getCause(), TAG);
        }
        if (getSmsManagerForSubscriber == null) {
            return null;
        }

        SmsManager smsManager = null;
        try {
            // For a static method the target argument is not used; the cast keeps only the low 32
            // bits of the long, and a null returned by the method itself also comes back as null.
            smsManager = (SmsManager) getSmsManagerForSubscriber.invoke(cls, (int) slotId);
        } catch (IllegalAccessException e) {
            CommonLog.i("getSmsManagerForSubscriber(). IllegalAccessException. " + e.getCause(), TAG);
        } catch (InvocationTargetException e) {
            CommonLog.i("getSmsManagerForSubscriber(). InvocationTargetException. " + e.getCause(), TAG);
        }
        return smsManager;
    }
}
