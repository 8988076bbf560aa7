/*
 * Base for one media transfer or request. It holds the context, service id, event listener and,
 * when given, the media id and its content Uri. The start, cancel, stop and pause methods here
 * only log the media id; subclasses supply the actual work.
 */
package com.samsung.android.coreapps.rshare.transaction;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.util.RLog;

public abstract class Transaction {
    private static final String TAG = Transaction.class.getSimpleName();
    protected Context mContext;
    protected int mServiceId;
    protected EventListener mEventListener;
    protected long mMediaId;
    protected Uri mMediaUri = Uri.EMPTY;

    public Transaction(Context context, int serviceId, EventListener listener, long mediaId) {
        this(context, serviceId, listener);
        // Appends the id as the last path segment of the media content Uri, so id 42 yields
        // CONTENT_URI/42.
        this.mMediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mediaId);
        this.mMediaId = mediaId;
    }

    /**
     * Without a media id, mMediaUri stays Uri.EMPTY and mMediaId stays 0.
     */
    public Transaction(Context context, int serviceId, EventListener listener) {
        this.mContext = context;
        this.mServiceId = serviceId;
        this.mEventListener = listener;
    }

    public void start() {
        RLog.i("Transaction Start mediaId = " + this.mMediaId, TAG);
    }

    public void cancel(int reason) {
        RLog.i("Transaction Cancel mediaId = " + this.mMediaId, TAG);
    }

    protected void stop() {
        RLog.i("Transaction Stop mediaId = " + this.mMediaId, TAG);
    }

    public void pause(int reason) {
        RLog.i("Transaction Pause mediaId = " + this.mMediaId, TAG);
    }
}
