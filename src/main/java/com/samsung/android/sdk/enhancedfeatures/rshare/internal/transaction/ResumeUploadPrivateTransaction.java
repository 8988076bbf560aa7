/*
 * Resumes a private file upload by checking the row at mMediaUri and, when its media_box and
 * share_type allow it, starting an UploadTransaction. start rejects non-positive ids, and
 * otherwise queues one asynchronous query. QueryHandler.onQueryComplete copies both columns into
 * locals, closes the cursor and then decides. It posts an error through CommonApplication.post, or
 * it registers the upload in the shared busy map, acquires the wake lock and starts it. Cursor
 * closing is done inside the branches rather than after the switch.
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
 * Resume private file upload
 * It contains attributes and functions for resuming private file upload transaction.
 *
 * @hide
 */

public class ResumeUploadPrivateTransaction extends Transaction {

    private static final String TAG = ResumeUploadPrivateTransaction.class.getSimpleName();
    /**
     * Sole query token used here; onQueryComplete dispatches on it.
     */
    private static final int TOKEN_CHECK_MEDIA_VALIDITY = 1;
    /**
     * Created on the main looper of CommonApplication's context, so the completion callback runs
     * there regardless of which thread calls start.
     */
    private final QueryHandler mQueryHandler;
    private UploadShareContentsListener mListener;
    /**
     * Shared registry of running transactions keyed by media id, used to refuse a second start and
     * passed on to the UploadTransaction.
     */
    private final TransactionMap mTrBusyMap;
    /**
     * Caller's wake lock, acquired right before the resumed upload starts and given to it.
     */
    private final PowerManager.WakeLock mWakeLock;
    private Context mContext;

    public ResumeUploadPrivateTransaction(Context context, long transactionId, UploadShareContentsListener listener, String appId,
                                          String cid, TransactionMap transactionMap, PowerManager.WakeLock mPowerLock) {
        // The query handler exists before appId is checked, so a null or empty appId throws
        // IllegalArgumentException only after super and handler setup; cid is not validated.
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
        // Rejects ids of zero or below without a query: mMediaId -5 posts
        // RESULT_INVALID_OPERATION, while mMediaId 9 is looked up.
        if (mMediaId <= 0) {
            if (mListener != null) {
                final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_INVALID_OPERATION, "no such mediaId", "no such mediaId");
                error.setShareId(mMediaId);
                // Posted rather than called inline, so the listener hears of the error after start
                // has returned.
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onError(error);
                    }
                });
            }
        } else {
            // Columns are read back by position, with media_box at 0 and share_type at 1.
            String[] strArray = { "media_box", "share_type" };
            // No selection, arguments or sort order are given, so the lookup depends on mMediaUri
            // alone.
            mQueryHandler.startQuery(TOKEN_CHECK_MEDIA_VALIDITY, null, mMediaUri, strArray, null, null, null);
        }
    }

    /**
     * Left empty: the upload launched by this object is a separate transaction tracked in the busy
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
     * Handles the lookup result and launches the upload, reading the outer object's fields at the
     * time the result arrives.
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
                    // A null cursor or one without a first row leads to the final else, which
                    // reports RESULT_INVALID_OPERATION.
                    if (cursor != null && cursor.moveToFirst()) {
                        int mediaBox = cursor.getInt(0);
                        int shareType = cursor.getInt(1);

                        // Both values are already copied into locals, so the cursor can be closed
                        // before any listener or transaction work begins.
                        cursor.close();
                        // media box 1 or share type 2 is not a resumable upload session
                        if (mediaBox == 1 || shareType == 2) {
                            if (mListener != null) {
                                final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_INVALID_OPERATION, "no such share session mediaId", "no such share session mediaId");
                                error.setShareId(mMediaId);
                                CommonApplication.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mListener.onError(error);
                                    }
                                });
                            }
                        } else {
                            // An upload already registered for this mMediaId is answered with
                            // RESULT_STARTED_ALREADY, and no second transaction is built.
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
                                // The upload receives a fresh empty Bundle, the shared map and the
                                // caller's wake lock, because this class holds no user data to
                                // forward.
                                Transaction tr = new UploadTransaction(mContext, mMediaId, mListener, new Bundle(), mTrBusyMap, mWakeLock, false);
                                // The upload is registered before start, so any resume arriving
                                // afterwards for the same id is caught by containsKey.
                                mTrBusyMap.add(mMediaId, tr);
                                RLog.i("[WakeLock] acquire pm lock", TAG);
                                // The lock is acquired before start, so the device stays awake
                                // through the beginning of the upload.
                                mWakeLock.acquire();
                                tr.start();
                            }
                        }
                    } else {
                        // Covers a cursor that exists but has no rows; the null case needs no
                        // closing.
                        if (cursor != null) {
                            cursor.close();
                        }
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
        }
    }

}
