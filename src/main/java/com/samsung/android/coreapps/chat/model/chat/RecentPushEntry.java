package com.samsung.android.coreapps.chat.model.chat;

/**
 * This class contains message id and session id of a received push, and
 * the time when it was stored.
 */
public class RecentPushEntry {
    public long msgId;
    public long sessionId;
    public long timestamp;
}
