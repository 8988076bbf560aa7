package com.samsung.android.sdk.enhancedfeatures.easysignup.apis;

/**
 * Error codes reported by the enhanced account APIs.
 */
public class EnhancedAccountErrorCodes {

    // Account Start Error Code
    private static final int ACCOUNT_START = 20000;

    /**
     * Error code indicates that sign-in request is in progress.
     */
    public static final int AUTH_CODE_REQUESTING = ACCOUNT_START + 7;

    /**
     * Error code indicates that invalid user access token.
     */
    public static final int INVALID_ACCESS_TOKEN = ACCOUNT_START + 10;

    /**
     * Error code indicates that suspicious user access token.
     */
    public static final int SUSPICIOUS_ACCESS_TOKEN = ACCOUNT_START + 11;

    /**
     * Error code indicates that invalid phone number.
     */
    public static final int INVALID_PHONE_NUMBER = ACCOUNT_START + 31;

    /**
     * Error code indicates that unauthorized model number.
     */
    public static final int UNAUTHORIZED_MODEL_NUMBER = ACCOUNT_START + 32;

    /**
     * Error code indicates that invalid SID.
     */
    public static final int INVALID_SID = ACCOUNT_START + 33;

    /**
     * Error code indicates that invalid GUID.
     */
    public static final int INVALID_GUID = ACCOUNT_START + 34;

    // Account Other Error Code
    private static final int ACCOUNT_ERROR_OTHERS = 300000;

    /**
     * Error code indicates that user's push notification is disable.
     */
    public static final int PUSH_DISABLED = ACCOUNT_ERROR_OTHERS + 1;

    /**
     * Error code indicates that user not joined.
     */
    public static final int USER_NOT_JOINED = ACCOUNT_ERROR_OTHERS + 2;

    /**
     * Error code indicates that user dormant.
     */
    public static final int DORMANT_USER = ACCOUNT_ERROR_OTHERS + 3;

    /**
     * Error code indicates that service off.
     */
    public static final int SERVICE_OFF = ACCOUNT_ERROR_OTHERS + 4;

    /**
     * Error code indicates that service not joined.
     */
    public static final int SERVICE_NOT_JOINED = ACCOUNT_ERROR_OTHERS + 5;

    /**
     * Error code indicates that service restricted.
     */
    public static final int SERVICE_RESTRICTED = ACCOUNT_ERROR_OTHERS + 6;

    // Account deviceInfo Error Code
    /**
     * Error code indicates that phone does not support Mobile Originated Messages (MO message).
     */
    public static final int DEVICE_MO_NOT_SUPPORTED = 106;

    /**
     * Error code indicates that the device is not authenticated.
     */
    public static final int DEVICE_NOT_AUTHENTICATE = 100;

    /**
     * Error code indicates that device has a wrong push token.
     */
    public static final int INVALID_PUSH_TOKEN = 102;

    /**
     * Error code indicates if your device has no SIM card.
     */
    public static final int SIM_STATE_ABSENT = 101;

    /**
     * Error code indicates that permission is denied.
     * eg, READ_PHONE_STATE: READ_PHONE_STATE permission is needed to get subscriber number. <br/>
     * GET_ACCOUNTS: GET_ACCOUNTS permission is needed to get access token.
     */
    public static final int DEVICE_PERMISSIONS_DENIED = 104;

    /**
     * Error code indicates that device already authenticated.
     */
    public static final int DEVICE_ALREADY_AUTHENTICATED = 103;

    /**
     * Error code indicates that Mobile Originated Message (MO message) sending failed.
     */
    public static final int MO_FAILED = 105;

    /**
     * Error code indicates that invalid device id.
     */
    public static final int INVALID_DEVICE_ID = 107;

    // ERROR code : Network Connection Error
    private static final int NETWORK_START = 11000;

    /**
     * Error code indicates that you occurred the exceptions of UN-KNOWN network error condition and it may be a network connection related issues.
     */
    public static final int NETWORK_ERROR = NETWORK_START;

    /**
     * Error code indicates if your device has unstable data connection (bad data connection) either due to other side or your side network connection issues.
     */
    public static final int NETWORK_TIMEOUT = NETWORK_START + 1;

    /**
     * Error code indicates if your device has no data connection.
     */
    public static final int NETWORK_NO_CONNECTION = NETWORK_START + 2;

    /**
     * Error code indicates that network IO error issues.
     */
    public static final int NETWORK_IO_ERROR = NETWORK_START + 3;

    // ERROR code : Server Error
    private static final int SERVER_START = 12000;

    /**
     * Error code indicates that server error issue occurred.
     */
    public static final int SERVER_ERROR = SERVER_START;

    /**
     * Error code indicates that invalid access token from server.
     */
    public static final int INVALID_SERVER_ACCESS_TOKEN = SERVER_START + 1;

    /**
     * Error code indicates that invalid server response.
     */
    public static final int INVALID_SERVER_RESPONSE = SERVER_START + 2;

    /**
     * Error code indicates invalid server URL.
     */
    public static final int INVALID_SERVER_URL = SERVER_START + 3;
}
