/*
 * Resumes a public-mode upload. It reads media_box for the row at mMediaUri and, unless that row
 * is refused, starts an UploadContentsPublicModeTransaction under a newly created wake lock. start
 * rejects non-positive ids and otherwise queues one asynchronous query.
 * QueryHandler.onQueryComplete posts errors to the listener through CommonApplication.post, or it
 * registers the new transaction in the shared busy map before starting it. The cursor is closed
 * once, after the switch.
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
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.TransactionMap;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;

/**
 * Resume public upload
 * It contains attributes and functions for resuming public mode upload transaction.
 *
 * @hide
 */

public class ResumeUploadTransaction extends Transaction {
    private static final String TAG = ResumeUploadTransaction.class.getSimpleName();
    /**
     * The single token this class queries with; onQueryComplete and token2str both switch on it.
     */
    private static final int TOKEN_CHECK_MEDIA_VALIDITY = 1;
    /**
     * Attached to the main looper of CommonApplication's context, so the lookup result is handled
     * there regardless of the calling thread.
     */
    private final QueryHandler mQueryHandler;
    private UploadContentsListener mListener;
    /**
     * Shared map of running transactions keyed by media id; it is checked to refuse duplicates and
     * is passed to the public-mode transaction.
     */
    private final TransactionMap mTrBusyMap;
    private final PowerManager.WakeLock mWakeLock;
    private Context mContext;

    public ResumeUploadTransaction(Context context, long transactionId, UploadContentsListener listener, String appId, String cid, TransactionMap transactionMap, PowerManager.WakeLock mPowerLock) {
        // The handler is created before appId is validated, so a null or empty appId throws
        // IllegalArgumentException after super has run; cid is stored unchecked.
        super(context, transactionId);
        mContext = context;
        mQueryHandler = new QueryHandler(context.getContentResolver(), CommonApplication.getContext().getMainLooper());
        mListener = listener;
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
        // Ids of zero or below are refused without a query: mMediaId 0 posts
        // RESULT_INVALID_OPERATION, while mMediaId 30 is looked up.
        if (mMediaId <= 0) {
            if (mListener != null) {
                final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_INVALID_OPERATION, "no such mediaId", "no such mediaId");
                error.setShareId(mMediaId);
                // Reported through CommonApplication.post, so onError fires after start returns
                // rather than inside it.
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onError(error);
                    }
                });
            }
        } else {
            // Only media_box is fetched, and onQueryComplete reads it at index 0.
            String[] strArray = { "media_box" };
            // No selection or sort order is given, so mMediaUri alone decides the row; the null
            // cookie is not read back.
            mQueryHandler.startQuery(TOKEN_CHECK_MEDIA_VALIDITY, null, mMediaUri, strArray, null, null, null);
        }
    }

    /**
     * Maps a token to a readable name: 1 gives TOKEN_CHECK_MEDIA_VALIDITY and 4 gives
     * TOKEN_UNKNOWN (4).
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
     * listener, id, map and context directly.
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
                    // A null cursor or an empty result falls to the final else, which reports
                    // RESULT_INVALID_OPERATION.
                    if (cursor != null && cursor.moveToFirst()) {
                        int mediaBox = cursor.getInt(0);
                        // media in box 1 has no upload session to resume
                        if (mediaBox == 1) {
                            if (mListener != null) {
                                final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_INVALID_OPERATION, "no such upload session mediaId", "no such upload session mediaId");
                                error.setShareId(mMediaId);
                                CommonApplication.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListener.onError(error);
                                    }
                                });
                            }
                        } else {
                            // An already registered transaction for this mMediaId makes the resume
                            // answer RESULT_STARTED_ALREADY, and nothing new is started.
                            if (mTrBusyMap.containsKey(mMediaId)) {
                                RLog.i("transaction already started = " + mMediaId, TAG);
                                if (mListener != null) {
                                    final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_STARTED_ALREADY, "transaction already started", "transaction already started");
                                    error.setShareId(mMediaId);
                                    CommonApplication.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mListener.onError(error);
                                        }
                                    });
                                }
                            } else {
                                // Each resumed upload gets its own newly created partial wake
                                // lock, tagged for this resume path, rather than the lock held in
                                // mWakeLock; a partial lock keeps the CPU running even if the
                                // screen turns off.
                                PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rshare_folder_resume_upload");
                                Bundle extras = new Bundle();
                                // The public-mode transaction receives an empty extras Bundle, the
                                // shared map and the new lock.
                                Transaction tr = new UploadContentsPublicModeTransaction(mContext, mMediaId, mListener, extras, mTrBusyMap, wakeLock);
                                // The transaction is registered before start, so a later resume
                                // for the same id hits containsKey instead of creating a second
                                // transfer.
                                mTrBusyMap.add(mMediaId, tr);
                                RLog.i("[WakeLock] acquire pm lock", TAG);
                                // The new lock is acquired before start, so the device stays awake
                                // from the first step of the upload.
                                wakeLock.acquire();
                                tr.start();
                            }
                        }
                    } else {
                        if (mListener != null) {
                            final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_INVALID_OPERATION, "no such mediaId", "no such mediaId");
                            error.setShareId(mMediaId);
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    mListener.onError(error);
                                }
                            });
                        }
                    }
                    break;
            }

            // This runs for every branch and for tokens that match no case; the isClosed check
            // keeps a closed cursor from being closed again.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
