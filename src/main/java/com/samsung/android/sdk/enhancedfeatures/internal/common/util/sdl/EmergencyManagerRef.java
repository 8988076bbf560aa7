package com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.sec.android.emergencymode.EmergencyManager;

/**
 * Guards every EmergencyManager call behind a one-time class probe.
 */
public class EmergencyManagerRef {
    private static final String TAG = EmergencyManagerRef.class.getSimpleName();
    private static final String CLASS_NAME = "com.sec.android.emergencymode.EmergencyManager";

    private static boolean isSupported = false;

    static {
        try {
            Class.forName(CLASS_NAME);
            isSupported = true;
        } catch (Throwable e) {
            isSupported = false;
            SDKLog.i("cannot find emergency mode, use default", TAG);
        }
    }

    /**
     * Will check if device is in emergency mode. Uses Context to determine mode.
     *
     * @param context The Context of the requester.
     *
     * @return True if device is in emergency mode
     *
     * @hide
     *
     * @see EmergencyManager#isEmergencyMode(Context)
     */
    public static boolean isEmergencyMode(Context context) {
        // Stays false when the class is absent, so EmergencyManager is never referenced on devices
        // without it.
        boolean ret = false;
        if (isSupported) {
            ret = EmergencyManager.isEmergencyMode(context);
        }
        return ret;
    }
}
