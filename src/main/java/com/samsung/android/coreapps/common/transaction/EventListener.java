package com.samsung.android.coreapps.common.transaction;

import android.os.Bundle;
import android.os.Messenger;

/**
 * Callbacks of a transaction or task. Every callback is an empty default, so subclasses override
 * only the ones they need; mReplyTo and mData are what the creator passed, or null.
 */
public class EventListener {

    protected Messenger mReplyTo;
    protected Bundle mData;

    public EventListener(Messenger replyTo, Bundle data) {
        mReplyTo = replyTo;
        mData = data;
    }

    public EventListener() {
        this(null, null);
    }

    public void onSuccess(int reqId) {
    }

    public void onSuccess(int reqId, Bundle data) {
    }

    public void onError(int reqId, Bundle data) {
    }
}
