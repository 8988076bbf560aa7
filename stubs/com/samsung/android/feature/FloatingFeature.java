/*
 * Stand-in for the vendor framework's device feature table
 * com.samsung.android.feature.FloatingFeature (not served by any registry): a device that declares
 * no floating feature, so flags are off and strings give the caller's default.
 */
package com.samsung.android.feature;

public class FloatingFeature {

    private static final FloatingFeature sInstance = new FloatingFeature();

    public static FloatingFeature getInstance() {
        return sInstance;
    }

    public boolean getEnableStatus(String tag) {
        return false;
    }

    public String getString(String tag, String defaultValue) {
        return defaultValue;
    }
}
