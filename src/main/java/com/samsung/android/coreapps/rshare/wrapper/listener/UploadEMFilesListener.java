/*
 * Uploads the files of one outbox media share and mirrors the upload's progress into the provider.
 * start() queries the outbox row for the media id taken from the intent, then its content rows,
 * builds an UploadContentsPrivateRequest and passes this listener to EnhancedShareWrapper.callAPI.
 * The upload callbacks then write status, progress or error values to the media row keyed by the
 * request token and forward events to the EventListener. Every provider call is asynchronous, so
 * each step is started from the previous step's completion callback, and the fields filled by the
 * queries are read by the later steps.
 */
package com.samsung.android.coreapps.rshare.wrapper.listener;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.db.RQueryHandler;
import com.samsung.android.coreapps.rshare.transaction.EventListener;
import com.samsung.android.coreapps.rshare.util.RLog;
import com.samsung.android.coreapps.rshare.wrapper.Constants;
import com.samsung.android.coreapps.rshare.wrapper.EnhancedShareWrapper;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadContentsPrivateRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadCompletedResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadContentsResponse;

import java.util.ArrayList;

public class UploadEMFilesListener extends Constants implements UploadContentsListener {
    private static String TAG = "UploadListener";

    /**
     * Filled by the contents query in cursor order; the success step pairs each uploaded-file
     * response with the element at the same position, so the response list must follow this order
     * and be no longer than this array.
     */
    private Uri[] mUriFileContents;
    private QueryHandler mQueryHandler;
    /**
     * Holds the outer instance because inside QueryHandler the word this means the handler, and
     * callAPI needs this listener.
     */
    private UploadEMFilesListener mUploadListener;
    /**
     * Set to -1 when the intent has no media id extra, which queryForUpload rejects.
     */
    private long mMediaId;
    private Bundle mUserData;
    private UploadContentsPrivateRequest.Builder mRequestBuilder;
    /**
     * Stays null until the contents query has built the request.
     */
    private UploadContentsPrivateRequest mRequest;
    /**
     * Read from the outbox row's media_data_str column and attached to every progress event; null
     * before that query finishes.
     */
    private String mMediaDataStr = null;

    private Context mContext;
    private EventListener mEventListener;

    /**
     * Only reads the intent and creates the handler; no query runs until start() is called.
     */
    public UploadEMFilesListener(Context context, Intent userIntent, EventListener eventListener) {
        mContext = context;
        mEventListener = eventListener;
        mMediaId = userIntent.getLongExtra("extra_media_id", -1L);
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        mUploadListener = this;
        mUserData = userIntent.getBundleExtra("extra_data");
    }

    public void start() {
        queryForUpload();
    }

    public UploadContentsPrivateRequest getRequest() {
        return mRequest;
    }

