package com.samsung.android.sdk.ssf.message.io;

/**
 * Result code and message of one message-channel request, as handed to MessageChannelListener.
 */
public class MessageResult {

    private int resultCode;
    private String resultMsg;

    public MessageResult(int resultCode, String resultMsg) {
        super();
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
