/*
 * Resumes a download by first looking up the row at mMediaUri and then handing the work to a new
 * DownloadTransaction. start checks mMediaId and queues one asynchronous query with token
 * TOKEN_CHECK_MEDIA_VALIDITY. QueryHandler.onQueryComplete reads the row. It then either reports
 * an error to the listener, or registers the new transaction in the shared busy map, acquires the
 * caller's wake lock and starts it. Every error response carries mMediaId and the caller's user
 * data bundle.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.DownloadContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.TransactionMap;

/**
 * Download Transaction.
 * It contains attributes and functions for resumed download transaction.
 *
 * @hide
 */

public class ResumeDownloadTransaction extends Transaction {

    private static final String TAG = ResumeDownloadTransaction.class.getSimpleName();
    /**
     * The only query token this class issues; onQueryComplete and token2str both switch on this
     * value.
     */
    private static final int TOKEN_CHECK_MEDIA_VALIDITY = 1;
    /**
     * Runs the lookup asynchronously and is built on the main looper of CommonApplication's
     * context, not on the looper of whichever thread calls start.
     */
    private final QueryHandler mQueryHandler;
    private DownloadContentsListener mListener;
    /**
     * Shared registry of running transactions keyed by media id, handed on to the
     * DownloadTransaction; containsKey on it is what refuses a second start for the same id.
     */
    private final TransactionMap mTrBusyMap;
    /**
     * Caller's bundle, attached to every error response and passed on to the DownloadTransaction.
     */
    private Bundle mUserData;
    /**
     * Caller-owned wake lock, acquired here just before the resumed transfer starts and passed to
     * it.
     */
    private final PowerManager.WakeLock mWakeLock;
    private Context mContext;

    public ResumeDownloadTransaction(Context context, long transactionId,
            DownloadContentsListener listener, String appId, String cid, TransactionMap trMap,
            Bundle userData, PowerManager.WakeLock wakeLock) {
        // The query handler is created before appId is checked, so a null or empty appId throws
        // IllegalArgumentException only after the superclass constructor and handler setup have
        // run; cid is stored without any check.
        super(context, transactionId);
        mContext = context;
        mQueryHandler = new QueryHandler(context.getContentResolver(), CommonApplication.getContext().getMainLooper());
        this.mListener = listener;
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("appid is null or empty");
        }
        this.mShareAppid = appId;
        this.mShareCid  = cid;
        mTrBusyMap = trMap;
        mUserData = userData;
        mWakeLock = wakeLock;
    }

    /**
     * Left empty: this object only performs the lookup, and the transaction it launches is a
     * separate object registered in the busy map.
     */
    @Override
    public void pause(int errorCode) {
        // nothing

    }

    @Override
    public void start() {
        // Ids of zero or below are rejected without touching the provider: mMediaId 0 or -1 yields
        // RESULT_INVALID_OPERATION, while 42 goes on to the query.
        if (mMediaId <= 0) {
            if (mListener != null) {
                final EnhancedShareErrorResponse downloadErrorResponse = new EnhancedShareErrorResponse(EnhancedShareErrorCodes.RESULT_INVALID_OPERATION, "no such  mediaId", "no such  mediaId");
                downloadErrorResponse.setShareId(mMediaId);
                downloadErrorResponse.setUserData(mUserData);
                // The error is handed to CommonApplication.post instead of being reported inline,
                // so start returns before the listener hears of it.
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onError(downloadErrorResponse);
                    }
                });
            }
        } else {
            // Column order matters, because onQueryComplete reads media_box by index 0.
            String[] strArray = { "media_box", "req_token" };
            // There is no selection, argument list or sort order, so mMediaUri alone picks the
            // row; the null cookie is never read by the completion handler.
            mQueryHandler.startQuery(TOKEN_CHECK_MEDIA_VALIDITY, null, mMediaUri, strArray, null, null, null);
        }
    }

    @Override
    public void cancel(int errorCode) {
        // nothing
    }

    /**
     * Turns a query token into a readable name: 1 gives TOKEN_CHECK_MEDIA_VALIDITY and 7 gives
     * TOKEN_UNKNOWN (7).
     */
    public String token2str(int token) {
        String tokenStr;
        switch (token) {
            case TOKEN_CHECK_MEDIA_VALIDITY:
                tokenStr = "TOKEN_CHECK_MEDIA_VALIDITY";
                break;
            default:
                tokenStr = "TOKEN_UNKNOWN (" + token + ")";
                break;
        }
        return tokenStr;
    }

    /**
     * Receives the single lookup result and performs the hand-off, reading the outer object's
     * fields directly at the time the result arrives.
     */
    private class QueryHandler extends RQueryHandler {

        public QueryHandler(ContentResolver contentResolver) {
            super(contentResolver);
        }

        public QueryHandler(ContentResolver contentResolver, Looper looper) {
            super(contentResolver, looper);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case TOKEN_CHECK_MEDIA_VALIDITY:
                    // A null cursor or one with no rows means the media row was not found, and
                    // control falls to the RESULT_INVALID_OPERATION branch further down.
                    if (cursor != null && cursor.moveToFirst()) {
                        int mediaBox = cursor.getInt(0);

                        // media in box 2 has no download session to resume
                        if (mediaBox == 2) {
                            // Unlike start, this handler calls onError directly rather than
                            // through CommonApplication.post.
                            if (mListener != null) {
                                final EnhancedShareErrorResponse downloadErrorResponse = new EnhancedShareErrorResponse(EnhancedShareErrorCodes.RESULT_INVALID_OPERATION, "no such download session mediaId", "no such download session mediaId");
                                downloadErrorResponse.setShareId(mMediaId);
                                downloadErrorResponse.setUserData(mUserData);
                                mListener.onError(downloadErrorResponse);
                            }
                        } else {
                            // If a transaction for this mMediaId is already registered, the resume
                            // is refused with RESULT_STARTED_ALREADY and nothing new is created.
                            if (mTrBusyMap.containsKey(mMediaId)) {
                                RLog.i("transaction already started = " + mMediaId, TAG);
                                if (mListener != null) {
                                    final EnhancedShareErrorResponse downloadErrorResponse = new EnhancedShareErrorResponse(EnhancedShareErrorCodes.RESULT_STARTED_ALREADY, "transaction already started", "transaction already started");
                                    downloadErrorResponse.setShareId(mMediaId);
                                    downloadErrorResponse.setUserData(mUserData);
                                    mListener.onError(downloadErrorResponse);
                                }
                            } else {
                                Transaction tr = new DownloadTransaction(mContext, null, mMediaId, mListener, mUserData, mTrBusyMap, mWakeLock);
                                // The new transaction is registered before it starts, so a later
                                // resume for the same id sees containsKey true; the same map is
                                // also handed to the new transaction.
                                mTrBusyMap.add(mMediaId, tr);
                                RLog.i("[WakeLock] acquire pm lock", TAG);
                                // The wake lock is acquired before start, so the device is held
                                // awake from the moment the transfer begins.
                                mWakeLock.acquire();
                                tr.start();
                            }
                        }
                    } else {
                        if (mListener != null) {
                            final EnhancedShareErrorResponse downloadErrorResponse = new EnhancedShareErrorResponse(EnhancedShareErrorCodes.RESULT_INVALID_OPERATION, "no such  mediaId", "no such  mediaId");
                            downloadErrorResponse.setShareId(mMediaId);
                            downloadErrorResponse.setUserData(mUserData);
                            mListener.onError(downloadErrorResponse);
                        }
                    }
                    break;
            }

            // This runs after the switch for every token, including tokens that match no case; the
            // isClosed check avoids closing a cursor a second time.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
