/*
 * Collects the string keys, intent action names, result codes and request tokens that the sign-up
 * code shares, all as compile-time constants. The action strings share one package prefix, so
 * intents built elsewhere match them only by the exact full string. The extra and key names are
 * the bundle or preference keys that sender and receiver must agree on. Because every field is a
 * public static final primitive or string, its value is inlined into callers at compile time, so
 * changing one means recompiling every user. Some constants have identical values, so code
 * comparing them cannot tell them apart.
 */
package com.samsung.android.coreapps.easysignup;

public class Constant {
    /**
     * Keys for an authentication outcome, its type and its code. KEY_AUTH_CODE has the same value
     * as EXTRA_AUTH_CODE further down, so either name reads the same entry.
     */
    public static final String KEY_AUTH_RESULT = "result";
    public static final String KEY_AUTH_TYPE = "auth_type";
    public static final String KEY_AUTH_CODE = "auth_code";
    public static final String KEY_MODEL_NUMBER = "mn";

    public static final String KEY_AUTH_DEVICE = "auth_device";

    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_SECRET = "YOUR_APP_SECRET";
    public static final String KEY_MSISDN = "msisdn";

    /**
     * KEY_MO_NUMBER ("mo_number") differs from EXTRA_MO_NUMBER ("extra_mo_number"), so a value
     * written under one is not found under the other.
     */
    public static final String KEY_MO_NUMBER = "mo_number";
    public static final String KEY_IS_AUTH = "is_auth";
    public static final String KEY_REQUEST_TIME = "request_time";

    /**
     * Every action here repeats the full package prefix, and a receiver filtering on one must use
     * the whole string because intent action matching is exact.
     */
    public static final String ACTION_SERVICE_ON = "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON";

    /**
     * These values, 0 and 1 here, then 2 and 3 further down, form one numbered result set.
     * RESULT_SUCCESS is 0 while ActivityConstant.ACTIVITY_RESULT_OK is -1, so the two sets must
     * not be mixed.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = 1;

    public static final String ACTION_SERVICE_OFF = "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF";

    /**
     * Value 2 in the result set, between RESULT_FAILED = 1 and RESULT_FAILED_2FA_IS_NEEDED = 3.
     */
    public static final int RESULT_NOT_AUTHENTICATED = 2;
    public static final String ACTION_IS_AUTH = "com.samsung.android.coreapps.easysignup.ACTION_IS_AUTH";
    public static final String ACTION_AUTH_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_AUTH_RESULT";
    public static final String ACTION_REQ_AUTH = "com.samsung.android.coreapps.easysignup.ACTION_REQ_AUTH";

    public static final String ACTION_STOP_REQ = "com.samsung.android.coreapps.easysignup.ACTION_STOP_REQ";
    public static final String ACTION_HEART_BEAT = "com.samsung.android.coreapps.easysignup.ACTION_HEART_BEAT";
    public static final String ACTION_REQ_HEARTBEAT = "com.samsung.android.coreapps.easysignup.ACTION_REQ_HEARTBEAT";
    public static final String ACTION_REQ_DEAUTH = "com.samsung.android.coreapps.easysignup.ACTION_REQ_DEAUTH";

    public static final String ACTION_POLICY_CHANGED = "com.samsung.android.coreapps.easysignup.ACTION_POLICY_CHANGED";

    // spp
    public static final String ACTION_SPP_REG_DONE = "com.samsung.android.coreapps.easysignup.ACTION_SPP_REG_DONE";
    public static final String SPP_APP_ID = "YOUR_SPP_APP_ID";

    /**
     * Invite and join actions; the join outcome travels under EXTRA_JOIN_RESULT with
     * ACTION_JOIN_RESULT.
     */
    public static final String ACTION_INVITE = "com.samsung.android.coreapps.easysignup.ACTION_INVITE";
    public static final String ACTION_JOIN = "com.samsung.android.coreapps.easysignup.ACTION_JOIN";
    public static final String ACTION_JOIN_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_JOIN_RESULT";
    public static final String EXTRA_JOIN_RESULT = "extra_join_result";

