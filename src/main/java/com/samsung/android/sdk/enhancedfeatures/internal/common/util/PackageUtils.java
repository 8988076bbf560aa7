/*
 * Apart from init and the four component switches, every method reads the static Context, so init
 * must run first or those calls throw NullPointerException. Host details come through
 * getPackageInfo and the host's ApplicationInfo. Service apps are found by scanning installed apps
 * for the META_SDK_SERVICE int, and their strings and drawables are read by name through
 * getResources. The switches use the Context passed in and flip only the two receivers named
 * below.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import java.util.List;
import java.util.Locale;

/**
 * Package helpers of the SDK, reading the Context saved by init(): the host app's version, name
 * and service id, the installed SDK service apps, and the SDK receivers that are switched on and
 * off at run time.
 */
public class PackageUtils {
    private static final String TAG = PackageUtils.class.getSimpleName();

    /**
     * Meta-data key holding an int service id, read from the host app by getServiceID and from
     * each installed app by getSDKServiceAppInfo.
     */
    private static final String META_SDK_SERVICE = "com.samsung.android.enhancedfeatures.sdk.service";

    /** Retries the heartbeat and policy requests when the network comes back. */
    private static final String NETWORK_RECEIVER =
            "com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver.NetworkStateListener";
    private static final String BOOT_RECEIVER =
            "com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver.BootReceiver";

    private static Context mContext = null;

    public static void init(Context context) {
        mContext = context;
    }

    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo(mContext.getPackageName());
        // Null when the host package cannot be found.
        return info == null ? null : info.versionName;
    }

    public static int getAppVersionCode() {
        return getAppVersionCode(mContext.getPackageName());
    }

    /** -1 when the package is not installed. */
    public static int getAppVersionCode(String packageName) {
        PackageInfo info = getPackageInfo(packageName);
        return info == null ? -1 : info.versionCode;
    }

    public static String getAppPackageName() {
        return mContext.getPackageName();
    }

    public static String getAppName() {
        return mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
    }

    public static String getAppNameInEnglish() {
        ApplicationInfo appInfo = mContext.getApplicationInfo();
        // A labelRes of 0 means the label has no string resource, so there is nothing to localize
        // and the normal label is returned.
        if (appInfo.labelRes == 0) {
            return getAppName();
        }
        // A copy is changed so the host's own configuration keeps its locale; the derived context
        // resolves labelRes in English.
        Configuration configuration = new Configuration(mContext.getResources().getConfiguration());
        configuration.setLocale(Locale.ENGLISH);
        return mContext.createConfigurationContext(configuration).getString(appInfo.labelRes);
    }

    /** The service id the host app declares in its meta-data, or 0. */
    public static int getServiceID() {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt gives 0 for a missing key, so an absent key, absent meta-data and a
            // failed lookup all read as 0.
            return appInfo.metaData == null ? 0 : appInfo.metaData.getInt(META_SDK_SERVICE);
        } catch (NameNotFoundException e) {
            SDKLog.e("getServiceID. " + e, TAG);
            return 0;
        }
    }

    /** The installed app that declares the given SDK service id, or null. */
    public static ApplicationInfo getSDKServiceAppInfo(int serviceId) {
        List<ApplicationInfo> infoList = mContext.getPackageManager()
                .getInstalledApplications(PackageManager.GET_META_DATA);
        // The first match in the order PackageManager lists apps wins; the -1 default keeps apps
        // lacking the key from matching service id 0.
        for (ApplicationInfo appInfo : infoList) {
            Bundle metaData = appInfo.metaData;
            if (metaData != null && metaData.getInt(META_SDK_SERVICE, -1) == serviceId) {
                return appInfo;
            }
        }
        return null;
    }

    /** The app's string resource of that name, or null. */
    public static String readString(ApplicationInfo appInfo, String stringName) {
        Resources resources = getResources(appInfo);
        // getIdentifier returns 0 for an unknown name, and a failed resources lookup also yields
        // 0, so both cases return null.
        int id = resources == null ? 0 : resources.getIdentifier(stringName, "string", appInfo.packageName);
        return id == 0 ? null : resources.getString(id);
    }

    /** The app's drawable resource of that name, or null. */
    public static Drawable readDrawable(ApplicationInfo appInfo, String drawableName) {
        Resources resources = getResources(appInfo);
        int id = resources == null ? 0 : resources.getIdentifier(drawableName, "drawable", appInfo.packageName);
        // As in readString, an unknown name or a failed lookup gives null; the drawable is loaded
        // with no theme.
        return id == 0 ? null : resources.getDrawable(id, null);
    }

    public static void enableComponents(Context context) {
        // Only the network receiver is switched here; the boot receiver has its own pair of
        // methods.
        setComponentEnabled(context, NETWORK_RECEIVER, true);
    }

    public static void disableComponents(Context context) {
        setComponentEnabled(context, NETWORK_RECEIVER, false);
    }

    public static void enableBootReceiverComponent(Context context) {
        setComponentEnabled(context, BOOT_RECEIVER, true);
    }

    public static void disableBootReceiverComponent(Context context) {
        setComponentEnabled(context, BOOT_RECEIVER, false);
    }

    private static PackageInfo getPackageInfo(String packageName) {
        try {
            // Flags 0 suffice because only versionName and versionCode are read; a missing package
            // is logged at debug level and gives null.
            return mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
            SDKLog.d("getPackageInfo. " + packageName + " not found", TAG);
            return null;
        }
    }

    private static Resources getResources(ApplicationInfo appInfo) {
        try {
            return mContext.getPackageManager().getResourcesForApplication(appInfo);
        } catch (NameNotFoundException e) {
            SDKLog.e("getResources. " + e, TAG);
            return null;
        }
    }

    private static void setComponentEnabled(Context context, String className, boolean enabled) {
        SDKLog.i((enabled ? "enable " : "disable ") + className, TAG);
        // DONT_KILL_APP keeps the host process running after the change; the state set here stays
        // until changed again, even across reboots.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, className),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
