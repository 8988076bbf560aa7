/*
 * Abstract base for media transactions that holds the context, a service id, an event listener and
 * the media content Uri with its numeric id; its start, cancel, pause and stop hooks only log and
 * are there for subclasses to extend.
 */
package com.samsung.android.coreapps.common.transaction;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.samsung.android.coreapps.common.util.CommonLog;

public abstract class Transaction {
    
    private static final String TAG = Transaction.class.getSimpleName();
    
    protected long mMediaId; 
    protected Context mContext;
    /**
     * Defaults to Uri.EMPTY so the first constructor leaves a non-null Uri for the logs and
     * getMediaUri.
     */
    protected Uri mMediaUri = Uri.EMPTY;
    protected int mServiceId;
    protected EventListener mEventListener;
    
    public Transaction(Context context, int serviceId, EventListener eventListener) {
        
        mContext = context;
        mServiceId = serviceId;
        mEventListener = eventListener;
    }

    public Transaction(Context context, int serviceId, EventListener eventListener, Uri partUri) {
        this(context, serviceId, eventListener);
        mMediaUri = partUri;
        // Takes the id from the Uri's last path segment, so a Uri ending in /42 gives 42; a last
        // segment that isn't a number throws NumberFormatException.
        mMediaId = ContentUris.parseId(partUri);
    }
    
    public void start() {
        CommonLog.d("Transaction Start uri = " + mMediaUri, TAG);
    }

    public void cancel() {
        CommonLog.d("Transaction Cancel uri = " + mMediaUri, TAG);
    }
    
    /**
     * Protected, unlike the other hooks, so only the transaction itself or a subclass ends it.
     */
    protected void stop() {
        CommonLog.d("Transaction Stop uri = " + mMediaUri, TAG);
    }

    public void pause() {
        CommonLog.d("Transaction Pause uri = " + mMediaUri, TAG);
    }

    public Uri getMediaUri() {
        return mMediaUri;
    }
    
}
