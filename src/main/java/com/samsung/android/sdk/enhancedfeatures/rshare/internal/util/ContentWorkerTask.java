/*
 * Runs one upload request from a list of files to a started server transaction. doInBackground
 * builds the content list and the recipients off the main thread. onPostExecute checks the
 * recipients and, on multi-SIM devices, the registered SIMs, then inserts an outbox media row
 * through the QueryHandler. The handler's callbacks go on in a fixed order: media insert, then a
 * bulk insert of one content row per file, then a transaction keyed by share id. That transaction
 * is added to the shared TransactionMap, given a fresh partial wake lock and started. A failure at
 * any step posts onError to the request's listener through CommonApplication.post.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl.MultiSimManagerRef;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadShareContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.BasicUploadRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.GcmType;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadContentsPrivateRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadPinCodeContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadPinCodeShareContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadShareContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.Feature;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RQuota;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.FileShareTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.FileUpdateTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.Transaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.UploadContentsPublicModeTransaction;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.UploadTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * A task serves a single upload. Its fields are set once per task, and doInBackground reads only
 * the first UploadInfo passed to execute.
 */
public class ContentWorkerTask extends AsyncTask<UploadInfo, Void, Integer> {
    private static final String TAG = ContentWorkerTask.class.getSimpleName();

    /**
     * Equals 1073741824 bytes. The product is computed in int arithmetic and still fits, because
     * 2^30 is below Integer.MAX_VALUE. It is used only to log uploads whose total size reaches
     * this value.
     */
    private static long ONE_GB = 1024*1024*1024;

    private Context mContext;
    private RQueryHandler mEnhancedHandler;

    /**
     * Map shared with the caller and with every transaction created here, keyed by share id. The
     * completion handlers check it before starting work so that one share id never gets two
     * insert-path transactions.
     */
    private TransactionMap mTrBusyMap;
    /**
     * Starts as the lock given to the constructor, then is replaced by a new partial wake lock
     * each time a transaction is created. The new lock is acquired here and handed to that
     * transaction's constructor. Nothing in this class releases it.
     */
    private PowerManager.WakeLock sWakeLock;

    /**
     * Set in doInBackground and read again in onPostExecute. The AsyncTask framework runs
     * onPostExecute after doInBackground returns, so the value written in the background is there
     * when the main-thread step needs it.
     */
    private UploadInfo wrapper;

    /**
     * Handle query request
     */
    private class QueryHandler extends RQueryHandler {
        /**
         * Receives the completions of the async database calls. The cookie of each call is always
         * the UploadInfo being processed, and each callback casts it back before use.
         */
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        /**
         * The task's own handler is built through this constructor with the main looper.
         */
        public QueryHandler(ContentResolver cr, Looper looper) {
            super(cr, looper);
        }

        /**
         * Any update completion goes straight to processUpdate, whatever the token and whatever
         * row count the update reports.
         */
        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            RLog.i("onUpdateComplete" + token2Str(token), TAG);
            final UploadInfo wrapper = (UploadInfo) cookie;
            // update completed,
            // we need update contents list
            RLog.i("media udated with dirty recipient,starting with update", TAG);
            processUpdate(wrapper);
        }

