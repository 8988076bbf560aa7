package com.samsung.android.coreapps.easysignup.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetState {

	public static final int WIFI = 0;
	public static final int MOBILE = 1;
	
	public static final int HOST_LOOKUP_FAILED = -1;
	public static final int NOT_AVAILABLE = -2;
	public static final int NOT_CONNECTED = -3;
	public static final int UNCHECKED = -4;

	/*
	 * Check Network Status of Wifi & Mobile
	 * 1. is network available: {@link ConnectivityManager#getActiveNetworkInfo()} is null, {@link NetworkInfo#isAvailable()} is false;
	 * 2. is network connected: {@link NetworkInfo#isConnected()} is false;
	 */
	public static int getNetState(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		int netStatus;
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		if (netInfo == null) {
			netStatus = NOT_CONNECTED;
		} else {
			if (netInfo.isConnected()) {
				if (netInfo.isAvailable()) {
					switch (netInfo.getType()) {
					case ConnectivityManager.TYPE_MOBILE:
						netStatus = MOBILE;
						break;
					case ConnectivityManager.TYPE_WIFI:
						netStatus = WIFI;
						break;
					default:
						netStatus = netInfo.getType();
						break;
					}
				} else {
					netStatus = NOT_AVAILABLE;
				}
			} else {
				netStatus = NOT_CONNECTED;
			}
		}
		return netStatus;
	}

	/*
	 * Check Network Status of Wifi & Mobile
	 * 1. is network available: {@link ConnectivityManager#getActiveNetworkInfo()} is null, {@link NetworkInfo#isAvailable()} is false;
	 * 2. is network connected: {@link NetworkInfo#isConnected()} is false;
	 * 3. resolving host name: {@link InetAddress#getAllByName(String)};
	 */
	public static int getNetState(Context context, String host) {
		int netStatus = getNetState(context);
		if (netStatus != NOT_AVAILABLE && netStatus != NOT_CONNECTED) {
			try {
				InetAddress.getAllByName(host);
			} catch (UnknownHostException e) {
				netStatus = HOST_LOOKUP_FAILED;
			}
		}
		return netStatus;
	}

	/**
	 * check if airplane mode is on or off
	 */
	public static boolean isAirplaneModeOn(Context context) {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * check if wifi is on or off
	 */
	public static boolean isWifiOn(Context context) {		
		return Settings.System.getInt(context.getContentResolver(), Settings.System.WIFI_ON, 0) != 0;
	}

	/**
	 * check if roaming is on or off
	 */
	public static boolean isRoamingOn(Context context) {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.DATA_ROAMING, 0) != 0;
	}

	/**
	 * check if mobile data is on or off
	 */
	public static boolean isMobileDataOn(Context context) {

		boolean result = false;

		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			Class<?> cmCls = Class.forName(connMgr.getClass().getName());
			Method method = cmCls.getMethod("getMobileDataEnabled");
			if(method != null) {
				method.setAccessible(true);
				Object obj = method.invoke(connMgr);
				if(obj != null){
					result = ((Boolean) obj).booleanValue();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * check if device is connected to data service
	 */
	public static boolean isDataConnectionOn(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED;
	}
	
	/**
	 * check if roaming data is connected to Telephony service on System API
	 */
	public static boolean isSystemRoaming(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager != null ? telephonyManager.isNetworkRoaming() : false;
	}

	/**
	 * check if signal is on or off
	 */
	public static boolean isSignalAvailable(Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo niMob = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return niMob != null ? niMob.isConnectedOrConnecting() : false;
	}

	public static boolean isBluetoothConnected(Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo niBt = cm.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
		return niBt != null ? niBt.isConnectedOrConnecting() : false;
	}

}
