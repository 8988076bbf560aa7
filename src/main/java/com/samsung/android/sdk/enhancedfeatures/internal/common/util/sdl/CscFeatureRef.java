/*
 * Reads carrier (CSC) configuration values through the CscFeature singleton, falling back to fixed
 * defaults when that class cannot be loaded. The static block probes for the class once, and the
 * two private getters fetch the singleton on first use. Each public query computes its answer on
 * the first call, stores it in a value field plus an inited flag, and returns the stored value
 * afterwards, so later configuration changes are not seen.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.sec.android.app.CscFeature;

public class CscFeatureRef {

    private static final String TAG = CscFeatureRef.class.getSimpleName();
    private static final String CLASS_NAME = "com.sec.android.app.CscFeature";

    /**
     * Set once by the static block; when false, both getters return the caller's default without
     * touching CscFeature.
     */
    private static boolean isSupported = false;
    /**
     * Fetched lazily by whichever getter runs first and then reused by both.
     */
    private static CscFeature sCscFeatureInstance = null;

    // Message
    private static boolean sIsCscFreeMessageInited = false;
    /**
     * Meaningful only after sIsCscFreeMessageInited is true; the same pairing applies to the other
     * value/flag fields below.
     */
    private static boolean sIsCscFreeMessageOn = false;

    // Profile share
    private static boolean sIsCscProfileShareInited = false;
    private static boolean sIsCscProfileShareSupported = false;

    private static boolean sIsJpnGalaxyFeatureInited = false;
    private static boolean sIsJpnGalaxyFeature = false;

    static {
        try {
            // Throwable is caught rather than only ClassNotFoundException, so a linkage error also
            // leaves the class usable with defaults instead of failing class loading.
            Class.forName(CLASS_NAME);
            isSupported = true;
        } catch (Throwable e) {
            isSupported = false;
            SDKLog.i("unsupported", TAG);
        }
    }

    /**
     * Returns defaultValue unchanged when the class is absent; otherwise the device value, which
     * CscFeature is also given the default for.
     */
    private static String getString(String featureEnum, String defaultValue) {
        String value = defaultValue;

        if (isSupported) {
            if (sCscFeatureInstance == null) {
                sCscFeatureInstance = CscFeature.getInstance();
            }

            value = sCscFeatureInstance.getString(featureEnum, defaultValue);
        }

        return value;
    }

    /**
     * Boolean counterpart of getString with the same lazy singleton and fallback.
     */
    private static boolean getEnableStatus(String featureEnum, boolean defaultValue) {
        boolean value = defaultValue;

        if (isSupported) {
            if (sCscFeatureInstance == null) {
                sCscFeatureInstance = CscFeature.getInstance();
            }

            value = sCscFeatureInstance.getEnableStatus(featureEnum, defaultValue);
        }

        return value;
    }

    /**
     * return if config free message is on, default is TRUE
     *
     * @return true if the free message config is "on"
     */
    public static boolean isCscFreeMessageOn() {
        if (sIsCscFreeMessageInited) {
            return sIsCscFreeMessageOn;
        } else {
            // The comparison is exact and case-sensitive: with the class absent the default "on"
            // gives true, while a configured "off" or "ON" gives false.
            sIsCscFreeMessageOn = "on".equals(getString("CscFeature_Message_ConfigFreeMessage", "on"));
            sIsCscFreeMessageInited = true;
            return sIsCscFreeMessageOn;
        }
    }

    public static boolean isCscProfileShareSupported() {
        if (sIsCscProfileShareInited) {
            return sIsCscProfileShareSupported;
        } else {
            // Defaults to true, so devices without CscFeature report profile share as supported.
            sIsCscProfileShareSupported = getEnableStatus("CscFeature_Contact_SupportProfileShare", true);
            sIsCscProfileShareInited = true;
            return sIsCscProfileShareSupported;
        }
    }

    /**
     * return boolean if it is Japan Galaxy Feature
     */
    public static boolean isJpnGalaxyFeature() {
        if (sIsJpnGalaxyFeatureInited) {
            return sIsJpnGalaxyFeature;
        } else {
            String value = getString("CscFeature_Common_ReplaceSecBrandAsGalaxy", "FALSE");
            // Only the exact string "TRUE" counts; "true" or the default "FALSE" yields false.
            sIsJpnGalaxyFeature = "TRUE".equals(value);
            sIsJpnGalaxyFeatureInited = true;
            SDKLog.i("isJpnGalaxyFeature ? " + sIsJpnGalaxyFeature, TAG);
            return sIsJpnGalaxyFeature;
        }
    }

}
