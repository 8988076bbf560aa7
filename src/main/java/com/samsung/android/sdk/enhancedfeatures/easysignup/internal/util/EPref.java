/*
 * Stores settings in one private SharedPreferences file through static getters and putters, all
 * using the context held in sCtx. PREF_DEVICE_ID and PREF_IMSI are handled specially: both key and
 * value are encrypted with AESCryptoV02 before storage, and reads look up the encrypted key first.
 * A plain-text entry found under the real key is moved to the encrypted form on read. contains and
 * remove check or delete both forms, so callers use the plain key names throughout, and logging
 * masks the values of those two keys.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.AESCryptoV02;

public class EPref {
    private static final String TAG = "EPref";
    private static final String PREF_FILE = "easysignup_pref";
    /**
     * Context used for every SharedPreferences lookup. The static block fills it from
     * CommonApplication when the class loads and init replaces it, so it must be non-null before
     * the first call.
     */
    private static Context sCtx = null;
    
    /**
     * Key names used by callers; only PREF_DEVICE_ID and PREF_IMSI get encrypted storage, and
     * every other key is stored under its own name.
     */
    public static final String PREF_IMSI = "IMSI";
    public static final String PREF_COUNTRY_NAME = "country_name";
    public static final String PREF_DEVICE_ID = "device_id";
    public static final String PREF_IS_MO_SMS_SENT = "is_mo_sms_sent";
    public static final String PREF_POLICY_SET_TIME = "policy_set_time";
    public static final String PREF_LAST_POLICY_CHECK_TIME = "last_policy_check_time";
    public static final String PREF_EXPIRE_ACCOUNT_TIME = "expire_account_time";
    public static final String PREF_POLICY_CHECK_INTERVAL = "policy_check_interval";
    public static final String PREF_ACCESS_TOKEN_TIME = "last_access_token_refresh_time";
    public static final String PREF_FOLDER_TOKEN_TIME = "last_folder_token_refresh_time";
    public static final String PREF_SPP_APP_ID = "PREFS_SPPID";
    public static final String PREF_LAST_HEARTBEAT_TIME = "last_heart_beat_time";
    public static final String PREF_HEARTBEAT_INTERVAL = "heart_beat_interval";
    public static final String PREF_GCM_APP_ID = "PREFS_GCMID";
    public static final String PREF_UPDATE_CHECK_TIME_INTERVAL = "update_check_time_interval";

    static {
        sCtx = CommonApplication.getContext();
    }
    
    public synchronized static void init(Context ctx) {
        sCtx = ctx;
    }
    
    /**
     * Decides encryption by key name alone; the type argument appears only in the log line, e.g.
     * "put" or "get".
     */
    private static boolean isEncryptKey(String key, String type) {
        boolean isEncrypt = false;
        if(PREF_DEVICE_ID.equals(key) || PREF_IMSI.equals(key)) {            
            ELog.d("This is Encrypt Key : " + key + " , type : "+type, TAG);
            isEncrypt = true;
        }  
        return isEncrypt;
    }

    // Values of encrypted keys are kept out of the log
    private static String valueForLog(String key, String value) {
        return (PREF_DEVICE_ID.equals(key) || PREF_IMSI.equals(key)) ? "****" : value;
    }
    
    /**
     * Null keys are ignored, and null values are stored as an empty string. For an encrypted key
     * the stored entry name is the encrypted key itself. getString, contains and remove can
     * therefore find it only if encrypt returns the same output for the same key and seed each
     * time.
     */
    public synchronized static void putString(String key, String value) {
        if (key != null) {
            if (value == null) {
                value = "";
            }

            ELog.d("putString - key : " + key + " , value : " + valueForLog(key, value), TAG);
            if(isEncryptKey(key, "put")) {
                try {    
                    String encryptedKey = AESCryptoV02.getInstance().encrypt(
                            AESCryptoV02.getInstance().getCryptoSeedPassword(), key);
                    String encryptedValue = AESCryptoV02.getInstance().encrypt(AESCryptoV02.getInstance().getCryptoSeedPassword(), value);
                    putStringInternal(encryptedKey, encryptedValue);    
                } catch (Exception e) {
                    e.printStackTrace();
                    //When failed to encryption, the value is stored as a plain text
                    putStringInternal(key, value);    
                }                
            } else {
                putStringInternal(key, value);
            }                        
        }
    }
    
    @SuppressLint("NewApi")
    private static void putStringInternal(String key, String value) {
        // apply writes to disk in the background, but the new value is visible to the next read in
        // this process at once.
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        pref.edit().putString(key, value).apply();
    }

    /**
     * Returns defValue for a null key; defValue is unboxed, so passing null as the default throws
     * NullPointerException.
     */
    public synchronized static boolean getBoolean(String key, Boolean defValue) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        boolean value;
        if (key == null) {
            value = defValue;
        } else {
            value = pref.getBoolean(key, defValue);
            ELog.i("getBoolean - key : " + key + " , value : " + value, TAG);
        }
        return value;
    }

    /**
     * A null key or null value writes nothing.
     */
    public synchronized static void putBoolean(String key, Boolean value) {
        if (key != null && value != null) {
            ELog.i("putBoolean - key : " + key + ", value : " + Boolean.toString(value), TAG);
            putBooleanInternal(key,value);
        }
    }    

    @SuppressLint("NewApi")
    private static void putBooleanInternal(String key, Boolean value) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        pref.edit().putBoolean(key, value).apply();
    }

    /**
     * Worked case for PREF_IMSI when only a plain entry "IMSI" = "abc" exists: the encrypted key
     * is absent, so "abc" is returned. It is then stored encrypted under the encrypted key with
     * commit, and the plain entry is removed only if that commit returned true, so a failed write
     * never loses the value.
     */
    public synchronized static String getString(String key, String defValue) {
        if (key != null) {
            SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            String value;
            value = defValue;
            if(isEncryptKey(key, "get")) {
                try {
                    String encryptedKey = AESCryptoV02.getInstance().encrypt(AESCryptoV02.getInstance().getCryptoSeedPassword(), key);
                    // An empty stored value, or a decrypt that throws, leaves value at defValue.
                    if(!TextUtils.isEmpty(encryptedKey) && pref.contains(encryptedKey)) {
                        String temp = pref.getString(encryptedKey, defValue);                
                        if (!TextUtils.isEmpty(temp)) {
                            value = AESCryptoV02.getInstance().decrypt(AESCryptoV02.getInstance().getCryptoSeedPassword(), temp);    
                        } 
                    } else if(pref.contains(key)) {
                        //A value stored as plain text is moved to the encrypted key
                        String temp = pref.getString(key, defValue);
                        value = temp;
                        if (!TextUtils.isEmpty(temp)) {
                            String encryptedValue = AESCryptoV02.getInstance().encrypt(AESCryptoV02.getInstance().getCryptoSeedPassword(), value);
                            // commit is used instead of apply so its result can be checked before
                            // the plain entry is removed.
                            if(!TextUtils.isEmpty(encryptedKey) && !TextUtils.isEmpty(encryptedValue) && pref.edit().putString(encryptedKey, encryptedValue).commit()) {
                                pref.edit().remove(key).apply(); 
                            } 
                        }
                    }                    
                } catch (Exception e) {
                    // Any crypto or type error is logged, and the method returns whatever value
                    // held at that point: defValue, or the plain value if only the migration step
                    // failed.
                    ELog.e("Error occured while trying to get string from key", TAG);
                }   
            } else if(pref.contains(key)) {                        
                try {
                    value = pref.getString(key, defValue);
                   } catch (Exception e) {
                    ELog.e("Error occured while trying to get string from key", TAG);
                }
            }        
            ELog.d("getString - key : " + key + " , value : " + valueForLog(key, value), TAG);
            return value;
        } else {
            return defValue;
        }
    }

    /**
     * As with getBoolean, a null key returns defValue, and a null defValue throws when unboxed.
     */
    public synchronized static int getInt(String key, Integer defValue) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        int value;
        if (key == null) {
            value = defValue;
        } else {
            value = pref.getInt(key, defValue);
            ELog.i("getInt - key : " + key + " , value : " + value, TAG);
        }
        return value;
    }
    
    public synchronized static void putInt(final String key, final Integer value) {
        if (key != null && value != null) {
            ELog.i("putInt - key : " + key + " , value : " + value, TAG);
            putIntInternal(key,value);            
        }
    }

    @SuppressLint("NewApi")
    public static void putIntInternal(String key, Integer value) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        pref.edit().putInt(key, value).apply();
    }
    /**
     * Returns defValue for a null key, otherwise the stored long, or defValue when the key is
     * absent.
     */
    public synchronized static long getLong(String key, long defValue) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        if (key != null) {
            Long value = pref.getLong(key, defValue);
            ELog.i("getLong - key : " + key + " , value : " + value, TAG);
            return value;
        } else {
            return defValue;
        }

    }

    public synchronized static void putLong(String key, Long value) {
        if (key != null && value != null) {
            ELog.i("putLong - key : " + key + " , value : " + value, TAG);
            putLongInternal(key,value);
        }
    }
    
    @SuppressLint("NewApi")
    public static void putLongInternal(String key, Long value) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        pref.edit().putLong(key, value).apply();
    }

    @SuppressLint("NewApi")
    public static void remove(String key) {
        if (key != null) {
            SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            if(isEncryptKey(key, "remove")) {
                String encryptedKey = null;
                try {
                    encryptedKey = AESCryptoV02.getInstance().encrypt(AESCryptoV02.getInstance().getCryptoSeedPassword(), key);       
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(encryptedKey != null) {
                    ELog.d("encryptedKey = " + encryptedKey, TAG);
                }                
                pref.edit().remove(encryptedKey).remove(key).apply();
            } else {
                pref.edit().remove(key).apply();
            }            
        }
    }
    
    /**
     * For encrypted keys it reports true if either the encrypted or the plain form exists,
     * matching what getString can return.
     */
    public synchronized static boolean contains(String key) {
        boolean found = false;
        if (key != null) {
            SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            if(isEncryptKey(key, "contains")) {    
                String encryptedKey = null;
                try {
                    encryptedKey = AESCryptoV02.getInstance().encrypt(AESCryptoV02.getInstance().getCryptoSeedPassword(), key);        
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if((!TextUtils.isEmpty(encryptedKey) && pref.contains(encryptedKey)) || pref.contains(key)) {
                    found = true;
                }    
            } else if(pref.contains(key)) {                
                found = true;
            }
        }
        return found;
    }
    
    private static final String ESU_DB_MIGRATION_DONE = "esu_db_migration_done";
    /**
     * Reads the flag directly without logging; returns false when it was never set.
     */
    public static boolean getEsuDbMigrationDone() {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.getBoolean(ESU_DB_MIGRATION_DONE, false);
    }
}
