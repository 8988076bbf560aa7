/*
 * Wraps reads of android.os.SystemProperties behind an availability check that the static
 * initializer runs once, when the class loads. Both getters fall back to a default when the class
 * was not found.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl;

import android.os.SystemProperties;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

public class SystemPropertiesRef {

    private static final String TAG = SystemPropertiesRef.class.getSimpleName();
    /**
     * Only the static initializer writes this, so its value is fixed once the class has loaded.
     */
    private static boolean isSupported = false;

    private static final String SYSTEM_PROPERTIES_CLASS_NAME = "android.os.SystemProperties";

    static {
        try {
            Class.forName(SYSTEM_PROPERTIES_CLASS_NAME);
            isSupported = true;
        } catch (ClassNotFoundException e) {
            isSupported = false;
            SDKLog.i("class not found. unsupported", TAG);
        }
    }

    public static String get(String key, String def) {
        if (isSupported) {
            return SystemProperties.get(key, def);
        } else {
            return def;
        }
    }

    /**
     * Without support this returns an empty string, not null.
     */
    public static String get(String key) {
        if (isSupported) {
            return SystemProperties.get(key);
        } else {
            return "";
        }
    }
}
