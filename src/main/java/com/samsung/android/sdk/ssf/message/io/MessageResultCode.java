package com.samsung.android.sdk.ssf.message.io;

import com.samsung.android.sdk.ssf.common.model.ResultCode;

/** SSF Message result code.
 * This code means when something goes wrong <br>
 * from server operation for SSF Message. <br>
 * Codes start at {@link #START}.
 */
public class MessageResultCode extends ResultCode {

    /**
     * Start point.
     */
    public static final int START = 60000;

    /**
     * Channel has not been opened yet.
     */
    public static final int CHANNEL_NOT_CONNECTED = 60001;

    /**
     * Channel has not been authenticated yet.
     */
    public static final int CHANNEL_NOT_AUTHENTICATED = 60002;

    /**
     * Invalid DUID.
     */
    public static final int INVALID_DUID = 62002;

    /**
     * Messageroom does not exist.
     */
    public static final int MESSAGEROOM_NOT_EXIST = 63001;

    /**
     * Not a messageroom member.
     */
    public static final int NOT_MESSAGEROOM_MEMBER = 63002;

    /**
     * Invalid receiver.
     */
    public static final int INVALID_RECEIVER = 63003;

    /**
     * Disabled receiver.
     */
    public static final int DISABLED_RECEIVER = 63004;

    /**
     * Cannot create messagerooms.
     */
    public static final int HAVE_CREATED_MESSAGEROOMS_OVER_LIMIT = 63005;

    /**
     * Unsupported messageroom.
     */
    public static final int MESSAGEROOM_NOT_SUPPORT = 63006;

    /**
     * Not a messageroom owner.
     */
    public static final int NOT_MESSAGEROOM_OWNER = 63007;

    /**
     * Added duplicated member.
     */
    public static final int DUPLICATED_RECEIVER = 63009;

    /**
     * DB error
     */
    public static final int DB_ERROR = 66001;

    /**
     * Invalid parameter.
     */
    public static final int INVALID_PARAM = 64001;

    /**
     * Deprecated protocol.
     */
    public static final int DEPRECATED_PROTOCOL = 68001;

    /**
     * Internal error.
     */
    public static final int INTERNAL_ERROR = 69000;

    /**
     * Channels are over server capacity.
     */
    public static final int CHANNELS_OVER_SERVER_CAPACITY = 69001;

}
