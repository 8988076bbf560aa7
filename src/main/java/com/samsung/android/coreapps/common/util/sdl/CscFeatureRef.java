/*
 * Gives typed, cached access to CscFeature settings when that platform class can be loaded, and
 * returns the callers' defaults when it cannot. A static probe sets isSupported once when the
 * class loads. The two private getters consult it, fetch the CscFeature singleton on first use and
 * pass each tag and default through. Each public query then stores its result in an inited/value
 * pair of flags, so the platform is asked at most once per process for each setting.
 */
package com.samsung.android.coreapps.common.util.sdl;

import com.samsung.android.coreapps.common.util.CommonLog;
import com.sec.android.app.CscFeature;

/**
 * class : com.sec.android.app.CscFeature
 */
public class CscFeatureRef {

    private static final String TAG = CscFeatureRef.class.getSimpleName();

    private static final String CLASS_NAME = "com.sec.android.app.CscFeature";
    /**
     * Filled lazily by whichever getter runs first and reused afterwards; it stays null when the
     * class is unsupported.
     */
    private static CscFeature sCscFeatureInstance = null;

    ////////////////////////////////////////////////////////////////////////////
    // Declare supported status
    private static boolean isSupported = false;
    static {
        // Catching Throwable also covers linkage errors as well as ClassNotFoundException, so a
        // missing class only leaves isSupported false.
        try {
            Class.forName(CscFeatureRef.CLASS_NAME);
            isSupported = true;
        } catch (Throwable e) {
            isSupported = false;
            CommonLog.i( "unsupported", TAG);
        }
    }
    ////////////////////////////////////////////////////////////////////////////

    private static boolean sIsCscFreeMessageInited = false;
    /**
     * Each setting pairs an inited flag with a cached value; once the flag is true, the platform
     * is not queried again.
     */
    private static boolean sIsCscFreeMessageOn = false;

    private static boolean sIsCscProfileShareInited = false;
    private static boolean sIsCscProfileShareSupported = false;

    private static boolean sIsJpnGalaxyFeatureInited = false;
    private static boolean sIsJpnGalaxyFeature = false;

    /**
     * When the class is unsupported, defaultVal is returned unchanged, so callers' defaults decide
     * the result.
     */
    private static String getString(String tag, String defaultVal) {
        CommonLog.d("getString: " + tag + ", " + defaultVal, TAG);
        if (isSupported) {
            if (sCscFeatureInstance == null) {
                sCscFeatureInstance = CscFeature.getInstance();
            }
            defaultVal = sCscFeatureInstance.getString(tag, defaultVal);
        }
        return defaultVal;
    }

    private static boolean getEnableStatus(String tag, boolean defaultVal) {
        CommonLog.d("getEnableStatus: " + tag + ", " + defaultVal, TAG);
        if (isSupported) {
            if (sCscFeatureInstance == null) {
                sCscFeatureInstance = CscFeature.getInstance();
            }
            defaultVal = sCscFeatureInstance.getEnableStatus(tag, defaultVal);
        }
        return defaultVal;
    }

    public static boolean isCscFreeMessageOn() {
        if(sIsCscFreeMessageInited)
            return sIsCscFreeMessageOn;
        else {
            // The comparison is exact and case-sensitive: only "on" gives true, so the default
            // makes this true when CscFeature is missing.
            sIsCscFreeMessageOn = "on".equals(getString("CscFeature_Message_ConfigFreeMessage", "on"));
            sIsCscFreeMessageInited = true;
            return sIsCscFreeMessageOn;
        }
    }

    public static boolean isCscProfileShareSupported() {
        if(sIsCscProfileShareInited)
            return sIsCscProfileShareSupported;
        else{
            // Defaults to true when CscFeature is missing.
            sIsCscProfileShareSupported = getEnableStatus("CscFeature_Contact_SupportProfileShare", true);
            sIsCscProfileShareInited = true;
            return sIsCscProfileShareSupported;
        }
    }

    public static boolean isJpnGalaxyFeature() {
        if(sIsJpnGalaxyFeatureInited){
            return sIsJpnGalaxyFeature;
        }else{
            // Only the exact string "TRUE" enables this; the default "FALSE" makes it false when
            // CscFeature is missing.
            String galaxyFeature = getString("CscFeature_Common_ReplaceSecBrandAsGalaxy", "FALSE");
            sIsJpnGalaxyFeature = "TRUE".equals(galaxyFeature);
            sIsJpnGalaxyFeatureInited = true;
            CommonLog.i("isJpnGalaxyFeature ? " + sIsJpnGalaxyFeature, TAG);
            return sIsJpnGalaxyFeature;
        }
    }
}