    /**
     * Extra names for authentication requests and replies. Unlike the actions, these are short
     * keys without a prefix, so they only need to be unique within one intent.
     */
    public static final String EXTRA_AUTH_RESULT = "extra_auth_result";
    public static final String EXTRA_AUTH_METHODS = "extra_auth_methods";
    public static final String EXTRA_IMSI_LIST = "imsi_list";
    public static final String EXTRA_CHECK_AUTH_TYPE_ONLY = "extra_check_auth_type_only";
    public static final String EXTRA_SERVICE_ID_LIST = "service_id_list";

    /**
     * MO-related extras, kept apart from the KEY_MO_NUMBER preference key above.
     */
    public static final String EXTRA_IS_MO_SUPPORT = "extra_is_mo_support";
    public static final String EXTRA_MO_PREFIX = "extra_mo_prefix";
    public static final String EXTRA_MO_NUMBER = "extra_mo_number";

    public static final String EXTRA_CC = "cc";
    public static final String EXTRA_PKG = "pkg";

    /**
     * Authentication type labels. The three 2FA variants are distinct strings, and "accept" and
     * "refuse" are lowercase unlike the rest, so comparisons must use the exact case.
     */
    public static final String AUTH_TYPE_MT = "MT";
    public static final String AUTH_TYPE_MO = "MO";
    public static final String AUTH_TYPE_2FA = "2FA";
    public static final String AUTH_TYPE_2FA_JOIN = "2FA_JOIN";
    public static final String AUTH_TYPE_2FA_REQ = "2FA_REQ";
    public static final String AUTH_TYPE_2FA_ACCEPT = "accept";
    public static final String AUTH_TYPE_2FA_REFUSE = "refuse";

    /**
     * KEY_AUTH_ALL_SERVICES stores its value under "accept_disclaimer", so the stored name and the
     * constant name differ.
     */
    public static final String KEY_SIM_SLOT = "sim_slot";
    public static final String KEY_AUTH_ALL_SERVICES = "accept_disclaimer";

    public static final String KEY_PUSH_TYPE = "push_type";

    /**
     * Request tokens used to tell replies apart. All of 235, 1, 83, 50, 51 and TOKEN_ERROR = 10000
     * are distinct, so a handler can switch on them without overlap.
     */
    public static final int TOKEN_GET_USER_V2 = 235;
    public static final int TOKEN_STUB_CHECK = 1;
    public static final int TOKEN_IS_REQ_2FA = 83;
    public static final int TOKEN_ACCEPT_DISCLAIMER_ACTIVITY = 50;
    public static final int TOKEN_ACCEPT_DISCLAIMER_SILENTLY = 51;

    /**
     * Result value 3, extending RESULT_SUCCESS = 0, RESULT_FAILED = 1 and RESULT_NOT_AUTHENTICATED
     * = 2.
     */
    public static final int RESULT_FAILED_2FA_IS_NEEDED = 3;

    public static final String ACTION_AUTO_MO_AUTH = "com.samsung.android.coreapps.easysignup.ACTION_AUTO_MO_AUTH";
    public static final String ACTION_EXPIRE_TOKEN = "com.samsung.android.coreapps.easysignup.ACTION_EXPIRE_TOKEN";
    public static final String ACTION_GET_POLICY = "com.samsung.android.coreapps.easysignup.ACTION_GET_POLICY";
    public static final String ACTION_GET_POLICY_FINISHED = "com.samsung.android.coreapps.easysignup.ACTION_GET_POLICY_FINISHTED";
    public static final String ACTION_VERIFY_MSISDN = "com.samsung.android.coreapps.easysignup.ACTION_VERIFY_MSISDN";

    public static final String EXTRA_SPP_REG_ID = "extra_logout_result";

    /**
     * Deauthorization reply action and the extra that carries its result, paired like the join and
     * login replies.
     */
    public static final String ACTION_DEAUTH_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT";
    public static final String EXTRA_DEAUTH_RESULT = "extra_deauth_result";

    /**
     * Plain extras for setting access, server response code, recovery, default-SMS entry and
     * description.
     */
    public static final String EXTRA_SETTING_ACCESS_AGENT = "extra_setting_access_agent";
    public static final String EXTRA_SERVER_RCODE = "server_response_code";
    public static final String EXTRA_RECOVERY = "recovery";
    public static final String EXTRA_FROM_SETTING_DEFAULT_SMS = "from_setting_default_sms";
    public static final String EXTRA_DESC = "desc";

