package com.samsung.android.coreapps.rshare;

/**
 * Share module switches.
 */
public class Feature {

	/**
	 * Local upload quota (2 GB, reset by QuotaChangeReceiver).
	 */
	public static boolean sQuotaEnabled = true;

	/**
	 * Polling for incoming shares (token 1004) besides the share push.
	 */
	public static boolean sPollNotiEnabled = true;

	public static boolean getEnabledQuota() {
		return sQuotaEnabled;
	}

	public static boolean getEnabledPollNoti() {
		return sPollNotiEnabled;
	}
}
