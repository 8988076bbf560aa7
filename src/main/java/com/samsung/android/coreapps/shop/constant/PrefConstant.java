/*
 * String keys for locally stored values such as the device id, the access and refresh tokens and
 * the last polling time. All six keys are different strings, so no two values can overwrite each
 * other under one key.
 */
package com.samsung.android.coreapps.shop.constant;

public class PrefConstant {

    public static final String PREF_DEVICE_ID = "device_id";
    public static final String PREF_ACCESS_TOKEN = "access_token";
    public static final String PREF_SHOP_ADDRESS = "shop_address";
    public static final String PREF_DUID = "duid";
    public static final String PREF_REFRESH_TOKEN = "refresh_token";
    public static final String PREF_LATEST_POLLING_TIME = "panel_update_polling_time";
}