    public static final String EXTRA_URL = "url";
    /**
     * TOKEN_ERROR = 10000 lies far above the other tokens, the largest of which is 235, so it
     * cannot collide with them.
     */
    public static final int TOKEN_ERROR = 10000;

    public static final String EXTRA_JOIN_TYPE = "extra_join_type";
    public static final String EXTRA_DISCLAIMER_AGREED = "disclaimer_agreed";

    /**
     * Login request, its reply action and the reply extra, following the same request, result and
     * extra pattern as join and deauth.
     */
    public static final String ACTION_LOGIN = "com.samsung.android.coreapps.easysignup.ACTION_LOGIN";
    public static final String ACTION_LOGIN_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_LOGIN_RESULT";
    public static final String EXTRA_LOGIN_RESULT = "extra_login_result";

    public static final String ACTION_MSISDN_UPDATED = "com.samsung.android.coreapps.easysignup.ACTION_MSISDN_UPDATED";

    public static final String ACTION_START_ACCEPT_DISCLAIMER_ACTIVITY = "com.samsung.android.coreapps.easysignup.ACTION_START_ACCEPT_DISCLAIMER_ACTIVITY";
    public static final String ACTION_SDK_REQ_AUTH_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_SDK_REQ_AUTH_RESULT";
    public static final String ACTION_START_MT_AUTH_ACTIVITY = "com.samsung.android.coreapps.easysignup.ACTION_START_MT_AUTH_ACTIVITY";

    /**
     * Service-on reply pair. The matching service-off reply action is ACTION_SERVICE_OFF_RESULT at
     * the end of this class, while EXTRA_SERVICE_OFF_RESULT sits with the SDK actions.
     */
    public static final String ACTION_SERVICE_ON_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT";
    public static final String EXTRA_SERVICE_ON_RESULT = "extra_service_on_result";

    /**
     * Extended auth result extras. EXTRA_AUTH_TYPE ("extra_auth_type") and KEY_AUTH_TYPE
     * ("auth_type") are different keys, and EXTRA_AUTH_TOKEN ("extra_token") differs from
     * EXTRA_TOKEN ("token").
     */
    public static final String ACTION_AUTH_RESULT_EX = "com.samsung.android.coreapps.easysignup.ACTION_AUTH_RESULT_EX";
    public static final String EXTRA_AUTH_TOKEN = "extra_token";
    public static final String EXTRA_AUTH_TYPE = "extra_auth_type";
    public static final String EXTRA_IMSI = "imsi";
    public static final String ACTION_IS_REQ_2FA = "com.samsung.android.coreapps.easysignup.ACTION_IS_REQ_2FA";
    public static final String ACTION_IS_AUTH_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_IS_AUTH_RESULT";
    /**
     * Two-factor request, push, cancel and result actions. The _V3 variants are separate strings,
     * so a receiver must register for both forms to see every request.
     */
    public static final String ACTION_2FA_AUTH_REQ = "com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_REQ";
    public static final String ACTION_2FA_AUTH_REQ_V3 = "com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_REQ_V3";
    public static final String ACTION_2FA_AUTH_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_RESULT";
    public static final String ACTION_CANCEL_2FA_AUTH_REQ = "com.samsung.android.coreapps.easysignup.ACTION_CANCEL_2FA_AUTH_REQ";
    public static final String ACTION_2FA_AUTH_REQ_PUSH = "com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_REQ_PUSH";
    public static final String ACTION_2FA_AUTH_REQ_PUSH_V3 = "com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_REQ_PUSH_V3";
    /**
     * Account data extras whose keys mix lowercase, snake_case and camelCase, so each must be
     * copied exactly as written.
     */
    public static final String EXTRA_GUID = "guid";
    public static final String EXTRA_DUID = "duid";
    public static final String EXTRA_ACS_CODE = "acs_code";
    public static final String EXTRA_MSISDN = "key_msisdn";
    public static final String EXTRA_NATIONAL_PHONE_NUMBER = "national_phone_number";
    public static final String EXTRA_EXCLUDE_MSISDN_YN = "exc_msisdn_yn";
    public static final String EXTRA_AGREE_MARKETING = "agreeMarketing";
    public static final String EXTRA_ACCESS_TOKEN = "accessToken";

