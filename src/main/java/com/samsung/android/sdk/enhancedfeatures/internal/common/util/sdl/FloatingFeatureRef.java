/*
 * Answers device feature questions from the FloatingFeature singleton, with defaults when that
 * class is missing. A static block probes for the class once; two private getters lazily obtain
 * the singleton and read boolean or string keys. Each public query caches its first result behind
 * an inited flag and returns the cached value on later calls. The contacts package query also
 * consults the CSC sales code to pick its fallback, and the link-SIM query short-circuits on newer
 * Android versions.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl;

import android.os.Build;

import com.samsung.android.feature.FloatingFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CscUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

/**
 * reference to FloatingFeature API
 */
public class FloatingFeatureRef {

    private static final String TAG = FloatingFeatureRef.class.getSimpleName();
    private static final String CLASS_NAME = "com.samsung.android.feature.FloatingFeature";

    private static final String SEC_FLOATING_FEATURE_CONTACTS_SUPPORT_LINK_SIM_CONTACT
            = "SEC_FLOATING_FEATURE_CONTACTS_SUPPORT_LINK_SIM_CONTACT";
    private static final String SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_SHOW_BUTTON_BG
            = "SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_SHOW_BUTTON_BG";
    private static final String SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE
            = "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE";
    private static final String SEC_FLOATING_FEATURE_CONTACTS_CONFIG_PACKAGE_NAME
            = "SEC_FLOATING_FEATURE_CONTACTS_CONFIG_PACKAGE_NAME";

    private static boolean isSupported = false;
    /**
     * Obtained on first use by either getter and shared by both.
     */
    private static FloatingFeature sFloatingFeatureInstance = null;

    // link sim contact
    private static boolean sIsSupportLinkSimContactInited = false;
    private static boolean sisSupportLinkSimContactEnabled = false;

    // show btn bg
    private static boolean sIsShowBtnBgInited = false;
    private static boolean sIsShowBtnBgEnabled = false;

    // check survey mode
    private static boolean sIsSurveyModeInited = false;
    private static boolean sIsSurveyModeEnabled = false;

    // contact package name
    private static boolean sIsGetContactPackageNameInited = false;
    /**
     * Holds null until getContactPackageName has run once; read it only through that method.
     */
    private static String sContactPackageName;

    static {
        try {
            // Any Throwable from the probe marks the feature store unsupported rather than
            // breaking class initialization.
            Class.forName(CLASS_NAME);
            isSupported = true;
        } catch (Throwable e) {
            isSupported = false;
            SDKLog.i("unsupported", TAG);
        }
    }

    /**
     * Has no caller-supplied default: an absent FloatingFeature class always yields false.
     */
    private static boolean getEnableStatus(String key) {
        boolean ret = false;
        if (isSupported) {
            if (sFloatingFeatureInstance == null) {
                sFloatingFeatureInstance = FloatingFeature.getInstance();
            }
            ret = sFloatingFeatureInstance.getEnableStatus(key);
        }

        return ret;
    }

    /**
     * Returns defaultValue when the class is absent; otherwise FloatingFeature receives the same
     * default for a missing key.
     */
    private static String getString(String key, String defaultValue) {
        String ret = defaultValue;
        if (isSupported) {
            if (sFloatingFeatureInstance == null) {
                sFloatingFeatureInstance = FloatingFeature.getInstance();
            }
            ret = sFloatingFeatureInstance.getString(key, defaultValue);
        }

        return ret;
    }

    /**
     * return if support LinkSimContact
     */
    public static boolean isSupportLinkSimContactEnabled() {
        if (sIsSupportLinkSimContactInited) {
            return sisSupportLinkSimContactEnabled;
        } else {
            // On API 23 (M) and above the answer is true without reading the feature key; only
            // older versions consult FloatingFeature.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                sisSupportLinkSimContactEnabled = true;
            } else {
                sisSupportLinkSimContactEnabled
                        = getEnableStatus(SEC_FLOATING_FEATURE_CONTACTS_SUPPORT_LINK_SIM_CONTACT);
            }

            sIsSupportLinkSimContactInited = true;
            return sisSupportLinkSimContactEnabled;
        }
    }

    public static boolean isShowBtnBgEnabled() {
        if (sIsShowBtnBgInited) {
            return sIsShowBtnBgEnabled;
        } else {
            // False whenever FloatingFeature is unavailable, since getEnableStatus defaults to
            // false.
            sIsShowBtnBgEnabled = getEnableStatus(SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_SHOW_BUTTON_BG);
            sIsShowBtnBgInited = true;
            return sIsShowBtnBgEnabled;
        }
    }

    /**
     * check survey mode
     *
     * @return true if survey mode is on, false otherwise
     */
    public static boolean isSurveyModeEnabled() {
        if (sIsSurveyModeInited) {
            return sIsSurveyModeEnabled;
        } else {
            // Same caching pattern: the first result, including a false from a missing class, is
            // kept for the process lifetime.
            sIsSurveyModeEnabled = getEnableStatus(SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE);
            sIsSurveyModeInited = true;
            return sIsSurveyModeEnabled;
        }
    }

    /**
     * get contact package name
     *
     * @return the configured package name, defaulting to com.samsung.contacts for DCM, com.android.contacts for others
     */
    public static String getContactPackageName() {
        if (sIsGetContactPackageNameInited) {
            return sContactPackageName;
        } else {
            // The sales code only chooses the fallback: "DCM" falls back to com.samsung.contacts
            // and any other code, such as "XAA", to com.android.contacts; a configured key value
            // overrides either.
            String salesCode = CscUtil.getCSC();
            if ("DCM".equals(salesCode)) {
                sContactPackageName = getString(SEC_FLOATING_FEATURE_CONTACTS_CONFIG_PACKAGE_NAME,
                        "com.samsung.contacts");
            } else {
                sContactPackageName = getString(SEC_FLOATING_FEATURE_CONTACTS_CONFIG_PACKAGE_NAME,
                        "com.android.contacts");
            }
            // Setting the flag after the value means later calls skip both the CSC lookup and the
            // feature read.
            sIsGetContactPackageNameInited = true;
            return sContactPackageName;
        }
    }
}
