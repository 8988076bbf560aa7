/*
 * Defines the shared vocabulary for chat requests, replies and notifications sent as Android
 * intents. Action strings name each operation, extra keys name the fields carried with it, and
 * nested classes hold the integer codes for results, chat kind, message kind and media kind, plus
 * the plain result texts. Nothing here has behavior, so correctness rests on both sides of an
 * exchange using identical string and int values. Changing a value breaks any peer built against
 * the old one, while renaming a constant does not. Every action whose name ends in REQUEST uses
 * the plain intent namespace, and every one ending in REPLY uses the v2 namespace.
 */
package com.samsung.android.coreapps.chat;

public class MessageInterface {

    /**
     * This is a full permission name compared as an exact string, so it must match character for
     * character wherever it is declared or requested.
     */
    public static final String FREE_MESSAGE_PERMISSION = "com.samsung.android.coreapps.chat.permission.ACCESS_CHAT";
    //from Plug in
    public static final String ACTION_ALLOW_CHAT_REQUEST = "com.samsung.android.coreapps.chat.intent.ACTION_ALLOW_CHAT_REQUEST";
    public static final String ACTION_INIT_CHAT_REQUEST = "com.samsung.android.coreapps.chat.intent.ACTION_INIT_CHAT_REQUEST";
    public static final String ACTION_TERMINATE_CONNECTION = "com.samsung.android.coreapps.chat.intent.ACTION_TERMINATE_CONNECTION";
    public static final String ACTION_ASYNC_END_CHAT_REQUEST = "com.samsung.android.coreapps.chat.intent.ACTION_ASYNC_END_CHAT_REQUEST";
    public static final String ACTION_SEND_CHAT_REQUEST = "com.samsung.android.coreapps.chat.intent.ACTION_SEND_CHAT_REQUEST";
    public static final String ACTION_DELETE_CHAT = "com.samsung.android.coreapps.chat.intent.ACTION_DELETE_CHAT";
    public static final String ACTION_FORWARD_USED_STICKERS = "com.samsung.android.coreapps.chat.intent.ACTION_FORWARD_USED_STICKERS";
    public static final String ACTION_READ_CHAT_REQUEST = "com.samsung.android.coreapps.chat.intent.ACTION_READ_CHAT_REQUEST";
    public static final String ACTION_READ_TIMED_CHAT_REQUEST = "com.samsung.android.coreapps.chat.intent.ACTION_READ_TIMED_CHAT_REQUEST";
    public static final String ACTION_CANCEL = "com.samsung.android.coreapps.chat.intent.ACTION_CANCEL";
    public static final String ACTION_PAUSE = "com.samsung.android.coreapps.chat.intent.ACTION_PAUSE";
    public static final String ACTION_RECALL_MESSAGE_REQUEST = "com.samsung.android.coreapps.chat.intent.ACTION_RECALL_MESSAGE_REQUEST";
    public static final String ACTION_SUBSCRIBE_TYPING_STATUS = "com.samsung.android.coreapps.chat.intent.ACTION_SUBSCRIBE_TYPING_STATUS";
    public static final String ACTION_UNSUBSCRIBE_TYPING_STATUS = "com.samsung.android.coreapps.chat.intent.ACTION_UNSUBSCRIBE_TYPING_STATUS";
    /**
     * This is a different action from ACTION_TYPINGUPDATED, whose value sits under the v2
     * namespace. Intent filters match actions exactly, so a receiver registered for one never gets
     * the other.
     */
    public static final String ACTION_ISTYPING = "com.samsung.android.coreapps.chat.intent.ACTION_ISTYPING";

