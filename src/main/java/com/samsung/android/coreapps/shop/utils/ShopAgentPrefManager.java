/*
 * Wraps the private SharedPreferences file named ShopAgent with typed getters and setters that
 * ignore null keys. Getters return the given default for a null key and are synchronized on the
 * instance. Setters edit and apply one key per call, so each write updates memory immediately and
 * reaches disk in the background.
 */
package com.samsung.android.coreapps.shop.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.samsung.android.coreapps.common.CommonApplication;

public class ShopAgentPrefManager {
    private static final String NAME = "ShopAgent";
    private static final int FROYO = 8;
    private static final int SDK_VERSION = Build.VERSION.SDK_INT;
    private SharedPreferences mPref;

    public ShopAgentPrefManager() {
        mPref = CommonApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public synchronized String getString(String prefKey, String defValue) {
        // A null or missing key returns defValue unchanged, while a stored empty string is
        // returned as an empty string.
        if (prefKey != null && mPref.contains(prefKey)) {
            return mPref.getString(prefKey, defValue);
        }
        return defValue;
    }

    public synchronized Long getLong(String prefKey, long defValue) {
        if (prefKey != null) {
            return mPref.getLong(prefKey, defValue);
        }
        return defValue;
    }

    public synchronized Integer getInt(String prefKey, Integer defValue) {
        if (prefKey != null) {
            return mPref.getInt(prefKey, defValue);
        }
        return defValue;
    }

    public synchronized Boolean getBoolean(String prefKey, Boolean defValue) {
        if (prefKey != null) {
            return mPref.getBoolean(prefKey, defValue);
        }
        return defValue;
    }

    public void putString(String prefKey, String prefValue) {
        if (prefKey != null) {
            // Null values are stored as empty strings, so after putString(key, null) a call to
            // getString(key, "x") returns an empty string, not x, because the key now exists.
            if (prefValue == null) {
                prefValue = "";
            }
            putStringSharedPreference(prefKey, prefValue);
        }
    }

    public void putLong(String prefKey, Long prefValue) {
        if (prefKey != null) {
            putLongSharedPreference(prefKey, prefValue);
        }
    }

    public void putBoolean(String prefKey, Boolean prefValue) {
        if (prefKey != null) {
            putBooleanSharedPreference(prefKey, prefValue);
        }
    }

    public void putInt(String prefKey, Integer prefValue) {
        if (prefKey != null) {
            putIntSharedPreference(prefKey, prefValue);
        }
    }

    /**
     * Each write opens its own editor, so two puts are applied separately rather than as one
     * atomic change.
     */
    private void putStringSharedPreference(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    private void putLongSharedPreference(String key, Long value) {
        mPref.edit().putLong(key, value).apply();
    }

    private void putBooleanSharedPreference(String key, Boolean value) {
        mPref.edit().putBoolean(key, value).apply();
    }

    private void putIntSharedPreference(String key, int value) {
        mPref.edit().putInt(key, value).apply();
    }

    /**
     * Removes every key in the file, including the tokens and shop_address, and applies
     * asynchronously like the setters.
     */
    public void clearPreference() {
        mPref.edit().clear().apply();
    }
}
