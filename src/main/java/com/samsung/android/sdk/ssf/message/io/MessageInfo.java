/*
 * Describes one message in a room: its id, whether it is text or media, its content, the sender
 * DUID and the send time in milliseconds. Type bridges the SSMGPB.MsgType protocol enum and this
 * API: getValue gives the protocol value, and valueOf(MsgType) maps it back.
 */
package com.samsung.android.sdk.ssf.message.io;

public class MessageInfo {

    /******************************************************************************
    * MessageInfo type in messageroom
    *****************************************************************************/
   public enum Type {
        TEXT(SSMGPB.MsgType.TEXT),
        MEDIA(SSMGPB.MsgType.MEDIA);

        private final SSMGPB.MsgType value;

        Type(SSMGPB.MsgType value) {
            this.value = value;
        }

        /**
         * This overloads the built-in valueOf(String). It returns null instead of throwing for any
         * MsgType other than TEXT or MEDIA, so callers must handle null. A null argument makes the
         * switch throw NullPointerException.
         */
        public static Type valueOf(SSMGPB.MsgType val) {
            Type ret = null;

            switch(val) {
            case TEXT:
                ret = Type.TEXT;
                break;
            case MEDIA:
                ret = Type.MEDIA;
                break;
            default:
                break;
            }

            return ret;
        }

        public final SSMGPB.MsgType getValue() {
            return value;
        }
    }

    private long msgId;
    private Type msgType;

    /**
     * The constructor stores msgText and msgMedia as given and does not check them against
     * msgType.
     */
    private String msgText;    /* text message */
    private MessageMedia msgMedia;   /* media message */
    private long senderDuid;
    private long sentTimeInMillis;

    public MessageInfo(long msgId, Type msgType, String msgText, MessageMedia msgMedia,
            long senderDuid, long sentTimeInMillis) {
        super();
        this.msgId = msgId;
        this.msgType = msgType;
        this.msgText = msgText;
        this.msgMedia = msgMedia;
        this.senderDuid = senderDuid;
        this.sentTimeInMillis = sentTimeInMillis;
    }

    public long getMsgId() {
        return msgId;
    }

    public Type getMsgType() {
        return msgType;
    }

    public String getMsgText() {
        return msgText;
    }

    public MessageMedia getMsgMedia() {
        return msgMedia;
    }

    public long getSenderDuid() {
        return senderDuid;
    }

    public long getSentTimeInMillis() {
        return sentTimeInMillis;
    }

}
