/*
 * Gives typed access to FloatingFeature settings when that platform class can be loaded, and
 * returns fixed defaults when it cannot. A static probe sets isSupported once. The private getters
 * fetch the FloatingFeature singleton on first use and query it by tag. Most public queries cache
 * their answer in an inited/value pair of flags, so the platform is asked only once per process.
 * getMessagePackageName has no cache and asks on every call.
 */
package com.samsung.android.coreapps.common.util.sdl;

import com.samsung.android.coreapps.common.util.CommonLog;
import com.samsung.android.feature.FloatingFeature;

public class FloatingFeatureRef {

    private static final String TAG = FloatingFeatureRef.class.getSimpleName();

    private static final String CLASS_NAME = "com.samsung.android.feature.FloatingFeature";
    /**
     * Created lazily by the first getter call and shared by both getters; it stays null when the
     * class is unsupported.
     */
    private static FloatingFeature sFloatingFeatureInstance = null;

    ////////////////////////////////////////////////////////////////////////////
    // Declare supported status
    private static boolean isSupported = false;
    static {
        // Any Throwable from loading, not only ClassNotFoundException, marks the features
        // unsupported, and every getter then returns its default.
        try {
            Class.forName(CLASS_NAME);
            isSupported = true;
        } catch (Throwable e) {
            isSupported = false;
            CommonLog.i( "unsupported", TAG);
        }
    }
    ////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////
    private static final String SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_SHOW_BUTTON_BG = "SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_SHOW_BUTTON_BG";
    /**
     * Each feature below pairs an inited flag with its cached value; the value is only read back
     * after the flag is set.
     */
    private static boolean sIsShowBtnBgInited = false;
    private static boolean sIsShowBtnBgEnabled = false;

    private static final String SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE = "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE";
    private static boolean sIsSurveyModeInited = false;
    private static boolean sIsSurveyModeEnabled = false;

    private static final String SEC_FLOATING_FEATURE_CONTACTS_CONFIG_PACKAGE_NAME = "SEC_FLOATING_FEATURE_CONTACTS_CONFIG_PACKAGE_NAME";
    private static boolean sIsGetContactPackageNameInited = false;
    private static String sContactPackageName = null;

    private static final String SEC_FLOATING_FEATURE_GALLERY_SUPPORT_EVENTSHARE = "SEC_FLOATING_FEATURE_GALLERY_SUPPORT_EVENTSHARE";
    private static boolean sIsCscEventShareInited = false;
    private static boolean sIsCscEventShareSupported = true;

    private static final String SEC_FLOATING_FEATURE_MESSAGE_CONFIG_PACKAGE_NAME = "SEC_FLOATING_FEATURE_MESSAGE_CONFIG_PACKAGE_NAME";
    ////////////////////////////////////////////////////////////////////////////

    private static boolean getEnableStatus(String tag) {
        // There is no caller-supplied default: an unsupported class always gives false.
        boolean defaultVal = false;
        CommonLog.d("getEnableStatus: " + tag, TAG);
        if (isSupported) {
            if (sFloatingFeatureInstance == null) {
                sFloatingFeatureInstance = FloatingFeature.getInstance();
            }
            defaultVal = sFloatingFeatureInstance.getEnableStatus(tag);
        }
        return defaultVal;
    }

    /**
     * Returns the caller's default unchanged when the class is unsupported; otherwise the platform
     * receives that default for its own lookup.
     */
    private static String getString(String tag, String defaultVal) {
        CommonLog.d("getString: " + tag + " " + defaultVal, TAG);
        if (isSupported) {
            if (sFloatingFeatureInstance == null) {
                sFloatingFeatureInstance = FloatingFeature.getInstance();
            }
            defaultVal = sFloatingFeatureInstance.getString(tag, defaultVal);
        }
        return defaultVal;
    }

    ////////////////////////////////////////////////////////////////////////////
    public static boolean isShowBtnBgEnabled() {
        // The first call stores the platform's answer, and later calls return it even if the
        // setting changes.
        if(sIsShowBtnBgInited)
            return sIsShowBtnBgEnabled;
        else {
            sIsShowBtnBgEnabled = getEnableStatus(SEC_FLOATING_FEATURE_SETTINGS_SUPPORT_SHOW_BUTTON_BG);
            sIsShowBtnBgInited = true;
            return sIsShowBtnBgEnabled;
        }
    }

    public static boolean isSurveyModeEnabled() {
        if(sIsSurveyModeInited)
            return sIsSurveyModeEnabled;
        else {
            sIsSurveyModeEnabled = getEnableStatus(SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE);
            sIsSurveyModeInited = true;
            return sIsSurveyModeEnabled;
        }
    }

    public static String getContactPackageName() {
        if(sIsGetContactPackageNameInited)
            return sContactPackageName;
        else{
            // When the class is unsupported this caches "com.android.contacts" as the package
            // name.
            sContactPackageName = getString(SEC_FLOATING_FEATURE_CONTACTS_CONFIG_PACKAGE_NAME, "com.android.contacts");
            sIsGetContactPackageNameInited = true;
            return sContactPackageName;
        }
    }

    public static boolean isCscEventShareSupported(){
        if(sIsCscEventShareInited)
            return sIsCscEventShareSupported;
        else {
            // The stored result replaces the field's initial value on the first call.
            sIsCscEventShareSupported = getEnableStatus(SEC_FLOATING_FEATURE_GALLERY_SUPPORT_EVENTSHARE);
            sIsCscEventShareInited = true;
            return sIsCscEventShareSupported;
        }
    }

    /**
     * Not cached, so each call queries FloatingFeature again; the result is "com.android.mms" when
     * the class is unsupported.
     */
    public static String getMessagePackageName() {
        String defaultPkg = "com.android.mms";
        return getString(SEC_FLOATING_FEATURE_MESSAGE_CONFIG_PACKAGE_NAME, defaultPkg);
    }
}