    // to Fimsg service
    public static final String ACTION_REQUEST_UID = "com.samsung.android.coreapps.chat.intent.ACTION_REQUEST_UID";
    /**
     * These service-bound requests keep the same plain namespace as the plug-in requests above, so
     * only the action name, not its prefix, tells the two request groups apart.
     */
    public static final String ACTION_GET_ALL_UNREAD_MESSAGE_REQUEST = "com.samsung.android.coreapps.chat.intent.ACTION_GET_ALL_UNREAD_MESSAGE_REQUEST";
    public static final String ACTION_INVITE_CHAT_REQUEST = "com.samsung.android.coreapps.chat.intent.ACTION_INVITE_CHAT_REQUEST";
    public static final String ACTION_REMOVE_MEMBERS_REQUEST = "com.samsung.android.coreapps.chat.intent.ACTION_REMOVE_MEMBERS_REQUEST";
    public static final String ACTION_CHANGE_CHATROOM_META_REQUEST = "com.samsung.android.coreapps.chat.intent.ACTION_CHANGE_CHATROOM_META_REQUEST";
    public static final String ACTION_CHANGE_OWNER_REQUEST = "com.samsung.android.coreapps.chat.intent.ACTION_CHANGE_OWNER_REQUEST";
    public static final String ACTION_DESTROY_CHATROOM_REQUEST = "com.samsung.android.coreapps.chat.intent.ACTION_DESTROY_CHATROOM_REQUEST";
    public static final String ACTION_REQ_GET_PUBLIC_KEY = "com.samsung.android.coreapps.chat.intent.ACTION_REQ_GET_PUBLIC_KEY";
    public static final String ACTION_REQ_SET_PUBLIC_KEY = "com.samsung.android.coreapps.chat.intent.ACTION_REQ_SET_PUBLIC_KEY";

    /**
     * It sits before the reply marker, but its value is in the v2 namespace like
     * ACTION_SUBSCRIBE_TYPING_STATUS_REPLY and the other replies.
     */
    public static final String ACTION_UNSUBSCRIBE_TYPING_STATUS_REPLY = "com.samsung.android.coreapps.chat.intent.v2.ACTION_UNSUBSCRIBE_TYPING_STATUS_REPLY";
    //reply
    public static final String ACTION_INIT_CHAT_REPLY = "com.samsung.android.coreapps.chat.intent.v2.ACTION_INIT_CHAT_REPLY";
    public static final String ACTION_SEND_CHAT_REPLY = "com.samsung.android.coreapps.chat.intent.v2.ACTION_SEND_CHAT_REPLY";
    public static final String ACTION_ASYNC_END_CHAT_REPLY = "com.samsung.android.coreapps.chat.intent.v2.ACTION_ASYNC_END_CHAT_REPLY";
    public static final String ACTION_READ_CHAT_REPLY = "com.samsung.android.coreapps.chat.intent.v2.ACTION_READ_CHAT_REPLY";
    public static final String ACTION_READ_TIMED_CHAT_REPLY = "com.samsung.android.coreapps.chat.intent.v2.ACTION_READ_TIMED_CHAT_REPLY";
    /**
     * It ends in ACK rather than REPLY, yet it still uses the v2 namespace, like the replies
     * around it.
     */
    public static final String ACTION_READ_TIMED_CHAT_ACK = "com.samsung.android.coreapps.chat.intent.v2.ACTION_READ_TIMED_CHAT_ACK";
    public static final String ACTION_SUBSCRIBE_TYPING_STATUS_REPLY = "com.samsung.android.coreapps.chat.intent.v2.ACTION_SUBSCRIBE_TYPING_STATUS_REPLY";
    public static final String ACTION_GET_ALL_UNREAD_MESSAGE_REPLY = "com.samsung.android.coreapps.chat.intent.v2.ACTION_GET_ALL_UNREAD_MESSAGE_REPLY";
    public static final String ACTION_INVITE_CHAT_REPLY = "com.samsung.android.coreapps.chat.intent.v2.ACTION_INVITE_CHAT_REPLY";
    public static final String ACTION_REMOVE_MEMBERS_REPLY = "com.samsung.android.coreapps.chat.intent.v2.ACTION_REMOVE_MEMBERS_REPLY";
    public static final String ACTION_CHANGE_CHATROOM_META_REPLY = "com.samsung.android.coreapps.chat.intent.v2.ACTION_CHANGE_CHATROOM_META_REPLY";
    public static final String ACTION_CHANGE_CHATROOM_META_NOTI = "com.samsung.android.coreapps.chat.intent.v2.ACTION_CHANGE_CHATROOM_META_NOTI";
    public static final String ACTION_CHANGE_OWNER_REPLY = "com.samsung.android.coreapps.chat.intent.v2.ACTION_CHANGE_OWNER_REPLY";
    public static final String ACTION_DESTROY_CHATROOM_REPLY = "com.samsung.android.coreapps.chat.intent.v2.ACTION_DESTROY_CHATROOM_REPLY";
    /**
     * The download request keeps the plain namespace while its reply on the next line uses v2,
     * following the same request and reply split as the rest.
     */
    public static final String ACTION_DOWNLOAD_ORIGINAL_REQUEST = "com.samsung.android.coreapps.chat.intent.ACTION_DOWNLOAD_ORIGINAL_REQUEST";
    public static final String ACTION_DOWNLOAD_ORIGINAL_REPLY = "com.samsung.android.coreapps.chat.intent.v2.ACTION_DOWNLOAD_ORIGINAL_REPLY";
    public static final String ACTION_DOWNLOAD_THUMBNAIL = "com.samsung.android.coreapps.chat.intent.ACTION_DOWNLOAD_THUMBNAIL";

