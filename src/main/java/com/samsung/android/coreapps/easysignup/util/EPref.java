/*
 * Static wrapper around one private SharedPreferences file, "easysignup_pref", keyed by the PREF_*
 * constants. Its context comes from CommonApplication at class load and can be replaced through
 * init, and every accessor reopens the file from that context. The put methods ignore a null key,
 * log the pair, and write with apply. The typed put methods also ignore a null value, while
 * putString stores it as "". The get methods return the caller's default for a null key. Two popup
 * checks combine the China country-code test with a stored hide flag.
 */
package com.samsung.android.coreapps.easysignup.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.CscUtil;

public class EPref {

    private static final String TAG = "EPref";

    /**
     * Set by the static block and overwritten by init; all reads and writes use whichever context
     * was set last.
     */
    private static Context sCtx = null;

    private static final String PREF_FILE = "easysignup_pref";

    public static final String PREF_PP_URL = "pp_url";

    public final static String PREF_TNC_URL = "tnc_url";

    public final static String PREF_MARKETING_AGREEMENT = "marketing_agreement";

    public final static String PREF_IS_POPUP_MODE = "is_popup_mode";

    public final static String PREF_LAST_UPDATE_CHECK_TIME = "last_update_check_time";

    public final static String PREF_UPDATE_CHECK_TIME_INTERVAL = "update_check_time_interval";

    public final static String PREF_EXPIRE_ACCOUNT_TIME = "expire_account_time";

    public final static String PREF_LAST_FREE_MESSAGE_STATUS = "last_free_message_status";

    public final static String PREF_IS_TNC_UPDATED = "is_tnc_updated";

    public final static String PREF_DATA_POPUP_HIDE = "data_popup_hide";

    public final static String PREF_TERMS_AND_CONDITIONS_ACTIVITY_DATA_POPUP_HIDE = "terms_and_condition_activity_data_popup_hide";

    public final static String PREF_WEB_CONTENT_VIEW_DATA_POPUP_HIDE = "web_content_view_data_popup_hide";

    /**
     * Written only through setEsuDbMigrationDone, which skips the synchronized wrappers and their
     * logging.
     */
    private static final String ESU_DB_MIGRATION_DONE = "esu_db_migration_done";


    static {
        // Runs once at class load, so the accessors work before init is ever called.
        sCtx = CommonApplication.getContext();
    }

    public static synchronized void init(Context context) {
        sCtx = context;
    }
    public static synchronized void putString(String key, String value) {
        if (key == null) {
            return;
        }
        // A null value becomes "", so a later getString returns "" rather than the caller's
        // default.
        if (value == null) {
            value = "";
        }
        ELog.d("putString - key : " + key + " , value : " + value, TAG);
        putStringInternal(key, value);

    }

    @SuppressLint("NewApi")
    private static void putStringInternal(String key, String value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so later
        // gets in this process already see the value.
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        pref.edit().putString(key, value).apply();
    }

    /**
     * defVal must be non-null, because it is unboxed both for the lookup and for the null-key
     * return.
     */
    public static synchronized boolean getBoolean(String key, Boolean defVal) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        if (key == null) {
            return defVal;
        }

        Boolean value = pref.getBoolean(key, defVal);
        ELog.i("getBoolean - key : " + key + " , value : " + value, TAG);
        return value;
    }

    public static synchronized void putBoolean(String key, Boolean value) {
        // Unlike putString, a null value is dropped instead of being stored.
        if (key == null || value == null) {
            return;
        }
        ELog.i("putBoolean - key : " + key + ", value : " + Boolean.toString(value), TAG);
        putBooleanInternal(key, value);
    }

    @SuppressLint("NewApi")
    private static void putBooleanInternal(String key, Boolean value) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        pref.edit().putBoolean(key, value).apply();
    }

    public static synchronized String getString(String key, String defValue) {
        if (key == null) {
            return defValue;
        }
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        String value = defValue;
        // The contains check keeps defValue for a missing key. If the key holds another type,
        // getString throws ClassCastException, which is caught and logged, and defValue is
        // returned.
        if (pref.contains(key)) {
            try {
                value = pref.getString(key, defValue);
            }
            catch (Exception e) {
                ELog.e("Error occured while trying to get string from key", TAG);
            }
        }
        ELog.d("getString - key : " + key + " , value : " + value, TAG);
        return value;
    }

    /**
     * defValue is unboxed for both the lookup and the null-key return, so it must be non-null.
     */
    public static synchronized int getInt(String key, Integer defValue) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        if (key == null) {
            return defValue;
        }

        int value = pref.getInt(key, defValue);
        ELog.i("getInt - key : " + key + " , value : " + value, TAG);
        return value;
    }

    public static synchronized void putInt(String key, Integer value) {
        if (key == null || value == null) {
            return;
        }
        ELog.i("putInt - key : " + key + " , value : " + value, TAG);
        putIntInternal(key, value);
    }

    @SuppressLint("NewApi")
    public static void putIntInternal(String key, Integer value) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        pref.edit().putInt(key, value).apply();
    }

    public static synchronized long getLong(String key, long defVal) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        if (key == null) {
            return defVal;
        }

        Long value = pref.getLong(key, defVal);
        ELog.i("getLong - key : " + key + " , value : " + value, TAG);
        return value;
    }

    public static synchronized void putLong(String key, Long value) {
        if (key == null || value == null) {
            return;
        }
        ELog.i("putLong - key : " + key + " , value : " + value, TAG);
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
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        pref.edit().remove(key).apply();
    }

    public static synchronized boolean contains(String key) {
        if (key == null) {
            return false;
        }

        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.contains(key);
    }

    /**
     * Returns true only on a China country code when PREF_DATA_POPUP_HIDE is not stored as true.
     * For example, a China code with the flag stored true gives false, and any other country gives
     * false without reading the flag.
     */
    public static boolean isChineseModelDataDestrictionPopupShow() {
        boolean isDataPopupShow = CscUtil.isChinaCountryCode();
        if (isDataPopupShow) {
            isDataPopupShow &= !EPref.getBoolean(PREF_DATA_POPUP_HIDE, false);
        }
        ELog.i("is Data Popup Show   : " + isDataPopupShow, TAG);
        return isDataPopupShow;
    }

    /**
     * Same rule as the data popup check, but it reads the separate hide flag kept for the
     * terms-and-conditions screen.
     */
    public static boolean isChineseModelTermsAndConditionActivityDataDestrictionPopupShow() {
        boolean isDataPopupShow = CscUtil.isChinaCountryCode();
        if (isDataPopupShow) {
            isDataPopupShow &= !EPref.getBoolean(PREF_TERMS_AND_CONDITIONS_ACTIVITY_DATA_POPUP_HIDE, false);
        }
        ELog.i("is TermsAndConditionActivity Data Popup Show   : " + isDataPopupShow, TAG);
        return isDataPopupShow;
    }

    /**
     * SharedPreferences holds listeners only weakly, so the caller must keep a strong reference
     * for callbacks to keep arriving, and must pass that same object to unregister.
     */
    public static void registerOnChangedListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        pref.registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterOnChangedListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        pref.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static void setEsuDbMigrationDone(boolean val){
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        pref.edit().putBoolean(ESU_DB_MIGRATION_DONE, val).apply();
    }
}
