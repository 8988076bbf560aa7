/*
 * Uploads one stored media item: it reads the media row and its content rows through the provider,
 * builds an upload request, starts it through EnhancedShareWrapper, and then writes each upload
 * callback into the provider and passes it on to the EventListener. All provider work goes through
 * the asynchronous QueryHandler, so each step continues in a completion callback picked by its
 * token. The media query starts the contents query, and the contents query builds the request and
 * calls the API. The progress and success paths read mContentIds and mUriFileContents, which only
 * the contents query fills in, so start() has to run first. Success is reported in three chained
 * steps: the media status update, then a batch that sets each content row's remote URL, then
 * RESULT_OK.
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

/**
 * One instance serves one media id for one upload, and its fields carry that upload's state from
 * one callback to the next.
 */
public class UploadOnlyListener extends Constants implements
        UploadContentsListener {

    private static String TAG = UploadOnlyListener.class.getSimpleName();

    /**
     * Bound to the context's ContentResolver in the constructor; every read and write below is
     * queued on it and finishes in one of its on...Complete methods.
     */
    private QueryHandler mQueryHandler;
    /**
     * Filled in two stages: recipients, directory and token after the media query, then contents
     * after the contents query.
     */
    private UploadContentsPrivateRequest.Builder mRequestBuilder;

    private Context mContext = null;
    /**
     * Stays -1 when the intent has no extra_media_id, and queryForUpload then starts nothing.
     */
    private long mMediaId = -1;
    private String mMediaDataStr = null;
    /**
     * Filled in parallel with mContentIds, so index i in both arrays is the same content row, in
     * cursor order.
     */
    private Uri mUriFileContents[];
    private long mContentIds[];
    private EventListener mEventListener = null;
    /**
     * Null until the contents query has built it.
     */
    private UploadContentsPrivateRequest mRequest = null;
    /**
     * This same instance, kept so the inner QueryHandler can pass it to callAPI as the listener
     * for the upload callbacks.
     */
    private UploadOnlyListener mUploadListener = null;
    /**
     * Stays 0 until the media query reads share_id; a value above zero switches the upload to the
     * resume API.
     */
    private long mShareId = 0;
    /**
     * May be null when the intent has no extra_data; the resume path creates it if needed and adds
     * extra_share_id.
     */
    private Bundle mUserData = null;

    public UploadOnlyListener(Context context, Intent intent, EventListener listener) {
        mContext = context;
        this.mEventListener = listener;
        this.mMediaId = intent.getLongExtra(
                "extra_media_id",
                -1L);
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        mUploadListener = this;
        mUserData = intent.getBundleExtra("extra_data");
    }

    /**
     * Returns at once; the request is built and sent later, from the query callbacks.
     */
    public void start() {
        queryForUpload();
    }

    /**
     * Returns null until the contents query has finished and built the request.
     */
    public UploadContentsPrivateRequest getRequest() {
        return mRequest;
    }

    @Override
    public void onPreparingShare(ShareResponse preparingShareResponse) {
        RLog.i("onPreparingShare....Preparing share..requestToken ::"
                + preparingShareResponse.getRequestToken(), TAG);

        // Both updates go in one batch so they are applied through a single provider call.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // Sets status 1 on every outbox content row of this media.
        ContentProviderOperation op = ContentProviderOperation
                .newUpdate(RShare.Media.Content.getOutboxContentUri(mMediaId))
                .withValue("status",
                        1).build();
        ops.add(op);

        // The request token was set to mMediaId when the request was built, so this row is found
        // through the token the SDK returns and not through mMediaId.
        Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, preparingShareResponse.getRequestToken());
        ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newUpdate(uri).withValue("status",
                            0);
        op = builder.build();
        ops.add(op);
        mQueryHandler.startApplyBatch(
                        TOKEN_MEDIA_STATUS_UPDATE,
                        null,
                        "com.samsung.android.coreapps.rshare",
                        ops);
    }

    @Override
    public void onShareStarted(ShareResponse shareStartedResponse) {
        RLog.i("onShareStarted....Share started...requestToken ::" + 
                shareStartedResponse.getRequestToken(), TAG);

        // Every event bundle carries media_id so the listener can tell which media it is about.
        Bundle mediaData = new Bundle();
        mediaData.putLong("media_id", mMediaId);
        mEventListener.onEvent(RShare.RESULT_START, mediaData);

        ContentValues values = new ContentValues();
        values.put("status", 100);
        // share_id is the column the media query reads back into mShareId, so a later start for
        // this media takes the resume path.
        values.put("share_id", shareStartedResponse.getShareId());

        Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
        mQueryHandler.startUpdate(TOKEN_MEDIA_STATUS_UPDATE, null, uri, values, null, null);
    }

    @Override
    public void onProgress(ProgressResponse progress) {
       // Overall bytes across all files; it is written to both media_progress columns below.
       long mediaProgress = progress.getOverallProgressBytes();

       RLog.i("onProgress.... Uploaded Bytes:" 
                        + mediaProgress + "   requestToken : "
                        + progress.getRequestToken(), TAG);

       //Send progress event
       mEventListener.onEvent(RShare.RESULT_PROGRESS,
               postProgress(progress));

       long contentProgress = progress.getCurrentProgressBytes();
       int currentFileNumber = progress.getCurrentFileCount();

       ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
       // getCurrentFileCount is used as a 1-based index: for file 2 of 3 it picks mContentIds[1],
       // the second row read by the contents query.
       Uri uri = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI, mContentIds[currentFileNumber - 1]);
       ContentProviderOperation.Builder contentBuilder = ContentProviderOperation.newUpdate(uri);
       contentBuilder.withValue("status",
                    2);
       contentBuilder.withValue("progress", contentProgress);
       ops.add(contentBuilder.build());

       uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
       ContentProviderOperation.Builder mediaBuilder = ContentProviderOperation.newUpdate(uri);
       mediaBuilder.withValue("media_progress_real", mediaProgress);
       mediaBuilder.withValue("media_progress", mediaProgress);
       // Each progress update also writes status 100 again, the same value onShareStarted set.
       mediaBuilder.withValue("status", 100);
       ops.add(mediaBuilder.build());

       mQueryHandler.startApplyBatch(
               TOKEN_MEDIA_PROGRESS_UPDATE,
               null,
               "com.samsung.android.coreapps.rshare",
               ops);
    }

    @Override
    public void onFileUploaded(UploadContentsResponse fileUploadedResponse) {
        // Only logs; content rows are marked done in the onSuccess chain, not per file.
        RLog.i("onFileUploaded.. Uploaded file ::"
                + fileUploadedResponse.getPath(), TAG);
    }

    @Override
    public void onError(EnhancedShareErrorResponse error) {
        RLog.i("onError.... Error while sharing...Error Code :"
                + error.getErrorMessage(), TAG);

        // The converted code is used for both the event and the error column, so the listener and
        // the provider see the same value.
        int errorCode = convertToRShareErrorCode(error.getErrorCode());

        Bundle mediaData = new Bundle();
        mediaData.putLong("media_id", mMediaId);
        // The detail string is added only when the SDK gives one.
        if (error.getErrorDetail() != null) {
            mediaData.putString("extra_error_detail", error.getErrorDetail());
        }
        mEventListener.onEvent(errorCode, mediaData);

        ContentValues values = new ContentValues();
        values.put("error", errorCode);
        // storage full errors keep the media in the error state, all others mark it failed
        if(errorCode == -10){
            values.put("status",
                    300);
            values.put("media_data_int2",
                    1);
        } else if (errorCode == 4) {
            values.put("status",
                    300);
            values.put("media_data_int2",
                    2);
        } else {
            values.put("status", 401);
        }
        mQueryHandler.startUpdate(
                TOKEN_MEDIA_ERROR_UPDATE,
                null,
                ContentUris.withAppendedId(
                        RShare.Media.CONTENT_URI,
                        mMediaId),
                values,
                null,
                null);
        RLog.i("errorCode" + errorCode, TAG);
    }

    @Override
    public void onSuccess(UploadCompletedResponse response) {
        RLog.d("onSuccess: " + response.getRequestToken(), TAG);
        ContentValues values = new ContentValues();
        values.put("status", 101);
        // The response is passed as the cookie so onUpdateComplete can match its per-file URLs to
        // the content rows once the media row is updated.
        mQueryHandler.startUpdate(
                TOKEN_UPDATE_MEDIA_STATUS_DB,
                response,
                ContentUris.withAppendedId(
                        RShare.Media.CONTENT_URI,
                        mMediaId),
                values,
                null,
                null);
    }

    public void queryForUpload() {
        // A negative id, including the -1 default, logs and returns without a query, so no
        // callback or event follows.
        if (mMediaId < 0) {
            RLog.i("Invalid Media ID....", TAG);
        } else {
            // mMediaId is a long, so only digits and a possible minus sign can go into this
            // clause.
            String whereClause = "_id = " + mMediaId;
            mQueryHandler.startQuery(
                    TOKEN_QUERY_MEDIA,
                    null,
                    RShare.Media.Outbox.CONTENT_URI,
                    null,
                    whereClause,
                    null,
                    null);
        }
    }

    private class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token,
                            Object cookie,
                            Cursor cursor){
            super.onQueryComplete(token, cookie, cursor);

            if (cursor == null) {
                RLog.i("Cursor empty...token = " + token, TAG);
            } else {
                switch (token) {
                    case TOKEN_QUERY_MEDIA:
                        if (cursor.getCount() > 0) {
                            // Only the first row is used if the query returns more than one.
                            cursor.moveToFirst();
                            mShareId = cursor.getLong(
                                    cursor.getColumnIndex("share_id"));
                            mRequestBuilder = new UploadContentsPrivateRequest.Builder();
                            String recipients = cursor.getString(
                                    cursor.getColumnIndex("to_list"));
                            // A to_list of "a;b" gives the recipients "a" and "b", while the whole
                            // string "a;b" is also used as the group id below.
                            String[] recipientList = recipients.split(";");
                            ArrayList<String> numberList = new ArrayList<String>();
                            for (int i = 0 ; i < recipientList.length; i++) {
                                numberList.add(recipientList[i]);
                                RLog.d("Recipient ph no. " + recipientList[i], TAG);
                            }
                            mMediaDataStr = cursor.getString(
                                    cursor.getColumnIndex("media_data_str"));
                            mRequestBuilder.addRecipients(numberList);
                            mRequestBuilder.addGroupId(recipients);
                            mRequestBuilder.setUploadDirectory(
                                    cursor.getString(
                                            cursor.getColumnIndex("dir")));
                            // The token is the media id, which is the token onPreparingShare later
                            // gets back.
                            mRequestBuilder.setRequestToken(mMediaId);

                            // Chained here so the contents are read only after the builder holds
                            // the media fields.
                            startQuery(TOKEN_QUERY_CONTENTS,
                                    null,
                                    RShare.Media.Content.getOutboxContentUri(mMediaId),
                                    null,
                                    null,
                                    null,
                                    null);
                        } else {
                            RLog.i("No Media Share information available with given Media Id", TAG);
                        }
                        break;
                    case TOKEN_QUERY_CONTENTS:
                        int count = cursor.getCount();
                        // Counter indexes both arrays together, so each URI stays paired with its
                        // row id.
                        int Counter = 0;
                        String[] uriList;

                        if (count > 0) {
                            uriList = new String[count];
                            mContentIds = new long[count];
                            // A fresh cursor starts before the first row, so moveToNext reads
                            // every row starting with the first one.
                            while(cursor.moveToNext()){
                                uriList[Counter] = cursor.getString(
                                        cursor.getColumnIndex("local_file"));
                                mContentIds[Counter++] = cursor.getLong(
                                        cursor.getColumnIndex("_id"));
                            }
                            mUriFileContents = new Uri[uriList.length];
                            for (int i = 0; i < uriList.length; i++) {
                                mUriFileContents[i] = Uri.parse(uriList[i]);
                                RLog.d("Content to upload: "
                                        + mUriFileContents[i], TAG);
                            }
                            // Contents are added only here, so the request is built after both
                            // queries have completed.
                            mRequestBuilder.addContents(mUriFileContents);
                            mRequest = mRequestBuilder.build();
                            // an existing share id means the upload continues that share
                            if (mShareId > 0) {
                                // The intent's bundle is reused when present, so its other extras
                                // go along with the share id.
                                if (mUserData == null) {
                                    mUserData = new Bundle();
                                }
                                mUserData.putLong("extra_share_id", mShareId);
                                EnhancedShareWrapper.callAPI(API_RESUME_UPLOAD_ONLY, mUploadListener, mUserData);
                            } else {
                                // A new upload is sent without user data.
                                EnhancedShareWrapper.callAPI(API_UPLOAD_ONLY, mUploadListener, null);
                            }
                        } else {
                            RLog.i("No Contents for Media Share information available with given Media Id " + mMediaId, TAG);
                        }
                        break;
                }
                // The cursor is closed after either branch has read it; a null cursor only logs.
                if(cursor != null && cursor.isClosed() == false){
                    cursor.close();
                }
            }
        }

        @Override
        protected void onUpdateComplete (int token,
                                Object cookie,
                                int result) {
            super.onUpdateComplete(token, cookie, result);

            switch (token) {
                case TOKEN_MEDIA_STATUS_UPDATE:
                case TOKEN_MEDIA_PROGRESS_UPDATE:
                case TOKEN_MEDIA_ERROR_UPDATE:
                    RLog.d("onUpdateComplete: " + token2str(token), TAG);
                    break;
                case TOKEN_UPDATE_MEDIA_STATUS_DB:
                    // The cookie is the UploadCompletedResponse passed by onSuccess.
                    UploadCompletedResponse response = (UploadCompletedResponse) cookie;
                    ArrayList<ContentProviderOperation> ops
                            = new ArrayList<ContentProviderOperation>();
                    Uri uri;
                    int i = 0;
                    // The i-th response item is paired with mUriFileContents[i], so the response
                    // list has to be in the same order as the contents in the request; a list
                    // longer than that array would run past its end.
                    for (UploadContentsResponse item : response.getResponseList()) {
                        uri = RShare.Media.Content.CONTENT_URI;
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
                        // Rows are found by their local_file string, the same text the URI was
                        // parsed from in the contents query, not by row id.
                        builder.withSelection("local_file= ?",
                                new String[] {mUriFileContents[i++].toString()});
                        builder.withValue("remote_uri", item.getPublicUrl());
                        builder.withValue("status",
                                3);
                        ops.add(builder.build());
                    }
                    // The response goes along as the cookie into onApplyBatchComplete, the last
                    // step of the success chain.
                    mQueryHandler.startApplyBatch(
                            TOKEN_UPDATE_CONTENTS_REMOTE_URL,
                            response,
                            "com.samsung.android.coreapps.rshare",
                            ops);
                    break;
            }
        }

        @Override
        protected void onApplyBatchComplete(int token, Object cookie, ContentProviderResult[] result) {
            super.onApplyBatchComplete(token, cookie, result);
            // Only the remote-URL batch ends the upload with RESULT_OK; the status and progress
            // batches stop at the super call.
            if (token == TOKEN_UPDATE_CONTENTS_REMOTE_URL) {
                UploadCompletedResponse response = (UploadCompletedResponse) cookie;
                Bundle mediaData = new Bundle();
                mediaData.putLong("media_id", mMediaId);
                mEventListener.onEvent(RShare.RESULT_OK, mediaData);
            }
        }
    }

    /**
     * Maps the three update tokens logged in onUpdateComplete to their names; any other token
     * gives "Invalid Token".
     */
    private String token2str(int token) {
        String str = "Invalid Token";
        switch (token) {
            case TOKEN_MEDIA_STATUS_UPDATE:
                str = "TOKEN_MEDIA_STATUS_UPDATE";
                break;
            case TOKEN_MEDIA_PROGRESS_UPDATE:
                str = "TOKEN_MEDIA_PROGRESS_UPDATE";
                break;
            case TOKEN_MEDIA_ERROR_UPDATE:
                str = "TOKEN_MEDIA_ERROR_UPDATE";
                break;
        }
        return str;
    }

    /**
     * Copies the SDK progress into the extras read by the RESULT_PROGRESS listener: current file
     * name and bytes, current file size, file index and total file count, and overall bytes and
     * total.
     */
    private Bundle postProgress(ProgressResponse shareProgress) {
        Bundle mediaData = new Bundle();
        mediaData.putLong("media_id", mMediaId);
        mediaData.putString("extra_progress_file_name", 
                shareProgress.getCurrentProgressFileName());
        mediaData.putLong("extra_progress_byte", 
                shareProgress.getCurrentProgressBytes());
        mediaData.putLong("extra_progress_total_file_length", 
                shareProgress.getCurrentProgressTotalBytes());
        mediaData.putInt("extra_progress_file_count", 
                shareProgress.getCurrentFileCount());
        mediaData.putInt("extra_progress_total_file_count", 
                shareProgress.getTotalFileCount());
        mediaData.putLong("extra_media_size", 
                shareProgress.getOverallTotalBytes());
        mediaData.putLong("extra_progress_media_bytes",
                shareProgress.getOverallProgressBytes());

        // Logs name (file bytes/file size) (file index/file count) (overall bytes/overall total),
        // in that order.
        RLog.i(String.format("Progress %s (%d/%d) (%d/%d) (%d/%d)",
        shareProgress.getCurrentProgressFileName(),
        shareProgress.getCurrentProgressBytes(),
        shareProgress.getCurrentProgressTotalBytes(),
        shareProgress.getCurrentFileCount(),
        shareProgress.getTotalFileCount(),
        shareProgress.getOverallProgressBytes(),
        shareProgress.getOverallTotalBytes()),
        TAG);
        return mediaData;
    }
}
