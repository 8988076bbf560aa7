/*
 * Pairs a message id with a receiver DUID string and a send time, as an acknowledgement record.
 */
package com.samsung.android.sdk.ssf.message.io;

public class MessageAck {

    /**
     * The fields are public and non-final, so the getters return whatever was last assigned, not
     * just the constructor values.
     */
    public long msgId;
    public String receiverDuid;
    public long sentTime;

    public MessageAck (long msgId, String receiverDuid, long sentTime) {
        this.msgId = msgId;
        this.receiverDuid = receiverDuid;
        this.sentTime = sentTime;
    }

    public long getMsgId() {
        return this.msgId;
    }

    public String getReceiverDuid() {
        return this.receiverDuid;
    }

    public long getSentTime() {
        return this.sentTime;
    }

}
