/*
 * Network constants: pre-development off and on flags (0 and 1), two stub server addresses, one
 * over HTTP and one over HTTPS with different paths, and JSON field names.
 */
package com.samsung.android.coreapps.easysignup;

public class NetConfig {

    /**
     * Pre Development
     */
    public static final int PRE_DEV_OFF = 0;
    public static final int PRE_DEV_ON = 1;

    /**
     * Server Uri
     */
    public static final String STUB_SERVER = "http://vas.samsungapps.com/stub/stubUpdateCheck.as";
    public static final String STUB_SERVER_HTTPS = "https://vas.samsungapps.com/stub/stubDownload.as";

    /** Json key */
    public static final String KEY_ENC_IMEI = "encImei";
    /**
     * Field names for JSON request bodies, where spelling and case are part of the format, such as
     * camelCase sdkVer next to lowercase csc.
     */
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_SDK_VER = "sdkVer";
    public static final String KEY_VERSION_CODE = "versionCode";
    public static final String KEY_APPID = "appId";
    public static final String KEY_CSC = "csc";
    public static final String KEY_PD = "pd";
    public static final String KEY_MCC = "mcc";
    public static final String KEY_MNC = "mnc";

}
