/*
 * Base for callbacks that receive transaction events. It keeps the media id, reply Messenger,
 * token and extra data, and onEvent ignores events unless a subclass overrides it.
 */
package com.samsung.android.coreapps.rshare.transaction;

import android.os.Bundle;
import android.os.Messenger;

public abstract class EventListener {
    protected long mMediaId = -1;
    protected final Messenger mReplyTo;
    protected int mToken = 0;
    protected Bundle mData = null;

    /**
     * With only a token, the media id stays -1 and the reply target and data stay null.
     */
    public EventListener(int token) {
        mReplyTo = null;
        mToken = token;
    }

    public EventListener(long mediaId, Messenger replyTo, int token, Bundle data) {
        mMediaId = mediaId;
        mReplyTo = replyTo;
        mToken = token;
        mData = data;
    }

    public void onEvent(int event, Bundle data) {
        return;
    }
}
