/*
 * Drives the download of one inbox media item's contents and mirrors its progress into the R Share
 * database. start queues an update of media_data_int1 when extra_data is present, then queries the
 * inbox media row for media_data_str. When that query completes, the content rows are queried,
 * either the ids from extra_content_id_list or all rows of the media. Each returned row becomes a
 * DownloadItem, and this listener is handed to EnhancedShareWrapper.callAPI. The API then calls
 * onDownloadStarted, onProgress, onFileDownloaded, onDownloadCompleted or onError; each notifies
 * the EventListener and queues asynchronous updates or batches through the inner QueryHandler.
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

import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.db.RQueryHandler;
import com.samsung.android.coreapps.rshare.db.RShareProvider;
import com.samsung.android.coreapps.rshare.transaction.EventListener;
import com.samsung.android.coreapps.rshare.util.RLog;
import com.samsung.android.coreapps.rshare.wrapper.Constants;
import com.samsung.android.coreapps.rshare.wrapper.EnhancedShareWrapper;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.DownloadContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DownloadContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DownloadItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.DownloadContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.DownloadProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;

import java.io.File;
import java.util.ArrayList;

public class DownloadListener extends Constants implements DownloadContentsListener {

    private static String TAG = "DownloadListener";
    /**
     * This same instance, passed to callAPI from inside QueryHandler.
     */
    private DownloadListener mDownloadListener;
    /**
     * Built once the content query returns rows; null before that.
     */
    private DownloadContentsRequest mRequest;
    private QueryHandler mQueryHandler;
    private Context mContext;
    private long mMediaId;
    private EventListener mEventListener;
    /**
     * Optional content ids from the intent; null or empty means all contents of the media.
     */
    private ArrayList<Integer> mContentIds;
    private Bundle mUserData;
    /**
     * media_data_str of the inbox media row, copied into every progress bundle; set before the
     * download request exists, because the content query runs only after the media query.
     */
    private String mMediaDataStr = null;

    /**
     * Reads the content ids, the media id (-1 when absent) and the optional extra_data; nothing
     * touches the database until start.
     */
    public DownloadListener(Context context, Intent intent, EventListener eventListener) {
        RLog.d("Download listener initialized", TAG);
        mContext = context;
        mEventListener = eventListener;
        mDownloadListener = this;
        mContentIds = intent.getIntegerArrayListExtra("extra_content_id_list");
        mMediaId = intent.getLongExtra("extra_media_id", -1);

        mUserData = intent.getBundleExtra("extra_data");
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
    }

    /**
     * Both calls only queue asynchronous work; the download request is built later, after the
     * media query and then the content query complete.
     */
    public void start() {
        updateWifiOnlyStatus();
        queryForMediaDataStr();
    }

    /**
     * Null until the content query has produced at least one DownloadItem.
     */
    public DownloadContentsRequest getRequest() {
        return mRequest;
    }

    /**
     * Notifies RESULT_START, then in one batch marks the media's pending inbox contents with
     * status 1 and the media row with status 100 and the share id from the response.
     */
    @Override
    public void onDownloadStarted(ShareResponse response) {
        RLog.i("onDownloadStarted :: Media ID :: " + response.getRequestToken(), TAG);

        Bundle eventData = new Bundle();
        eventData.putLong("media_id", mMediaId);
        mEventListener.onEvent(RShare.RESULT_START, eventData);

        // Example: media 8 with ids [2, 5] gives media_id = 8 combined with _id IN ('2', '5') by
        // concateSelection, then status!=3 is added, which excludes rows onFileDownloaded has
        // already marked.
        String selection = "media_id = " + mMediaId;
        if (mContentIds != null && mContentIds.size() > 0) {
            String ids = join(mContentIds);
            String contentsQuery = "_id IN (" + ids + ")";
            selection = RShareProvider.concateSelection(selection, contentsQuery);
        }
        // Skip contents that are already downloaded
        String query = "status!=3";
        selection = RShareProvider.concateSelection(selection, query);
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        ContentProviderOperation op = ContentProviderOperation
                .newUpdate(RShare.Media.Content.getInboxContentUri(mMediaId))
                .withValue("status", 1)
                .withSelection(selection, null).build();
        operations.add(op);

        Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, response.getRequestToken());

        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(mediaUri)
                .withValue("status", 100)
                .withValue("share_id", response.getShareId());

        op = builder.build();
        operations.add(op);
        // The selection string is passed only as the batch cookie; each operation carries its own
        // selection.
        mQueryHandler.startApplyBatch(TOKEN_MEDIA_STATUS_UPDATE, selection, "com.samsung.android.coreapps.rshare", operations);
    }

    /**
     * Sends the enriched progress bundle, then writes the overall bytes downloaded so far into
     * both progress columns of the media row keyed by the request token.
     */
    @Override
    public void onProgress(DownloadProgressResponse progress) {
        RLog.i("onProgress :: Media ID :: " + progress.getRequestToken(), TAG);
        mEventListener.onEvent(RShare.RESULT_PROGRESS, postProgress(progress));

        long bytesDownloaded = progress.getOverallProgressBytes();

        ContentValues values = new ContentValues();
        values.put("media_progress_real", bytesDownloaded);
        values.put("media_progress", bytesDownloaded);
        mQueryHandler.startUpdate(TOKEN_MEDIA_PROGRESS_UPDATE, null,
                ContentUris.withAppendedId(RShare.Media.CONTENT_URI, progress.getRequestToken()), values, null, null);
    }

    /**
     * Marks the content row whose remote_uri equals the response's content URI with status 3 (the
     * value onDownloadStarted's selection skips) and stores its local path as a file URI.
     */
    @Override
    public void onFileDownloaded(ShareResponse response) {
        RLog.i("onFileDownloaded :: content URI :: " + response.getContentUri(), TAG);
        // Without both values there is no row to match or no path to store, so the callback
        // returns without an update.
        if (response.getContentUri() == null || response.getLocalPath() == null) {
            RLog.e("contentUri or localPath is empty ", TAG);
            return;
        }

        File destFile = new File(response.getLocalPath());
        // A missing file is only logged; the row is still updated below.
        if (!destFile.exists()) {
            RLog.e("onFileDownloaded::Downloaded File does not exist... File path:" + response.getLocalPath(), TAG);
        }

        ContentValues values = new ContentValues();
        // File.toURI turns a path such as /sdcard/a.jpg into file:/sdcard/a.jpg.
        values.put("local_file", destFile.toURI().toString());
        values.put("status", 3);

        mQueryHandler.startUpdate(TOKEN_UPDATE_CONTENT_STATUS, null, RShare.Media.Content.CONTENT_URI,
                values, "remote_uri = ?", new String[] { String.valueOf(response.getContentUri()) });
    }

    @Override
    public void onError(EnhancedShareErrorResponse error) {
        RLog.i("onError.... Error while sharing...Error Code :" + error.getErrorMessage(), TAG);
        RLog.i("onError....Request Token :" + error.getRequestToken(), TAG);
        int errorCode = convertToRShareErrorCode(error.getErrorCode());

        // The event carries the error's own user data bundle rather than a new bundle holding
        // media_id.
        mEventListener.onEvent(errorCode, error.getUserData());
        ContentValues values = new ContentValues();
        values.put("error", errorCode);
        RLog.i("onError....errorCode :" + errorCode, TAG);
        // Codes -10 and 4 both store status 300 and are told apart by media_data_int2 (1 and 2);
        // every other mapped code stores 401.
        if (errorCode == -10) {
            values.put("status", 300);
            values.put("media_data_int2", 1);
        } else if (errorCode == 4) {
            values.put("status", 300);
            values.put("media_data_int2", 2);
        } else {
            values.put("status", 401);
        }

        mQueryHandler.startUpdate(TOKEN_MEDIA_ERROR_UPDATE, null,
                ContentUris.withAppendedId(RShare.Media.CONTENT_URI, error.getRequestToken()), values, null, null);

        // Only logs the request token for the two codes stored with status 300.
        switch (errorCode) {
            case -10:
            case 4:
                RLog.i("Media ID" + error.getRequestToken(), TAG);
                break;
            default:
                break;
        }
    }

    /**
     * Reports RESULT_OK with the requested ids, then in one batch resets the media row to status
     * 101 with zero progress and the download directory, and sets the inbox contents to status 0.
     */
    @Override
    public void onDownloadCompleted(DownloadContentsResponse downloadResponse) {
        Bundle eventData = new Bundle();
        eventData.putLong("media_id", mMediaId);
        // only specified inbox content ids. If empty, include all contents
        // involved
        eventData.putIntegerArrayList("extra_content_id_list", mContentIds);
        mEventListener.onEvent(RShare.RESULT_OK, eventData);

        // MEDIA update
        ContentValues value = new ContentValues();
        value.put("status", 101);
        value.put("media_progress", 0);
        value.put("media_progress_real", 0);
        value.put("dir", downloadResponse.getdownloadPath());

        Uri media_uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI,
                downloadResponse.getRequestToken());
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(media_uri);
        builder.withValues(value);
        operations.add(builder.build());

        // INBOX update
        Uri inbox_uri = RShare.Media.Content.getInboxContentUri(mMediaId);
        // No selection is given, so the rows updated are decided by the inbox URI alone,
        // regardless of mContentIds.
        builder = ContentProviderOperation.newUpdate(inbox_uri);

        value = new ContentValues();
        value.put("status", 0);
        builder.withValues(value);
        operations.add(builder.build());

        mQueryHandler.startApplyBatch(TOKEN_MEDIA_PROGRESS_UPDATE, null, "com.samsung.android.coreapps.rshare",
                operations);
    }

    /**
     * Receives the results of the two chained queries and starts the next step from each one;
     * update completions are only logged.
     */
    private class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            // A null cursor ends the chain with one log line; no request is made and no event is
            // sent.
            if (cursor == null) {
                RLog.i("Cursor empty...token = " + token, TAG);
            } else {
                switch (token) {
                    case TOKEN_QUERY_CONTENT_DOWNLOAD:
                        if (cursor.getCount() > 0) {
                            RLog.i("Media ID :: " + mMediaId + "FileCount = " + cursor.getCount(), TAG);
                            ArrayList<DownloadItem> items = new ArrayList<DownloadItem>();
                            // The count check guarantees a first row, so the do-while reads every
                            // row exactly once.
                            cursor.moveToFirst();
                            do {
                                DownloadItem item = new DownloadItem();
                                item.setFileName(cursor.getString(cursor.getColumnIndex("filename")));
                                // file_size is read as a string and must parse as a decimal long;
                                // otherwise Long.parseLong throws NumberFormatException and no
                                // request is sent.
                                item.setFileSize(Long.parseLong(cursor.getString(cursor.getColumnIndex("file_size"))));
                                item.setOriginalUrl(cursor.getString(cursor.getColumnIndex("remote_uri")));
                                items.add(item);
                            } while (cursor.moveToNext());
                            mRequest = new DownloadContentsRequest.Builder().addContents(items)
                                    .setRequestToken(mMediaId).build();
                            EnhancedShareWrapper.callAPI(API_DOWNLOAD, mDownloadListener, null);
                        } else {
                            RLog.d("No content to download", TAG);
                        }
                        break;
                    // First step: keep media_data_str for progress bundles, then start the content
                    // query.
                    case TOKEN_QUERY_MEDIA:
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            mMediaDataStr = cursor.getString(cursor.getColumnIndex("media_data_str"));
                            queryForDownload();
                        } else {
                            RLog.i("No Media Share information available with given Media Id", TAG);
                        }
                        break;
                }
                // Runs for both tokens, so empty results are closed too.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            super.onUpdateComplete(token, cookie, result);
            // TOKEN_MEDIA_WIFI_ONLY_UPDATE is not listed, so that update's completion is not
            // logged.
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
     * Joins ids with bare commas for an IN list, e.g. [3, 9] gives 3,9; an empty list would give
     * an empty string, which the caller avoids by checking size first.
     */
    private String joinIds(ArrayList<Integer> integers) {
        StringBuilder builder = new StringBuilder();
        int size = integers.size();
        for (int i = 0; i < size; i++) {
            builder.append(integers.get(i));
            if (i != size - 1) {
                builder.append(',');
            }
        }
        return builder.toString();
    }

    /**
     * Copies extra_media_data1 from extra_data into media_data_int1 of the media row, storing -1
     * when the key is absent; nothing is written when the bundle is null or the id is negative.
     */
    public void updateWifiOnlyStatus() {
        if (mMediaId < 0) {
            RLog.i("Invalid Media ID....", TAG);
        } else if (mUserData != null) {
            int wifiOnly = mUserData.getInt("extra_media_data1", -1);
            ContentValues values = new ContentValues();
            values.put("media_data_int1", wifiOnly);
            RLog.d("Wifi only status changed to: " + wifiOnly, TAG);
            mQueryHandler.startUpdate(TOKEN_MEDIA_WIFI_ONLY_UPDATE, null,
                    ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId), values, null, null);
        }
    }

    /**
     * Selected ids query the content table by _id alone, without a media_id filter; with no ids,
     * every content row having this media_id is queried.
     */
    private void queryForDownload() {
        if (mContentIds != null && mContentIds.size() > 0) { // download only selected content
            RLog.i("Size " + mContentIds.size(), TAG);
            String ids = joinIds(mContentIds);
            String selection = "_id IN (" + ids + ")";
            mQueryHandler.startQuery(TOKEN_QUERY_CONTENT_DOWNLOAD, null, RShare.Media.Content.CONTENT_URI, null,
                    selection, null, null);
        } else { // all contents of the media
            mQueryHandler.startQuery(TOKEN_QUERY_CONTENT_DOWNLOAD, null, RShare.Media.Content.CONTENT_URI, null,
                    "media_id = " + mMediaId, null, null);
        }
    }

    /**
     * Queries the inbox media row; a negative id stops the whole download chain here.
     */
    public void queryForMediaDataStr() {
        if (mMediaId < 0) {
            RLog.i("Invalid Media ID....", TAG);
        } else {
            mQueryHandler.startQuery(TOKEN_QUERY_MEDIA, null, RShare.Media.Inbox.CONTENT_URI,
                    null, "_id = " + mMediaId, null, null);
        }
    }

    /**
     * Names tokens for the update log; any token not listed yields Invalid Token.
     */
    private String token2str(int token) {
        String str;
        switch (token) {
            case TOKEN_QUERY_CONTENT_DOWNLOAD:
                str = "TOKEN_QUERY_CONTENT_DOWNLOAD";
                break;
            case TOKEN_MEDIA_STATUS_UPDATE:
                str = "TOKEN_MEDIA_STATUS_UPDATE";
                break;
            case TOKEN_MEDIA_PROGRESS_UPDATE:
                str = "TOKEN_MEDIA_PROGRESS_UPDATE";
                break;
            case TOKEN_MEDIA_ERROR_UPDATE:
                str = "TOKEN_MEDIA_ERROR_UPDATE";
                break;
            case TOKEN_UPDATE_CONTENT_STATUS:
                str = "TOKEN_UPDATE_CONTENT_STATUS";
                break;
            default:
                str = "Invalid Token";
                break;
        }
        return str;
    }

    /**
     * Writes the current-file and overall figures plus mMediaDataStr into the response's user data
     * bundle when present, so that same bundle gains these keys; otherwise a new bundle is used.
     */
    private Bundle postProgress(DownloadProgressResponse progress) {
        Bundle data = (progress.getUserData() == null) ? new Bundle() : progress
                .getUserData();
        data.putString("extra_progress_file_name", progress.getCurrentProgressFileName());
        data.putLong("extra_progress_byte", progress.getCurrentProgressBytes());
        data.putLong("extra_progress_total_file_length",
                progress.getCurrentProgressTotalBytes());
        data.putInt("extra_progress_file_count", progress.getCurrentFileCount());
        data.putInt("extra_progress_total_file_count", progress.getTotalFileCount());
        data.putString("extra_progress_content_data", mMediaDataStr);
        data.putLong("extra_progress_total_download_length",
                progress.getOverallTotalBytes());
        data.putLong("extra_progress_total_download_bytes",
                progress.getOverallProgressBytes());

        // Logged as name (file bytes/file total) (file index/file count) (overall bytes/overall
        // total).
        RLog.i(String.format("Progress %s (%d/%d) (%d/%d) (%d/%d)",
                progress.getCurrentProgressFileName(),
                progress.getCurrentProgressBytes(),
                progress.getCurrentProgressTotalBytes(),
                progress.getCurrentFileCount(),
                progress.getTotalFileCount(),
                progress.getOverallProgressBytes(),
                progress.getOverallTotalBytes()), TAG);
        return data;
    }

    /**
     * Wraps each id in single quotes and separates them with a comma and space, e.g. [2, 5] gives
     * '2', '5'; used for the content selection in onDownloadStarted.
     */
    private String join(ArrayList<Integer> contentIds) {
        StringBuilder sb = new StringBuilder();
        String loopDelim = "";

        for (Integer s : contentIds) {
            sb.append(loopDelim);
            sb.append('\'');
            sb.append(s);
            sb.append('\'');

            loopDelim = ", ";
        }
        return sb.toString();
    }
}
