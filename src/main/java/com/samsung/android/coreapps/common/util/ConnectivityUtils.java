/*
 * Keeps the system ConnectivityManager and TelephonyManager in static fields set by init and
 * answers Wi-Fi, mobile-data and SMS-capability questions from them. init should run first:
 * isWifiAvailable returns false when no context was set, while isMobileNetworkConnected and
 * isSmsCapable use the managers directly. SMS capability is asked once and then remembered.
 */
package com.samsung.android.coreapps.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class ConnectivityUtils {

    private static final String TAG = ConnectivityUtils.class.getSimpleName();

    private static Context sContext = null;

    private static ConnectivityManager sConMgr = null;

    private static TelephonyManager sTelMgr = null;

    /**
     * A separate flag is needed because false is a valid cached answer for SMS capability.
     */
    private static boolean sIsSmsCapableInited = false;

    private static boolean sisSmsCapable = false;

    public static void init(Context context) {
        sContext = context;
        initConnectivityManager(context);
        initTelephonyManager(context);
    }

    private static void initTelephonyManager(Context context) {
        // Only the first context supplied creates the manager; later init calls keep the existing
        // one.
        if (sTelMgr == null) {
            sTelMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }

    public static void initConnectivityManager(Context context) {
        if (sConMgr == null) {
            sConMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    // Network connectivity checker.
    public static boolean isWifiAvailable() {
        boolean isWifiAvailable = false;

        if (sContext == null) {
            CommonLog.e("isWifiAvailable. Invalid Context.", TAG);
        } else {
            // getNetworkInfo returns null on devices with no Wi-Fi network type, which gives
            // false.
            if (sConMgr != null && sConMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
                isWifiAvailable = sConMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                        .isConnected();
            }
        }

        return isWifiAvailable;
    }

    public static boolean isMobileNetworkConnected() {
        NetworkInfo mobileNWInfo = sConMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (null != mobileNWInfo
                && NetworkInfo.State.CONNECTED.equals(mobileNWInfo.getState())) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSmsCapable() {
        if (sIsSmsCapableInited) {
            return sisSmsCapable;
        } else {
            sisSmsCapable = sTelMgr.isSmsCapable();
            sIsSmsCapableInited = true;
            CommonLog.i("is SMS capable? : " + sisSmsCapable, TAG);
            return sisSmsCapable;
        }
    }
}
