/*
 * Integer result codes for the message server, added to those of ResultCode. The thousands digit
 * sets the group: 1xxx success, 2xxx authentication, 3xxx message room, 4xxx bad request, 6xxx
 * database, 8xxx deprecated protocol, 9xxx server system.
 */
package com.samsung.android.sdk.ssf.message.server;

import com.samsung.android.sdk.ssf.common.model.ResultCode;

public class MessageServerResultCode extends ResultCode {

    public static final int SUCCEEDED = 1000;
    /**
     * SUCCEEDED_PARTIALLY is a separate code from SUCCEEDED, so a check for success against 1000
     * alone misses it.
     */
    public static final int SUCCEEDED_PARTIALLY = 1001;

    // Authentication errors
    public static final int INVALID_ACCESS_TOKEN = 2001;
    public static final int INVALID_DUID = 2002;

    // Message room errors
    public static final int MESSAGEROOM_NOT_EXIST = 3001;
    public static final int NOT_MESSAGEROOM_MEMBER = 3002;
    public static final int INVALID_RECEIVER = 3003;
    public static final int DISABLED_RECEIVER = 3004;
    public static final int HAVE_CREATED_MESSAGEROOMS_OVER_LIMIT = 3005;
    public static final int MESSAGEROOM_NOT_SUPPORT = 3006;
    public static final int NOT_MESSAGEROOM_OWNER = 3007;
    /**
     * No constant is defined for 3008 among the message room codes.
     */
    public static final int DUPLICATED_RECEIVER = 3009;


    // Invalid request errors
    public static final int INVALID_PARAM = 4001;

    // DB errors
    public static final int DB_ERROR = 6001;


    // Deprecated protocol
    public static final int DEPRECATED_PROTOCOL = 8001;


    // Server system errors
    public static final int INTERNAL_ERROR = 9000;
    public static final int CHANNELS_OVER_SERVER_CAPACITY = 9001;

}