        /**
         * A null or empty cursor counts as a database error. That error reaches only an
         * UploadShareContentsListener; other listener types are just logged. For TOKEN_GET_MEDIA,
         * the media id in the first row becomes the share URI, and the content rows are then
         * bulk-inserted the same way onInsertComplete does it.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            RLog.i("onQueryComplete" + token2Str(token), TAG);
            final UploadInfo wrapper = (UploadInfo) cookie;
            if (cursor == null || cursor.getCount() == 0) {
                // If this ever happens, it's a real error.
                RLog.i("cursor is null " + cookie, TAG);
                if (wrapper.listener != null) {
                    final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_DB_ERROR, "unable to generate share session", "unable to generate share session");
                    error.setData(wrapper.request.getData());
                    if (wrapper.request instanceof UploadShareContentsRequest) {
                        error.setRequestToken(wrapper.request.getRequestToken());
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                ((UploadShareContentsListener) wrapper.listener).onError(error);
                            }
                        });
                    } else {
                        RLog.e("can not found error listener.", TAG);
                    }
                }
            	return;
            }
            // Only TOKEN_GET_MEDIA has work to do. Any other token falls through to closing the
            // cursor.
            switch (token) {
            case TOKEN_GET_MEDIA: {
                cursor.moveToFirst();
                // step 1: retrieve media_id
                long mediaId = cursor.getLong(MEDIA_COLUMN_ID);
                // mShareUri must be set before the bulk insert. onBulkInsertComplete later reads
                // its last path segment as the share id.
                wrapper.mShareUri = Uri.withAppendedPath(RShare.Media.CONTENT_URI, String.valueOf(mediaId));
                ArrayList<ContentValues> files = new ArrayList<ContentValues>();  
                    // One ContentValues per ContentData, filled in list order. The index ends at
                    // mContents.size(), so every slot is filled.
                    ContentValues[] valueList = new ContentValues[wrapper.mContents.size()];
                    int index = 0;
                    for (ContentData c: wrapper.mContents) {
                        ContentValues values = new ContentValues();
                        values.put("media_id", mediaId);
                        values.put("path", c.getPath());
                        values.put("content_type", c.getType());
                        values.put("file_size", c.getSize());
                        values.put("filename", c.getName());
                        values.put("tag", c.getContentTag());
                        
                        // When the small-chunk feature is on, each file row is marked with a
                        // chunk_size of 5120. Otherwise the column is left out of the row.
                        if(Feature.uploadSmallChunk()) {
                        	values.put("chunk_size", 5120);
                        }
                        valueList[index++] = values;
                    }

                // The content rows go under this media id's outbox content URI, which links each
                // file to its media row along with the media_id value.
                Uri contentUri = RShare.Media.Content.getOutboxContentUri(mediaId);
                // step 2: insert contents
                try {
	                // The insert is queued with TOKEN_INSERT_CONTENT and the same wrapper.
	                // onBulkInsertComplete receives the inserted-row count and starts the
	                // transaction from there.
	                mEnhancedHandler.startBulkInsert(TOKEN_INSERT_CONTENT, wrapper, contentUri, valueList);
                } catch (SQLiteException e) {
                	RLog.i("sql lite exception, storeContent is failed", TAG);
                	RLog.e(Log.getStackTraceString(e), TAG);
                	if (wrapper.listener != null) {
                        final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_DB_ERROR, "unable to generate share session", "unable to generate share/update session");
                        error.setData(wrapper.request.getData());
                        error.setRequestToken(wrapper.request.getRequestToken());
                        if (wrapper.request instanceof UploadShareContentsRequest) {
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((UploadShareContentsListener) wrapper.listener).onError(error);
                                }
                            });
                        } else {
                            RLog.e("can not found error listener.", TAG);
                        }
                	}
                	return;
                }
                break;
            }
            }
            // The cursor is closed after the switch. The TOKEN_GET_MEDIA rows have already been
            // copied into ContentValues by this point.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        /**
         * Only logs after the base handling. No follow-up step depends on a delete.
         */
        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            super.onDeleteComplete(token, cookie, result);
            RLog.i("onDeleteComplete transaction cleanup complete", TAG);
        }

        /**
         * Completes the media-row insert that writeUploadInformation started with
         * TOKEN_INSERT_MEDIA. A null URI means the insert failed, and only an
         * UploadShareContentsListener is told. Otherwise the row id in the URI becomes the
         * media_id of each file row in the bulk insert.
         */
        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            RLog.i("onInsertComplete" + token2Str(token), TAG);
            final UploadInfo wrapper = (UploadInfo) cookie;
                // The returned URI is stored even when null, because it doubles as the failure
                // check just below. On success it is the URI that later yields the share id.
                wrapper.mShareUri = uri;
                if (wrapper.mShareUri == null) {
                    if (wrapper.listener != null) {
                        final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_DB_ERROR, "unable to generate share session", "unable to generate share session");
                        error.setData(wrapper.request.getData());
                        error.setRequestToken(wrapper.request.getRequestToken());
                        if (wrapper.request instanceof UploadShareContentsRequest) {
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((UploadShareContentsListener) wrapper.listener).onError(error);
                                }
                            });
                        } else {
                            RLog.e("can not found error listener.", TAG);
                        }
                    }
                } else {
                    // parseId reads the last path segment as a long. For example, a URI ending in
                    // /42 gives media id 42, and the same 42 later becomes the share id in
                    // onBulkInsertComplete.
                    long mediaId = ContentUris.parseId(wrapper.mShareUri);
                    ArrayList<ContentValues> files = new ArrayList<ContentValues>();  
                        ContentValues[] valueList = new ContentValues[wrapper.mContents.size()];
                        int index = 0;
                        for (ContentData c: wrapper.mContents) {
                            ContentValues values = new ContentValues();
                            values.put("media_id", mediaId);
                            values.put("path", c.getPath());
                            values.put("content_type", c.getType());
                            values.put("file_size", c.getSize());
                            values.put("filename", c.getName());
                            values.put("tag", c.getContentTag());
                            
                            if(Feature.uploadSmallChunk()) {
                            	values.put("chunk_size", 5120);
                            }
                            valueList[index++] = values;
                        }

                    // As in onQueryComplete, the file rows are addressed under the outbox content
                    // URI of the new media id.
                    Uri contentUri = RShare.Media.Content.getOutboxContentUri(mediaId);
                    try {
	                    // On success the chain continues in onBulkInsertComplete. On an
	                    // SQLiteException it stops here after reporting RESULT_DB_ERROR.
	                    mEnhancedHandler.startBulkInsert(TOKEN_INSERT_CONTENT, wrapper, contentUri, valueList);
                    } catch (SQLiteException e) {
                    	RLog.i("sql lite exception, storeContent is failed", TAG);
                    	RLog.e(e.getMessage(), e, TAG);
                        if (wrapper.listener != null) {
                            final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_DB_ERROR, "unable to generate share session", "unable to generate share/update session");
                            error.setData(wrapper.request.getData());
                            error.setRequestToken(wrapper.request.getRequestToken());
                            if (wrapper.request instanceof UploadShareContentsRequest) {
                                CommonApplication.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((UploadShareContentsListener) wrapper.listener).onError(error);
                                    }
                                });
                            } else {
                                RLog.e("can not found error listener.", TAG);
                            }
                        }
                    }
                }
        }

        /**
         * Handles batch completions by token. TOKEN_INSERT_CONTENT starts a transaction like
         * onBulkInsertComplete, but has only the public-mode and file-share cases. TOKEN_REVERT
         * only logs. TOKEN_WRITE_UPDATE_INFORMATION goes on to processUpdate.
         */
        @Override
        protected void onApplyBatchComplete(int token, Object cookie, ContentProviderResult[] result) {
            super.onApplyBatchComplete(token, cookie, result);
            RLog.i("onApplyBatchComplete" + token2Str(token), TAG);
            switch (token) {
            case TOKEN_INSERT_CONTENT: {
                final UploadInfo wrapper = (UploadInfo) cookie;
                // A null or empty result array means none of the batch operations produced a
                // result. That is reported as RESULT_DB_ERROR to the listener type matching the
                // request class.
                if (result == null || result.length == 0) {
                    // If this ever happens, it's a real error.
                	if (wrapper.listener != null) {
                		final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_DB_ERROR, "unable to generate share session", "unable to generate share session");
                        error.setData(wrapper.request.getData());
                        error.setRequestToken(wrapper.request.getRequestToken());
                        if (wrapper.request instanceof UploadShareContentsRequest) {
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((UploadShareContentsListener) wrapper.listener).onError(error);
                                }
                            });
                        } else if (wrapper.request instanceof UploadContentsRequest || wrapper.request instanceof UploadContentsPrivateRequest) {
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((UploadContentsListener) wrapper.listener).onError(error);
                                }
                            });
                        } else {
                            RLog.e("can not found error listener.", TAG);
                        }
                	}
                    return;
                }
                RLog.i("share session has been generated", TAG);
                // The share id is the numeric last path segment of mShareUri, so a media URI
                // ending in /42 gives 42. A segment that is not a number makes Long.valueOf throw
                // NumberFormatException.
                long shareId = Long.valueOf(wrapper.mShareUri.getLastPathSegment());
                
                // To prevent transaction started duplicated.
                if (mTrBusyMap.containsKey(shareId)) {
                    RLog.i("transaction already started = " + shareId, TAG);
                    if (wrapper.listener != null) {
                        final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_STARTED_ALREADY, "transaction already started", "transaction already started");
                        if (wrapper.request.getData() != null) {
                            error.setData(wrapper.request.getData());
                        }
                        error.setRequestToken(wrapper.request.getRequestToken());
                        if (wrapper.request instanceof UploadShareContentsRequest) {
                            // Only the share listener's error carries the share id, so the caller
                            // can match it to the session already running.
                            error.setShareId(shareId);
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((UploadShareContentsListener) wrapper.listener).onError(error);
                                }
                            });
                        } else if (wrapper.request instanceof UploadContentsRequest || wrapper.request instanceof UploadContentsPrivateRequest) {
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((UploadContentsListener) wrapper.listener).onError(error);
                                }
                            });
                        } else {
                            RLog.e("can not found error listener.", TAG);
                        }
                    }
                    // Leaves the switch without starting anything, unlike the new-session path
                    // below.
                    break;
                }

                final PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                final Bundle mediaData = new Bundle();
                final Transaction tr;
                // Plain and private upload requests run a public-mode upload transaction. Any
                // other request is assumed to use an UploadShareContentsListener and runs a
                // file-share transaction.
                if (wrapper.request instanceof UploadContentsRequest || wrapper.request instanceof UploadContentsPrivateRequest) {
                    sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rshare_upload");
                    tr = new UploadContentsPublicModeTransaction(mContext, shareId, (UploadContentsListener) wrapper.listener, mediaData, mTrBusyMap, sWakeLock);
                    // The transaction is registered before the lock is taken and before it starts.
                    // A later completion for the same share id then already finds it busy.
                    mTrBusyMap.add(shareId, tr);
                    
                    RLog.i("[WakeLock] acquire pm lock", TAG);
                    // Acquired without a timeout. The same lock object was passed to the
                    // transaction, so the lock's lifetime belongs to the transaction from here on.
                    sWakeLock.acquire();
                    tr.start();
                } else {
                    sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rshare_share");
                    tr = new FileShareTransaction(mContext, shareId, (UploadShareContentsListener) wrapper.listener, mediaData, mTrBusyMap, sWakeLock);
                    mTrBusyMap.add(shareId, tr);
                    RLog.i("[WakeLock] acquire pm lock", TAG);
                    sWakeLock.acquire();
                    tr.start();
                }
                break;
            }
            case TOKEN_REVERT: {
                RLog.i("changes are reverted", TAG);
                break;
            }
            case TOKEN_WRITE_UPDATE_INFORMATION: {
                 RLog.i("update information is generated", TAG);
                processUpdate((UploadInfo) cookie);
                break;
            }
            }
        }

        @Override
        protected void onBulkInsertComplete(int token, Object cookie, Integer result) {
            final UploadInfo wrapper = (UploadInfo) cookie;
            // Checking for null first makes the later comparisons short-circuit, so a null result
            // is never unboxed.
            if (result == null || result == 0 || result == -69) {
                // If this ever happens, it's a real error.
            	if (wrapper.listener != null) {
                    String errorMsg;
                    int errorCode;
                    // The null test is repeated here because this branch is also entered for null
                    // and 0, where only the general DB error applies.
                    if((result != null) && (result) == -69) {
                        errorMsg = "An exception that indicates that the SQLite database is full.";
                        errorCode = EnhancedShareErrorCodes.RESULT_DB_DISK_FULL_ERROR;
                    } else {
                        errorMsg = "unable to generate share session";
                        errorCode = EnhancedShareErrorCodes.RESULT_DB_ERROR;
                    }
            		final EnhancedShareErrorResponse error = Utils.getError(errorCode, errorMsg, errorMsg);
                    error.setData(wrapper.request.getData());
                    error.setRequestToken(wrapper.request.getRequestToken());
                    if (wrapper.request instanceof UploadShareContentsRequest) {
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                ((UploadShareContentsListener) wrapper.listener).onError(error);
                            }
                        });
                    } else if (wrapper.request instanceof UploadContentsRequest || wrapper.request instanceof UploadContentsPrivateRequest) {
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                ((UploadContentsListener) wrapper.listener).onError(error);
                            }
                        });
                    } else {
                        RLog.e("can not found error listener.", TAG);
                    }
                }
                return;
            }
            RLog.i("share session has been generated", TAG);
            // Same derivation as in onApplyBatchComplete: a share URI ending in /42 gives shareId
            // 42.
            long shareId = Long.valueOf(wrapper.mShareUri.getLastPathSegment());
            
            // To prevent transaction started duplicated.
            if (mTrBusyMap.containsKey(shareId)) {
                RLog.i("transaction already started = " + shareId, TAG);
                if (wrapper.listener != null) {
            		final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_STARTED_ALREADY, "transaction already started", "transaction already started");
                    if (wrapper.request.getData() != null) {
                        error.setData(wrapper.request.getData());
                    }
                    error.setRequestToken(wrapper.request.getRequestToken());
                    if (wrapper.request instanceof UploadShareContentsRequest) {
                        error.setShareId(shareId);
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                ((UploadShareContentsListener) wrapper.listener).onError(error);
                            }
                        });
                    } else if (wrapper.request instanceof UploadContentsRequest || wrapper.request instanceof UploadContentsPrivateRequest) {
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                ((UploadContentsListener) wrapper.listener).onError(error);
                            }
                        });
                    } else {
                        RLog.e("can not found error listener.", TAG);
                    }
            	}
                return;
            }

            final PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            final Bundle mediaData = new Bundle();
            final Transaction tr;
            // Three cases. Plain and private uploads get a public-mode transaction. Pin-code
            // content requests get an UploadTransaction with its last argument false. Everything
            // else, including pin-code share requests, gets a file-share transaction.
            if (wrapper.request instanceof UploadContentsRequest || wrapper.request instanceof UploadContentsPrivateRequest) {
                sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rshare_upload");
                tr = new UploadContentsPublicModeTransaction(mContext, shareId, (UploadContentsListener) wrapper.listener, mediaData, mTrBusyMap, sWakeLock);
                
                // Registering before start means the busy check above sees this share id for as
                // long as the map keeps the entry.
                mTrBusyMap.add(shareId, tr);
                RLog.i("[WakeLock] acquire pm lock", TAG);
                sWakeLock.acquire();
                tr.start();
            } else if (wrapper.request instanceof UploadPinCodeContentsRequest) {
            	sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rshare_share");
            	tr = new UploadTransaction(mContext, shareId, (UploadShareContentsListener) wrapper.listener, mediaData, mTrBusyMap, sWakeLock, false);
                mTrBusyMap.add(shareId, tr);
                RLog.i("[WakeLock] acquire pm lock", TAG);
                sWakeLock.acquire();
                tr.start();
            
            } else {
                sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rshare_share");
                tr = new FileShareTransaction(mContext, shareId, (UploadShareContentsListener) wrapper.listener, mediaData, mTrBusyMap, sWakeLock);
                mTrBusyMap.add(shareId, tr);
                RLog.i("[WakeLock] acquire pm lock", TAG);
                sWakeLock.acquire();
                tr.start();
            }
        }
    }

    /**
     * Column index of the media id in a TOKEN_GET_MEDIA cursor.
     */
    private static final int MEDIA_COLUMN_ID = 0;

    /**
     * Tokens label each async database call so the matching completion callback can tell which
     * step finished. token2Str turns them into names for logging.
     */
    private static final int TOKEN_INSERT_MEDIA = 0;
    private static final int TOKEN_INSERT_CONTENT = 1;
    private static final int TOKEN_INSERT_DELETE_DIRTY_CONTENTS = 3;

    private static final int TOKEN_GET_MEDIA_RECIPIENTS = 4;
    private static final int TOKEN_UPDATE_MEDIA_RECEPIENTS = 5;

    private static final int TOKEN_REVERT = 6;
    private static final int TOKEN_WRITE_UPDATE_INFORMATION = 7;
    private static final int TOKEN_GET_MEDIA = 8;

    /**
     * The handler is created with the main looper, so the chain of database completions goes
     * through the main thread and not through the AsyncTask worker.
     */
    public ContentWorkerTask(Context context, PowerManager.WakeLock wakelock, TransactionMap trbusymap) {
        mContext = context;
        sWakeLock = wakelock;
        mTrBusyMap = trbusymap;
        mEnhancedHandler = new QueryHandler(mContext.getContentResolver(), Looper.getMainLooper());
    }

    /**
     * Returns 0 only when the contents are created and the recipients are resolved. Every other
     * outcome returns -1, which onPostExecute reports as an unexpected error. The timing log runs
     * only on the -1 path, since the success case returns first.
     */
    @Override
    protected Integer doInBackground(UploadInfo... params) {
        long prev = System.currentTimeMillis();
        
        wrapper = params[0];
        
        try {
	        // Recipients are resolved only after content creation succeeds. A false result from
	        // either step falls through to the -1 return.
	        if (ContentCreator.createContents(mContext, wrapper)) {
	            // resolve recipients
	            if (setupRecipients(wrapper)) {
	                return 0;
	            }
	        }
        } catch (SecurityException e) {
        	RLog.e("Security exception occured ", TAG);

    		final Bundle result = new Bundle();
    		String errorMessage = "No permission for read file";
    		result.putString("extra_error_message", errorMessage);
    		final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR, errorMessage);
    		// The permission error is posted only to an UploadShareContentsListener. The -1
    		// returned afterwards still makes onPostExecute post RESULT_UNEXPECTED_ERROR as well.
    		if (wrapper.listener instanceof UploadShareContentsListener) {
    			CommonApplication.post(new Runnable() {
					@Override
					public void run() {
						((UploadShareContentsListener) wrapper.listener).onError(error);
					}
    			});
    		}
        }
        
        RLog.i("time taken in processing = " + (System.currentTimeMillis() - prev) + " ms", TAG);
        return -1;
    }

    /**
     * On result 0, logs size and quota, rejects an empty recipient list, and decides whether to
     * write the media row. For example, with two SIM slots both authenticated, regImsi has size 2
     * and no insert is started here. On any other result, the listener gets
     * RESULT_UNEXPECTED_ERROR.
     */
    @Override
    protected void onPostExecute(Integer result) {
        if (result == 0) {
            RLog.i("contents has been processed", TAG);
            
            if (wrapper.mTotalSize >= ONE_GB){
            	RLog.i(" file size is over ONE GB " + wrapper.mTotalSize, TAG);
            }
            
            // Quota values are only logged. For example, sent 100, sending 50 and total size 30
            // give totalByte 150 and expectedByte 180. Nothing here blocks an upload that would
            // exceed quota.
            Bundle bundle = RQuota.get();
            if (bundle != null) {
	            long sentByte = bundle.getLong("byte_usage");
	            long sendingByte = bundle.getLong("byte_sending");
	            long quota = bundle.getLong("quota");
	            long totalByte = sentByte + sendingByte;
	            long expectedByte = totalByte + wrapper.mTotalSize;
	            
	            RLog.i("sentByte : " + sentByte + " sendingByte : " + sendingByte + " quota : " + quota + " totalByte : " + totalByte + " expectedByte : " + expectedByte, TAG);
            }
            
            // A null list means no phone numbers or lookup URIs were given, and the upload goes
            // on. An empty list means every lookup returned null, and that is reported as
            // RESULT_INVALID_RECIPIENTS.
            if (wrapper.mRecipients != null && wrapper.mRecipients.isEmpty()) {
                RLog.i("none of the recipients are valid", TAG);
                String msg = "none of selected contacts are valid, exiting share";
                if (wrapper.listener != null) {
                    final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_INVALID_RECIPIENTS, "invalid recipients", msg);
                    error.setData(wrapper.request.getData());
                    error.setRequestToken(wrapper.request.getRequestToken());
                    // Pin-code share and pin-code content requests are reported through
                    // UploadShareContentsListener as well.
                    if (wrapper.request instanceof UploadShareContentsRequest || wrapper.request instanceof UploadPinCodeShareContentsRequest || wrapper.request instanceof UploadPinCodeContentsRequest) {
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                ((UploadShareContentsListener) wrapper.listener).onError(error);
                            }
                        });
                    } else if (wrapper.request instanceof UploadContentsRequest || wrapper.request instanceof UploadContentsPrivateRequest) {
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                ((UploadContentsListener) wrapper.listener).onError(error);
                            }
                        });
                    } else {
                        RLog.e("can not found error listener.", TAG);
                    }
                    return;
                }
            }

            RLog.i("recipients ok", TAG);
            
            // On multi-SIM devices, each slot's IMSI is kept only if EasySignUpInterface reports
            // it authenticated. The media row is written only when at most one SIM qualifies; with
            // two or more, nothing further starts from this method.
            if (DeviceUtils.isMultiSimDevice()) {
            	// A fresh list each run, so IMSIs from an earlier task are never carried over.
            	wrapper.regImsi = new ArrayList<String>();
                int simSlotCount = MultiSimManagerRef.getSimSlotCount();
                for(int slot = 0; slot < simSlotCount; slot++) {
                	String imsi = SimUtil.getImsiUsingSlotId(slot);
                	if(EasySignUpInterface.isAuth(mContext, imsi)) {
                		RLog.d("auth ok : " + imsi, TAG);
                		wrapper.regImsi.add(imsi);
                	}
                }
                if(wrapper.regImsi.size() <= 1) {
                	writeUploadInformation(wrapper);
                }
            } else {
            	// Single-SIM devices always write the media row once the recipients pass.
            	writeUploadInformation(wrapper);
            }
        } else {
            RLog.i("error in processing", TAG);
            if (wrapper.listener != null) {
                final EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_UNEXPECTED_ERROR,  "unexpected error", "unexpected error");
                error.setData(wrapper.request.getData());
                error.setRequestToken(wrapper.request.getRequestToken());
                if (wrapper.request instanceof UploadShareContentsRequest) {
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            ((UploadShareContentsListener) wrapper.listener).onError(error);
                        }
                    });
                } else if (wrapper.request instanceof UploadContentsRequest || wrapper.request instanceof UploadContentsPrivateRequest) {
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            ((UploadContentsListener) wrapper.listener).onError(error);
                        }
                    });
                } else {
                    RLog.e("can not found error listener.", TAG);
                }
            }
        }
    }

    /**
     * Explicit phone numbers win over contact lookup URIs. Each number becomes a Contact directly.
     * Each URI is looked up, and null results are skipped, so a list of only unknown URIs ends up
     * empty. Any exception during lookup returns false. If neither input is given, mRecipients is
     * left as it was and the result is true.
     */
    private boolean setupRecipients(UploadInfo wrapper) {
        boolean resultState = true;
        // step 1: get recipients' details

        // API gave the phone number list
        List<String> phoneNumbers = wrapper.request.getRecipientPhoneNumber();
        // if API gave empty phone number list
        if (phoneNumbers == null || phoneNumbers.size() == 0) {
            RLog.i("phone number provided is emtpy ", TAG);

            List<Uri> recipientUris = wrapper.request.getRecipientsToAdd();
            if (recipientUris != null && recipientUris.size() != 0) {
                try {
                    // The list is created before the loop, so an exception part-way leaves a
                    // partly filled list on the wrapper along with the false result.
                    wrapper.mRecipients = new ContactList();
                    for (Uri uri : recipientUris) {
                        Contact contact = Contact.getContactWithLookUpUri(uri);
                        if (contact != null) {
                            wrapper.mRecipients.add(contact);
                        }
                    }
                } catch (Exception e) {
                	RLog.e(e.getMessage(), e, TAG);
                    resultState = false;
                }
            }
        } else {
            wrapper.mRecipients = new ContactList();
            for (String pn : phoneNumbers) {
                Contact contact = new Contact(pn);
                if (contact != null) {
                    wrapper.mRecipients.add(contact);
                }
            }
        }
        return resultState;
    }

    /**
     * Builds the outbox media row from the request and the prepared contents, then inserts it
     * asynchronously. onInsertComplete picks up from that insert's URI.
     */
    private void writeUploadInformation(UploadInfo wrapper) {
        // step 2: prepare media entry in database
        ContentValues cv = new ContentValues();
        cv.put("content_count", wrapper.mContents.size());
        cv.put("description", wrapper.request.getDescription());
        
        //-- Save group id
        if((wrapper.request.getGroupID() != null && !wrapper.request.getGroupID().equals("")) || (wrapper.mRecipients == null)) {
            cv.put("to_list", wrapper.request.getGroupID());
        } else {
            cv.put("recipient_ids", wrapper.mRecipients.getFormatNumbers(";"));
        }
        
        cv.put("share_type", wrapper.request.getShareType());
        cv.put("duration_time", wrapper.request.getDurationTime());
        // SINGLE is stored as 1 and PLURAL as 2. Any other value leaves multi_upload_type unset.
        if (wrapper.request.getMuploadType() == BasicUploadRequest.MuploadType.SINGLE) {
            cv.put("multi_upload_type", 1);
        } else if (wrapper.request.getMuploadType() == BasicUploadRequest.MuploadType.PLURAL) {
            cv.put("multi_upload_type", 2);
        }
        cv.put("date", System.currentTimeMillis());
        //-- App name to be noti
        cv.put("app", wrapper.request.getAppName());
        cv.put("dir", wrapper.request.getUploadDirectory());
        // sender_imsi is written only when a preferred IMSI was chosen, so an empty or null one
        // leaves the column out.
        if(!TextUtils.isEmpty(wrapper.mPreferredImsi)) {
            cv.put("sender_imsi", wrapper.mPreferredImsi);
        }
        cv.put("req_token", wrapper.request.getRequestToken());
        cv.put("gcm_type", getGCMValue(wrapper.request.getGCMType()));

        // Calculates Total Size of uploading files
        long totalSize = 0;
        // Joins each file's content URI with ";" while summing sizes. For two files a and b of 10
        // and 20 bytes, the loop yields "a;b;" and size 30. The trailing ";" is then cut, giving
        // preview "a;b". With no files, size is 0 and no preview is stored.
        StringBuffer sb = new StringBuffer();
        for (ContentData cData: wrapper.mContents) {
            sb.append(cData.getFileContentUri()).append(";");
            totalSize += cData.getSize();
        }
        String preview = sb.toString();
        cv.put("size", totalSize);
        if (!TextUtils.isEmpty(preview)) {
            if (preview.endsWith(";")) {
                preview = preview.substring(0, preview.length() - 1);
            }
            cv.put("preview", preview);
        }

        // Push type and lock key are stored only for UploadContentsRequest; private and share
        // requests leave them out.
        if (wrapper.request instanceof UploadContentsRequest) {
            cv.put("push", getPushValue(wrapper.request.getPushType()));
            if (wrapper.request.getLockKey() != null) {
                cv.put("lock_key", wrapper.request.getLockKey());
            }
        }
        cv.put("silence_push", wrapper.request.isSilencePush() ? 1 : 0);

        // Save new media and the new recipients list
        mEnhancedHandler.startInsert(TOKEN_INSERT_MEDIA, wrapper, RShare.Media.Outbox.CONTENT_URI, cv);
    }
    
    /**
     * HIGH maps to 1. Every other value, null included, maps to 0.
     */
    private int getGCMValue(GcmType gcmType) {
        return (gcmType == GcmType.HIGH ? 1 : 0);
    }
    
    /**
     * NONE maps to 0 and ONLYONE to 1. Any other value, null included, maps to 2.
     */
    private int getPushValue(BasicUploadRequest.PushType pushType) {
        return (pushType == BasicUploadRequest.PushType.NONE ? 0 : (pushType == BasicUploadRequest.PushType.ONLYONE ? 1 : 2));
    }

    /**
     * Starts an update transaction for the share in mShareUri. It creates and acquires a new wake
     * lock and registers the transaction under the share id. Unlike the insert paths, it does not
     * check mTrBusyMap first. The listener is cast to UploadShareContentsListener.
     */
    private void processUpdate(UploadInfo wrapper) {
        // we need to send the contents to server
        long shareId = Long.valueOf(wrapper.mShareUri.getLastPathSegment());
        
        final PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        final Bundle mediaData = new Bundle();
        
        sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rshare_update");
        Transaction tr = new FileUpdateTransaction(mContext, (UploadShareContentsListener) wrapper.listener, shareId, mediaData, mTrBusyMap, sWakeLock);
        mTrBusyMap.add(shareId, tr);
        RLog.i("[WakeLock] acquire pm lock", TAG);
        sWakeLock.acquire();
        tr.start();
    }
    
    /**
     * Names tokens for the log only. TOKEN_REVERT, TOKEN_GET_MEDIA and any other value give
     * "TOKEN_UNKNOWN".
     */
    private String token2Str(int token) {
        String tokenStr = "TOKEN_UNKNOWN";
        switch(token) {
        case TOKEN_INSERT_MEDIA:
            tokenStr = "TOKEN_INSERT_MEDIA";
            break;
        case TOKEN_INSERT_CONTENT:
            tokenStr = "TOKEN_INSERT_CONTENT";
            break;
        case TOKEN_INSERT_DELETE_DIRTY_CONTENTS:
            tokenStr = "TOKEN_INSERT_DELETE_DIRTY_CONTENTS";
            break;
        case TOKEN_GET_MEDIA_RECIPIENTS:
            tokenStr = "TOKEN_GET_MEDIA_RECIPIENTS";
            break;
        case TOKEN_UPDATE_MEDIA_RECEPIENTS:
            tokenStr = "TOKEN_UPDATE_MEDIA_RECEPIENTS";
            break;
        case TOKEN_WRITE_UPDATE_INFORMATION:
            tokenStr = "TOKEN_WRITE_UPDATE_INFORMATION";
            break;
        }
        return tokenStr;
    }
}
