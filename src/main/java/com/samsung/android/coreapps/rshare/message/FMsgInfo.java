/*
 * Message identifiers for an outgoing file send; MessageFileShareService fills them from request
 * extras (-1 or null when absent) and stores their Gson JSON in the media row.
 */
package com.samsung.android.coreapps.rshare.message;

public class FMsgInfo {
    String session_id;
    int chat_type;
    long msg_id;
    int msg_type;
    int media_type;

    @Override
    public String toString() {
        return "FMsgInfo{" +
                "session_id='" + session_id + '\'' +
                ", chat_type=" + chat_type +
                ", msg_id=" + msg_id +
                ", msg_type=" + msg_type +
                ", media_type=" + media_type +
                '}';
    }
}
