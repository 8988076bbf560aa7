/*
 * String constants for building the shop's HTTP requests: header names, relative API paths, query
 * parameter names and a few fixed values. Every field is a static final String with a literal
 * initializer, so it is a compile-time constant and its value is copied into the classes that use
 * it when they are compiled.
 */
package com.samsung.android.coreapps.shop.constant;

public class NetworkConstant {

    // HTTP
    public static final String CONTENT_TYPE = "content-type";
    public static final String APPLICATION_JSON = "application/json";
    /**
     * START_INDEX and COUNT are parameter names. MAX_COUNT at the end of the class holds "20" as a
     * String, so code that does arithmetic with it must parse it first.
     */
    public static final String START_INDEX = "startidx";
    public static final String COUNT = "count";
    // Orca apis
    public static final String ORCA_UA_GET_AUTHENTICATED_LOGIN = "auth/v1/login";
    public static final String ORCA_UA_GET_AUTHENTICATED = "dp/v1/user";

    public static final String ORCA_SHOP_GETITEM_LIST = "shop/v1/item/list";
    public static final String ORCA_SHOP_DOWNLOADITEM_PACKAGE = "shop/v1/item/package";
    public static final String ORCA_SHOP_DOWNLOAD_STICKER = "shop/v1/item/sticker";

    public static final String SHOP_API_VERSION = "version";
    public static final String SHOP_SECRETE_KEY = "YOUR_SHOP_SECRET_KEY";
    public static final String SHOP_ID = "YOUR_SHOP_ID";
    public static final String SHOP_SID = "3";
    /**
     * These three are lowercase parameter names. The three fields just above them are values that
     * are sent as they stand.
     */
    public static final String SHOP_CATEGORYID = "categoryid";
    public static final String SHOP_ITEMID = "itemid";
    public static final String SHOP_STICKERID = "stickerid";

    public static final String DUID = "duid";
    public static final String APP_ID = "appid";
    /**
     * The KEY_AUTH_ fields are header names. HTTP compares header names without regard to case, so
     * their mixed capitalisation does not have to match the lowercase DUID and APP_ID parameter
     * names above.
     */
    public static final String KEY_AUTH = "Authorization";
    public static final String KEY_AUTH_DUID = "Duid";
    public static final String KEY_AUTH_APPID = "Appid";
    public static final String KEY_AUTH_ACCESS_TOKEN = "Access-Token";
    public static final String KEY_AUTH_REFRESH_TOKEN = "Refresh-Token";

    // API request parameter
    public static final String KEY_SID = "sid";
    public static final String KEY_API_ID = "APIID";

    /**
     * "access_token" is the same text as PrefConstant.PREF_ACCESS_TOKEN, but here it names a
     * request parameter, not a stored preference.
     */
    public static final String ACCESS_TOKEN = "access_token";
    public static final String COUNTRY_CODE = "cntrycd";
    public static final String LANG_CODE = "langcd";
    public static final String PRODUCT_MODEL = "product_model";
    public static final String SALES_CODE = "sales_code";
    /**
     * These name the parameters that carry the device's screen width and height.
     */
    public static final String DEVICE_RESOL_WIDTH = "rwidth";
    public static final String DEVICE_RESOL_HEIGHT = "rheight";
    // test values for duid and access token
    public static final String TEST_VALUE_DUID = "YOUR_TEST_DUID";
    public static final String TEST_VALUE_ACCESS_TOKEN_VALUE = "YOUR_TEST_ACCESS_TOKEN";

    // General Values
    public static final String MAX_COUNT = "20";
}
