/*
 * Holds one lazily created ShopAgentPrefManager and exposes static writers that delegate to it.
 * getInstance and destroyInstance are synchronized on the class, and after destroyInstance the
 * next call builds a new manager over the same preference file.
 */
package com.samsung.android.coreapps.shop.utils;

public class ShopAgentPref {
    private static ShopAgentPrefManager prefManager = null;

    public static synchronized ShopAgentPrefManager getInstance() {
        if (prefManager == null) {
            prefManager = new ShopAgentPrefManager();
        }
        return prefManager;
    }

    public static synchronized void destroyInstance() {
        prefManager = null;
    }


    /**
     * Each writer goes through getInstance, so it still works after destroyInstance.
     */
    public static void putString(String prefKey, String prefValue) {
        getInstance().putString(prefKey, prefValue);
    }

    public static void putLong(String prefKey, Long prefValue) {
        getInstance().putLong(prefKey, prefValue);
    }

    public static void putBoolean(String prefKey, Boolean prefValue) {
        getInstance().putBoolean(prefKey, prefValue);
    }

    public static void putInt(String prefKey, Integer prefValue) {
        getInstance().putInt(prefKey, prefValue);
    }

    public static void clearAllPreference() {
        getInstance().clearPreference();
    }
}
