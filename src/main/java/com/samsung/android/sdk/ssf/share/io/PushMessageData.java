package com.samsung.android.sdk.ssf.share.io;

/**
 * Body of a message share push: the sender and the message.
 */
public class PushMessageData {
    public String sender;
    public String message;
}
