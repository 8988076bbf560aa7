/*
 * Holds the connectivity and telephony system services obtained in init and answers whether Wi-Fi
 * or mobile data is connected, whether the device lacks a mobile network, and whether it can send
 * SMS. The last two answers are computed once and kept in paired static flags for the rest of the
 * process. init must run before the mobile, Wi-Fi-only and SMS checks, which use the stored
 * managers without a null check.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

public class ConnectivityUtils {
    private static final String TAG = ConnectivityUtils.class.getSimpleName();

    private static Context sContext = null;
    private static ConnectivityManager sConMgr = null;
    private static TelephonyManager sTelMgr = null;
    
    private static boolean sIsWifiOnlyModelInited = false;
    private static boolean sIsWifiOnlyModel = false;
    
    private static boolean sIsSmsCapableInited = false;
    private static boolean sisSmsCapable = false;

    public static void init(final Context context) {
        sContext = context;
        initConnectivityManager(context);
        initTelephonyManager(context);
    }

    public static void initConnectivityManager(final Context context) {
        // Only the first manager is kept; later calls with another context leave it in place.
        if (sConMgr == null) {
            sConMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }
    
    private static void initTelephonyManager(final Context context) {
        if (sTelMgr == null) {
            sTelMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }

    /**
     * Check, does the wireless Network is connected.
     * 
     * @return
     * true if connected to the network.
     */
    public static boolean isWifiAvailable() {
        boolean isWifiAvailable = false;
        // Without init, this logs and returns false instead of throwing.
        if (sContext == null) {
            SDKLog.e("isWifiAvailable. Invalid Context.", TAG);
        } else if (sConMgr != null) {
            if (sConMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
                isWifiAvailable = sConMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
            }
        }
        return isWifiAvailable;
    }
    
    public static boolean isMobileNetworkConnected() {
        NetworkInfo mobileNWInfo = sConMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Only the exact CONNECTED state counts; CONNECTING returns false.
        return (mobileNWInfo != null && NetworkInfo.State.CONNECTED.equals(mobileNWInfo.getState()));
    }
    
    /**
     * check whether the device has no mobile network support
     * @return
     * true if phone is WiFi Only
     */
    public static boolean isWifiOnlyModel()
    {
    	if (sIsWifiOnlyModelInited == true) {
    		return sIsWifiOnlyModel;
    	}
    	
		// A device that reports no mobile NetworkInfo is treated as Wi-Fi only, and the answer is
		// kept for later calls.
		sIsWifiOnlyModel = (sConMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null);
		sIsWifiOnlyModelInited = true;
		
    	return sIsWifiOnlyModel;
    }

	public static boolean isSmsCapable() {
		if (sIsSmsCapableInited == true) {
			return sisSmsCapable;
		}
		// From Lollipop on, TelephonyManager reports SMS capability directly. Before that, a GSM
		// or CDMA phone type counts as capable, and any other type, such as none or SIP, does not.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			sisSmsCapable = sTelMgr.isSmsCapable();
		} else {
			int phoneType = sTelMgr.getPhoneType();
			sisSmsCapable = (phoneType == TelephonyManager.PHONE_TYPE_GSM)
					|| (phoneType == TelephonyManager.PHONE_TYPE_CDMA);
		}
		sIsSmsCapableInited = true;
		SDKLog.i("is SMS capable? : " + sisSmsCapable, TAG);
		
		return sisSmsCapable;
	}
}
