/*
 * Holds only public static final String constants and two String arrays: action names, key names,
 * type codes, entry-path tags, extra keys, a permission name and log keys. There is no behaviour
 * or state here. Each String field is a compile-time constant, so Java copies its value into every
 * class that reads it, and changing a value means recompiling those classes too. The two arrays
 * are the exception, since they are read at run time through their shared references.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal;

public class Constant {
    /**
     * Each action in the coreapps group is the prefix com.samsung.android.coreapps.easysignup plus
     * a dot and the constant's own name. Several come in request and _RESULT pairs, such as the
     * login and join actions below.
     */
    public static final String ACTION_REQ_AUTH = "com.samsung.android.coreapps.easysignup.ACTION_REQ_AUTH";
    public static final String ACTION_STOP_REQ = "com.samsung.android.coreapps.easysignup.ACTION_STOP_REQ";

    public static final String ACTION_EXPIRE_TOKEN = "com.samsung.android.coreapps.easysignup.ACTION_EXPIRE_TOKEN";


    public static final String ACTION_VERIFY_MSISDN = "com.samsung.android.coreapps.easysignup.ACTION_VERIFY_MSISDN";
    public static final String ACTION_START_ACCEPT_DISCLAIMER_ACTIVITY = "com.samsung.android.coreapps.easysignup.ACTION_START_ACCEPT_DISCLAIMER_ACTIVITY";
    public static final String ACTION_AUTH_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_AUTH_RESULT";

    public static final String ACTION_LOGIN = "com.samsung.android.coreapps.easysignup.ACTION_LOGIN";
    public static final String ACTION_LOGIN_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_LOGIN_RESULT";

    public static final String ACTION_JOIN = "com.samsung.android.coreapps.easysignup.ACTION_JOIN";
    public static final String ACTION_JOIN_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_JOIN_RESULT";

    public static final String ACTION_2FA_AUTH_REQ = "com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_REQ";
    public static final String ACTION_2FA_AUTH_REQ_PUSH = "com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_REQ_PUSH";
    public static final String ACTION_2FA_AUTH_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_RESULT";

    public static final String ACTION_REQ_SERVICE_ON = "com.samsung.android.coreapps.easysignup.ACTION_REQ_SERVICE_ON";
    public static final String ACTION_REQ_SERVICE_OFF = "com.samsung.android.coreapps.easysignup.ACTION_REQ_SERVICE_OFF";

    public static final String ACTION_SERVICE_ON = "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON";
    public static final String ACTION_SERVICE_OFF = "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF";

    public static final String ACTION_SERVICE_ON_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT";
    public static final String ACTION_SERVICE_OFF_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF_RESULT";

    public static final String ACTION_SDK_SERVICE_ON = "com.samsung.android.coreapps.easysignup.ACTION_SDK_SERVICE_ON";
    public static final String ACTION_SDK_SERVICE_OFF = "com.samsung.android.coreapps.easysignup.ACTION_SDK_SERVICE_OFF";


    public static final String ACTION_SDK_DEREGISTER_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_SDK_DEREGISTER_RESULT";

    public static final String ACTION_ACCOUNT_RESTORE_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_ACCOUNT_RESTORE_RESULT";

    public static final String ACTION_ACCESS_SETTING = "com.samsung.android.coreapps.easysignup.ACTION_ACCESS_SETTING";

    public static final String ACTION_INVITE = "com.samsung.android.coreapps.easysignup.ACTION_INVITE";

    public static final String ACTION_SPP_REG_DONE = "com.samsung.android.coreapps.easysignup.ACTION_SPP_REG_DONE";
    public static final String ACTION_POLICY_CHANGED = "com.samsung.android.coreapps.easysignup.ACTION_POLICY_CHANGED";
    public static final String ACTION_DEAUTH_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT";
    public static final String ACTION_SDK_DEVICE_NOT_AUTHENTICATED = "com.samsung.android.coreapps.easysignup.ACTION_SDK_DEVICE_NOT_AUTHENTICATED";
    public static final String ACTION_IS_AUTH = "com.samsung.android.coreapps.easysignup.ACTION_IS_AUTH";
    public static final String ACTION_IS_AUTH_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_IS_AUTH_RESULT";

    public static final String ACTION_IS_2FA_REQ = "com.samsung.android.coreapps.easysignup.ACTION_IS_2FA_REQ";

    public static final String ACTION_REQ_HEARTBEAT = "com.samsung.android.coreapps.easysignup.ACTION_REQ_HEARTBEAT";
    /**
     * The last three actions switch to the com.samsung.android.sdk.enhancedfeatures.easysignup
     * prefix. HEART_BEAT also has an underscore that REQ_HEARTBEAT above lacks, so the two
     * heartbeat strings differ in both prefix and spelling.
     */
    public static final String ACTION_HEART_BEAT = "com.samsung.android.sdk.enhancedfeatures.easysignup.ACTION_HEART_BEAT";
    public static final String ACTION_GET_POLICY = "com.samsung.android.sdk.enhancedfeatures.easysignup.ACTION_GET_POLICY";
    public static final String ACTION_AUTO_MO_AUTH = "com.samsung.android.sdk.enhancedfeatures.easysignup.ACTION_AUTO_MO_AUTH";

    /**
     * Key names from here on are short strings with no namespace, some of them just two or three
     * letters, so they must match exactly.
     */
    public static final String KEY_PRELOAD_TYPE = "preload_type";

    public static final String KEY_AUTH_REQ_TYPE = "auth_req_type";
    public static final String KEY_AUTH_TYPE = "auth_type";
    public static final String KEY_MODEL_NUMBER = "mn";
    public static final String KEY_MO_NUMBER = "mo_number";
    /**
     * Case and punctuation matter. This value is Access-token, while EXTRA_ACCESS_TOKEN further
     * down is accessToken, so the two never name the same entry.
     */
    public static final String KEY_ACCESS_TOKEN = "Access-token";

    public static final String KEY_AUTH_ALL_SERVICES = "accept_disclaimer";
    public static final String KEY_PUSH_MUID = "push_muid";
    /**
     * Duid here is capitalised, while EXTRA_DUID below is lowercase duid. String keys compare
     * case-sensitively, so these are two distinct keys.
     */
    public static final String KEY_DUID = "Duid";
    public static final String KEY_GEN_DUID = "gen_duid_yn";
    public static final String KEY_AUTH_RESULT = "result";
    public static final String KEY_IS_AUTH = "is_auth";
    public static final String KEY_DEACTIVATE = "deactivate";
    public static final String KEY_2FA_TYPE = "type";

    public static final String KEY_AUTH_DEVICE = "auth_device";
    public static final String KEY_MSISDN = "msisdn";
    public static final String KEY_SERVICE_ID = "sid";
    public static final String KEY_AUTH_CODE = "auth_code";
    public static final String KEY_GUID = "guid";
    public static final String KEY_SIM_SLOT = "sim_slot";

    /**
     * Auth type codes are uppercase strings, except the 2FA cancel code, which is lowercase.
     */
    public static final String AUTH_TYPE_MT = "MT";
    public static final String AUTH_TYPE_JOIN = "JOIN";
    public static final String AUTH_TYPE_MO = "MO";
    public static final String AUTH_TYPE_2FA = "2FA";
    public static final String AUTH_TYPE_SMS_2FA = "SMS_2FA";
    /**
     * This has the same value as PUSH_TYPE_2FA_AUTH_REQ_CANCEL, so a bare cancel string cannot
     * tell which of the two constants it came from.
     */
    public static final String AUTH_TYPE_2FA_CANCEL = "cancel";
    public static final String AUTH_TYPE_2FA_REQ = "2FA_REQ";

    public static final String PUSH_TYPE_2FA_AUTH_REQ = "reqAuth";
    /**
     * reqAuth is a prefix of reqAuthV3, so telling these two push types apart needs an exact
     * equals comparison. A startsWith check on reqAuth would match both.
     */
    public static final String PUSH_TYPE_2FA_AUTH_REQ_V3 = "reqAuthV3";
    public static final String PUSH_TYPE_2FA_AUTH_RESULT = "Auth";
    public static final String PUSH_TYPE_2FA_SUCCESSION = "succession";
    public static final String PUSH_TYPE_2FA_DELETE = "delete";
    public static final String PUSH_TYPE_2FA_AUTH_REQ_CANCEL = "cancel";


    public static final String AUTH_MT_PHONE_NUMBER = "phone_number";
    public static final String AUTH_MT_AREA_CODE = "area_code";
    /**
     * country_code is also the value of EXTRA_COUNTRY_CODE, so both constants name the same key.
     */
    public static final String AUTH_MT_COUNTRY_CODE = "country_code";
    public static final String AUTH_MT_AUTH_TYPE = "mt_auth_type";

    /**
     * Entry-path tags are lowercase or camelCase words. The message tag has the same value as the
     * EXTRA_MESSAGE key further down.
     */
    public static final String ENTER_FROM_NOTIFICATION = "notification";
    public static final String ENTER_FROM_SHAREVIA = "shareVia";
    public static final String ENTER_FROM_MESSAGES = "message";
    public static final String ENTER_FROM_SETTING = "setting";
    public static final String ENTER_FROM_CONTACTS = "contact";
    public static final String ENTER_FROM_SA = "samsungAccount";
    public static final String ENTER_FROM_MULTISIM = "multiSim";
    public static final String ENTER_FROM_UNKNOWN = "unknown";

    /**
     * Extra keys are mostly snake_case, often with an extra_ prefix. A few break the pattern, such
     * as AuthRequestFrom here and agreeMarketing and accessToken below.
     */
    public static final String EXTRA_ENTRY_PATH = "AuthRequestFrom";
    public static final String EXTRA_AUTO_HANDLER = "auto_mo_handler";
    public static final String EXTRA_CHECK_AUTH_TYPE_ONLY = "extra_check_auth_type_only";
    public static final String EXTRA_RESULT = "extra_result";

    public static final String EXTRA_AUTH_RESULT = "extra_auth_result";
    public static final String EXTRA_JOIN_RESULT = "extra_join_result";
    public static final String EXTRA_JOIN_TYPE = "extra_join_type";

    public static final String EXTRA_LOGIN_RESULT = "extra_login_result";
    public static final String EXTRA_DEST_STATE = "extra_dest_state";

    public static final String EXTRA_SPP_REG_ID = "extra_logout_result";
    public static final String EXTRA_FROM_SETTING_DEFAULT_SMS = "from_setting_default_sms";

    public static final String EXTRA_DEAUTH_RESULT = "extra_deauth_result";
    public static final String EXTRA_SETTING_ACCESS_AGENT = "extra_setting_access_agent";
    public static final String EXTRA_DISCLAIMER_AGREED = "disclaimer_agreed";
    public static final String EXTRA_SDK_VERSION = "sdk_version";
    public static final String EXTRA_APP_VERSION = "app_version";
    public static final String EXTRA_APP_PACKAGE = "app_package";
    public static final String EXTRA_CC = "cc";
    public static final String EXTRA_MCC = "mcc";
    public static final String EXTRA_IMSI = "imsi";
    public static final String EXTRA_DEVICE_ID = "device_id";
    public static final String EXTRA_DUID = "duid";
    public static final String EXTRA_AGREE_MARKETING = "agreeMarketing";
    public static final String EXTRA_NATIONAL_PHONE_NUMBER = "national_phone_number";
    public static final String EXTRA_COUNTRY_CODE = "country_code";
    public static final String EXTRA_ACCESS_TOKEN = "accessToken";
    public static final String EXTRA_ENC_IMEI = "enc_imei";
    public static final String EXTRA_SERVICE_ON_RESULT = "extra_service_on_result";
    public static final String EXTRA_SERVICE_OFF_RESULT = "extra_service_off_result";
    public static final String EXTRA_CB_HANDLER = "extra_cb_handler";

    public static final String EXTRA_IMSI_LIST = "imsi_list";
    public static final String EXTRA_SERVICE_ID = "service_id";
    public static final String EXTRA_SERVICE_ID_LIST = "service_id_list";



    public static final String EXTRA_MESSAGE = "message";

    public static final String EXTRA_MSG = "msg";
    public static final String TYPE_2FA_REFUSE = "refuse";

    public static final String EXTRA_ACS_CODE = "acs_code";
    public static final String EXTRA_TOKEN = "token";
    /**
     * These four keys share the _samsung_apps_api suffix and differ only in their first part.
     */
    public static final String EXTRA_MNC_APPS = "mnc_samsung_apps_api";
    public static final String EXTRA_MCC_APPS = "mcc_samsung_apps_api";
    public static final String EXTRA_PD_APPS = "pd_samsung_apps_api";
    public static final String EXTRA_CSC_APPS = "csc_samsung_apps_api";
    /**
     * This permission name sits in the same coreapps namespace as most of the action strings
     * above.
     */
    public static final String PERMISSION_ENHANCED_FEATURES = "com.samsung.android.coreapps.permission.ENHANCED_FEATURES";



    /**
     * The two push message types are short lowercase codes, distinct from the 2FA push types
     * above.
     */
    public static final String PUSH_TYPE_MESSAGE_POPUP = "popup";
    public static final String PUSH_TYPE_MESSAGE_NOTI = "noti";

    /**
     * These are standard Android permission names. Unlike the String constants, the array object
     * itself is shared by every reader rather than copied into each class.
     */
    public static final String[] SMS_PERMISSIONS_SAMSUNG_DEVICES = {"android.permission.READ_SMS", "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS"};
    /**
     * This holds the same three SMS permissions in the same order as the array above, plus
     * READ_PHONE_STATE as a fourth entry. Indexes 0 to 2 therefore hold the same names in both
     * arrays.
     */
    public static final String[] SMS_PHONE_STATE_PERMISSIONS_NON_SAMSUNG_DEVICES = {"android.permission.READ_SMS", "android.permission.SEND_SMS", "android.permission.RECEIVE_SMS", "android.permission.READ_PHONE_STATE"};

    /**
     * Log keys are four-letter uppercase codes.
     */
    public static final String LOGKEY_ENTER = "ENTR";

    public static final String LOGKEY_SETTING_RSHARE_ON = "RSON";
}
