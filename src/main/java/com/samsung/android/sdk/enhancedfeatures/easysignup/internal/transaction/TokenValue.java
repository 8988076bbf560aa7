/*
 * Integer codes used as Message.what values in transactions such as ServiceOnOffTransaction. The
 * TOKEN_REQ_ codes mark incoming requests, while the others tag server replies, login answers and
 * errors. Codes handled in the same switch must stay distinct.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

public interface TokenValue {
    int TOKEN_INVALID = 0;
    int TOKEN_REQ_AUTH = 10;
    int TOKEN_REQ_DEAUTH = 11;
    int TOKEN_REQ_LOGIN = 12;
    int TOKEN_REQ_HEARTBEAT = 13;
    /**
     * ResultState uses these two values to tell an on request from an off request.
     */
    int TOKEN_REQ_SERVICE_ON = 14;
    int TOKEN_REQ_SERVICE_OFF = 15;
    int TOKEN_REQ_UPDATE = 16;

    int TOKEN_IS_AUTH = 20;

    int TOKEN_MO_AUTH = 70;
    int TOKEN_MT_AUTH = 80;

    int TOKEN_FORCE_AUTH = 90;

    int TOKEN_GCM_REG = 100;
    int TOKEN_SPP_REG = 110;
    int TOKEN_JOIN = 120;
    int TOKEN_HEART_BEAT = 130;
    int TOKEN_GCM_UPDATE = 105;
    int TOKEN_DELETE_ACCOUNT = 140;
    int TOKEN_DELETE_SERVICE = 145;

    /**
     * ServiceOnState and ServiceOffState switch on TOKEN_LOGIN, TOKEN_ERROR and the matching reply
     * code, so these values must differ from each other.
     */
    int TOKEN_LOGIN = 170;
    int TOKEN_SERVICE_ON = 150;
    int TOKEN_SERVICE_OFF = 160;

    int TOKEN_UPDATE = 190;

    int TOKEN_UPDATE_SERVICE = 200;

    int TOKEN_IS_VALID = 210;

    int TOKEN_INVITE = 220;

    int TOKEN_GET_USER = 230;
    int TOKEN_GET_USER_V2 = 235;

    int TOKEN_USER_ACTIVATE = 240;

    int TOKEN_SEND_PUSH_MESSAGE = 250;

    int TOKEN_AUTO_MO_AUTH = 900;

    int TOKEN_2FA_REQ = 81;

    int TOKEN_2FA_REQ_V3 = 86;

    int TOKEN_2FA_AUTH = 82;
    int TOKEN_2FA_AUTH_REFUSE = 84;
    int TOKEN_2FA_REQ_CANCEL = 85;
    int TOKEN_IS_REQ_2FA = 83;

    int TOKEN_ACCEPT_DISCLAIMER_ACTIVITY = 50;
    int TOKEN_ACCEPT_DISCLAIMER_SILENTLY = 51;

    int TOKEN_AUTH = 60;

    /**
     * ServiceOnState and ServiceOffState cast the message object to SsfResult when what has this
     * value.
     */
    int TOKEN_ERROR = 10000;
    int TOKEN_VOLLEYERROR = 10001;

    int TOKEN_GET_REFRESH_TOKEN = 180;
}
