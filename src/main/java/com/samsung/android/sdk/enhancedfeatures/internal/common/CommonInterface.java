/*
 * Collects shared constants: easy sign-up result codes, names for the SPP push client, broadcast
 * action strings and intent extra keys. It has no behavior. Senders and receivers match only while
 * both use these exact strings.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common;

@SuppressWarnings("unused")
public class CommonInterface {

    /**
     * Result codes 0 to 2 are small consecutive values, while the expired-token code sits apart at
     * 12100.
     */
    public static final int ESU_RESULT_SUCCESS = 0;
    public static final int ESU_RESULT_FAILED = 1;
    public static final int ESU_RESULT_NOT_AUTHENTICATED = 2;
    public static final int EXPIRED_TOKEN_SERVER_INVALID_RESPONSE = 12_100;

    public static final String SPP_PACKAGE_NAME = "com.sec.spp.push";
    public static final String SPP_SERVICE_CLASS_NAME = "com.sec.spp.push.RequestService";

    public final static String ACTION_LOGIN_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_LOGIN_RESULT";
    public final static String ACTION_REVISE_CONTACT = "com.samsung.android.coreapps.contact.ACTION_REVISE_CONTACT";
    public final static String ACTION_ACCOUNT_RESTORE_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_ACCOUNT_RESTORE_RESULT";
    public final static String ACTION_DEAUTH_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT";
    public final static String ACTION_AUTH_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_AUTH_RESULT";
    public final static String ACTION_SERVICE_ON_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT";
    public final static String ACTION_SERVICE_OFF_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF_RESULT";
    public final static String ACTION_NOTI = "com.sec.orca.common.intent.ACTION_NOTI";
    public static final String ACTION_SPP_SERVICE = "com.sec.spp.push.PUSH_CLIENT_SERVICE_ACTION";
    public static final String ACTION_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

    public static final String EXTRA_LOGIN_RESULT = "extra_login_result";
    public final static String EXTRA_AUTH_RESULT = "extra_auth_result";
    public final static String EXTRA_DEAUTH_RESULT = "extra_deauth_result";
    public final static String EXTRA_SERVICE_ON_RESULT = "extra_service_on_result";
    public final static String EXTRA_SERVICE_OFF_RESULT = "extra_service_off_result";
    public static final String EXTRA_ACK = "ack";
    public static final String EXTRA_APP_DATA = "appData";
    public static final String EXTRA_TIMESTMP = "timeStamp";
    public final static String EXTRA_SESSION_INFO = "sessionInfo";
    public static final String EXTRA_NOTIFICATION_ID = "notificationId";
    public static final String EXTRA_SERVICE_ID = "service_id";
    public static final String EXTRA_STATUS = "revise_status";
    public static final String EXTRA_DUID = "revise_duid";
    public static final String EXTRA_USERS_LIST = "users_list";

    /**
     * Same string as EXTRA_NOTIFICATION_ID, so both names read and write the same intent extra.
     */
    public static final String EXTRA_NOTI_ID = "notificationId";

    public static final String LOCAL_BROADCAST_SETTING_UPGRADE = "com.samsung.android.coreapps.easysignup.LOCAL_BROADCAST_SETTING_UPGRADE";

}
