package com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

/**
 * Exposes emergency-mode constants as plain statics. initValues assigns them whether or not the
 * platform class exists.
 */
public class EmergencyConstantsRef {
    private static final String CLASS_NAME = "com.sec.android.emergencymode.EmergencyConstants";
    private static boolean isSupported = false;
    private static final String TAG = EmergencyConstantsRef.class.getSimpleName();

    public static String EMERGENCY_STATE_CHANGED;
    public static int MODE_ENABLING;
    public static int MODE_DISABLED;

    static {
        try {
            Class.forName(CLASS_NAME);
            isSupported = true;
        } catch (Throwable e) {
            isSupported = false;
            SDKLog.i("class not found, use default value : ", TAG);
        }

        // Runs after the probe, so the fields are set even when the class is missing. isSupported
        // does not affect these values.
        initValues();
    }

    /**
     * For emergency mode updates
     *
     * String EMERGENCY_STATE_CHANGED extra representing a new emergency mode {@hide}
     * @see com.sec.android.emergencymode.EmergencyConstants#EMERGENCY_STATE_CHANGED
     */

    /**
     * Emergency manager mode : when enabling {@hide},
     * @see com.sec.android.emergencymode.EmergencyConstants#MODE_ENABLING
     */

    /**
     * Emergency manager mode : when disabled {@hide},
     * @see com.sec.android.emergencymode.EmergencyConstants#MODE_DISABLED
     */

    private static void initValues() {

        // Fixed here rather than read from the platform class.
        EMERGENCY_STATE_CHANGED = "com.samsung.intent.action.EMERGENCY_STATE_CHANGED";
        MODE_ENABLING = 2;
        MODE_DISABLED = 5;
    }
}
