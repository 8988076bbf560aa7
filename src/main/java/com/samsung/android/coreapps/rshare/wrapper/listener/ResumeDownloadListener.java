/*
 * Resumes downloading one inbox media item and keeps its database rows in step with download
 * callbacks. start() first queries the media's inbox content rows to collect their ids, and only
 * then queries the inbox media row. If that row has a positive share_id, the resume-download API
 * is called with this object as listener; otherwise a new intent is handed to
 * EnhancedShareWrapper.download. The download callbacks then forward events to mEventListener and
 * write status, progress and file paths through asynchronous updates and batches. mMediaId,
 * mContentIds and mUserData are shared across all of these steps.
 */
package com.samsung.android.coreapps.rshare.wrapper.listener;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.db.RQueryHandler;
import com.samsung.android.coreapps.rshare.db.RShareProvider;
import com.samsung.android.coreapps.rshare.transaction.EventListener;
import com.samsung.android.coreapps.rshare.util.RLog;
import com.samsung.android.coreapps.rshare.wrapper.Constants;
import com.samsung.android.coreapps.rshare.wrapper.EnhancedShareWrapper;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.DownloadContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.DownloadContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.DownloadProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;

import java.io.File;
import java.util.ArrayList;

public class ResumeDownloadListener extends Constants implements DownloadContentsListener {
    private static String TAG = ResumeDownloadListener.class.getSimpleName();

    private Context mContext;
    private EventListener mEventListener;
    private long mMediaId;
    /**
     * Filled by the content-id query before any download starts. It limits which content rows
     * onDownloadStarted resets and is sent along with the completion event and the fallback
     * download intent.
     */
    private ArrayList<Integer> mContentIds;
    /**
     * May be null if the intent had no "extra_data"; the retry-download branch creates a bundle in
     * that case before adding the share id.
     */
    private Bundle mUserData;

    private ResumeDownloadListener mResumeDownloadListener;
    private QueryHandler mQueryHandler;

    public ResumeDownloadListener(Context context, Intent intent,
                                  EventListener eventListener) {
        mContext = context;
        mEventListener = eventListener;

        // Lets the inner QueryHandler pass the outer instance as the resume API's listener.
        mResumeDownloadListener = this;

        mMediaId = intent.getLongExtra("extra_media_id", -1);
        mUserData = intent.getBundleExtra("extra_data");
        mContentIds = new ArrayList<>();

        mQueryHandler = new QueryHandler(mContext.getContentResolver());
    }

    public void start() {
        queryForAcquiringContentIds();
    }

