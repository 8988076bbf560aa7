package com.samsung.android.coreapps.contact.transaction;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

/**
 * Transaction callbacks with no-op defaults; subclasses override only what they need. The copied
 * message lets onError resend the triggering event, as ContactService does on -3.
 */
public class EventListener {
    // reply messenger, may be null
    protected final Messenger mReplyTo;
    // Message object for transition
    protected final Message mMessage;

    public EventListener(Messenger replyTo, Message msg) {
        mReplyTo = replyTo;
        // save the new copy of message object, as it can be re-used.
        mMessage = Message.obtain();
        mMessage.copyFrom(msg);
    }

    public void onStart(int serviceId) {
    }

    public void onProgress(Bundle bundle) {
    }

    public void onSuccess(int serviceId) {
    }

    public void onSuccess(int serviceId, Bundle bundle) {
    }

    public void onError(int errorCode) {
    }

    public void onPause() {
    }

    public void onCancel() {
    }

}