    //reply
    public static final String ACTION_DELIVERY_ACK = "com.samsung.android.coreapps.chat.intent.v2.ACTION_DELIVERY_ACK";
    public static final String ACTION_RECALLED_MESSAGE = "com.samsung.android.coreapps.chat.intent.v2.ACTION_RECALLED_MESSAGE";
    /**
     * The string value spells ACTION_TYPING_UPDATED with an underscore the constant name lacks, so
     * search on the value when tracing where this action is matched.
     */
    public static final String ACTION_TYPINGUPDATED = "com.samsung.android.coreapps.chat.intent.v2.ACTION_TYPING_UPDATED";
    public static final String ACTION_ANNOUNCE_CHANGE = "com.samsung.android.coreapps.chat.intent.v2.ACTION_ANNOUNCE_CHANGE";
    public static final String ACTION_ANSWER_BACK = "com.samsung.android.coreapps.chat.intent.v2.ACTION_ANSWER_BACK";
    public static final String ACTION_FORWARD_ONLINE_MESSAGE = "com.samsung.android.coreapps.chat.intent.v2.ACTION_FORWARD_ONLINE_MESSAGE";
    public static final String ACTION_CHANNEL_DISCONNECTED = "com.samsung.android.coreapps.chat.intent.v2.ACTION_CHANNEL_DISCONNECTED";
    public static final String ACTION_ACTIVATE_DONE = "com.samsung.android.coreapps.chat.intent.v2.ACTION_ACTIVATE_DONE";
    public static final String ACTION_FILE_TRANSFER_AUTO_RETRY_AVAILABLE = "com.samsung.android.coreapps.chat.intent.v2.ACTION_FILE_TRANSFER_AUTO_RETRY_AVAILABLE";
    public static final String ACTION_NOT_AUTHENTICATED = "com.samsung.android.coreapps.chat.intent.v2.ACTION_NOT_AUTHENTICATED";

    /**
     * This value uses the v2 namespace even though it is grouped with neither the requests nor the
     * replies.
     */
    public static final String ACTION_VOIP_CALL_SETUP = "com.samsung.android.coreapps.chat.intent.v2.ACTION_VOIP_CALL_SETUP";

    //error code
    public static final int ERROR_CODE_INVALID_REQUEST = 1000;
    /**
     * This value and the one above overlap ResultCode: 1000 equals SERVER_SUCCESS and 1001 equals
     * SERVER_SUCCESS_PARTIAL. A bare int is therefore meaningless unless the reader knows which of
     * the two sets produced it.
     */
    public static final int ERROR_CODE_LOCAL_DB_ERROR = 1001;
    public static final int ERROR_CODE_NETWORK_TIMEOUT = 1002;

