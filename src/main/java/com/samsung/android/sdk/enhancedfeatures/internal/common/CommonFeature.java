/*
 * Keeps the SDK's feature switches in static fields. Most are fixed at class load from constants,
 * build properties, the CSC or the floating feature reference; a few change at runtime through
 * makeFeature and CommonApplication's init. The class also answers device-type questions and
 * derives the profile account name and type. It decides lazily whether the app runs in join-auth
 * mode with core apps. This class never resets its lazily computed results.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CscUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.NumberUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl.FloatingFeatureRef;

import java.util.regex.Pattern;

public class CommonFeature {
    private static final String TAG = "CommonFeature";

    public static boolean USE_MESSAGE_BACKGROUND_SENDER = true; // Use background sender or not.
    public static boolean SUPPORT_PRESENCE_FEATURE = false;
    public static boolean SUPPORT_DEV_FILE_UPLOAD = false;
    public final static boolean PREPRD_SERVER_FEATURE = true; // Use preprd server or real server.
    public static boolean LOCAL_DB_ENCRYPTION = true; // local db encryption
    /**
     * Starts true; CommonApplication's init sets it false when Google Play services report
     * anything but SUCCESS.
     */
    public static boolean SUPPORT_GCM = true;
    public final static boolean FREE_MESSAGE_DEV_SERVER = true; // Use develop server or not.
    public final static boolean FREE_MESSAGE_DEFAULT_ON = true;
    public static boolean CONTACT_PROFILE_SERVICE_ENABLE = true;

    public static boolean SUPPORT_SYNC_SIM_CONTACT = FloatingFeatureRef.isSupportLinkSimContactEnabled();
    public final static boolean FREE_MESSAGE_SUPPORT_FILE_TRANSFER = true;

    public final static boolean SHOW_BTN_BG = FloatingFeatureRef.isShowBtnBgEnabled();

    public static boolean DEBUG_LOG = false;
    public final static boolean FREE_MESSAGE_WIFI_ONLY = false;
    public static boolean ONLY_USE_EASHSHARE_APP = false;

    private static boolean isSamsungDevice = "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    /**
     * Static initializers run in declaration order, so isSamsungDevice is already set here; a
     * Samsung manufacturer on API 21 or newer gives true.
     */
    private static boolean isSupportedSamsungDevice = getIsSamsungDevice()
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP; // 5.0

    /**
     * Read during class initialization, so it reflects the CSC only if CscUtil loaded its codes
     * before this class was first used; the comparison ignores case.
     */
    private static boolean isRussiaDevice = "SER".equalsIgnoreCase(CscUtil.getCSC());

    public static final String ACCOUNTTYPE_DEVICE = "vnd.sec.contact.phone";
    public static final String ACCOUNTNAME_DEVICE = "vnd.sec.contact.phone";
    public static String ACCOUNTNAME_COREAPPS = null;

    public final static boolean SUPPORT_DEFAULT_FEATURES_ONLY = false;

    private static String sCscFreeMessage = null;
    private static boolean sCscContact = true;

    /**
     * Gives 0 when the package manager is null or the own package is not found; its only use is
     * the log line in makeFeature.
     */
    private static int getVersionCode() {
        int versionCode = 0;
        Context context = CommonApplication.getContext();

        try {
            PackageManager manager = context.getPackageManager();
            if (manager != null)
                versionCode = manager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static void init(Context context) {
    }

    /**
     * On engineering builds, local database encryption is switched off, and nothing here switches
     * it back on.
     */
    public static void makeFeature() {
        SDKLog.i("###versionCode : " + getVersionCode() + ", sCscContact : " + sCscContact + ", SYNC SIM :" + SUPPORT_SYNC_SIM_CONTACT, TAG);
        if(DeviceUtils.isEngBinary()) {
            LOCAL_DB_ENCRYPTION = false;
        }
    }

    /**
     * Always true, since it reports the constant FREE_MESSAGE_DEV_SERVER.
     */
    public static boolean getEnableBadNetworkPerformance() {
        return FREE_MESSAGE_DEV_SERVER;
    }

    public static boolean getIsSupportedSamsungDevice() {
        return isSupportedSamsungDevice;
    }

    public static boolean getIsSamsungDevice() {
        return isSamsungDevice;
    }

    public static boolean getIsRussiaDevice() {
        return isRussiaDevice;
    }

    /**
     * On Samsung devices, returns the fixed device account name uncached. Otherwise the first call
     * converts the current SIM's MSISDN to international form and caches it, so later calls keep
     * that value even after a SIM change. A null MSISDN is replaced by the text No results, and
     * the converted text is cached too.
     */
    public static String getProfileAccountName() {
        if (isSamsungDevice) {
            return ACCOUNTNAME_DEVICE;
        } else {
            if (ACCOUNTNAME_COREAPPS != null) {
                return ACCOUNTNAME_COREAPPS;
            }

            Context context = CommonApplication.getContext();
            String imsiId = SimUtil.getIMSI();
            String msisdn = EasySignUpInterface.getMsisdn(context, imsiId);
            if (msisdn == null) {
                SDKLog.e("MSISDN is null!", TAG);
                msisdn = "No results";
            }
            ACCOUNTNAME_COREAPPS = NumberUtils.convertMsisdnToInternational(msisdn);
        }

        return ACCOUNTNAME_COREAPPS;
    }

    public static String getProfileAccountType() {
        return isSamsungDevice ? ACCOUNTTYPE_DEVICE : CommonConstant.COREAPPS_PACKAGE_NAME;
    }

    // TRUE means joinauth, otherwise not or yet to check
    public static int NONE = -1;
    public static int FALSE = 0;
    public static int TRUE = 1;
    /**
     * Cache for supportCoreAppsJoinAuth: NONE until the first check, then TRUE or FALSE from then
     * on.
     */
    public static int SUPPORT_COREAPPS_JOIN_AUTH = NONE;

    /**
     * Evaluated only on the first call. The checks short-circuit in order, so core apps is looked
     * up only for a join-auth app. A core apps version of 2.0.1 passes, while 1.9 fails. A FALSE
     * result stays even if core apps is installed or updated later.
     */
    public static boolean supportCoreAppsJoinAuth(Context context) {
        if (SUPPORT_COREAPPS_JOIN_AUTH == NONE) {
            if (isJoinAuth(context) && coreAppsInstalled(context) && getCoreAppsMajorVersion(context) >= 2) {
                SUPPORT_COREAPPS_JOIN_AUTH = TRUE;
            } else {
                SUPPORT_COREAPPS_JOIN_AUTH = FALSE;
            }
        }
        return SUPPORT_COREAPPS_JOIN_AUTH == TRUE;
    }

    /**
     * True only when the manifest meta-data maps the SDK type key to joinauth; missing meta-data,
     * a missing package or a null package manager give false.
     */
    private static boolean isJoinAuth(final Context context) {
        String appTypeValueJoinAuth = "joinauth";
        String appTypeKey = "com.samsung.android.enhancedfeatures.sdk.type";

        final PackageManager packageManager = context.getPackageManager();

        if (packageManager != null) {
            try {
                final ApplicationInfo applicationInfo =
                        packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                final Bundle metaBundle = applicationInfo.metaData;

                if (metaBundle != null) {
                    String appType = metaBundle.getString(appTypeKey);

                    if (appTypeValueJoinAuth.equals(appType)) {
                        SDKLog.i("sdk is joinauth", TAG);
                        return true;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The presence check relies on getPackageInfo throwing NameNotFoundException for an absent
     * package, which yields false.
     */
    public static boolean coreAppsInstalled(final Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                pm.getPackageInfo(CommonConstant.COREAPPS_PACKAGE_NAME, PackageManager.GET_SIGNATURES);
                SDKLog.i("coreapps is installed", TAG);
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Takes the first dot-separated part as the major version, so "2.1.3" gives 2. A non-numeric
     * first part gives 0.
     */
    private static int getCoreAppsMajorVersion(final Context context) {
        int versionNumber = 0;
        try {
            String versionName =
                    context.getPackageManager().getPackageInfo(CommonConstant.COREAPPS_PACKAGE_NAME, 0).versionName;
            String[] versionNamesArray = versionName.split(Pattern.quote("."));
            SDKLog.i("coreapps version : " + versionName, TAG);
            // A missing core apps package or a null version name also ends in the catch, which
            // leaves 0.
            versionNumber = Integer.parseInt(versionNamesArray[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionNumber;
    }

}
