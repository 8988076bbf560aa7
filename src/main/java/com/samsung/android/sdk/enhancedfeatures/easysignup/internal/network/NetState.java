/*
 * Reports device connectivity from ConnectivityManager, TelephonyManager and system settings
 * through static queries. getNetState maps the active network to WIFI or MOBILE, passes other
 * network types through as their raw type value, or returns a negative failure code, and the
 * address overload adds a name lookup on top. The other methods each answer one yes/no question,
 * reading state fresh on every call and holding nothing between calls.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetState {
    /**
     * Values 0 and 1 name the network kind; the negative values are failure codes returned by
     * getNetState.
     */
    public static final int WIFI           =  0;
    public static final int MOBILE          = 1;
    public static final int HOST_LOOKUP_FAILED     = -1;
    public static final int NOT_AVAILABLE = -2;
    public static final int NOT_CONNECTED = -3;
    public static final int UNCHECKED               = -4;

    /**
     * No active network and a network that is not connected both yield NOT_CONNECTED; connected
     * but not available yields NOT_AVAILABLE.
     */
    public static int getNetState(Context context) {
        int reVal;
        ConnectivityManager cm =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();

        if ( null == ni ) {
            reVal = NOT_CONNECTED;
        } else {
            if ( ni.isConnected() ) {
                if ( ni.isAvailable() ) {
                    int type = ni.getType();
                    switch ( type ) {
                        case ConnectivityManager.TYPE_MOBILE: {
                            reVal = MOBILE;
                            break;
                        }
                        case ConnectivityManager.TYPE_WIFI: {
                            reVal = WIFI;
                            break;
                        }
                        default: {
                            // Types other than mobile and Wi-Fi are returned as their
                            // ConnectivityManager type value, such as the Ethernet constant, so
                            // results are not limited to the constants above.
                            reVal = type;
                            break;
                        }
                    }
                } else {
                    reVal = NOT_AVAILABLE;
                }
            } else {
                reVal = NOT_CONNECTED;
            }
        }

        return reVal;
    }

    // also checks that the given address can be resolved
    public static int getNetState(Context context, String address) {
        int reVal = getNetState(context);

        // The lookup is skipped when there is no usable network, keeping those codes; a resolvable
        // address leaves the network kind unchanged.
        if (reVal != NOT_CONNECTED && reVal != NOT_AVAILABLE) {
            try{
                // if can't do it, UnknownHostException is raised
                InetAddress.getAllByName(address);
            } catch ( UnknownHostException e ) {
                // An unresolved name replaces the network kind; getAllByName blocks the calling
                // thread while it resolves.
                reVal = HOST_LOOKUP_FAILED;
            }
        }
        return reVal;
    }

    public static boolean isAirplaneModeOn(Context context) {
        // Read through Settings.System with the Global key name; a missing value defaults to 0 and
        // reads as off, as in the two methods below.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean isWifiOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.WIFI_ON, 0) != 0;
    }

    public static boolean isRoamingOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.DATA_ROAMING, 0) != 0;
    }

    public static boolean isMobileDataOn(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean mobileDataEnabled = false;
        try {
            // getMobileDataEnabled is reached by reflection; any failure, such as the method being
            // absent, is printed and the result stays false.
            Class cmClass = Class.forName(connectivityManager.getClass().getName());
            Method method = cmClass.getMethod("getMobileDataEnabled");

            if (method != null) {
                method.setAccessible(true);

                Object obj = method.invoke(connectivityManager);
                if(obj != null) {
                    // The invoke result is unboxed to a boolean; a null result counts as off.
                    mobileDataEnabled = (Boolean)obj;
                } else {
                    mobileDataEnabled = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mobileDataEnabled;
    }

    public static boolean isDataConnectionOn(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Only DATA_CONNECTED counts; connecting or suspended data states return false.
        return (telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED);
    }

    public static boolean isSystemRoaming(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A null telephony manager is treated as not roaming.
        return telephonyManager != null ? telephonyManager.isNetworkRoaming() : false;
    }

    public static boolean isSignalAvailable(Context mContext) {
        final ConnectivityManager connMgr =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo niMobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Tests only whether the mobile network is connected or connecting, not signal strength; a
        // null mobile NetworkInfo gives false.
        return niMobile != null
                ? niMobile.isConnectedOrConnecting() : false;
    }

    public static boolean isBluetoothConnected(Context mContext) {
        final ConnectivityManager connMgr =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo niBt = connMgr.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
        // Same test for the Bluetooth network type.
        return niBt != null
                ? niBt.isConnectedOrConnecting() : false;
    }

}
