/*
 * Holds only constants shared between components: broadcast actions and their extra keys for
 * sign-up, service on/off, contact and shop events, push transport identifiers, and easy sign-up
 * result codes. There is no state or behaviour, and senders and receivers must use identical
 * strings for intents to match.
 */
package com.samsung.android.coreapps.common;

public class CommonInterface {

	public static final String LOCAL_BROADCAST_SETTING_UPGRADE = 
			"com.samsung.android.coreapps.easysignup.LOCAL_BROADCAST_SETTING_UPGRADE";
	public static final String ACTION_DEAUTH_RESULT = 
			"com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT";
	public static final String ACTION_AUTH_RESULT =
			"com.samsung.android.coreapps.easysignup.ACTION_AUTH_RESULT";
	public static final String ACTION_LOGIN_RESULT =
			"com.samsung.android.coreapps.easysignup.ACTION_LOGIN_RESULT";
	/**
	 * These extras carry the results for the deauth, auth and login actions above.
	 */
	public static final String EXTRA_DEAUTH_RESULT = "extra_deauth_result";
    public static final String EXTRA_AUTH_RESULT = "extra_auth_result";
    public static final String EXTRA_LOGIN_RESULT = "extra_login_result";
    public static final String ACTION_ACCOUNT_RESTORE_RESULT =
            "com.samsung.android.coreapps.easysignup.ACTION_ACCOUNT_RESTORE_RESULT";
    public static final String EXTRA_USERS_LIST = "users_list";
    public static final String ACTION_NOTI = "com.sec.orca.common.intent.ACTION_NOTI";
    public static final String EXTRA_SESSION_INFO = "sessionInfo";
    public static final String EXTRA_ACK = "ack";
    public static final String EXTRA_RECOVERY = "recovery";
    public static final String EXTRA_APP_DATA = "appData";
    public static final String EXTRA_NOTIFICATION_ID = "notificationId";
    /**
     * "timeStamp" and the "timestamp" below differ only in case. Intent extra keys are
     * case-sensitive, so they name two different extras.
     */
    public static final String EXTRA_TIMESTAMP = "timeStamp";
    public static final String EXTRA_TIMESTMP = "timestamp";

    public static final String ACTION_SPP_SERVICE = "com.sec.spp.push.PUSH_CLIENT_SERVICE_ACTION";
    public static final String ACTION_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    /**
     * Integer ids that tell the two push transports apart, matching the SPP service action and the
     * GCM receive action above.
     */
    public static final int SPP_PUSH = 0;
    public static final int GCM_PUSH = 1;
    public static final String SPP_PACKAGE_NAME = "com.sec.spp.push";
    /**
     * Built by concatenation, so it is the SPP package name followed by ".RequestService".
     */
    public static final String SPP_SERVICE_CLASS_NAME = SPP_PACKAGE_NAME + ".RequestService";

	/**
	 * Holds the same key as EXTRA_NOTIFICATION_ID, so both constants address one extra.
	 */
	public static final String EXTRA_NOTI_ID = "notificationId";

	/* API SERVERS/SERVICES BROADCAST RESULT ACTIONS */
	public static final String ACTION_SERVICE_ON_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT";
	public static final String EXTRA_SERVICE_ON_RESULT = "extra_service_on_result";
	public static final String ACTION_SERVICE_OFF_RESULT = "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF_RESULT";
	public static final String EXTRA_SERVICE_OFF_RESULT = "extra_service_off_result";

    public static final String ACTION_CLEAR_SHOP_DATA = "com.samsung.android.coreapps.shop.ACTION_CLEAR_SHOP_DATA";

    public static final String ACTION_REVISE_CONTACT = "com.samsung.android.coreapps.contact.ACTION_REVISE_CONTACT";
    public static final String ACTION_ESU_REMOVED_ACCOUNT = "com.samsung.android.coreapps.easysignup.ACTION_ESU_REMOVED_ACCOUNT";
    public static final String EXTRA_SERVICE_ID = "service_id";
    public static final String EXTRA_DUID = "revise_duid";
    public static final String EXTRA_STATUS = "revise_status";

    // Easy sign-up result codes
    public static final int ESU_RESULT_SUCCESS = 0;
    public static final int ESU_RESULT_FAILED = 1;
    public static final int ESU_RESULT_NOT_AUTHENTICATED = 2;

}