    //virtual telephony uri old standard
    public static final class Telephony {
        /**
         * These keys lack the extra_ prefix that the EXTRA_ constants use, so a search on that
         * prefix will not find them.
         */
        public static final String TEL_FILE_BYTE_TRANSFER = "bytes_transf";
        public static final String TEL_FILE_STATUS = "status";
        /**
         * Only 1 and 3 are defined, so code testing a status against these must not assume the
         * values are consecutive.
         */
        public static final int TEL_FILE_STATUS_THUMBNAIL_COMPLETE = 1;
        public static final int TEL_FILE_STATUS_ORIGINAL_COMPLETE = 3;
    }


    // msg info extra key, common
    public static final String EXTRA_MSG_ID = "extra_msg_id";
    public static final String EXTRA_MSG_TYPE = "extra_msg_type";
    public static final String EXTRA_CHAT_TYPE = "extra_chat_type";
    public static final String EXTRA_RECEIVER_MSISDN = "extra_receiver_msisdn";
    public static final String EXTRA_RECEIVERS_LIST = "extra_receivers_list";
    public static final String EXTRA_SENT_TIME = "extra_sent_time";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_CHAT_MSG = "extra_chat_msg";
    public static final String EXTRA_MSG_TTL = "extra_msg_ttl";
    public static final String EXTRA_BOMB_TTL = "extra_bomb_ttl";

    // basic player, file
    public static final String EXTRA_SERVICE_ID = "service_id";
    /**
     * EXTRA_SERVICE_ID just above is the bare key service_id with no extra_ prefix, unlike its
     * neighbours. A peer must use exactly that string.
     */
    public static final String EXTRA_MEDIA_TYPE = "extra_media_type";
    public static final String EXTRA_THREAD_ID = "extra_thread_id";
    public static final String EXTRA_URL = "extra_url";

    // delivery ack
    public static final String EXTRA_DELIVERY_ACK = "extra_delivery_ack";

    // read ack message
    public static final String EXTRA_READ_MESSAGE_ITEM = "extra_read_message_item";

    public static final String EXTRA_FORCE_TO_GET_FROM_SERVER = "extra_force_to_get_from_server";
    public static final String EXTRA_RETRY_GET_UID_NUMBERS = "extra_retry_get_uid_numbers";

    // group members
    public static final String EXTRA_NEW_OWNER = "extra_new_owner";
    /**
     * The key string reads extra_not_existing_members, and peers match on that string, not on the
     * constant name.
     */
    public static final String EXTRA_NOT_EXISTING_MBMBERS = "extra_not_existing_members";
    /**
     * ResultMsg.INVALID_REMOVE_MBMBERS_LIST repeats this key string as a literal, so changing the
     * key here leaves that message naming the old key.
     */
    public static final String EXTRA_REMOVE_MBMBERS_LIST = "extra_remove_members_list";

    // extra
    public static final String EXTRA_CLIENT_CALLBACK = "extra_client_callback";
    public static final String EXTRA_IMSI = "extra_imsi";
    public static final String EXTRA_PHONE_NUMBER = "extra_phone_number";
    public static final String EXTRA_INVITER = "extra_inviter";
    public static final String EXTRA_SESSION_ID = "extra_session_id";

    /**
     * These three keys are separate bundle entries, so a typing update split across them needs all
     * three read from the same intent.
     */
    public static final String EXTRA_ISTYPING_STATE = "extra_istyping_state";
    public static final String EXTRA_ISTYPING_SESSIONID = "extra_istyping_sessionid";
    public static final String EXTRA_ISTYPING_SENDER = "extra_istyping_sender";

