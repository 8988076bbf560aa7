/*
 * Constants shared between the message app and this package: the intent actions for requests,
 * responses and indications, the extra keys for message identifiers, and the message database
 * column names that the upload callbacks write. MessageFileShareService switches on the REQ_*
 * actions and broadcasts RESP_SEND and RESP_GET_QUATA, and MessageIncomingMediaReceiver broadcasts
 * IND_INCOMING_MEDIA.
 */
package com.samsung.android.coreapps.rshare.message;

public final class MessageShare {

    /**
     * Every action string shares one package prefix and differs only in its suffix, so each must
     * stay unique for the equality checks in obtainRequest.
     */
    public static class Action {

        public static final String REQ_SEND = "com.samsung.android.coreapps.rshare.message.intent.REQ_SEND";
        public static final String REQ_DOWNLOAD = "com.samsung.android.coreapps.rshare.message.intent.REQ_DOWNLOAD";
        public static final String REQ_PAUSE_SEND = "com.samsung.android.coreapps.rshare.message.intent.REQ_PAUSE_SEND";
        public static final String REQ_PAUSE_DOWNLOAD = "com.samsung.android.coreapps.rshare.message.intent.REQ_PAUSE_DOWNLOAD";
        public static final String REQ_CANCEL_SEND = "com.samsung.android.coreapps.rshare.message.intent.REQ_CANCEL_SEND";
        public static final String REQ_CANCEL_DOWNLOAD = "com.samsung.android.coreapps.rshare.message.intent.REQ_CANCEL_DOWNLOAD";
        public static final String RESP_SEND = "com.samsung.android.coreapps.rshare.message.intent.RESP_SEND";
        public static final String RESP_DOWNLOAD = "com.samsung.android.coreapps.rshare.message.intent.RESP_DOWNLOAD";
        public static final String RESP_PAUSE_SEND = "com.samsung.android.coreapps.rshare.message.intent.RESP_PAUSE_SEND";
        public static final String RESP_PAUSE_DOWNLOAD = "com.samsung.android.coreapps.rshare.message.intent.RESP_PAUSE_DOWNLOAD";
        public static final String RESP_CANCEL_SEND = "com.samsung.android.coreapps.rshare.message.intent.RESP_CANCEL_SEND";
        public static final String RESP_CANCEL_DOWNLOAD = "com.samsung.android.coreapps.rshare.message.intent.RESP_CANCEL_DOWNLOAD";
        public static final String IND_READY_TO_RESUME = "com.samsung.android.coreapps.rshare.message.intent.IND_READY_TO_RESUME";
        public static final String IND_NETWORK_CONNECTED = "com.samsung.android.coreapps.rshare.message.intent.IND_NETWORK_CONNECTED";
        public static final String IND_INCOMING_MEDIA = "com.samsung.android.coreapps.rshare.message.intent.IND_INCOMING_MEDIA";
        /**
         * REQ_GET_QUATA is answered with RESP_GET_QUATA, whose extras hold the request's extras
         * plus quata_status.
         */
        public static final String RESP_GET_QUATA = "com.samsung.android.coreapps.rshare.message.intent.RESP_GET_QUATA";
        public static final String REQ_GET_QUATA = "com.samsung.android.coreapps.rshare.message.intent.REQ_GET_QUATA";
    }

    /**
     * Keys read by MessageFileShareService to fill FMsgInfo; a missing key leaves -1 in its
     * numeric field, or null for the session id.
     */
    public static class Extra {
        public static final String SESSION_ID = "extra_session_id";
        public static final String CHAT_TYPE = "extra_chat_type";
        public static final String MSG_ID = "extra_msg_id";
        public static final String MSG_TYPE = "extra_msg_type";
        public static final String MEDIA_TYPE = "extra_media_type";
        public static final String THREAD_ID = "extra_thread_id";
    }

    /**
     * Column names and values written into the message row whose uri comes back in
     * "extra_media_data_str".
     */
    public static final class Telephony {

        public static final String TEL_FILE_STATUS = "status";
        public static final int TEL_FILE_STATUS_THUMBNAIL_COMPLETE = 1;
        /**
         * Written to the status column once an upload result with arg1 0 arrives, just before the
         * share step starts.
         */
        public static final int TEL_FILE_STATUS_ORIGINAL_COMPLETE = 3;
        /**
         * Holds the latest transferred byte count reported during upload, overwritten on each
         * progress reply.
         */
        public static final String TEL_FILE_BYTE_TRANSFER = "bytes_transf";
    }
}
