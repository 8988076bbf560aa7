/*
 * Reads system properties through SystemProperties when that class was found at class load.
 * Otherwise it returns a fallback: the caller's default for the two-argument get, or an empty
 * string for the one-argument get.
 */
package com.samsung.android.coreapps.common.util.sdl;

import android.os.SystemProperties;

import com.samsung.android.coreapps.common.util.CommonLog;

public class SystemPropertiesRef {

    private final static String TAG = SystemPropertiesRef.class.getSimpleName();

    private static boolean isSupported = false;
    private static final String SYSTEM_PROPERTIES_CLASS_NAME = "android.os.SystemProperties";

    public static String get(String key, String def) {
        CommonLog.d("get: " + key + ", " + def, TAG);
        if (!isSupported) {
            return def;
        }
        return SystemProperties.get(key, def);
    }

    public static String get(String key) {
        CommonLog.d("get: " + key, TAG);
        if (!isSupported) {
            return "";
        }

        return SystemProperties.get(key);
    }

    static {
        // Probing at class load settles the flag before either get can run.
        try {
            Class.forName(SYSTEM_PROPERTIES_CLASS_NAME);
            isSupported = true;
        } catch (ClassNotFoundException e) {
            isSupported = false;
            CommonLog.i("class not found. unsupported", TAG);
        }
    }
}
