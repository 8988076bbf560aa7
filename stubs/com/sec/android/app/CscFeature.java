/*
 * Stand-in for the vendor framework's carrier feature table com.sec.android.app.CscFeature (not
 * served by any registry): a device whose carrier configuration sets no feature, so every lookup
 * gives the caller's default.
 */
package com.sec.android.app;

public class CscFeature {

    private static final CscFeature sInstance = new CscFeature();

    public static CscFeature getInstance() {
        return sInstance;
    }

    public String getString(String tag, String defaultValue) {
        return defaultValue;
    }

    public boolean getEnableStatus(String tag, boolean defaultValue) {
        return defaultValue;
    }
}
