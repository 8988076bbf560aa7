/*
 * The Builder collects a message and a recipient list. build() requires a non-null list and fills
 * a null or empty message with the current time in milliseconds as a decimal string. The built
 * request holds the same list instance as the builder.
 */
package com.samsung.android.sdk.ssf.share.io;

import java.util.ArrayList;

public class ShareMessageRequest {
    public String message;
    public ArrayList<RecipientData> to_list;

    public static class Builder {
        private String message;
        private ArrayList<RecipientData> to_list;

        public Builder setMessage(String msgBody) {
            message = msgBody;
            return this;
        }

        public Builder setRecipients(ArrayList<RecipientData> toList) {
            to_list = toList;
            return this;
        }

        public ShareMessageRequest build() throws IllegalArgumentException  {
            if (to_list == null) {
                throw new IllegalArgumentException("to_list is mandatory");
            }

            if (message == null || message.equals("")) {
                // Written back to the builder, so getMessage called after build returns this
                // timestamp.
                message = "" + System.currentTimeMillis();
            }
            ShareMessageRequest r = new ShareMessageRequest();
            r.message = message;
            r.to_list = to_list;

            return r;
        }

        public ArrayList<RecipientData> getRecipientList() {
            return to_list;
        }

        public String getMessage() {
            return message;
        }
    }

}