    @Override
    public void onPreparingShare(ShareResponse preparingShareResponse) {
        RLog.i("onPreparingShare....Preparing share..requestToken ::" + preparingShareResponse.getRequestToken(), TAG);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(RShare.Media.Content.getOutboxContentUri(mMediaId)).withValue("status", 1);
        ContentProviderOperation operation = builder.build();
        ops.add(operation);

        Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, preparingShareResponse.getRequestToken());
        builder = ContentProviderOperation.newUpdate(mediaUri).withValue("status", 0);
        operation = builder.build();
        ops.add(operation);
        mQueryHandler.startApplyBatch(TOKEN_MEDIA_STATUS_UPDATE, null, "com.samsung.android.coreapps.rshare", ops);
    }

    @Override
    public void onShareStarted(ShareResponse shareStartedResponse) {
        RLog.i("onShareStarted....Share started...requestToken ::" + shareStartedResponse.getRequestToken(), TAG);
        Bundle extras = new Bundle();
        extras.putLong("media_id", mMediaId);
        mEventListener.onEvent(RShare.RESULT_START, extras);

        ContentValues values = new ContentValues();
        values.put("status", 100);
        values.put("share_id", shareStartedResponse.getShareId());

        Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, shareStartedResponse.getRequestToken());

        mQueryHandler.startUpdate(TOKEN_MEDIA_STATUS_UPDATE, null, mediaUri, values, null, null);
    }

    @Override
    public void onProgress(ProgressResponse progress) {
        long overallProgressBytes = progress.getOverallProgressBytes();
        progress.getCurrentProgressBytes();

        RLog.i(
                "onProgress.... Uploaded Bytes:" + overallProgressBytes + "   requestToken : "
                        + progress.getRequestToken(), TAG);

        // The event bundle carries both per-file and whole-share counters, built by postProgress.
        mEventListener.onEvent(RShare.RESULT_PROGRESS, postProgress(progress));

        ContentValues values = new ContentValues();
        values.put("media_progress_real", overallProgressBytes);
        values.put("media_progress", overallProgressBytes);
        values.put("status", 100);

        Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, progress.getRequestToken());

        mQueryHandler.startUpdate(TOKEN_MEDIA_PROGRESS_UPDATE, null, mediaUri, values, null, null);
    }

    @Override
    public void onFileUploaded(UploadContentsResponse fileUploadedResponse) {
        RLog.i("onFileUploaded.. Uploaded file ::" + fileUploadedResponse.getPath(), TAG);
    }

    @Override
    public void onError(EnhancedShareErrorResponse error) {

        RLog.i("onError.... Error while sharing...Error Code :" + error.getErrorMessage(), TAG);

        int errorCode = convertToRShareErrorCode(error.getErrorCode());

        Bundle extras = new Bundle();
        extras.putLong("media_id", mMediaId);
        if (error.getErrorDetail() != null) {
            extras.putString("extra_error_detail", error.getErrorDetail());
        }

        mEventListener.onEvent(errorCode, extras);

        ContentValues values = new ContentValues();
        values.put("error", errorCode);

        // Only mapped codes -10 and 4 get status 300, with media_data_int2 set to 1 or 2
        // respectively; for example a mapped code of 4 stores status 300 and media_data_int2 2,
        // while any other code stores status 401.
        if (errorCode == -10) {
            values.put("status", 300);
            values.put("media_data_int2", 1);
        } else if (errorCode == 4) {
            values.put("status", 300);
            values.put("media_data_int2", 2);
        } else {
            values.put("status", 401);
        }

        Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, error.getRequestToken());
        mQueryHandler.startUpdate(TOKEN_MEDIA_ERROR_UPDATE, null, mediaUri, values, null, null);
        RLog.i("errorCode" + errorCode, TAG);
    }

    @Override
    public void onSuccess(UploadCompletedResponse response) {
        long requestToken = response.getRequestToken();
        RLog.i("onSuccess.... Share success.....requestToken ::" + requestToken, TAG);
        ContentValues values = new ContentValues();
        values.put("status", 200);

        Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, requestToken);

        mQueryHandler.startUpdate(TOKEN_UPDATE_MEDIA_STATUS_DB, response, mediaUri, values, null, null);
    }

    public void queryForUpload() {

        // A missing or negative id ends the flow without any event, so the EventListener hears
        // nothing for it.
        if (mMediaId < 0) {
            RLog.i("Invalid Media ID....", TAG);
            return;
        }
        mQueryHandler.startQuery(TOKEN_QUERY_MEDIA, null, RShare.Media.Outbox.CONTENT_URI, null, "_id = " + mMediaId, null, null);
    }

    /**
     * Dispatches the completion of each asynchronous provider call by its token, chaining query to
     * query and update to batch.
     */
    private class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            Cursor rtCursor = null;

            // A null cursor has nothing to close, so returning early skips the close at the end.
            if (cursor == null) {
                RLog.i("Cursor empty...token = " + token, TAG);
                return;
            }

            switch (token) {
            case TOKEN_QUERY_MEDIA:
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    mRequestBuilder = new UploadContentsPrivateRequest.Builder();

                    // Recipients are stored as one semicolon-separated string; for example "a;b;"
                    // yields two numbers, because split drops trailing empty strings.
                    String recipientStr = cursor.getString(cursor.getColumnIndex("to_list"));
                    String[] recipientPhLists = recipientStr.split(";");
                    ArrayList<String> phoneList = new ArrayList<String>();
                    for (int i = 0; i < recipientPhLists.length; i++) {
                        phoneList.add(recipientPhLists[i]);
                        RLog.d("Recipient ph no. " + recipientPhLists[i], TAG);
                    }
                    mMediaDataStr = cursor.getString(cursor.getColumnIndex("media_data_str"));

                    mRequestBuilder.addRecipients(phoneList);
                    mRequestBuilder.setUploadDirectory(cursor.getString(cursor.getColumnIndex("dir")));

                    // The media id doubles as the request token, which is why every callback
                    // rebuilds the media row URI from getRequestToken.
                    mRequestBuilder.setRequestToken(mMediaId);
                    // The contents query is started only here, so mRequestBuilder always exists
                    // when its results arrive.
                    mQueryHandler.startQuery(TOKEN_QUERY_CONTENTS, null,
                            RShare.Media.Content.getOutboxContentUri(mMediaId), null, null, null, null);

                } else {
                    RLog.i("No Media Share information available with given Media Id", TAG);
                }
                break;
            case TOKEN_QUERY_CONTENTS:
                rtCursor = cursor;
                int contentCount = rtCursor.getCount();

                // With no content rows no request is built and the upload API is never called.
                if (contentCount <= 0) {
                    RLog.i("No Contents for Media Share information available with given Media Id " + mMediaId, TAG);
                    break;
                }

                String[] contentFileList = new String[contentCount];
                int cnt = 0;

                // A freshly returned cursor sits before the first row, so moveToNext visits every
                // row from the first.
                while (rtCursor.moveToNext()) {
                    String mediaStr = rtCursor.getString(rtCursor.getColumnIndex("local_file"));
                    contentFileList[cnt++] = mediaStr;
                }

                // No sort order is given to the contents query, so this array keeps whatever order
                // the provider returned.
                mUriFileContents = new Uri[contentFileList.length];

                for (int i = 0; i < contentFileList.length; i++) {
                    mUriFileContents[i] = Uri.parse(contentFileList[i]);
                    RLog.d("Content to upload: " + mUriFileContents[i], TAG);
                }

                mRequestBuilder.addContents(mUriFileContents);

                mRequest = mRequestBuilder.build();

                // Hands over this listener so the upload callbacks above receive the progress,
                // error and success events.
                EnhancedShareWrapper.callAPI(API_UPLOAD_EM_FILES, mUploadListener, null);
                break;
            default:
                break;
            }
            // Reached for every token, including after the breaks above, so each non-null cursor
            // is closed here.
            if (!cursor.isClosed()) {
                cursor.close();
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
            case TOKEN_UPDATE_MEDIA_STATUS_DB:
                // Builds one content-row update per uploaded file, matching rows whose local_file
                // equals the string the URI was parsed from and setting remote_uri and status 3;
                // two responses give two operations.
                UploadCompletedResponse response = (UploadCompletedResponse) cookie;
                int index = 0;
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                for (UploadContentsResponse resp : response.getResponseList()) {
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                            RShare.Media.Content.CONTENT_URI).withSelection(
                            "local_file= ?", new String[] { mUriFileContents[index++].toString() });
                    builder.withValue("remote_uri", resp.getPublicUrl());
                    builder.withValue("status", 3);
                    ops.add(builder.build());
                }
                // The response is passed along again as the cookie so the final step still has it.
                mQueryHandler.startApplyBatch(TOKEN_UPDATE_CONTENTS_REMOTE_URL, response, "com.samsung.android.coreapps.rshare", ops);
                break;

            default:
                break;
            }
        }

        @Override
        protected void onApplyBatchComplete(int token, Object cookie, ContentProviderResult[] results) {
            super.onApplyBatchComplete(token, cookie, results);

            switch (token) {
            // RESULT_OK is sent only once the remote URL batch has completed, and the batch
            // results are not checked.
            case TOKEN_UPDATE_CONTENTS_REMOTE_URL:
                UploadCompletedResponse response = (UploadCompletedResponse) cookie;

                Bundle extras = new Bundle();
                extras.putLong("media_id", mMediaId);
                mEventListener.onEvent(RShare.RESULT_OK, extras);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Names only the three tokens logged in onUpdateComplete; any other token prints "Invalid
     * Token".
     */
    private String token2str(int token) {
        switch (token) {
        case TOKEN_MEDIA_STATUS_UPDATE:
            return "TOKEN_MEDIA_STATUS_UPDATE";
        case TOKEN_MEDIA_PROGRESS_UPDATE:
            return "TOKEN_MEDIA_PROGRESS_UPDATE";
        case TOKEN_MEDIA_ERROR_UPDATE:
            return "TOKEN_MEDIA_ERROR_UPDATE";
        default:
            return "Invalid Token";
        }
    }

    /**
     * Packs the current file's name, bytes and length, the file position and count, and the
     * share's total and uploaded bytes, plus the stored media_data_str, under the keys the event
     * consumer reads.
     */
    private Bundle postProgress(ProgressResponse response) {

        Bundle sendBundle = new Bundle();

        sendBundle.putLong("media_id", mMediaId);

        sendBundle.putString("extra_progress_file_name", response.getCurrentProgressFileName());
        sendBundle.putLong("extra_progress_byte", response.getCurrentProgressBytes());
        sendBundle.putLong("extra_progress_total_file_length", response.getCurrentProgressTotalBytes());
        sendBundle.putInt("extra_progress_file_count", response.getCurrentFileCount());
        sendBundle.putInt("extra_progress_total_file_count", response.getTotalFileCount());
        sendBundle.putLong("extra_media_size", response.getOverallTotalBytes());
        sendBundle.putLong("extra_progress_media_bytes", response.getOverallProgressBytes());
        sendBundle.putString("extra_progress_content_data", mMediaDataStr);
        RLog.i(String.format("Progress %s (%d/%d) (%d/%d) (%d/%d)", response.getCurrentProgressFileName(),
                response.getCurrentProgressBytes(), response.getCurrentProgressTotalBytes(),
                response.getCurrentFileCount(), response.getTotalFileCount(), response.getOverallProgressBytes(),
                response.getOverallTotalBytes()), TAG);
        return sendBundle;
    }
}
