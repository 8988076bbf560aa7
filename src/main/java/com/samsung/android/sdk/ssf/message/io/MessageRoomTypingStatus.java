/*
 * Reports a sender's typing state in a room: the sender id, a state string, the kind of content
 * being prepared and a refresh time. TypingStatusContentType wraps SSMGPB.IsTypingContentType,
 * with getValue giving the protocol value and valueOf mapping it back.
 */
package com.samsung.android.sdk.ssf.message.io;

public class MessageRoomTypingStatus {

    /**
     * state is a plain String. These two constants are the values defined here, but the
     * constructor accepts any string.
     */
    public static final String STATE_ACTIVE = "active";
    public static final String STATE_IDLE = "idle";

    public enum TypingStatusContentType {
        TEXT(SSMGPB.IsTypingContentType.CONTENT_TEXT),
        IMAGE(SSMGPB.IsTypingContentType.CONTENT_IMAGE),
        VIDEO(SSMGPB.IsTypingContentType.CONTENT_VIDEO),
        AUDIO(SSMGPB.IsTypingContentType.CONTENT_AUDIO);

        private SSMGPB.IsTypingContentType value;

        TypingStatusContentType(SSMGPB.IsTypingContentType value) {
            this.value = value;
        }

        /**
         * Returns the matching constant for the four CONTENT_ values and null for any other, so an
         * unlisted content type does not throw. A null argument still throws NullPointerException
         * from the switch.
         */
        public static TypingStatusContentType valueOf(SSMGPB.IsTypingContentType val) {
            TypingStatusContentType ret = null;

            switch(val) {
            case CONTENT_TEXT:
                ret = TypingStatusContentType.TEXT;
                break;
            case CONTENT_IMAGE:
                ret = TypingStatusContentType.IMAGE;
                break;
            case CONTENT_VIDEO:
                ret = TypingStatusContentType.VIDEO;
                break;
            case CONTENT_AUDIO:
                ret = TypingStatusContentType.AUDIO;
                break;
            default:
                break;
            }

            return ret;
        }

        public final SSMGPB.IsTypingContentType getValue() {
            return value;
        }
    }

    public long senderId;
    public String state;
    public TypingStatusContentType contentType;
    public int refreshTime;

    public MessageRoomTypingStatus(long senderId,
            String state,
            TypingStatusContentType ct,
            int refreshTime) {
        this.senderId = senderId;
        this.state = state;
        this.contentType = ct;
        this.refreshTime = refreshTime;
    }

}
