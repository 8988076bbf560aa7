/*
 * Wraps one private SharedPreferences file in static get, put, remove and contains calls, plus
 * cached accessors for registration ids and the device id. init must run first, because every
 * access opens the file through the stored Context. Five names are stored with both name and value
 * AES-encrypted as hex through AESCryptoV02: the two registration ids, MSISDN, ESU IMSI and the
 * device id. The password for that is itself built from entries in this file. getString moves a
 * plain entry of those names to its encrypted form when it reads one, while all other names and
 * all boolean, int and long values are stored as given.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

public class CommonPref {
	private static final String TAG = CommonPref.class.getSimpleName();
	
	private static final int SDK_VERSION = Build.VERSION.SDK_INT;
	private static final int FROYO = 8;

	public static final String PREF_SERVER = "server";
	
	public static final String PREF_SERVER_ENV = "server_config";

	public static final String PREF_SPPID = "spp_id";

	public static final String PREF_GCMID = "gcm_id";

	public static final String PREF_APP_ID = "app_id";

	public static final String PREF_APP_SECRET = "app_secret";

	public static final String PREF_MSISDN = "msisdn";

	public static final String PREF_ESU_IMSI = "esu_imsi";

	public static final String PREF_CID = "cid";

	public static final String PREF_DEBUG_LOG = "debug_log";

	public static final String PREF_IS_PROFILE_SYNC = "profile_sync";

	public static final String PREF_FIRST_PERMISSION_REQUEST = "first_permission_request";

	public static final String PREF_SHOP_LATEST_POLLING_TIME = "panel_update_polling_time";

	public static final String PREF_IS_FORCEAUTH_MODE = "is_forceauth_mode";

	public static final String PREF_IS_DEVELOPER_MODE = "is_developer_mode";
	
	public static final String PREF_IS_ENABLE_SEND_LOG = "is_enable_send_log";

	public static final String PREF_WRITE_CURRENT_STATUS = "write_current_status";

	public static final String PREF_EM_FEATURE = "em_feature";

	public static final String PREF_EM_FEATURE_CLASS = "em_feature_class";

	public static final String PREF_EM_GROUP_CUSTOM_ID = "em_group_custom_id";
	
	public static final String PREF_EM_GROUP_OPTIONAL_ID = "em_group_optional_id";
	
	public static final String PREF_EM_PROFILE_API_VERSION = "em_profile_api_version";

	public static final String PREF_EM_SHOP_DIMEN_1 = "em_shop_dimen_1";

	public static final String PREF_EM_SHOP_DIMEN_2 = "em_shop_dimen_2";

	public static final String PREF_EM_SHOP_DIMEN_3 = "em_shop_dimen_3";

	public static final String PREF_EM_SHOP_DIMEN_4 = "em_shop_dimen_4";

	public static final String PREF_EM_SHOP_DIMEN_5 = "em_shop_dimen_5";

	public static final String PREF_EM_SHOP_DIMEN_6 = "em_shop_dimen_6";

	public static final String PREF_EM_SHOP_DIMEN_7 = "em_shop_dimen_7";

	public static final String PREF_EM_SHOP_DIMEN_8 = "em_shop_dimen_8";

	public static final String PREF_EM_SHOP_SERVICENAME = "em_shop_servicename";

	private static final String PREF_DEVICE_ID = "device_id";

	private static final String PREF_FILE = "coreapps_pref";

	public static final String PREF_SPP_REG_ID = "spp_regId";

	public static final String PREF_GCM_REG_ID = "gcm_regId";

	public static final String PREF_GCM_REGISTERED_APP_VERSION = "gcm_registered_app_version";
	
	public static final String PREF_NOTIFICATION_STEP = "current_notification_step";
	
	public static final String PREF_NOTIFICATION_STARTS = "notification_starts_at";

	/**
	 * Memory caches for the registration ids; an empty value makes the next getter read the file.
	 */
	private static String sGcmRegId;
	private static String sSppRegId;

	/**
	 * Holds the device-id characters that AESCryptoV02 appends to its password.
	 */
	private static final String PREF_DEVICE_BASED_SEED = "device_based_seed";

	// for AES crypto key
	private static final String CR = "S1D4S1D";
	
	/**
	 * Application context set by init; null before then, and each file access dereferences it.
	 */
	private static Context sCtx = null;
	/**
	 * Init CommonPref's Context. This must be initialized before used.
	 * 
	 * @param commonCtx
	 *            the application context.
	 */
	public synchronized static void init(final Context commonCtx) {
		sCtx = commonCtx;
		// start for AES crypto
		if (!contains(CR)) {
			try {
				byte[] r = SecureRandom.getInstance("SHA1PRNG", "Crypto")
						.generateSeed(10);
				putString(CR, new String(r));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchProviderException e) {
				e.printStackTrace();
			}
		}
		// end for AES crypto
	}

	/**
	 * Decides which names are encrypted; type only feeds the log line. A name added here has its
	 * plain entry migrated on the next getString, and a name removed here leaves its encrypted
	 * entry unreachable by plain name.
	 */
	private static boolean isEncryptKey(String key, String type) {
		if (PREF_GCM_REG_ID.equals(key) || PREF_SPP_REG_ID.equals(key)
				|| PREF_MSISDN.equals(key) || PREF_DEVICE_ID.equals(key)
				|| PREF_ESU_IMSI.equals(key)) {
			SDKLog.d("This is Encrypt Key : " + key + " , type : " + type, TAG);
			return true;
		}
		return false;
	}

	/**
	 * Add a string value to the preferences.
	 * 
	 * @param key
	 *            of the value.
	 * @param value
	 *            the value to set.
	 */
	public static synchronized void putString(String key, String value) {
		if (key == null)
			return;
		// A null value removes the entry in both plain and encrypted form.
		if (value == null) {
			remove(key);
			return;
		}
		SDKLog.d("putString - key : " + key, TAG);
		if (isEncryptKey(key, "put")) {
			// The name and value are encrypted with the current password. If encryption throws,
			// the plain name and value are written instead, and getString and contains still find
			// them.
			try {
				String encryptKey = AESCryptoV02.getInstance().encrypt(
						AESCryptoV02.getInstance().getCryptoSeedPassword(), key);
				String encryptValue = AESCryptoV02.getInstance().encrypt(
						AESCryptoV02.getInstance().getCryptoSeedPassword(),
						value);
				putStringInternal(encryptKey, encryptValue);
			} catch (Exception e) {
				e.printStackTrace();
				putStringInternal(key, value);
			}
		} else {
			putStringInternal(key, value);
		}
	}

	@SuppressLint("NewApi")
	private static void putStringInternal(String key, String value) {
		SharedPreferences pref = sCtx.getSharedPreferences(
				PREF_FILE, Context.MODE_PRIVATE);
		// apply records the change in memory at once and writes the file in the background.
		pref.edit().putString(key, value).apply();
	}

	/**
	 * Retrieves a boolean from the SharedPreference file.
	 * 
	 * @param key
	 *            key to retrieve.
	 * @param defValue
	 *            the default value.
	 * @return the value.
	 */
	public synchronized static boolean getBoolean(final String key,
			final Boolean defValue) {
		SharedPreferences pref = sCtx.getSharedPreferences(
				PREF_FILE, Context.MODE_PRIVATE);
		if (key == null)
			return defValue;
		boolean value = pref.getBoolean(key, defValue);
		SDKLog.i("getBoolean - key : " + key + " , value : " + value, TAG);
		return value;
	}

	/**
	 * Add a boolean value to the preferences
	 * 
	 * @param key
	 *            of the value
	 * @param value
	 *            the value to set
	 */
	public static synchronized void putBoolean(String key, Boolean value) {
		if (key == null || value == null)
			return;
		SDKLog.i("putBoolean - key : " + key + " , value : " + value, TAG);
		putBooleanInternal(key, value);
	}

	@SuppressLint("NewApi")
	private static void putBooleanInternal(String key, Boolean value) {
		SharedPreferences pref = sCtx.getSharedPreferences(
				PREF_FILE, Context.MODE_PRIVATE);
		pref.edit().putBoolean(key, value).apply();
	}

	/**
	 * Retrieves a string from the SharedPreference file is found, the value is
	 * returned, else defValue.
	 * 
	 * @param key
	 *            key to retrieve.
	 * @param defValue
	 *            the default value.
	 * @return the value.
	 */
	public synchronized static String getString(final String key,
			final String defValue) {
		if (key == null)
			return defValue;
		SharedPreferences pref = sCtx.getSharedPreferences(
				PREF_FILE, Context.MODE_PRIVATE);
		String value = defValue;
		// For encrypted names the encrypted entry wins; only when it is absent is a plain entry
		// read and migrated.
		if (isEncryptKey(key, "get")) {
			try {
				String encryptKey = AESCryptoV02.getInstance().encrypt(
						AESCryptoV02.getInstance().getCryptoSeedPassword(), key);
				if (!TextUtils.isEmpty(encryptKey)
						&& pref.contains(encryptKey)) {
					String temp = pref.getString(encryptKey, defValue);
					if (!TextUtils.isEmpty(temp)) {
						// A decryption failure is caught below and leaves value at defValue; it
						// also clears AESCryptoV02's cached password.
						value = AESCryptoV02.getInstance().decrypt(
								AESCryptoV02.getInstance()
										.getCryptoSeedPassword(), temp);
					}
				} else if (pref.contains(key)) {
					// migrate a plain entry to its encrypted form
					value = pref.getString(key, defValue);
					if (!TextUtils.isEmpty(value)) {
						String encryptValue = AESCryptoV02.getInstance()
								.encrypt(
										AESCryptoV02.getInstance()
												.getCryptoSeedPassword(), value);
						if (!TextUtils.isEmpty(encryptKey)
								&& !TextUtils.isEmpty(encryptValue)) {
							// commit writes synchronously and reports success, so the plain entry
							// is removed only after the encrypted copy is saved; a failed write
							// keeps the plain entry for the next read.
							if (pref.edit().putString(encryptKey, encryptValue)
									.commit()) {
								pref.edit().remove(key).apply();
							}
						}
					}
				}
			} catch (Exception e) {
				// Any failure returns what value holds by then: defValue, or the plain value when
				// only the migration step failed.
				SDKLog.e("Error occured while trying to get string from key",
						TAG);
			}
		} else if (pref.contains(key)) {
			try {
				value = pref.getString(key, defValue);
			} catch (Exception e) {
				SDKLog.e("Error occured while trying to get string from key",
						TAG);
			}
		}

		return value;
	}

	/**
	 * Retrieves a integer from the SharedPreference file.
	 * 
	 * @param key
	 *            key to retrieve.
	 * @param defValue
	 *            the default value.
	 * @return the value.
	 */
	public synchronized static int getInt(final String key,
			final Integer defValue) {
		SharedPreferences pref = sCtx.getSharedPreferences(
				PREF_FILE, Context.MODE_PRIVATE);
		if (key == null)
			return defValue;
		// Integer and long values are stored and read as plain values whatever their name.
		return pref.getInt(key, defValue);
	}

	/**
	 * Add a integer value to the preferences
	 * 
	 * @param key
	 *            of the value
	 * @param value
	 *            the value to set
	 */
	public synchronized static void putInt(final String key,
			final Integer value) {
		if (key == null || value == null)
			return;
		putIntInternal(key, value);
	}

	@SuppressLint("NewApi")
	public static void putIntInternal(String key, Integer value) {
		SharedPreferences pref = sCtx.getSharedPreferences(
				PREF_FILE, Context.MODE_PRIVATE);
		pref.edit().putInt(key, value).apply();
	}

	/**
	 * Retrieves a long from the SharedPreference file.
	 * 
	 * @param key
	 *            key to retrieve.
	 * @param defValue
	 *            the default value.
	 * @return the value.
	 */
	public synchronized static long getLong(final String key,
			final long defValue) {
		SharedPreferences pref = sCtx.getSharedPreferences(
				PREF_FILE, Context.MODE_PRIVATE);
		if (key == null)
			return defValue;
		return pref.getLong(key, defValue);
	}

	/**
	 * Add a long value to the preferences
	 * 
	 * @param key
	 *            of the value
	 * @param value
	 *            the value to set
	 */
	public synchronized static void putLong(final String key,
			final Long value) {
		if (key == null || value == null)
			return;
		putLongInternal(key, value);
	}

	@SuppressLint("NewApi")
	public static void putLongInternal(String key, Long value) {
		SharedPreferences pref = sCtx.getSharedPreferences(
				PREF_FILE, Context.MODE_PRIVATE);
		pref.edit().putLong(key, value).apply();
	}

	/**
	 * Removes a value from the preferences.
	 * 
	 * @param key
	 *            key of the value to remove.
	 */
	@SuppressLint("NewApi")
	public static void remove(final String key) {
		if (key == null)
			return;
		SDKLog.i("remove - key : " + key, TAG);

		SharedPreferences pref = sCtx.getSharedPreferences(
				PREF_FILE, Context.MODE_PRIVATE);
		// Encrypted names are removed in their encrypted form and in a plain form not yet migrated.
		if (isEncryptKey(key, "remove")) {
			String encryptKey = null;
			try {
				// The encrypted name comes from the current password; an entry written under an
				// earlier password is not reached by this removal.
				encryptKey = AESCryptoV02.getInstance().encrypt(
						AESCryptoV02.getInstance().getCryptoSeedPassword(), key);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (encryptKey != null) {
				SDKLog.d("encryptedKey = " + encryptKey, TAG);
			}
			pref.edit().remove(encryptKey).remove(key).apply();
		} else {
			pref.edit().remove(key).apply();
		}
	}

	/**
	 * Check for the existence of a given key in the shared preferences.
	 * 
	 * @param key
	 *            key to retrieve.
	 */
	public synchronized static boolean contains(final String key) {
		if (key == null)
			return false;
		SharedPreferences pref = sCtx.getSharedPreferences(
				PREF_FILE, Context.MODE_PRIVATE);
		// An encrypted name not yet migrated from plain form counts too.
		if (isEncryptKey(key, "contains")) {
			String encryptKey = null;
			try {
				encryptKey = AESCryptoV02.getInstance().encrypt(
						AESCryptoV02.getInstance().getCryptoSeedPassword(), key);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if ((!TextUtils.isEmpty(encryptKey) && pref.contains(encryptKey)) || pref.contains(key))
				return true;
		} else {
			if (pref.contains(key))
				return true;
		}
		return false;
	}

	public static String getGcmRegId() {
		// Only an empty cache reads the file; a missing entry leaves the cache null, so every
		// later call reads again.
		synchronized (CommonPref.class) {
			if (TextUtils.isEmpty(sGcmRegId)) {
				sGcmRegId = CommonPref.getString(CommonPref.PREF_GCM_REG_ID, null);
			} else {
				return sGcmRegId;
			}
		}
		SDKLog.d("getGcmRegId = " + sGcmRegId, TAG);
		return sGcmRegId;
	}

	public static void setGcmRegId(String gcmRegId) {
		// The cache is updated before the write; a null id clears the cache and removes the stored
		// entry in both forms.
		sGcmRegId = gcmRegId;
		CommonPref.putString(CommonPref.PREF_GCM_REG_ID,
				sGcmRegId);
	}

	public static String getSppRegId() {
		synchronized (CommonPref.class) {
			if (TextUtils.isEmpty(sSppRegId)) {
				sSppRegId = CommonPref.getString(CommonPref.PREF_SPP_REG_ID,
						null);
			} else {
				return sSppRegId;
			}
		}
		SDKLog.d("getSppRegId = " + sSppRegId, TAG);
		return sSppRegId;
	}

	public static void setSppRegId(String sppRegId) {
		sSppRegId = sppRegId;
		CommonPref.putString(CommonPref.PREF_SPP_REG_ID, sSppRegId);
	}

	public static void printCoreAppsCurrentStatus() {
		SharedPreferences pref = sCtx.getSharedPreferences(
				PREF_FILE, Context.MODE_PRIVATE);
		// Reads the file directly; this name is not encrypted.
		String status = pref.getString(PREF_WRITE_CURRENT_STATUS, null);

		if (TextUtils.isEmpty(status)) {
			SDKLog.i("CoreAppsCurrentStatus is nothing", TAG);
		} else {
			SDKLog.i("CoreAppsCurrentStatus is ", status, TAG);
		}
	}

	public static void writeCoreAppsCurrentStatus(String value) {
		// Writes directly with apply, bypassing putString; Editor.putString with a null value
		// removes the entry.
		SharedPreferences pref = sCtx.getSharedPreferences(
				PREF_FILE, Context.MODE_PRIVATE);
		pref.edit().putString(PREF_WRITE_CURRENT_STATUS, value).apply();
	}

	public static String getDeviceId() {
		String deviceId = "";
		synchronized (CommonPref.class) {
			// Makes sure the imei and android_id entries exist before the device id is read.
			checkInitialDeviceId(sCtx);

			deviceId = CommonPref.getString(PREF_DEVICE_ID, null);
			if (!TextUtils.isEmpty(deviceId)) {
				SDKLog.d("getDeviceId = " + deviceId, TAG);
				return deviceId;
			} else {
				// With no stored id, the DeviceUtils value is returned without being saved, so
				// later calls ask DeviceUtils again.
				deviceId = DeviceUtils.getDeviceId();
			}
		}
		SDKLog.d("getDeviceId = " + deviceId, TAG);
		return deviceId;
	}

	public static void setDeviceId(String id) {
		if (id != null) {
			// Stores characters 3 to 6 of the id as the device-based seed before storing the id
			// itself, so "ABC1234XYZ" gives "1234". An id shorter than 7 characters throws
			// StringIndexOutOfBoundsException and nothing is written. AESCryptoV02 uses the new
			// seed only once its cached password is empty.
			setPrefDeviceBasedSeed(id.substring(3, 7));
		} else {
			// A null id removes both the seed and the stored id.
			setPrefDeviceBasedSeed(null);
		}
		CommonPref.putString(PREF_DEVICE_ID, id);
	}

	public static void checkInitialDeviceId(Context context) {
		// Each of the two entries is filled in once, when it is absent or empty.
		String imei = getString("imei", null);
		if (TextUtils.isEmpty(imei)) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				imei = tm.getDeviceId();
			} catch (SecurityException e) {
				imei = null;
			}
			if (imei == null) {
				// Without permission or a reading, the literal "null" is stored; it is not empty,
				// so the telephony query is not repeated.
				imei = "null";
			}
			putString("imei", imei);
		}
		
		String android_id = getString(
				"android_id", null);
		if (TextUtils.isEmpty(android_id)) {
			android_id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// If Settings returns null, putString removes the entry, so the lookup runs again on
			// the next call.
			putString("android_id", android_id);
		}
		SDKLog.d(imei + "." + android_id, TAG);
	}

	public static String getPrefDeviceBasedSeed() {
		// This name is stored plain, so AESCryptoV02.getCryptoSeedPassword can read it without
		// recursing into encryption.
		return CommonPref.getString(PREF_DEVICE_BASED_SEED, null);
	}

	public static void setPrefDeviceBasedSeed(String prefDeviceBasedSeed) {
		CommonPref.putString(PREF_DEVICE_BASED_SEED, prefDeviceBasedSeed);
	}
}
