/*
 * Reports whether emergency mode is on, delegating to EmergencyManager only when the static probe
 * found that class.
 */
package com.samsung.android.coreapps.common.util.sdl;

import android.content.Context;

import com.samsung.android.coreapps.common.util.CommonLog;
import com.sec.android.emergencymode.EmergencyManager;

public class EmergencyManagerRef {
	
	private static final String TAG = EmergencyManagerRef.class.getSimpleName();
	private static final String CLASS_NAME = "com.sec.android.emergencymode.EmergencyManager";
	
	//////////////////////////////////////////////////////////////////////////
	private static boolean isSupported = false;
	static {
        try {
            Class.forName(CLASS_NAME);
            isSupported = true;
        } catch (Throwable e) {
            isSupported = false;
            CommonLog.i( "cannot find emergency mode, use default", TAG);
        }
    }
	
    public static boolean isEmergencyMode(Context context) {
        CommonLog.d("isEmergencyMode", TAG);
        // Returns false without calling the platform when the class could not be loaded.
        return isSupported ? EmergencyManager.isEmergencyMode(context) : false;
    }
}