    @Override
    public void onDownloadStarted(ShareResponse shareResponse) {
        RLog.i("onDownloadStarted :: Media ID :: " + shareResponse.getRequestToken(), TAG);

        Bundle resultBundle = new Bundle();
        resultBundle.putLong("media_id", mMediaId);
        mEventListener.onEvent(RShare.RESULT_START, resultBundle);

        // Example: media 12 with content ids [4, 7] gives "media_id = 12" combined with "_id IN
        // ('4', '7')" and "status!=3". The mContentIds branch is always taken, since the field is
        // set in the constructor and never reassigned.
        String selection = "media_id = " + mMediaId;
        if(mContentIds != null) {
            String wselection = "_id IN (" + join(mContentIds) + ")";
            selection = RShareProvider.concateSelection(selection, wselection);
        }
        // Status 3 is what onFileDownloaded writes for finished files, so this filter keeps
        // already-downloaded contents from being reset to status 1.
        String wselection = "status!=3";
        selection = RShareProvider.concateSelection(selection, wselection);

        ArrayList<ContentProviderOperation> btchItems = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(RShare.Media.Content.getInboxContentUri(mMediaId));
        builder.withValue("status", 1);
        builder.withSelection(selection, null);
        ContentProviderOperation item  = builder.build();
        btchItems.add(item);

        // The request token is used as the media row id here and in every other callback, while
        // the inbox content URI uses mMediaId.
        Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, shareResponse.getRequestToken());
        ContentProviderOperation.Builder mediaBuilder = ContentProviderOperation.newUpdate(mediaUri);
        mediaBuilder.withValue("status", 100);
        // Storing share_id means a later resume of this media finds share_id > 0 and calls the
        // resume API instead of starting a new download.
        mediaBuilder.withValue("share_id", shareResponse.getShareId());
        item = mediaBuilder.build();
        btchItems.add(item);
        // Both the content reset and the media status change go in one batch through the provider
        // authority, so they are applied together rather than as two separate updates.
        mQueryHandler.startApplyBatch(TOKEN_MEDIA_STATUS_UPDATE, selection, "com.samsung.android.coreapps.rshare", btchItems);
    }

    @Override
    public void onProgress(DownloadProgressResponse shareProgress) {
        RLog.i("onProgress :: Media ID :: " + shareProgress.getRequestToken(), TAG);

        // postProgress returns the response's user data bundle, or a new one, with the progress
        // extras added.
        mEventListener.onEvent(RShare.RESULT_PROGRESS, postProgress(shareProgress));

        long overAllProgressBytes = shareProgress.getOverallProgressBytes();
        shareProgress.getCurrentProgressBytes();

        ContentValues values = new ContentValues();
        values.put("status", 100);
        values.put("media_progress_real", overAllProgressBytes);
        // Both progress columns get the overall byte count, and status 100 is written again on
        // every tick.
        values.put("media_progress", overAllProgressBytes);
        mQueryHandler.startUpdate(TOKEN_MEDIA_PROGRESS_UPDATE, null, ContentUris.withAppendedId(RShare.Media.CONTENT_URI, shareProgress.getRequestToken()),
                values, null, null);
    }

    @Override
    public void onFileDownloaded(ShareResponse shareResponse) {
        RLog.i("onFileDownloaded :: content URI :: " + shareResponse.getContentUri(), TAG);

        // Without both values the content row cannot be matched or given a path, so the callback
        // returns without any update.
        if( shareResponse.getContentUri() == null || shareResponse.getLocalPath() == null ) {
            RLog.e("contentUri or localPath is empty ", TAG);
            return;
        }

        File downloadedFile = new File(shareResponse.getLocalPath());
        // A missing file is only logged; the row is still marked downloaded with the path.
        if(!downloadedFile.exists()) {
            RLog.e( "onFileDownloaded::Downloaded File does not exist... File path:" +
                shareResponse.getLocalPath(), TAG);
        }

        ContentValues values = new ContentValues();
        // File.toURI gives a file: URI, for example a local path "/sdcard/a.jpg" is stored as
        // "file:/sdcard/a.jpg".
        values.put("local_file", downloadedFile.toURI().toString());
        values.put("status", 3);
        // The content row is matched by remote_uri equal to the response's content URI string, not
        // by content id.
        mQueryHandler.startUpdate(TOKEN_UPDATE_CONTENT_STATUS, null, RShare.Media.Content.CONTENT_URI, values, "remote_uri = ?",
                new String[] { String.valueOf(shareResponse.getContentUri()) });
    }

    @Override
    public void onError(EnhancedShareErrorResponse shareError) {
        RLog.i("onError.... Error while sharing...Error Code :" + shareError.getErrorMessage(), TAG);
        RLog.i("onError....Request Token :" + shareError.getRequestToken(), TAG);

        int errorCode = convertToRShareErrorCode(shareError.getErrorCode());
        // Unlike the other callbacks, the event carries the response's own user data instead of a
        // bundle with the media id.
        mEventListener.onEvent(errorCode, shareError.getUserData());

        ContentValues values = new ContentValues();
        values.put("error", errorCode);
        RLog.i("onError....errorCode :" + errorCode, TAG);

        // Connection errors pause the media, any other error fails it
        if (errorCode == -10) {
            values.put("status", 300);
            values.put("media_data_int2", 1);
        } else if (errorCode == 4) {
            values.put("status", 300);
            values.put("media_data_int2", 2);
        } else {
            values.put("status", 401);
        }
        mQueryHandler.startUpdate(TOKEN_MEDIA_ERROR_UPDATE, null, ContentUris.withAppendedId(RShare.Media.CONTENT_URI, shareError.getRequestToken()), values, null, null);

        // For the two pause cases this only logs the media id; the row update above already covers
        // them.
        switch(errorCode) {
            case -10:
            case 4:
                RLog.i("Media ID" + shareError.getRequestToken(), TAG);
                break;
        }
    }

    @Override
    public void onDownloadCompleted(DownloadContentsResponse shareResponse) {
        Bundle resultBundle = new Bundle();
        resultBundle.putLong("media_id", mMediaId);
        // The content ids collected at start are returned so the listener knows which contents
        // this download covered.
        resultBundle.putIntegerArrayList("extra_content_id_list", mContentIds);
        mEventListener.onEvent(RShare.RESULT_OK, resultBundle);

        ContentValues values = new ContentValues();
        values.put("status", 101);
        values.put("media_progress", 0);
        values.put("media_progress_real", 0);
        values.put("dir", shareResponse.getdownloadPath());
        Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, shareResponse.getRequestToken());

        ArrayList<ContentProviderOperation> btchItems = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(mediaUri);
        builder.withValues(values);
        btchItems.add(builder.build());

        //Change the inbox item.
        mediaUri = RShare.Media.Content.getInboxContentUri(mMediaId);
        builder = ContentProviderOperation.newUpdate(mediaUri);
        values = new ContentValues();
        values.put("status", 0);
        builder.withValues(values);
        btchItems.add(builder.build());
        // Both the media update and the content update go in one batch through the provider
        // authority.
        mQueryHandler.startApplyBatch(TOKEN_MEDIA_PROGRESS_UPDATE, null, "com.samsung.android.coreapps.rshare", btchItems);
    }

    private void queryForAcquiringContentIds() {
        // A negative id means the intent had no media id; only a log line follows and the download
        // is never resumed.
        if (mMediaId < 0) {
            RLog.i("Invalid Media ID....", TAG);
        } else {
            mQueryHandler.startQuery(TOKEN_QUERY_CONTENT_IDS, null,
                    RShare.Media.Content.getInboxContentUri(mMediaId),
                    null, "media_id = " + mMediaId, null, null);
        }
    }

    /**
     * Called only from onQueryComplete after the content ids are collected, so mContentIds is
     * filled before any API call or download.
     */
    private void queryForResumeDownload() {
        if (mMediaId < 0) {
            RLog.i("Invalid Media ID....", TAG);
        } else {
            RLog.i(" Media ID...." + mMediaId, TAG);
            mQueryHandler.startQuery(TOKEN_QUERY_RETRY_DOWNLOAD, null, RShare.Media.Inbox.CONTENT_URI,
                    null, "_id = " + mMediaId, null, null);
        }
    }

    private class QueryHandler extends RQueryHandler {

        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            if (cursor == null) {
                RLog.i("onQueryComplete. Cursor is null...token = " + token2str(token), TAG);
            } else if (cursor.getCount() == 0) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                RLog.i("onQueryComplete. Cursor is empty...token = " + token2str(token), TAG);
            } else {
                switch (token) {
                    case TOKEN_QUERY_CONTENT_IDS:
                        if(cursor.getCount() > 0) {
                            // Rewinds before the loop so moveToNext visits every row from the
                            // first.
                            cursor.moveToPosition(-1);
                            while(cursor.moveToNext()) {
                                mContentIds.add(cursor.getInt(cursor.getColumnIndex("_id")));
                            }

                            queryForResumeDownload();
                        }
                        break;
                    case TOKEN_QUERY_RETRY_DOWNLOAD:
                        if(cursor.getCount() > 0) {
                            // Only the first row is read; the query selects by _id = mMediaId.
                            cursor.moveToFirst();
                            long shareId = cursor.getLong(cursor.getColumnIndex("share_id"));
                            if(shareId > 0) {
                                // Known share: resume it, otherwise start a new download
                                if(mUserData == null) {
                                    mUserData = new Bundle();
                                }
                                mUserData.putLong("extra_share_id", shareId);
                                EnhancedShareWrapper.callAPI(API_RESUME_DOWNLOAD, mResumeDownloadListener, mUserData);
                            } else {
                                Intent resumeIntent = new Intent();
                                resumeIntent.putExtra("extra_media_id", mMediaId);
                                // The fallback intent uses the same keys the constructor reads
                                // ("extra_media_id", "extra_data") plus the collected content id
                                // list.
                                resumeIntent.putExtra("extra_content_id_list", mContentIds);
                                resumeIntent.putExtra("extra_data", mUserData);
                                EnhancedShareWrapper.download(mContext, resumeIntent, mEventListener);
                            }
                        }
                        break;
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            super.onUpdateComplete(token, cookie, result);
            // Only logs; no follow-up work depends on an update finishing.
            switch (token) {
                case TOKEN_QUERY_CONTENT_DOWNLOAD:
                case TOKEN_MEDIA_STATUS_UPDATE:
                case TOKEN_MEDIA_PROGRESS_UPDATE:
                case TOKEN_MEDIA_ERROR_UPDATE:
                case TOKEN_UPDATE_CONTENT_STATUS:
                    RLog.d("onUpdateComplete: " + token2str(token), TAG);
                    break;
            }
        }
    }

    /**
     * Each id is wrapped in SQL quotes, for example [4, 7] gives "'4', '7'"; an empty list gives
     * an empty string.
     */
    private String join(ArrayList<Integer> contentIds) {
        StringBuilder buffer = new StringBuilder();
        String delim = "";
        for (int id : contentIds) {
            buffer.append(delim);
            buffer.append(DatabaseUtils.sqlEscapeString(Integer.toString(id)));
            delim = ", ";
        }
        return buffer.toString();
    }

    private String token2str(int token) {
        String token2str = "Invalid Token";
        // Only the five update tokens have names; any other token, including
        // TOKEN_QUERY_CONTENT_IDS and TOKEN_QUERY_RETRY_DOWNLOAD, is logged as "Invalid Token".
        switch (token) {
            case TOKEN_QUERY_CONTENT_DOWNLOAD:
                token2str = "TOKEN_QUERY_CONTENT_DOWNLOAD";
                break;
            case TOKEN_MEDIA_STATUS_UPDATE:
                token2str = "TOKEN_MEDIA_STATUS_UPDATE";
                break;
            case TOKEN_MEDIA_PROGRESS_UPDATE:
                token2str = "TOKEN_MEDIA_PROGRESS_UPDATE";
                break;
            case TOKEN_MEDIA_ERROR_UPDATE:
                token2str = "TOKEN_MEDIA_ERROR_UPDATE";
                break;
            case TOKEN_UPDATE_CONTENT_STATUS:
                token2str = "TOKEN_UPDATE_CONTENT_STATUS";
                break;
        }
        return token2str;
    }

    private Bundle postProgress(DownloadProgressResponse shareProgress) {
        // The response's user data bundle is reused when present, so the progress keys are added
        // to it; a new bundle is made only when it is null.
        Bundle postBundle = shareProgress.getUserData();
        if( postBundle == null ){
            postBundle = new Bundle();
        }

        postBundle.putString("extra_progress_file_name",
            shareProgress.getCurrentProgressFileName());
        postBundle.putLong("extra_progress_byte",
            shareProgress.getCurrentProgressBytes());
        postBundle.putLong("extra_progress_total_file_length",
            shareProgress.getCurrentProgressTotalBytes());
        // Per-file values (name, bytes, size, file index) and overall values (file count, total
        // and downloaded bytes) are sent together, so a listener can show both the file progress
        // and the whole progress.
        postBundle.putInt("extra_progress_file_count", shareProgress.getCurrentFileCount());
        postBundle.putInt("extra_progress_total_file_count", shareProgress.getTotalFileCount());
        postBundle.putLong("extra_progress_total_download_length", shareProgress.getOverallTotalBytes());
        postBundle.putLong("extra_progress_total_download_bytes", shareProgress.getOverallProgressBytes());

        RLog.i(String.format("Progress %s (%d/%d) (%d/%d) (%d/%d)",
            shareProgress.getCurrentProgressFileName(),
            shareProgress.getCurrentProgressBytes(), shareProgress.getCurrentProgressTotalBytes(),
            shareProgress.getCurrentFileCount(), shareProgress.getTotalFileCount(),
            shareProgress.getOverallProgressBytes(), shareProgress.getOverallTotalBytes()), TAG);
        return postBundle;
    }

}
