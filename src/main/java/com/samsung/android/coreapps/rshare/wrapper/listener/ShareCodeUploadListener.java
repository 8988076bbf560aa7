/*
 * Uploads the contents of one outbox media entry through the Enhanced Share pin-code upload API
 * and mirrors the upload's lifecycle into the media database. start() queries the outbox row for
 * the media id, whose directory seeds a request builder; that query's callback then reads the
 * content rows, adds each file with its row id as tag, builds the request and hands this object to
 * EnhancedShareWrapper. The SDK callbacks for preparing, started, progress, success and error each
 * notify the EventListener and queue an asynchronous update or batch through the same
 * QueryHandler. The media id doubles as the request token, so callbacks key the media row either
 * by mMediaId or by the response's token.
 */
package com.samsung.android.coreapps.rshare.wrapper.listener;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.db.RQueryHandler;
import com.samsung.android.coreapps.rshare.transaction.EventListener;
import com.samsung.android.coreapps.rshare.util.RLog;
import com.samsung.android.coreapps.rshare.util.RShareLogging;
import com.samsung.android.coreapps.rshare.wrapper.Constants;
import com.samsung.android.coreapps.rshare.wrapper.EnhancedShareWrapper;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadShareContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadPinCodeContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadShareContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is a wrapper for the sharing process using Enhanced Share API
 */
public class ShareCodeUploadListener extends Constants implements UploadShareContentsListener {
    private static final long UPDATE_DELAY_TIME = 1000;
    /**
     * Thumbnail values equal to this literal text, ignoring case, are treated like a missing
     * thumbnail.
     */
    private static final String EMPTY_URI = "null";

    private static String TAG = ShareCodeUploadListener.class.getSimpleName();
    private Context mContext;
    /**
     * Read from "extra_media_id"; stays -1 when the extra is absent, which queryForUpload rejects.
     */
    private long mMediaId;
    private QueryHandler mQueryHandler;
    private EventListener mEventListener;
    /**
     * Holds this instance so the inner QueryHandler, where this means the handler, can pass the
     * listener to EnhancedShareWrapper.
     */
    private ShareCodeUploadListener mUploadListener;
    /**
     * Created by the media query and filled by the contents query, so the contents step relies on
     * the media step having run first.
     */
    private UploadPinCodeContentsRequest.Builder mRequestBuilder;
    private UploadPinCodeContentsRequest mRequest;
    /**
     * Row ids of the content rows in cursor order; position i matches uriList[i], and each id is
     * sent as that content's tag.
     */
    private ArrayList<Long> mContentIdList;
    /**
     * Last progress snapshot from onProgress, which updateProgress re-posts.
     */
    private ProgressResponse mProgressInfo;
    /**
     * Built during field initialisation, so it binds to the Looper of the thread constructing the
     * listener; that thread must have one.
     */
    private Handler mUpdateHandler = new ProgressUpdateHandler(this);
    /**
     * Extras copied into the RESULT_OK bundle on success; may be null.
     */
    private Bundle mUserData;

