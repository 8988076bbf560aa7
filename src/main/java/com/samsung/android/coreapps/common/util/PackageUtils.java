/*
 * Answers questions about this app and other installed packages through the Android
 * PackageManager, using a Context stored by init. The version, package-name and enabled-state
 * queries check that Context and fall back to a default value with a log entry. The resource
 * readers and service lookups use the stored Context directly, so init must run before them. The
 * service lookups scan every installed app's manifest meta-data for integer service ids and a type
 * string, keeping "joinauth" SDK entries or system and "preload" entries. The enable and disable
 * pair toggles a fixed list of receiver classes through the Context from CommonApplication rather
 * than the stored one.
 */
package com.samsung.android.coreapps.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.CommonFeature;
import com.samsung.android.coreapps.local.EasySignUpInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class PackageUtils {
    private static final String TAG = PackageUtils.class.getSimpleName();

    public static final String CONTACT_PACKAGE_NAME = "com.android.contacts";
    public static final String SERVICE_NAME = "coreapps_service_name";
    public static final String SERVICE_DESCRIPTION = "coreapps_service_description";
    public static final String SERVICE_ICON = "coreapps_service_icon";
    public static final String SERVICE_INTRODUCTION = "coreapps_service_introduction";
    public static final String SERVICE_OFF_POPUP = "coreapps_service_off_popup";
    public static final String SERVICE_SETTING_KEY_ENABLED = "coreapps_service_setting_key_enabled";

    /**
     * Meta-data keys read from other apps' manifests. The service keys hold integers read with
     * Bundle.getInt, which yields 0 when the key is absent. The type keys hold strings compared
     * against "joinauth" or "preload".
     */
    private static final String META_SERVICE = "com.samsung.android.coreapps.service";
    private static final String META_TYPE = "com.samsung.android.coreapps.type";
    private static final String META_SDK_SERVICE = "com.samsung.android.enhancedfeatures.sdk.service";
    private static final String META_SDK_TYPE = "com.samsung.android.enhancedfeatures.sdk.type";

    /**
     * Shared by every lookup method below. It stays null until init is called, and the Context
     * passed in is held for the life of the process.
     */
    private static Context mContext = null;

    /**
     * Fully qualified receiver class names switched together by enableComponents and
     * disableComponents. Each is loaded with Class.forName, so a name that cannot be loaded is
     * skipped with a stack trace and the loop continues.
     */
    private static final String[] FRAMEWORK_EVENT_RECEIVERS = new String[] {
            "com.samsung.android.coreapps.easysignup.receiver.BootReceiver",
            "com.samsung.android.coreapps.easysignup.receiver.SimStateListener",
            "com.samsung.android.coreapps.easysignup.receiver.NetworkStateListener",
            "com.samsung.android.coreapps.chat.transaction.NetworkConnectivityReceiver",
            "com.samsung.android.coreapps.chat.model.profile.SimStateReceiver",
            "com.samsung.android.coreapps.rshare.receiver.NetworkStateReceiver",
            "com.samsung.android.coreapps.rshare.receiver.SimStateReceiver",
            "com.samsung.android.coreapps.shop.receiver.InitStickerListReciever"
        };

    public static void init(Context context) {
        mContext = context;
    }

    /**
     * Reads versionName for this app's own package. Returns null when init has not run, the
     * PackageManager is null, or the package lookup throws.
     */
    public static String getAppVersionName() {
        String versionName = null;
        if (mContext == null) {
            CommonLog.e("getAppVersionName. Invalid Context.", TAG);
        } else {
            PackageManager packageManager = mContext.getPackageManager();
            if (packageManager != null) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
                    versionName = packageInfo.versionName;
                } catch(NameNotFoundException e) {
                    CommonLog.e("getAppVersionName. " + e, TAG);
                }
            }
            CommonLog.d("getAppVersionName. return " + versionName, TAG);
        }
        return versionName;
    }

    public static String getAppMajorMinorVersionName() {
        String appVersion = null;
        if (mContext == null) {
            CommonLog.e("getAppVersion. Invalid Context.", TAG);
        } else {
            PackageManager packageManager = mContext.getPackageManager();
            if (packageManager != null) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
                    String versionName = packageInfo.versionName;
                    // Pattern.quote is needed because split takes a regex, and a bare "." would
                    // match every character and leave no parts.
                    String delimiter = Pattern.quote(".");
                    String splits[] = versionName.split(delimiter);
                    if (1 < splits.length) {
                        for (int i = 0; i < splits.length - 1; i++) {
                            if (0 == i) {
                                appVersion = splits[i] + ".";
                            } else {
                                // Index 0 already appends the dot that follows it, so only indices
                                // above 1 add their own separator.
                                appVersion += (1 < i ? "." : "") + splits[i];
                            }
                        }
                    }

                } catch(NameNotFoundException e) {
                    CommonLog.e("getAppVersion. " + e, TAG);
                }
            }
            CommonLog.d("getAppVersion. return " + appVersion, TAG);
        }
        return appVersion;
    }

    public static int getAppVersionCode() {
        // -1 signals that no code could be read, which keeps it apart from any real versionCode.
        int versionCode = -1;
        if (mContext == null) {
            CommonLog.e("getAppVersionCode. Invalid Context.", TAG);
        } else {
            PackageManager packageManager = mContext.getPackageManager();
            if (packageManager != null) {
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
                    versionCode = packageInfo.versionCode;
                } catch(NameNotFoundException e) {
                    CommonLog.e("getAppVersionCode. " + e, TAG);
                }
            }
            CommonLog.d("getAppVersionCode. return " + versionCode, TAG);
        }
        return versionCode;
    }

    public static String getAppPackageName() {
        String packageName = null;
        if (mContext == null) {
            CommonLog.e("getAppPackageName. Invalid Context.", TAG);
        } else {
            packageName = mContext.getPackageName();
            CommonLog.d("getAppPackageName. return " + packageName, TAG);
        }
        return packageName;
    }

    /**
     * Treats a package as enabled unless its setting is explicitly disabled or disabled by the
     * user, so the default state counts as enabled. An unknown package makes
     * getApplicationEnabledSetting throw IllegalArgumentException, and the result then stays
     * false.
     */
    @SuppressWarnings("deprecation")
    public static boolean isAppEnabled(String pkgName){
        boolean enabled = false;
        if (mContext == null) {
            CommonLog.e("isAppEnabled. Invalid Context.", TAG);
        } else {
            PackageManager packageManager = mContext.getPackageManager();
            if (packageManager != null) {
                try {
                    int state = packageManager.getApplicationEnabledSetting(pkgName);
                    if ((state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) ||
                            (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER)) {
                        enabled = false;
                    } else {
                        enabled = true;
                    }
                } catch (IllegalArgumentException e) {
                    CommonLog.e("isAppEnabled. " + e, TAG);
                }
            }
            CommonLog.d("isAppEnabled. return " + enabled, TAG);
        }
        return enabled;
    }

    /**
     * Only ConnectionResult.SUCCESS returns true. User-recoverable statuses, such as an outdated
     * services install, and unsupported devices both return false and differ only in the log
     * message.
     */
    public static boolean isGooglePlayServicesAvailable() {
        boolean isAvailable = false;
        if (mContext == null) {
            CommonLog.e("isGooglePlayServicesAvailable. Invalid Context.", TAG);
        } else {
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
            if(status == ConnectionResult.SUCCESS) {
                isAvailable = true;
            } else if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                CommonLog.i("isGooglePlayServicesAvailable. Please update Google Play Service manually!", TAG);
            } else {
                CommonLog.i("isGooglePlayServicesAvailable. This device is not supported.", TAG);
            }
            CommonLog.d("isGooglePlayServicesAvailable. return " + isAvailable, TAG);
        }
        return isAvailable;
    }

    /**
     * Uses the caller's PackageManager rather than the stored Context, so it works before init.
     * Keeps each installed app whose meta-data has a non-empty string under metaDataKey, and
     * returns an empty list when the manager is null.
     */
    public static List<ApplicationInfo> getApplicationInfos(PackageManager packageManager, String metaDataKey) {
        ArrayList<ApplicationInfo> results = new ArrayList<ApplicationInfo>();
        if (packageManager != null) {
            List<ApplicationInfo> infoList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo info : infoList) {
                Bundle metaDatas = info.metaData;
                if (metaDatas != null) {
                    String metaData = metaDatas.getString(metaDataKey);
                    if (!TextUtils.isEmpty(metaData)) {
                        results.add(info);
                    }
                }
            }
        }
        return results;
    }

    /**
     * Looks up a string resource by name inside another app's resources. Returns "" when appInfo
     * is null, the name is empty, the manager is null or the package is not found. Returns null
     * when the resources object is null or no string of that name exists, so callers must handle
     * both results.
     */
    @SuppressWarnings("deprecation")
    public static String readString(ApplicationInfo appInfo, String stringName) {
        String string = "";

        if (appInfo != null && !TextUtils.isEmpty(stringName)) {
            PackageManager pm = mContext.getPackageManager();
            if (pm != null) {
                try {
                    Resources resources = pm.getResourcesForApplication(appInfo);
                    if (resources == null) {
                        return null;
                    }
                    // getIdentifier returns 0 when the name has no match, which is why any id at
                    // or below zero ends the lookup.
                    int stringId = resources.getIdentifier(stringName, "string", appInfo.packageName);
                    if (stringId <= 0) {
                        return null;
                    }
                    string = resources.getString(stringId);
                } catch (NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return string;
    }

    /**
     * Performs the same lookup as readString for a drawable, but without the argument checks, and
     * every failure returns null.
     */
    @SuppressWarnings("deprecation")
    public static Drawable readDrawable(ApplicationInfo appInfo, String drawableName) {
        Drawable drawable = null;
        PackageManager pm = mContext.getPackageManager();
        if (pm != null) {
            try {
                Resources resources = pm.getResourcesForApplication(appInfo);
                if (resources == null) {
                    return null;
                }
                int drawableId = resources.getIdentifier(drawableName, "drawable", appInfo.packageName);
                if (drawableId <= 0) {
                    return null;
                }
                drawable = resources.getDrawable(drawableId);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    /**
     * Collects the service id of each installed app whose SDK type is "joinauth". The
     * event-sharing id is kept only when the gallery feature flag allows it. The ids come back
     * sorted ascending; an app with the type but no id key contributes 0, and two apps declaring
     * the same id both appear.
     */
    public static ArrayList<Integer> getSDKServiceList() {
        ArrayList<Integer> sdkIdList = new ArrayList<Integer>();

        PackageManager pm = mContext.getPackageManager();
        if (pm != null) {
            List<ApplicationInfo> infoList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo appInfo : infoList) {
                Bundle metaBundle = appInfo.metaData;
                if (metaBundle != null) {
                    int id = metaBundle.getInt(META_SDK_SERVICE);
                    if (("joinauth".equals(metaBundle.getString(META_SDK_TYPE)))
                            && (id != EasySignUpInterface.SERVICE_ID_EVENT_SHARING || CommonFeature.FEATURE_GALLERY_SUPPORT_EVENTSHARE)) {
                        CommonLog.i("sdk app info : " + appInfo.packageName + " " + id, TAG);
                        sdkIdList.add(id);
                    }
                }
            }
        }
        Collections.sort(sdkIdList);
        CommonLog.i("SDK service list : " + sdkIdList, TAG);
        return sdkIdList;
    }

    /**
     * Applies the same filter as getSDKServiceList, but stops at the first app that declares the
     * requested id and passes the filter.
     */
    public static boolean isSDKService(int id) {
        ArrayList<Integer> sdkIdList = new ArrayList<Integer>();

        PackageManager pm = mContext.getPackageManager();
        if (pm != null) {
            List<ApplicationInfo> infoList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo appInfo : infoList) {
                Bundle metaBundle = appInfo.metaData;
                if (metaBundle != null) {
                    int serviceId = metaBundle.getInt(META_SDK_SERVICE);
                    if (serviceId == id
                            && (("joinauth".equals(metaBundle.getString(META_SDK_TYPE)))
                                    && (serviceId != EasySignUpInterface.SERVICE_ID_EVENT_SHARING || CommonFeature.FEATURE_GALLERY_SUPPORT_EVENTSHARE))) {
                        CommonLog.i("SDK service " + id, TAG);
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Reads one package's meta-data directly by name. The result stays -1 when the package is
     * missing, has no meta-data, or has an SDK type other than "joinauth". A "joinauth" app with
     * no id key yields 0 from getInt.
     */
    public static int getSDKServiceId(String packageName) {
        int id = -1;
        String type = null;

        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            Bundle metaBundle = appInfo.metaData;
            if (metaBundle != null) {
                type = metaBundle.getString(META_SDK_TYPE);
                if ("joinauth".equals(type)) {
                    id = metaBundle.getInt(META_SDK_SERVICE);
                }
            } else {
                CommonLog.i("metaBundle is null", TAG);
                return id;
            }
        } catch (NameNotFoundException e) {
            CommonLog.i("getSDKServiceId NameNotFoundException " + id, TAG);
            e.printStackTrace();
        }

        CommonLog.i("getSDKServiceId " + id + " " + type, TAG);
        return id;
    }

    /**
     * Scans for apps whose META_SERVICE id equals serviceId and accepts one that is a system or
     * updated system app, or one marked "preload" in META_TYPE. The scan only accepts ids above 5,
     * so ids 4 and 5 fall through to false; for example, isPreloadType(5) finds a matching app but
     * skips it.
     */
    public static boolean isPreloadType(int serviceId) {
        // Service ids below 4 always count as preloaded.
        if (serviceId < 4) {
            return true;
        }

        PackageManager pm = mContext.getPackageManager();
        if (pm != null) {
            List<ApplicationInfo> infoList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo appInfo : infoList) {
                Bundle metaBundle = appInfo.metaData;
                if (metaBundle != null) {
                    if (serviceId == metaBundle.getInt(META_SERVICE)) {
                        if (serviceId > 5) {
                            // The logged number is the masked flag bits, which are nonzero when
                            // either system flag is set.
                            CommonLog.i("preloadtype service id : " + serviceId + " " + (appInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)), TAG);
                            if (((appInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0)
                                    || ("preload".equals(metaBundle.getString(META_TYPE)))) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Finds the app that provides a service id, trying two kinds of declaration per app. An app
     * whose META_SERVICE equals id is returned only when id is above 5 and the app is a system or
     * "preload" app; such an app is never checked as an SDK provider. Any other app is returned if
     * it declares id as a "joinauth" SDK service, under the same event-sharing condition as
     * getSDKServiceList. Returns null when nothing matches.
     */
    public static ApplicationInfo getServiceAppInfo(int id) {

        PackageManager pm = mContext.getPackageManager();
        if (pm != null) {
            List<ApplicationInfo> infoList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo appInfo : infoList) {
                Bundle metaBundle = appInfo.metaData;
                if (metaBundle != null) {
                    if (id == metaBundle.getInt(META_SERVICE)) {
                        if (id > 5) {
                            if (((appInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0)
                                    || ("preload".equals(metaBundle.getString(META_TYPE)))) {
                                return appInfo;
                            }
                        }
                    } else {
                        if ((id == metaBundle.getInt(META_SDK_SERVICE))
                                && ("joinauth".equals(metaBundle.getString(META_SDK_TYPE)))
                                && (id != EasySignUpInterface.SERVICE_ID_EVENT_SHARING || CommonFeature.FEATURE_GALLERY_SUPPORT_EVENTSHARE)) {
                            return appInfo;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Enables the framework event receivers listed in FRAMEWORK_EVENT_RECEIVERS.
     */
    public static void enableComponents() {
        // Each class is loaded so that a ComponentName can be built from it; the toggled state is
        // stored by the package manager and outlasts this process.
        for (int i = 0; i < FRAMEWORK_EVENT_RECEIVERS.length; i++) {
            try {
                enableComponent(Class.forName(FRAMEWORK_EVENT_RECEIVERS[i]));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Disables the framework event receivers listed in FRAMEWORK_EVENT_RECEIVERS.
     */
    public static void disableComponents() {
        for (int i = 0; i < FRAMEWORK_EVENT_RECEIVERS.length; i++) {
            try {
                disableComponent(Class.forName(FRAMEWORK_EVENT_RECEIVERS[i]));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses CommonApplication's Context instead of mContext, so it does not depend on init.
     * DONT_KILL_APP keeps the running process alive while the component state changes.
     */
    private static void enableComponent(Class<?> cls) {
        Context applicationContext = CommonApplication.getContext();

        CommonLog.i("enable component " + cls.getSimpleName(), TAG);
        PackageManager pm = applicationContext.getPackageManager();
        if (pm != null) {
            pm.setComponentEnabledSetting(new ComponentName(applicationContext, cls),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Mirrors enableComponent with COMPONENT_ENABLED_STATE_DISABLED, which stops the system from
     * starting the receiver for its broadcasts until it is enabled again.
     */
    private static void disableComponent(Class<?> cls) {
        Context applicationContext = CommonApplication.getContext();

        CommonLog.i("disable component " + cls.getSimpleName(), TAG);
        PackageManager pm = applicationContext.getPackageManager();
        if (pm != null) {
            pm.setComponentEnabledSetting(new ComponentName(applicationContext, cls),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

}
