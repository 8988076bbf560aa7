/*
 * Holds the state that transactions share: the context and an optional media token, media id and
 * media URI. Its start, cancel, stop and pause only log the media id unless a subclass overrides
 * them.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.GcmType;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

public abstract class Transaction {
    private static final String TAG = Transaction.class.getSimpleName();

    protected String mMediaToken;
    protected long mMediaId;
    protected GcmType mGcmPriority;
    protected String mShareAppid;
	protected String mShareCid;
    protected Context mContext;
    protected Uri mMediaUri = Uri.EMPTY;

    public Transaction(final Context context) {
        mContext = context;
    }

    public Transaction(final Context context, final String mediaToken) {
        mContext = context;
        mMediaToken = mediaToken;
    }

    /**
     * Delegates to the context-only constructor, then builds the media URI from the id, so id 42
     * gives RShare.Media.CONTENT_URI with /42 appended. The other constructors leave mMediaId at 0
     * and mMediaUri as Uri.EMPTY.
     */
    public Transaction(final Context context, final long mediaId) {
        this(context);

        mMediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mediaId);
        mMediaId = mediaId;
    }

    public void start() {
        RLog.i("Transaction Start mediaId = " + mMediaId, TAG);
    }

    public void cancel(int errorCode) {
        RLog.i("Transaction Cancel mediaId = " + mMediaId, TAG);
    }

    protected void stop() {
        RLog.i("Transaction Stop mediaId = " + mMediaId, TAG);
    }

    public void pause(int errorCode) {
        RLog.i("Transaction Pause mediaId = " + mMediaId, TAG);
    }
}