    // return , part of exception
    public static final String EXTRA_RESULT_CODE = "extra_result_code";
    public static final String EXTRA_RESULT_MSG = "extra_result_msg";
    public static final String EXTRA_SENDER_MSISDN = "extra_sender_msisdn";
    public static final String EXTRA_INVALID_RECEIVERS = "extra_invalid_receivers";
    public static final String EXTRA_DISABLED_RECEIVERS = "extra_disabled_receivers";
    public static final String EXTRA_DENIED_RECEIVERS = "extra_denied_receivers";
    public static final String EXTRA_MULTISIM_USERS = "extra_multisim_users";
    public static final String EXTRA_SHOP_CONTENT_ID_LIST = "extra_shop_content_id_list";
    public static final String EXTRA_RETRY_COUNT = "extra_retry_count";

    // external library, location
    public static final String EXTRA_LATITUDE = "extra_latitude";
    public static final String EXTRA_LONGITUDE = "extra_longitude";

    // Subscribed message
    public static final String EXTRA_GET_PUBLIC_KEY_DATA_LIST = "extra_get_public_key_data_list";
    public static final String EXTRA_END_CHAT_DATA_LIST = "extra_end_chat_data_list";
    @Deprecated
    public static final String EXTRA_ASYNC_CLOSE_CHAT_DATA = "extra_async_end_chat_data";

    // from Plug in
    // MCS Features
    public static final String EXTRA_PUBLIC_KEY = "extra_public_key";

    public static final String EXTRA_SIGN_KEY = "extra_sign_key";

    public static final String EXTRA_ANSWER_BACK = "extra_answer_back";

    public static final String EXTRA_CHANGE_MEMBER = "extra_change_member";

    // request broadcasting
    public static final String EXTRA_REQ_ID = "extra_req_id";
    public static final String EXTRA_RECIPIENTS = "extra_recipients";

    @Deprecated
    public static final String EXTRA_GROUP_MEMBER = "extra_group_member";

    public static final String EXTRA_MSISDN = "extra_msisdn";

    public static final String EXTRA_MSISDN_LIST = "extra_msisdn_list";


    //result msg
    public static class ResultMsg {
        /**
         * Result texts are plain literals rather than built from the key constants, so they do not
         * follow later changes to those keys.
         */
        public static final String NOT_SUPPORTED = "not supported";
        public static final String TIMEOUT = "timeout";
        public static final String IGNORE_OPERATION = "ignore operation";
        /**
         * This and the following four INVALID_ texts embed copies of the key strings of
         * EXTRA_MSG_ID, EXTRA_NEW_OWNER, EXTRA_REQ_ID, EXTRA_RECEIVERS_LIST and
         * EXTRA_REMOVE_MBMBERS_LIST. Changing one of those keys leaves its message pointing at the
         * old name.
         */
        public static final String INVALID_MSG_ID = "invalid extra_msg_id";
        public static final String INVALID_NEW_OWNER_ID = "invalid extra_new_owner";
        public static final String INVALID_REQ_ID = "invalid extra_req_id";
        public static final String INVALID_RECEIVERS_LIST = "invalid extra_receivers_list";
        public static final String INVALID_REMOVE_MBMBERS_LIST = "invalid extra_remove_members_list";
        public static final String INVALID_SERVER_MESSAGE = "invalid server message";
        public static final String INVALID_SERVER_REPLY = "invalid server reply";
        public static final String FAIL_TO_CONNECT = "fail to connect";
    }

    public static class ChatRoomTitle {
        // Used to reset the chat room title forcefully.
        public static final String CLEAR = "!C@L#E$A%R";
    }

    /**
     * The codes fall into ranges that do not overlap: negatives, 1000 and up, and the small
     * non-negatives 0, 4 and 5. One int field can therefore carry any of them without ambiguity
     * inside this class.
     */
    public static class ResultCode {
        //app result codes
        public static final int ERROR = -1;
        public static final int NETWORK_TIMEOUT = -2;
        public static final int BAD_ACCESS_TOKEN = -3;
        public static final int DB_ERROR = -4;
        public static final int NO_DATA = -5;
        public static final int FILE_NOT_FOUND = -6;
        public static final int BAD_REQUEST = -7;
        /**
         * The negative values are not contiguous: -1 to -7 form a run, then -9, -20, -32, -101 and
         * -999. A check such as code >= -7 therefore misses GENERAL_TIMEOUT and IGNORE_OPERATION.
         */
        public static final int GENERAL_TIMEOUT = -20;
        public static final int IGNORE_OPERATION = -9;
        public static final int ORS_FILE_NOT_EXISTS = -32;
        public static final int NET_ERROR = -101;

