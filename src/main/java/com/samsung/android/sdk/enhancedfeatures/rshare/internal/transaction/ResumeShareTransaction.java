/*
 * Resumes a file share by looking up the media_box and share_type of the row at mMediaUri, then
 * starting a FileShareTransaction when that row qualifies. start checks mMediaId and queues one
 * asynchronous query. QueryHandler.onQueryComplete either posts an error to the listener or
 * registers the new transaction in the shared busy map, acquires the wake lock and starts it.
 * Every error in this class, whether raised in start or in the completion handler, reaches the
 * listener through CommonApplication.post. The error carries only mMediaId, because no user data
 * is taken.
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
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadShareContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.TransactionMap;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;

/**
 * Resume file share
 * It contains attributes and functions for resuming file share transaction.
 *
 * @hide
 */

public class ResumeShareTransaction extends Transaction {

    private static final String TAG = ResumeShareTransaction.class.getSimpleName();
    /**
     * The only token this class queries with; token2str and onQueryComplete both switch on it.
     */
    private static final int TOKEN_CHECK_MEDIA_VALIDITY = 1;
    /**
     * Bound to the main looper of CommonApplication's context, so the lookup result is handled
     * there whatever thread called start.
     */
    private final QueryHandler mQueryHandler;
    private UploadShareContentsListener mListener;
    /**
     * Shared map of running transactions keyed by media id; it is consulted to refuse duplicates
     * and is passed on to the FileShareTransaction.
     */
    private final TransactionMap mTrBusyMap;
    /**
     * Wake lock supplied by the caller, acquired just before the share transaction starts and
     * handed to it.
     */
    private final PowerManager.WakeLock mWakeLock;
    private Context mContext;

    public ResumeShareTransaction(Context context, long transactionId,
            UploadShareContentsListener listener, String appId, String cid, TransactionMap transactionMap,
            PowerManager.WakeLock mPowerLock) {
        // The handler is built before appId is validated, so a null or empty appId throws
        // IllegalArgumentException after the superclass constructor has already run; cid is
        // accepted as given.
        super(context, transactionId);
        mContext = context;
        mQueryHandler = new QueryHandler(context.getContentResolver(), CommonApplication.getContext().getMainLooper());
        this.mListener = listener;
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("appid is null or empty");
        }
        this.mShareAppid = appId;
        this.mShareCid  = cid;
        mTrBusyMap = transactionMap;
        mWakeLock = mPowerLock;
    }

    @Override
    public void start() {
        // Non-positive ids never reach the provider: mMediaId 0 posts RESULT_INVALID_OPERATION,
        // while mMediaId 15 is looked up.
        if (mMediaId <= 0) {
            if (mListener != null) {
                final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_INVALID_OPERATION, "no such mediaId", "no such mediaId");
                error.setShareId(mMediaId);
                // The error goes through CommonApplication.post instead of an inline onError call,
                // so start returns first.
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onError(error);
                    }
                });
            }
        } else {
            // Index order is what onQueryComplete relies on: 0 is media_box and 1 is share_type.
            String[] strArray = { "media_box", "share_type" };
            // The row is identified by mMediaUri alone, with no selection or sort, and the null
            // cookie is not read back.
            mQueryHandler.startQuery(TOKEN_CHECK_MEDIA_VALIDITY, null, mMediaUri, strArray, null, null, null);
        }
    }

    /**
     * Left empty: once the share transaction is launched it is a separate object held in the busy
     * map.
     */
    @Override
    public void pause(int errorCode) {
        // nothing
    }

    @Override
    public void cancel(int errorCode) {
        // nothing
    }

    /**
     * Gives a readable name for a token: 1 becomes TOKEN_CHECK_MEDIA_VALIDITY, and any other value
     * such as 3 becomes TOKEN_UNKNOWN (3).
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
     * Handles the one lookup result, reading the outer object's listener, id, map and lock
     * directly.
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
                    // A null cursor or an empty result falls through to the
                    // RESULT_INVALID_OPERATION report in the final else.
                    if (cursor != null && cursor.moveToFirst()) {
                        int mediaBox = cursor.getInt(0);
                        int shareType = cursor.getInt(1);
                        // media box 1 or share type 2 is not a resumable share session
                        if (mediaBox == 1 || shareType == 2) {
                            if (mListener != null) {
                                final EnhancedShareErrorResponse errorResponse = Utils.getError(EnhancedShareErrorCodes.RESULT_INVALID_OPERATION, "no such share session mediaId", "no such share session mediaId");
                                errorResponse.setShareId(mMediaId);
                                CommonApplication.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListener.onError(errorResponse);
                                    }
                                });
                            }
                        } else {
                            // A transaction already registered under this mMediaId makes the
                            // resume answer RESULT_STARTED_ALREADY instead of starting a second
                            // one.
                            if (mTrBusyMap.containsKey(mMediaId)) {
                                RLog.i("transaction already started = " + mMediaId, TAG);
                                if (mListener != null) {
                                    final EnhancedShareErrorResponse errorResponse = Utils.getError(EnhancedShareErrorCodes.RESULT_STARTED_ALREADY, "transaction already started", "transaction already started");
                                    errorResponse.setShareId(mMediaId);
                                    CommonApplication.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mListener.onError(errorResponse);
                                        }
                                    });
                                }
                            } else {
                                // The share transaction gets a new empty Bundle, because this
                                // class is given no caller data to pass along.
                                Transaction tr = new FileShareTransaction(mContext, mMediaId, mListener, new Bundle(), mTrBusyMap, mWakeLock);
                                // Registration comes before start, so any later resume for the
                                // same id meets the containsKey check above.
                                mTrBusyMap.add(mMediaId, tr);
                                RLog.i("[WakeLock] acquire pm lock", TAG);
                                // The lock is taken before start, so the device stays awake from
                                // the first step of the transfer.
                                mWakeLock.acquire();
                                tr.start();
                            }
                        }
                    } else {
                        if (mListener != null) {
                            final EnhancedShareErrorResponse errorResponse = Utils.getError(EnhancedShareErrorCodes.RESULT_INVALID_OPERATION, "no such mediaId", "no such mediaId");
                            errorResponse.setShareId(mMediaId);
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onError(errorResponse);
                                }
                            });
                        }
                    }
                    break;
            }

            // This runs after every branch and after tokens that match no case; the isClosed check
            // keeps a closed cursor from being closed again.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

}