    /**
     * Runs the two chained queries that build the request, and logs completion of the status,
     * progress and error updates.
     */
    private class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);

            // A null cursor is only logged; no request is built and the chain stops here.
            if (cursor == null) {
                RLog.i("Cursor empty...token = " + token, TAG);
            } else {

                switch (token) {

                    case TOKEN_QUERY_MEDIA:
                        if (cursor.getCount()
                                > 0) { /*Make Sure that the given mediaId exists inOutBox Table */
                            // Only the first row's dir column is read.
                            cursor.moveToFirst();

                            mRequestBuilder = new UploadPinCodeContentsRequest.Builder();

                            /*Gets the Upload Directory*/
                            mRequestBuilder
                                    .setUploadDirectory(cursor.getString(cursor.getColumnIndex("dir")));

                            /* The mediaId is used as the request token */
                            mRequestBuilder.setRequestToken(mMediaId);
                            // Second stage: the contents of the same media id, ordered by _id so
                            // the tag order is stable; the result comes back here under
                            // TOKEN_QUERY_CONTENTS.
                            startQuery(TOKEN_QUERY_CONTENTS,
                                    null,
                                    RShare.Media.Content.getOutboxContentUri(mMediaId),
                                    null,
                                    null,
                                    null,
                                    "_id");
                        } else {
                            RLog.i("No Media Share information available with given Media Id",
                                    TAG);
                        }
                        break;

                    case TOKEN_QUERY_CONTENTS:
                        int numberOfContents = cursor.getCount();
                        int index = 0;
                        /*Gets the content details */

                        if (numberOfContents > 0) {
                            String[] uriList = new String[numberOfContents];

                            /*Builds the Content Id List to cursor Row Id so
                            that the
                             * position in the list will  aid as unique id
                             */
                            mContentIdList = new ArrayList<>();

                            // moveToNext from the initial position before the first row visits
                            // each row once, filling uriList and mContentIdList in step.
                            while (cursor.moveToNext()) {
                                String thumbnail = cursor.getString(
                                        cursor.getColumnIndex("thumbnail_uri"));
                                mContentIdList.add(cursor.getLong(
                                        cursor.getColumnIndex("_id")));
                                // Picks the column to read: for a row whose thumbnail_uri is empty
                                // or "NULL", the local_file value is uploaded instead; otherwise
                                // the thumbnail URI is used.
                                uriList[index++] = cursor.getString(
                                        cursor.getColumnIndex((TextUtils.isEmpty(thumbnail)
                                                || EMPTY_URI.equalsIgnoreCase(thumbnail))
                                                ? "local_file"
                                                : "thumbnail_uri"));
                            }

                            /* Adding contents to the request */
                            for (int i = 0; i < uriList.length; i++) {
                                // The tag is the content row id as text, which onSuccess later
                                // matches against _id through storeContent.
                                mRequestBuilder.addContent(Uri.parse(uriList[i]),
                                        mContentIdList.get(i).toString());
                                RLog.d("Content to upload: "
                                        + Uri.parse(uriList[i])
                                        + " tag = "
                                        + String.valueOf(mContentIdList.get(i)), TAG);
                            }

                            /*Duration time to generate the Pin Code */
                            mRequestBuilder.setDurationTime(0);

                            /* Making the API Call to share  */
                            mRequest = mRequestBuilder.build();
                            // Passes this listener rather than the request; mRequest is reachable
                            // through getRequest once build() has run above.
                            EnhancedShareWrapper
                                    .callAPI(API_SHARE_CODE_UPLOAD, mUploadListener, null);

                        } else {
                            RLog.i("No Contents for Media Share information available with given"
                                    + " Media Id "
                                    + mMediaId, TAG);
                        }
                        break;

                    default:
                        break;
                }

                // The cursor is closed here for every token, including unmatched ones.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            super.onUpdateComplete(token, cookie, result);

            switch (token) {

                case TOKEN_MEDIA_STATUS_UPDATE:
                case TOKEN_MEDIA_PROGRESS_UPDATE:
                case TOKEN_MEDIA_ERROR_UPDATE:
                    RLog.d("onUpdateComplete: " + token2str(token), TAG);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Reads the media id and the optional user data bundle from the intent; a missing user bundle
     * is only logged.
     */
    public ShareCodeUploadListener(Context context, Intent intent, EventListener listener) {
        mContext = context;
        mEventListener = listener;
        mMediaId = intent.getLongExtra("extra_media_id", -1);

        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        mUploadListener = this;
        mUserData = intent.getBundleExtra("extra_data");
        if (null == mUserData) {
            RLog.e("User data is Null", TAG);
        }
    }

    public void start() {
        queryForUpload();
    }

    private void startProgressUpdateHandler() {
        mUpdateHandler.sendEmptyMessage(0);
    }

    /**
     * Drops any pending tick so no timed progress event fires after success or error.
     */
    private void stopProgressUpdateHanlder() {
        mUpdateHandler.removeMessages(0);
    }

    /**
     * Re-arms itself every UPDATE_DELAY_TIME (1000 ms) before posting the stored mProgressInfo, so
     * once started it repeats until stopProgressUpdateHanlder removes message 0.
     */
    private void updateProgress() {
        mUpdateHandler.sendEmptyMessageDelayed(0, UPDATE_DELAY_TIME);
        mEventListener.onEvent(RShare.RESULT_PROGRESS, postProgress(mProgressInfo));
    }

    /**
     * Holds the listener weakly, so pending messages do not keep it alive; a message handled after
     * it is collected does nothing.
     */
    static class ProgressUpdateHandler extends Handler {
        /*
          -Using weak reference to solve memory leak
         */
        private final WeakReference<ShareCodeUploadListener> mTransaction;

        ProgressUpdateHandler(ShareCodeUploadListener transaction) {
            mTransaction = new WeakReference<>(transaction);
        }

        @Override
        public void handleMessage(Message msg) {
            ShareCodeUploadListener transaction = mTransaction.get();
            if (transaction != null) {
                transaction.updateProgress();
            }
        }
    }

    /**
     * Null until the contents query has built the request.
     */
    public UploadPinCodeContentsRequest getRequest() {
        return mRequest;
    }

    @Override
    public void onUploadCompleted(ShareResponse shareResponse) {
        // Unused callback
    }

    @Override
    public void onPreparingShare(ShareResponse preparingShareResponse) {
        RLog.i("onPreparingShare....Preparing share..requestToken ::"
                + preparingShareResponse
                .getRequestToken(), TAG);
        // Two updates in one batch: every outbox content row for mMediaId gets status 1, and the
        // media row named by the request token gets status 0.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        ContentProviderOperation operation =
                ContentProviderOperation
                        .newUpdate(RShare.Media.Content.getOutboxContentUri(mMediaId))
                        .withValue("status", 1)
                        .build();
        operationList.add(operation);
        // The request token equals mMediaId because the builder was given it, so both updates
        // concern the same media entry.
        Uri baseUri = ContentUris.withAppendedId(
                RShare.Media.CONTENT_URI, preparingShareResponse.getRequestToken());
        operation =
                ContentProviderOperation.newUpdate(baseUri)
                        .withValue("status", 0)
                        .build();
        operationList.add(operation);
        // Applied asynchronously under the rshare provider authority.
        mQueryHandler.startApplyBatch(TOKEN_MEDIA_STATUS_UPDATE,
                null,
                "com.samsung.android.coreapps.rshare",
                operationList);
    }

    @Override
    public void onShareStarted(ShareResponse shareStartedResponse) {
        RLog.i("onShareStarted....Share started...requestToken ::"
                + shareStartedResponse
                .getRequestToken(), TAG);
        // RESULT_START is sent before the database write is queued, so listeners may see the start
        // before status 100 and the share id are stored.
        Bundle data = new Bundle();
        data.putLong("media_id", mMediaId);
        mEventListener.onEvent(RShare.RESULT_START, data);
        ContentValues values = new ContentValues();
        values.put("status", 100);
        values.put("share_id", shareStartedResponse.getShareId());
        Uri baseUri = ContentUris.withAppendedId(
                RShare.Media.CONTENT_URI, shareStartedResponse.getRequestToken());
        mQueryHandler.startUpdate(TOKEN_MEDIA_STATUS_UPDATE, null, baseUri, values, null, null);
    }

    @Override
    public void onSuccess(UploadShareContentsResponse uploadShareContentsResponse) {
        /*Recieves the List of Uri's for which the Sharing is completed sucessfully with corresponding tags */
        RLog.i("onSuccess....Upload Completed...requestToken ::"
                + uploadShareContentsResponse
                .getRequestToken(), TAG);
        Bundle data = new Bundle();
        // Starts from the caller's extras so the result carries them back.
        if (mUserData != null) {
            data.putAll(mUserData);
        }
        stopProgressUpdateHanlder();

        ContentValues values = new ContentValues();
        // Status 101 marks the media row complete, keyed by mMediaId rather than the response
        // token.
        values.put("status", 101);
        Uri baseUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
        mQueryHandler.startUpdate(TOKEN_MEDIA_PROGRESS_UPDATE, null, baseUri, values, null, null);
        // Content rows of the media are addressed under the media uri plus "content"; this uri is
        // also the batch cookie.
        Uri mediaContent = Uri.withAppendedPath(baseUri, "content");
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        List<ShareItem> items = uploadShareContentsResponse.getItems();

        RLog.i("shared item size = " + items.size(), TAG);
        // One update per returned item; an empty item list yields an empty batch.
        for (int i = 0; i < items.size(); i++) {
            ShareItem response = items.get(i);
            ContentProviderOperation operation = storeContent(response, mediaContent);
            operationList.add(operation);
        }

        // Remote URLs are written asynchronously, so RESULT_OK below can reach the listener before
        // they are stored.
        mQueryHandler.startApplyBatch(114,
                mediaContent,
                "com.samsung.android.coreapps.rshare",
                operationList);
        mEventListener.onEvent(RShare.RESULT_OK, data);
        RShareLogging.sendLog(0);
    }

    /**
     * Writes the item's web URL into remote_uri of the content row whose _id equals the item's
     * tag; e.g. tag "42" gives the selection "_id = 42". Since tags are the row ids added in the
     * contents query, each item updates its own row.
     */
    private ContentProviderOperation storeContent(ShareItem response, Uri uri) {
        ContentValues values = new ContentValues();
        values.put("remote_uri", response.getWebUrl());
        RLog.w("response tag =  " + response.getTag(), TAG);
        ContentProviderOperation.Builder operation =
                ContentProviderOperation.newUpdate(uri);
        operation.withValues(values);
        operation.withSelection("_id"
                + " = "
                + response.getTag(), null);
        return operation.build();
    }

    @Override
    public void onProgress(ProgressResponse shareProgressResponse) {
        // Overall uploaded bytes, written to both progress columns below.
        long previousValue = shareProgressResponse.getOverallProgressBytes();
        shareProgressResponse.getCurrentProgressBytes();
        RLog.i("onProgress.... Uploaded Bytes:" + previousValue + "   requestToken : " +
                shareProgressResponse.getRequestToken(), TAG);
        // Saved for the periodic re-post in updateProgress.
        mProgressInfo = shareProgressResponse;
        mEventListener.onEvent(RShare.RESULT_PROGRESS, postProgress(shareProgressResponse));

        ContentValues values = new ContentValues();

        values.put("media_progress_real", previousValue);
        values.put("media_progress", previousValue);
        // Status stays 100 (started) on every progress update.
        values.put("status", 100);

        Uri baseUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, shareProgressResponse.getRequestToken());
        mQueryHandler.startUpdate(TOKEN_MEDIA_PROGRESS_UPDATE, null, baseUri, values, null
                , null);
    }

    @Override
    public void onFileUploaded(UploadContentsResponse fileUploadedResponse) {
        RLog.i("onFileUploaded.. Uploaded file ::" + fileUploadedResponse.getPath(), TAG);
    }

    @Override
    public void onError(EnhancedShareErrorResponse errorResponse) {
        RLog.i("onError.... Error while sharing...Error Code :" + errorResponse.getErrorMessage()
                , TAG);
        stopProgressUpdateHanlder();
        Bundle data = new Bundle();
        data.putLong("media_id", mMediaId);

        /*Converts the error code from the Reponse */
        int errorCode = convertToRShareErrorCode(errorResponse.getErrorCode());
        // Detail is attached only when the response has one.
        if (null != errorResponse.getErrorDetail()) {
            data.putString("extra_error_detail", errorResponse.getErrorDetail());
        }
        // The listener receives the converted code as the event id, with the media id and optional
        // detail.
        mEventListener.onEvent(errorCode, data);
        ContentValues values = new ContentValues();
        values.put("error", errorCode);
        // Converted codes -10 and 4 both give status 300, told apart by media_data_int2 1 or 2;
        // any other code gives status 401. The code itself is stored in "error" in every case.
        if (errorCode == -10) {
            values.put("status", 300);
            values.put("media_data_int2", 1);
        } else if (errorCode == 4) {
            values.put("status", 300);
            values.put("media_data_int2", 2);
        } else {
            values.put("status", 401);
        }

        /* Updates the error code in the media database */
        Uri baseUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, errorResponse.getRequestToken());
        mQueryHandler.startUpdate(TOKEN_MEDIA_ERROR_UPDATE, null, baseUri, values, null, null);
        RLog.i("errorCode" + errorCode, TAG);
    }

    public void queryForUpload() {
        // Negative ids, including the -1 default for a missing extra, stop before any query, so no
        // callback or event follows.
        if (mMediaId < 0) {
            RLog.i("Invalid Media ID....", TAG);
            return;
        }
        // The selection is built by concatenating the numeric id; the result arrives in
        // onQueryComplete under TOKEN_QUERY_MEDIA.
        mQueryHandler.startQuery(TOKEN_QUERY_MEDIA, null, RShare.Media.Outbox
                        .CONTENT_URI,
                null, "_id" + " = " + mMediaId, null, null);
    }

    /**
     * Names only the three update tokens for logging; anything else, including the query tokens,
     * reads "Invalid Token".
     */
    private String token2str(int token) {
        String value;
        switch (token) {
            case TOKEN_MEDIA_STATUS_UPDATE:
                value = "TOKEN_MEDIA_STATUS_UPDATE";
                break;
            case TOKEN_MEDIA_PROGRESS_UPDATE:
                value = "TOKEN_MEDIA_PROGRESS_UPDATE";
                break;
            case TOKEN_MEDIA_ERROR_UPDATE:
                value = "TOKEN_MEDIA_ERROR_UPDATE";
                break;
            default:
                value = "Invalid Token";
        }

        return value;
    }

    /* Builds the progress data */
    private Bundle postProgress(ProgressResponse shareProgressResponse) {
        // Each call makes a fresh bundle with the media id plus per-file and overall counters from
        // the response.
        Bundle data = new Bundle();
        data.putLong("media_id", mMediaId);

        /*Current in-progress file name */
        data.putString("extra_progress_file_name",
                shareProgressResponse.getCurrentProgressFileName());

        /*Uploaded bytes of the current file */
        data.putLong("extra_progress_byte", shareProgressResponse.getCurrentProgressBytes());

        /*Current file max length*/
        data.putLong("extra_progress_total_file_length",
                shareProgressResponse.getCurrentProgressTotalBytes());

        /*Current fileCount*/
        data.putInt("extra_progress_file_count", shareProgressResponse.getCurrentFileCount());

        /*TotalFileCount */
        data.putInt("extra_progress_total_file_count", shareProgressResponse.getTotalFileCount());

        /*OverAll Media Size*/
        data.putLong("extra_media_size", shareProgressResponse.getOverallTotalBytes());

        /*Overall uploaded bytes*/
        data.putLong("extra_progress_media_bytes",
                shareProgressResponse.getOverallProgressBytes());

        // Logged pairs: current file bytes over its total, file index over file count, overall
        // bytes over overall total.
        RLog.i(String.format("Progress %s (%d/%d) (%d/%d) (%d/%d)",
                shareProgressResponse.getCurrentProgressFileName(),
                shareProgressResponse.getCurrentProgressBytes(),
                shareProgressResponse.getCurrentProgressTotalBytes(),
                shareProgressResponse.getCurrentFileCount(),
                shareProgressResponse.getTotalFileCount(),
                shareProgressResponse.getOverallProgressBytes(),
                shareProgressResponse.getOverallTotalBytes()), TAG);
        return data;
    }
}
