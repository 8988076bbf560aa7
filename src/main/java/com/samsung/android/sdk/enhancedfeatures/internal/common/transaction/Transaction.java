package com.samsung.android.sdk.enhancedfeatures.internal.common.transaction;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

/**
 * Transaction<br>
 * 모든 Transaction의 기반이 되는 Class
 */
public abstract class Transaction {
    /**
     * Base state for a transfer. start, cancel, stop and pause only log here; subclasses supply
     * the actual work.
     */
    protected EventListener mEventListener;
    protected int mServiceId;
    protected Context mContext;
    protected long mMediaId;
    /**
     * Stays Uri.EMPTY, with mMediaId 0, when the three-argument constructor is used.
     */
    protected Uri mMediaUri = Uri.EMPTY;
    private static final String TAG = Transaction.class.getSimpleName();

    /**
     * constructor<br>
     * @param context is context of application to using transaction or service<br>
     * @param serviceId is a number that identifies a service<br>
     * @param eventListener receives the events of the transaction
     */
    public Transaction(Context context, int serviceId, EventListener eventListener) {
        mContext = context;
        mServiceId = serviceId;
        mEventListener = eventListener;
    }

    public Transaction(Context context, int serviceId, EventListener eventListener, Uri mediaUri) {
        this(context, serviceId, eventListener);
        mMediaUri = mediaUri;
        mMediaId = ContentUris.parseId(mediaUri);
    }

    /**
     * start a transaction<br>
     */
    public void start() {
        SDKLog.d("Transaction Start uri = " + mMediaUri, TAG);
    }

    /**
     * cancel a transaction<br>
     */
    public void cancel() {
        SDKLog.d("Transaction Cancel uri = " + mMediaUri, TAG);
    }

    /**
     * stop a transaction<br>
     */
    protected void stop() {
        SDKLog.d("Transaction Stop uri = " + mMediaUri, TAG);
    }

    /**
     * pause a transaction<br>
     * not yet supported.
     */
    public void pause() {
        SDKLog.d("Transaction Pause uri = " + mMediaUri, TAG);
    }

    /**
     * return uri of media being attempted to transaction.<br>
     */
    public Uri getMediaUri() {
        return mMediaUri;
    }
}
