/*
 * Exposes three emergency-mode constants as static fields that the static initializer fills
 * through initValues after probing for the platform class. Both branches of initValues assign the
 * same values, so the fields do not depend on whether the class is found.
 */
package com.samsung.android.coreapps.common.util.sdl;

import com.samsung.android.coreapps.common.util.CommonLog;

public class EmergencyConstantsRef {
	
	private static final String TAG = EmergencyConstantsRef.class.getSimpleName();
	private static final String CLASS_NAME = "com.sec.android.emergencymode.EmergencyConstants";
	
	//////////////////////////////////////////////////////////////////////////
	private static boolean isSupported = false;
	static {
        try {
            Class.forName(CLASS_NAME);
            isSupported = true;
        } catch (Throwable e) {
            isSupported = false;
            CommonLog.i( "class not found, use default value : ", TAG);
        }
        // Runs inside the static initializer, so the fields are assigned before any outside code
        // can read them.
        initValues();
    }
	
    /**
     * Public and non-final, so any code can reassign these after initialization.
     */
    public static String EMERGENCY_STATE_CHANGED;
    public static int MODE_ENABLING;
    public static int MODE_DISABLED;

    private static void initValues() {
        CommonLog.d("initValues", TAG);
        if (isSupported) {
            EMERGENCY_STATE_CHANGED = "com.samsung.intent.action.EMERGENCY_STATE_CHANGED";
            MODE_ENABLING = 2;
            MODE_DISABLED = 5;
        } else {
            EMERGENCY_STATE_CHANGED = "com.samsung.intent.action.EMERGENCY_STATE_CHANGED";
            MODE_ENABLING = 2;
            MODE_DISABLED = 5;
        }
    }
}