        public static final int UNKNOWN_ERROR = -999;

        // server result codes
        public static final int SERVER_SUCCESS = 1000;
        /**
         * Server codes group by their thousands digit, and 1000 and 1001 are the only ones in the
         * 1000s. For example, code / 1000 == 3 selects the block from 3001 to 3009.
         */
        public static final int SERVER_SUCCESS_PARTIAL = 1001;
        public static final int SERVER_AUTH_INVALID_ACCESS_TOKEN = 2001;
        public static final int SERVER_AUTH_INVALID_USER = 2002;
        public static final int SERVER_CHATROOM_NOT_EXIST = 3001;
        public static final int SERVER_USER_NOT_CHATROOM_MEMBER = 3002;
        public static final int SERVER_INVALID_RECEIVER = 3003;
        public static final int SERVER_NOT_ENABLED_RECEIVER = 3004;
        public static final int SERVER_EXCEED_CHATROOM_COUNT_LIMIT = 3005;
        public static final int SERVER_NOT_SUPPORTED_OPERTATION = 3006;
        public static final int SERVER_USER_NOT_CHATROOM_OWNER = 3007;
        public static final int SERVER_INMEMORY_CHATROOM_NOT_EXIST = 3008;
        public static final int SERVER_MEMBERSHIP_VIOLATION = 3009;
        public static final int SERVER_MESSAGE_WRONG_PARAM = 4001;
        public static final int SERVER_DB_ERROR_GENERAL = 6001;
        public static final int SERVER_NOT_BOUNDED_DEVICE = 7001;
        public static final int SERVER_PROTOCOL_DEPRECATED = 8001;
        public static final int SERVER_SESSION_CAPACITY_OVER = 9001;
        /**
         * This value is listed after 9001 but is smaller, so the order of this list is not numeric
         * order.
         */
        public static final int SERVER_INTERNAL_SERVER_ERROR = 9000;

        // not for request
        public static final int OK = 0;
        /**
         * 4 and 5 lie between the negative codes and 1000, so they can never equal any code above.
         */
        public static final int PAUSED = 4;
        public static final int CANCELED = 5;
    }

    public static class ChatType {
        public static final int SINGLE = 0;
        public static final int GROUP = 1;
    }

    /**
     * The values run 0 to 4 with no gaps.
     */
    public static class MsgType {
        public static final int TEXT = 0;
        public static final int MEDIA = 1;
        public static final int NOTI = 2;
        public static final int ANS = 3;
        public static final int MESSAGE = 4;
    }

    /**
     * These overlap MsgType numerically: a bare 1 means MEDIA as a MsgType but STICKER as a
     * MediaType. The extra the value came from decides its meaning.
     */
    public static class MediaType {
        public static final int FILE = 0;
        public static final int STICKER = 1;
        public static final int LOCATION = 2;
    }

    /**
     * Each of these five token values differs from the others, so any two can share one switch
     * without clashing. EVENT_RECALL_MSG below is five digits long and cannot match any of them.
     */
    public static final int TOKEN_GET_ALL_UNREAD_MESSAGE = 1702;
    public static final int TOKEN_REQ_CHANGE_CHATROOM_META = 1701;
    public static final int TOKEN_REQ_DUID = 1012;
    public static final int TOKEN_REQ_GET_PUBLIC_KEY = 1601;
    public static final int TOKEN_REQ_SET_PUBLIC_KEY = 1602;
    public static final int EVENT_RECALL_MSG = 10024;
}
