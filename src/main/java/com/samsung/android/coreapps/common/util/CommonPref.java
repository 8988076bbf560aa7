/*
 * Stores app settings in one private SharedPreferences file through static get and put helpers,
 * most of them synchronized on the class. init must run first, because every accessor reads the
 * shared Context sCtx; init also writes a random seed entry once. Five keys (GCM and SPP
 * registration IDs, MSISDN, device ID and ESU IMSI) are stored with both the entry name and the
 * value encrypted by AESCryptoV02. getString moves any plain-text entry for those keys to
 * encrypted form on first read, and contains and remove check both forms. Registration IDs are
 * cached in static fields, and the device ID falls back to DeviceUtils when nothing is stored.
 */
package com.samsung.android.coreapps.common.util;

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

    private static final String PREF_FILE = "coreapps_pref";

    private static final int SDK_VERSION = Build.VERSION.SDK_INT;

    private static final int FROYO = 8;

    public static final String PREF_GCM_REG_ID = "gcm_regId";
    public static final String PREF_SPP_REG_ID = "spp_regId";

    public static final String PREF_MSISDN = "msisdn";
    public static final String PREF_ESU_IMSI = "esu_imsi";

    public static final String PREF_IS_ENABLE_SEND_LOG = "is_enable_send_log";
    public static final String PREF_DEBUG_LOG = "debug_log";
    public static final String PREF_IS_DEVELOPER_MODE = "is_developer_mode";

    public static final String PREF_FIRST_PERMISSION_REQUEST = "first_permission_request";

    public static final String PREF_EM_FEATURE = "em_feature";
    public static final String PREF_IS_FORCEAUTH_MODE = "is_forceauth_mode";

    private static final String PREF_DEVICE_ID = "device_id";
    private static final String PREF_DEVICE_BASED_SEED = "device_based_seed";

    public static final String PREF_WRITE_CURRENT_STATUS = "write_current_status";

    public static final String PREF_NOTIFICATION_STARTS = "notification_starts_at";
    public static final String PREF_NOTIFICATION_STEP = "current_notification_step";

    public static final String PREF_AUTH_RECOVERY_RETRY_COUNT = "auth_recovery_retry_count";

    /**
     * In-memory copy of the GCM registration ID, loaded lazily by getGcmRegId and overwritten by
     * setGcmRegId, so later reads skip the preference lookup and decryption.
     */
    private static String sGcmRegId;

    private static String sSppRegId;

    /**
     * Set by init and dereferenced by every accessor, so calling any of them before init throws
     * NullPointerException.
     */
    private static Context sCtx = null;

    public synchronized static void init(Context ctx) {
        sCtx = ctx;
        // The seed is written only when the entry is missing, so repeated init calls keep the
        // first seed; the key is not an encrypted key, so it is stored under its plain name.
        if (!contains("S1D4S1D")) {
            try {
                SecureRandom secrand = SecureRandom.getInstance("SHA1PRNG", "Crypto");
                byte[] data = secrand.generateSeed(10);
                String seed = new String(data);
                putString("S1D4S1D", seed);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();

            } catch (NoSuchProviderException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("NewApi")
    private static void putStringInternal(String key, String value) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // apply queues the disk write asynchronously, but the value is visible to later reads of
        // the same SharedPreferences at once.
        pref.edit().putString(key, value).apply();
    }

    @SuppressLint("NewApi")
    private static void putBooleanInternal(String key, Boolean value) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        pref.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns true only for the five keys listed; type is used only in the log line.
     */
    private static boolean isEncryptKey(String key, String type) {
        boolean isEncryptKey = false;

        if (PREF_GCM_REG_ID.equals(key) || PREF_SPP_REG_ID.equals(key) || PREF_MSISDN.equals(key)
                || PREF_DEVICE_ID.equals(key) || PREF_ESU_IMSI.equals(key)) {
            isEncryptKey = true;

            CommonLog.d("This is Encrypt Key : " + key + " , type : " + type, TAG);
        }
        return isEncryptKey;
    }

    public synchronized static void putString(String key, String value) {

        if (key == null) {
            return;
        }
        // A null value means delete, and remove clears both the encrypted-name and plain-name
        // entries for encrypted keys.
        if (value == null) {
            remove(key);
            return;
        }

        CommonLog.d("putString - key : " + key, TAG);

        // getString, contains and remove find this entry by encrypting the key name again, so
        // lookups depend on encrypt giving the same output for the same key and password.
        if (isEncryptKey(key, "put")) {
            try {
                String encryptedKey = AESCryptoV02.getInstance().encrypt(
                        AESCryptoV02.getInstance().getCryptoSeedPassword(), key);
                String encryptedValue = AESCryptoV02.getInstance().encrypt(
                        AESCryptoV02.getInstance().getCryptoSeedPassword(), value);
                putStringInternal(encryptedKey, encryptedValue);
            } catch (Exception e) {
                e.printStackTrace();
                // if encrypt fail, put into shared preference as plain text
                putStringInternal(key, value);
            }
        } else {
            putStringInternal(key, value);
        }
    }

    public synchronized static boolean getBoolean(String key, Boolean defValue) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        Boolean value;

        if (null == key) {
            return defValue;
        }

        // Booleans are never encrypted and are read under the plain key name.
        value = pref.getBoolean(key, defValue);
        CommonLog.i("getBoolean - key : " + key + " , value : " + value, TAG);
        return value;
    }

    public synchronized static void putBoolean(String key, Boolean value) {

        if (key == null || value == null) {
            return;
        }
        CommonLog.i("putBoolean - key : " + key + " , value : " + value, TAG);

        putBooleanInternal(key, value);
    }

    /**
     * For encrypted keys, the encrypted-name entry is tried first, then a plain-name entry; plain
     * keys are read directly. Any exception is logged and the value reached so far is returned.
     */
    public synchronized static String getString(String key, String defValue) {
        if (key == null) {
            return defValue;
        }

        String value = defValue;

        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

        if (isEncryptKey(key, "get")) {

            try {
                String encryptedKey = AESCryptoV02.getInstance().encrypt(
                        AESCryptoV02.getInstance().getCryptoSeedPassword(), key);

                // When the encrypted entry exists but holds an empty string, nothing is decrypted
                // and defValue is returned.
                if (!TextUtils.isEmpty(encryptedKey) && pref.contains(encryptedKey)) {

                    String temp_value = pref.getString(encryptedKey, defValue);
                    if (!TextUtils.isEmpty(temp_value)) {
                        value = AESCryptoV02.getInstance().decrypt(
                                AESCryptoV02.getInstance().getCryptoSeedPassword(), temp_value);
                    }
                } else if (pref.contains(key)) {
                    // The plain-text entry is returned as it is, and a copy is then written under
                    // the encrypted name.
                    String temp_value = pref.getString(key, defValue);
                    value = temp_value;
                    if (!TextUtils.isEmpty(temp_value)) {

                        // migrate the plain text value to an encrypted entry
                        String enc_value = AESCryptoV02.getInstance().encrypt(
                                AESCryptoV02.getInstance().getCryptoSeedPassword(), value);
                        if (!TextUtils.isEmpty(encryptedKey) && !TextUtils.isEmpty(enc_value)) {
                            // commit writes synchronously and reports success, so the plain entry
                            // is removed only after the encrypted copy is saved; if commit fails,
                            // both remain and the next read retries the move.
                            boolean result = pref.edit().putString(encryptedKey, enc_value)
                                    .commit();
                            if (result) {
                                pref.edit().remove(key).apply();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // value keeps what was set before the throw: defValue, or the plain-text value
                // when encrypting it for the move failed.
                CommonLog.e("Error occured while trying to get string from key", TAG);
            }
        } else {
            if (pref.contains(key)) {
                try {
                    value = pref.getString(key, defValue);
                } catch (Exception e) {
                    CommonLog.e("Error occured while trying to get string from key", TAG);
                }
            }
        }
        return value;
    }

    public synchronized static int getInt(String key, Integer defValue) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        if (key == null) {
            return defValue;
        }

        int value = pref.getInt(key, defValue);
        return value;

    }

    public synchronized static void putInt(String key, Integer value) {

        if (key == null || value == null) {
            return;
        }

        putIntInternal(key, value);
    }

    @SuppressLint("NewApi")
    public static void putIntInternal(String key, Integer value) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        pref.edit().putInt(key, value).apply();
    }

    public synchronized static long getLong(String key, long defValue) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        if (key == null) {
            return defValue;
        }

        Long value = pref.getLong(key, defValue);
        return value;
    }

    public synchronized static void putLong(String key, Long value) {

        if (key == null || value == null) {
            return;
        }

        putLongInternal(key, value);
    }

    @SuppressLint("NewApi")
    public static void putLongInternal(String key, Long value) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        pref.edit().putLong(key, value).apply();
    }

    @SuppressLint("NewApi")
    public static void remove(String key) {
        if (key == null) {
            return;
        }

        CommonLog.i("remove - key : " + key, TAG);

        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

        if (isEncryptKey(key, "remove")) {
            String encKey = null;

            try {
                encKey = AESCryptoV02.getInstance().encrypt(
                        AESCryptoV02.getInstance().getCryptoSeedPassword(), key);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (encKey != null) {
                CommonLog.d("encryptedKey = " + encKey, TAG);
            }

            pref.edit().remove(encKey).remove(key).apply();
        } else {

            pref.edit().remove(key).apply();
        }
    }

    /**
     * For encrypted keys, the encrypted-name entry counts, and so does a plain-named entry that
     * getString has not yet migrated.
     */
    public synchronized static boolean contains(String key) {
        if (key == null) {
            return false;
        }
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

        if (isEncryptKey(key, "contains")) {
            String encryptedKey = null;

            try {
                encryptedKey = AESCryptoV02.getInstance().encrypt(
                        AESCryptoV02.getInstance().getCryptoSeedPassword(), key);
            } catch (Exception e) {
                // If encryption fails, encryptedKey stays null and only the plain-name entry is
                // checked.
                e.printStackTrace();
            }

            if ((!TextUtils.isEmpty(encryptedKey) && pref.contains(encryptedKey)) || pref.contains(key)) {
                return true;
            }
        } else {
            if (pref.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty cached string counts as not cached, so the stored value is read again on each call
     * until a non-empty ID is found; returns null when nothing is stored.
     */
    public static String getGcmRegId() {
        synchronized (CommonPref.class) {
            if (!TextUtils.isEmpty(sGcmRegId)) {
                return sGcmRegId;
            }
            sGcmRegId = CommonPref.getString(CommonPref.PREF_GCM_REG_ID, null);
        }
        CommonLog.d("getGcmRegId = " + sGcmRegId, TAG);
        return sGcmRegId;
    }

    /**
     * The cache is updated before storing; a null argument clears the cache and, through
     * putString, deletes the stored entry.
     */
    public static void setGcmRegId(String gcm) {
        sGcmRegId = gcm;
        CommonPref.putString(CommonPref.PREF_GCM_REG_ID, gcm);
    }

    public static String getSppRegId() {
        synchronized (CommonPref.class) {
            if (!TextUtils.isEmpty(sSppRegId)) {
                return sSppRegId;
            }
            sSppRegId = CommonPref.getString(CommonPref.PREF_SPP_REG_ID, null);
        }
        CommonLog.d("getSppRegId = " + sSppRegId, TAG);
        return sSppRegId;
    }

    public static void setSppRegId(String sppRegId) {
        sSppRegId = sppRegId;
        CommonPref.putString(CommonPref.PREF_SPP_REG_ID, sppRegId);
    }

    /**
     * Reads the status entry directly under its plain name; writeCoreAppsCurrentStatus writes it
     * the same way.
     */
    public static void printCoreAppsCurrentStatus() {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        String value = pref.getString(PREF_WRITE_CURRENT_STATUS, null);
        if (TextUtils.isEmpty(value)) {
            CommonLog.i("CoreAppsCurrentStatus is nothing", TAG);
        } else {
            CommonLog.i("CoreAppsCurrentStatus is ", value, TAG);
        }
    }

    public static void writeCoreAppsCurrentStatus(String status) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        pref.edit().putString(PREF_WRITE_CURRENT_STATUS, status).apply();
    }

    /**
     * First makes sure the IMEI and Android ID are recorded, then returns the stored ID; if none
     * is stored, the DeviceUtils value is returned without being saved.
     */
    public static String getDeviceId() {
        String deviceId;
        synchronized (CommonPref.class) {
            CommonPref.checkInitialDeviceId(sCtx);

            deviceId = CommonPref.getString(CommonPref.PREF_DEVICE_ID, null);
            if (!TextUtils.isEmpty(deviceId)) {
                CommonLog.d("getDeviceId = " + deviceId, TAG);
                return deviceId;
            } else {
                deviceId = DeviceUtils.getDeviceId();
            }
        }
        CommonLog.d("getDeviceId = " + deviceId, TAG);
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        // The seed is the characters at indexes 3 to 6 of the ID, for example "ABCDEFGH" gives
        // "DEFG". The ID needs at least seven characters or substring throws, and a null ID
        // removes both the seed and the ID.
        setPrefDeviceBasedSeed(deviceId != null ? deviceId.substring(3, 7) : null);

        putString(CommonPref.PREF_DEVICE_ID, deviceId);
    }

    /**
     * Records the IMEI and ANDROID_ID once. A missing IMEI is stored as the text "null", which is
     * not empty, so the telephony service is not asked again. A null Android ID makes putString
     * delete the entry, so it is looked up again on the next call.
     */
    public static void checkInitialDeviceId(Context context) {
        String imei = CommonPref.getString("imei", null);
        if (TextUtils.isEmpty(imei)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // Without phone-state permission this call throws SecurityException, which is
                // treated the same as no IMEI.
                imei = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                imei = null;
            }

            if (imei == null) {
                imei = "null";
            }
            CommonPref.putString("imei", imei);
        }

        String android_id = CommonPref.getString("android_id", null);
        if (TextUtils.isEmpty(android_id)) {
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            CommonPref.putString("android_id", android_id);
        }
        CommonLog.d(imei + "." + android_id, TAG);
    }

    public static String getPrefDeviceBasedSeed() {
        return CommonPref.getString(CommonPref.PREF_DEVICE_BASED_SEED, null);
    }

    public static void setPrefDeviceBasedSeed(String deviceBasedSeed) {
        CommonPref.putString(CommonPref.PREF_DEVICE_BASED_SEED, deviceBasedSeed);
    }
}