    /**
     * A permission string rather than an action; Android can require it when a broadcast is sent
     * or received.
     */
    public static final String PERMISSION_ENHANCED_FEATURES = "com.samsung.android.coreapps.permission.ENHANCED_FEATURES";
    public static final String ACTION_SDK_DEREGISTER_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_SDK_DEREGISTER_RESULT";
    public static final String ACTION_SDK_SERVICE_OFF = "com.samsung.android.coreapps.easysignup.ACTION_SDK_SERVICE_OFF";
    public static final String EXTRA_SERVICE_OFF_RESULT = "extra_service_off_result";
    public static final String ACTION_SDK_SERVICE_ON = "com.samsung.android.coreapps.easysignup.ACTION_SDK_SERVICE_ON";
    /**
     * These two actions use a contact prefix rather than the easysignup prefix, so filters for the
     * other actions do not match them.
     */
    public static final String ACTION_CONTACT_SYNC_END = "com.samsung.android.coreapps.contact.CONTACT_SYNC_END";
    public static final String ACTION_PHONE_NUMBER_CHANGE = "com.samsung.android.coreapps.contact.PHONE_NUMBER_CHANGE";

    /**
     * Entry-path extra, with its values listed below. ENTER_FROM_EULA is uppercase and
     * ENTER_FROM_SA is camelCase, so the case must match on comparison.
     */
    public static final String EXTRA_ENTRY_PATH = "AuthRequestFrom";
    public static final String EXTRA_OPEN_TYPE = "ope";
    public static final String EXTRA_IMG_URL = "imgae_url";
    public static final String EXTRA_TITLE = "title";

    public static final String ENTER_FROM_SETTING = "setting";
    public static final String ENTER_FROM_SHAREVIA = "shareVia";
    public static final String ENTER_FROM_CONTACTS = "contact";
    public static final String ENTER_FROM_MESSAGES = "message";
    public static final String ENTER_FROM_NOTIFICATION = "notification";
    public static final String ENTER_FROM_EULA = "EULA";
    public static final String ENTER_FROM_UNKNOWN = "unknown";
    public static final String ENTER_FROM_SA = "samsungAccount";
    public static final String ENTER_FROM_MULTISIM = "multiSim";

    /**
     * Four-letter log keys and a preference key for the EULA entry flag.
     */
    public static final String LOGKEY_ENTER = "ENTR";
    public static final String LOGKEY_SETTING_RSHARE_ON = "RSON";
    public static final String PREF_FROM_EULA = "key_mo_from_eula";

    /**
     * Keys for terms and extension fields; EXTRA_EXT_FIELDS and EXTRA_EXT are distinct strings.
     */
    public static final String EXTRA_TNC = "tnc";
    public static final String EXTRA_EXT_FIELDS = "ext_fields";
    public static final String EXTRA_EXT = "ext";

    /**
     * Generic token, result and destination-state extras; EXTRA_RESULT differs from the older
     * plain "result" in KEY_AUTH_RESULT.
     */
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_RESULT = "extra_result";
    public static final String EXTRA_DEST_STATE = "extra_dest_state";

    /**
     * EXTRA_AUTH_CODE equals KEY_AUTH_CODE, so both constants address one entry.
     */
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_CB_HANDLER = "extra_cb_handler";
    public static final String EXTRA_AUTH_CODE = "auth_code";

    /**
     * Service id extra, plus reply actions for account restore and service deletion and the
     * setting access action.
     */
    public static final String EXTRA_SERVICE_ID = "service_id";
    public static final String ACTION_ACCOUNT_RESTORE_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_ACCOUNT_RESTORE_RESULT";
    public static final String ACTION_ACCESS_SETTING = "com.samsung.android.coreapps.easysignup.ACTION_ACCESS_SETTING";
    public static final String ACTION_DELETE_SERVICE_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_DELETE_SERVICE_RESULT";

    /**
     * Keys of an MT authentication form, holding the phone number, area code, country code and MT
     * auth type as separate fields.
     */
    public static final String AUTH_MT_PHONE_NUMBER = "phone_number";
    public static final String AUTH_MT_AREA_CODE = "area_code";
    public static final String AUTH_MT_COUNTRY_CODE = "country_code";
    public static final String AUTH_MT_AUTH_TYPE = "mt_auth_type";

    public static final String ACTION_SERVICE_OFF_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF_RESULT";

}
