/*
 * Downloads the contents of one shared media item into local files through a chain of asynchronous
 * database queries, batch updates, handler messages and network callbacks, where each finished
 * step starts the next. Starting from the media row, it marks pending contents, fetches folder
 * credentials when the media belongs to a group, and loads unfinished contents into a queue. It
 * then takes one content at a time, requests every pending chunk, and writes each reply at its
 * byte offset in a cache file. Each stored chunk deletes its chunk row and saves progress, so a
 * restarted run fetches only the remaining rows. A finished content is moved to the destination
 * folder before the next one starts, and pause, cancel or an error end the chain through a single
 * guarded stop.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.DownloadContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DownloadContentsRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.DownloadContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.DownloadProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.Feature;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RShareDbHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Pref;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.TransactionMap;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.util.FolderSyncCredentials;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.regex.PatternSyntaxException;

public class DownloadTransaction extends Transaction {
    private static final String TAG = DownloadTransaction.class.getSimpleName();

    // bundle extra keys
    private static final String EXTRA_CONTENT_ID = "extra_content_id";
    /**
     * Bundle key for a chunk's byte length. When the chunk is stored, the response handlers add
     * this value to both the per-content and the total progress counters.
     */
    public static final String EXTRA_CHUNK_SIZE = "extra_chunk_length";
    private static final String EXTRA_CHUNK_BYTE_START = "extra_chunk_start";
    /**
     * Set on the chunk bundle when the last pending chunk of a content is stored. The bundle then
     * travels as the batch cookie, and onApplyBatchComplete reads the flag to finalize that
     * content.
     */
    private static final String EXTRA_DOWNLOAD_DONE = "extra_download_done";
    private static final String EXTRA_REMOTE_URI = "extra_remote_uri";

    // query token definition
    private static final int TOKEN_GET_CONTENTS_TO_DOWNLOAD = 1;
    /**
     * These values serve as database operation tokens, network request ids and Handler message
     * codes. token2str names them for logs, and each one is matched in exactly one of the switch
     * statements below.
     */
    private static final int TOKEN_GET_OR_CREATE_CHUNKS = 3;
    private static final int TOKEN_DELETE_CHUNK_COMPLETED = 4;
    private static final int TOKEN_UPDATE_CONTENTS_TO_COMPLETE = 5;
    private static final int TOKEN_DOWNLOAD_CHUNK = 7;
    private static final int TOKEN_NEXT_CONTENT = 8;
    private static final int TOKEN_UPDATE_MEDIA_TO_STOP = 9;
    private static final int TOKEN_GET_MEDIA_TO_DOWNLOAD = 10;
    private static final int TOKEN_UPDATE_MEDIA_STATUS_WHEN_STOP = 11;
    private static final int TOKEN_UPDATE_MEDIA_STATUS = 12;
    private static final int TOKEN_DOWNLOAD_PROGRESS = 13;
    private static final int TOKEN_UPDATE_DOWNLOAD_PROGRESS = 14;

    /**
     * The folder-credential tokens have no case in token2str, so they log as an empty name.
     */
    private static final int TOKEN_GET_FOLDER_TOKEN = 101;
    private static final int TOKEN_GET_FOLDER_TOKEN_AGAIN = 102;
    private static final int TOKEN_GET_FOLDER_INFO = 103;

    /**
     * These columns are read by name with getColumnIndexOrThrow, so their order here does not
     * matter.
     */
    private static final String[] GROUP_PROJECTION = new String[]{
            "folder_token",
            "ors_region_url"
    };

    private static final String[] MEDIA_PROJECTION = new String[] {
            "status",
            "media_progress_real",
            "dir",
            "size",
            "to_list",
            "description",
            "thumb",
            "req_token"
    };
    /**
     * These indices must match the positions in MEDIA_PROJECTION. Columns 1, 3 and 5 are queried
     * but never read through an index here.
     */
    private static final int MEDIA_PROJECTION_COL_STATUS = 0;
    private static final int MEDIA_PROJECTION_COL_DIR = 2;
    private static final int MEDIA_PROJECTION_COL_TO_LIST = 4;
    private static final int MEDIA_PROJECTION_COL_THUMB = 6;
    private static final int MEDIA_PROJECTION_COL_REQ_TOKEN = 7;

    private final String[] CONTENT_PROJECTION = new String[] {
            "_id",
            "public_url",
            "chunk_size",
            "chunk_count",
            "filename",
            "file_size",
            "progress_real",
            "content_type",
            "status"
    };
    /**
     * Each index must equal its column's position in CONTENT_PROJECTION. Reordering the array
     * without updating these constants makes the getInt and getString calls read the wrong columns
     * without any error.
     */
    private final int CONTENT_PROJECTION_COL_ID = 0;
    private final int CONTENT_PROJECTION_COL_REMOTE_URI = 1;
    private final int CONTENT_PROJECTION_COL_CHUNK_SIZE = 2;
    private final int CONTENT_PROJECTION_COL_CHUNK_CNT = 3;
    private final int CONTENT_PROJECTION_COL_FILE_NAME = 4;
    private final int CONTENT_PROJECTION_COL_FILE_SIZE = 5;
    private final int CONTENT_PROJECTION_COL_PROGRESS_REAL = 6;
    private final int CONTENT_PROJECTION_COL_CONTENT_TYPE = 7;
    private final int CONTENT_PROJECTION_COL_STATUS = 8;
    private final String[] CHUNK_PROJECTION = new String[] {
            "byte_offset",
            "byte_length"
    };
    private final int CHUNK_PROJECTION_COL_BYTE_OFFSET = 0;
    private final int CHUNK_PROJECTION_COL_BYTE_LENGTH = 1;

    /**
     * This map's entry for this media id is removed by stop and by the completion branch of
     * TOKEN_NEXT_CONTENT.
     */
    private final TransactionMap mTrBusyMap;
    /**
     * The wake lock is supplied by the caller and is never acquired here. It is released, when
     * held, at stop or at completion.
     */
    private final PowerManager.WakeLock mWakeLock;
    /**
     * Every database step runs through this handler, and its completion callbacks drive the next
     * step of the download.
     */
    QueryHandler mQueryHandler;
    private DownloadContentsRequest mRequest;

    private ContentQueue mDownloadQueue;

    private Bundle mUserData;
    /**
     * Set once by stop and cleared only by start. The chunk, progress and next-content steps check
     * it so that no new work begins after a pause, cancel or error.
     */
    private boolean mStopped = false;
    private Pref mPref = Pref.getInstance();
    private DownloadContentsListener mDownloadContentsListener;
    /**
     * When non-null, restricts every content selection to these row ids, using join to build the
     * IN list.
     */
    private ArrayList<Long> mContentIds = null;
    /**
     * Records whether the start of the download has already been announced. While false, the next
     * progress post sends onDownloadStarted instead of a progress event; resuming from status 300
     * sets it directly.
     */
    private boolean mStarted = false;
    /**
     * mTotalProgressReal counts bytes already written to cache files. mTotalProgressInflight
     * starts equal to it and grows with progress deltas from requests still running; it is reset
     * to the real count each time a chunk is stored.
     */
    private long mTotalProgressReal = 0;
    private long mTotalFileLength = 0;
    private int mCompleteContentCount = 0;
    private File mCacheDir;
    private File mDestDir;
    /**
     * Counts every row returned by the content query, including completed rows and rows skipped
     * for an empty remote uri.
     */
    public int mTotalContentCount;
    private String mGroupId;
    private String mFolderToken;
    private String mFolderORSUrl;
    /**
     * Stays null unless the media row names a group. It is passed to folder-based chunk downloads.
     */
    private FolderSyncCredentials fc;
    /**
     * Becomes true after the group row has been read a second time. The next folder-listing
     * response then moves on to downloading instead of re-reading the group row.
     */
    private boolean isFolderTokenReset;
    /**
     * When non-null, switches chunk requests to whole-file thumbnail requests, renames files by
     * the reply's Content-Type, and turns the onProgress callback into a no-op.
     */
    private String mThumb;
    /**
     * Read from the media row's req_token column and echoed in every response given to the
     * listener.
     */
    private long requestToken;
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0F);
    /**
     * Remote uris of contents finished in this run. They are attached to each progress response as
     * the list of contents already downloaded.
     */
    private ArrayList<String> mProcessedRemoteUri = null;
    private ArrayList<String> contentNames;
    private File mFile;
    private long mTotalProgressInflight = 0;
    /**
     * Holds the last step handled and is printed in the stop log. Progress messages do not
     * overwrite it, so the log shows the last step of the flow.
     */
    private int mToken = -1;
    /**
     * Tag given to the tagged network requests, so that stop can cancel them all with one
     * cancelAll call.
     */
    private Object mTag;


    /**
     * Receives replies to chunk downloads and to the folder listing. Error replies are turned into
     * a stop, and successful chunk replies are stored much like the TOKEN_DOWNLOAD_CHUNK message
     * in mHandler.
     */
    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onResponse(int requestId, Object requestTag, SsfResult result, Object userData) {
            // Ranged chunk requests can answer 206 Partial Content, so both 200 and 206 count as
            // success. Any other status writes nothing and ends in one of the branches below.
            if (result.httpStatusCode != 200 && result.httpStatusCode != 206) {
                RLog.i("Http status code = " + result.httpStatusCode, TAG);
                int error = EnhancedShareErrorCodes.RESULT_ERROR;
                if (result.resultCode == 0) {
                    stopByError(error, "Error but VolleyError is null");
                } else if (result.resultCode == 10006) {
                    RLog.e("consume cancel error, this is just for release thread", TAG);
                } else if (result.resultCode == 11001) {
                    error = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;
                    stopByError(error, "Network timeout occurs.");
                } else if (result.resultCode == 11002) {
                    // A connection failure that arrives after the transaction has already stopped
                    // is not reported a second time.
                    if (mStopped) {
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                    } else {
                        Throwable t = new Throwable(result.serverErrorMsg);
                        RLog.e(t, TAG);
                        error = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;
                        // Connection loss stores media status 300, the same status pause writes,
                        // rather than the 401 that stopByError writes.
                        stop(300, error, "No network connection");
                    }
                } else if (result.resultCode == 11000) {
                    error = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR;
                    stop(300, error, "network error");
                } else {
                    // Server error 12001 becomes the bad-access-token code, and a negative server
                    // code is passed through unchanged. Any other server code keeps RESULT_ERROR.
                    if (result.serverErrorCode == 12001L) {
                        error = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
                    } else if (result.serverErrorCode < 0) {
                        error = (int)result.serverErrorCode;
                    }
                    RLog.e("HTTP ERROR [" + result.httpStatusCode + " : " + result.serverErrorMsg + "]", TAG);
                    stopByError(error, result.serverErrorMsg);
                }
                return;
            }

            switch (requestId) {
                case TOKEN_DOWNLOAD_CHUNK:
                    // For chunk replies, requestTag carries the NetworkResponse, and userData is
                    // the bundle built in TOKEN_GET_OR_CREATE_CHUNKS.
                    NetworkResponse response = (NetworkResponse) requestTag;
                    byte[] reponseByte = response.data;
                    Bundle data = (Bundle) userData;
                    int contentId = data.getInt(EXTRA_CONTENT_ID);
                    int start = data.getInt(EXTRA_CHUNK_BYTE_START);
                    int length = data.getInt(EXTRA_CHUNK_SIZE);
                    ContentQueue.ContentToSend cts = mDownloadQueue.get(contentId);
                    String contenttype = null;
                    // Thumbnail replies take their extension from the Content-Type subtype. For
                    // example, filename "a.jpg", mThumb "x" and type "image/png" give "a_x.png".
                    // The thumbnail bundle holds no start or size, so both read as 0 here.
                    if (cts != null && cts.thumb != null) {
                        contenttype = response.headers.get("Content-Type");
                        String[] type_format = contenttype.split("/");
                        String fileformat = "." + type_format[1];
                        String filename = removeFileFormat(cts.filename);
                        cts.filename = filename + "_" + mThumb + fileformat;
                    }


                    RandomAccessFile raFile = null;
                    if (cts != null) {
                        try {
                            mFile = cts.file;
                            // Mode "rw" creates the cache file if it is missing. Seeking to the
                            // chunk's offset lets chunks finish in any order; a chunk at offset
                            // 1048576 with length 1048576 fills the file's second mebibyte.
                            raFile = new RandomAccessFile(mFile, "rw");
                            raFile.seek(start);
                            raFile.write(reponseByte);
                        } catch (IOException e) {
                            e.printStackTrace();
                            RLog.e(e, TAG);
                            // On a failed write no counter moves and the chunk row stays, so the
                            // chunk is still pending in the database. The download stops with -30.
                            stopByError(EnhancedShareErrorCodes.RESULT_FILE_IO_ERROR, "Failed to write chunk");
                            break;
                        } finally {
                            if (raFile != null)
                                try {
                                    raFile.close();
                                } catch (IOException e) {
                                    RLog.e(e, TAG);
                                    e.printStackTrace();
                                }
                        }
                        // Counters move only after a successful write, so the in-memory progress
                        // never exceeds what is on disk.
                        cts.pendingChunkCount--;
                        cts.progressReal += length;
                        // Rebasing the in-flight count onto the stored total drops progress deltas
                        // counted for this chunk, so they are not counted twice.
                        cts.progressInflight = cts.progressReal;
                        mTotalProgressReal += length;
                        mTotalProgressInflight = mTotalProgressReal;

                        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                        // The chunk row is found by content id and byte offset, so these two
                        // values must identify a single chunk.
                        String selection = "content_id= " + contentId + " AND byte_offset = " + start;
                        ContentProviderOperation.Builder b = ContentProviderOperation.newDelete(RShare.Media.Content.ChunkEntry.CONTENT_URI);
                        b.withSelection(selection, null);
                        ops.add(b.build());

                        Uri uri = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI, contentId);
                        b = ContentProviderOperation.newUpdate(uri);
                        b.withValue("status", 2);
                        b.withValue("progress_real", cts.progressReal);
                        // For example, chunkCnt 8 with 3 chunks still pending stores
                        // chunk_complete_count 5.
                        b.withValue("chunk_complete_count", cts.chunkCnt - cts.pendingChunkCount);
                        ops.add(b.build());

                        // The media row update must stay the third operation, because
                        // onApplyBatchComplete reads result[2] to detect that the media row is
                        // gone.
                        uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
                        b = ContentProviderOperation.newUpdate(uri);
                        b.withValue("media_progress_real", mTotalProgressReal);
                        ops.add(b.build());

                        if (cts.pendingChunkCount == 0) {
                            data.putBoolean(EXTRA_DOWNLOAD_DONE, true);
                        }

                        // The batch is queued even after a stop, so bytes already written are
                        // still recorded. Only the progress post below is skipped.
                        mQueryHandler.startApplyBatch(TOKEN_DELETE_CHUNK_COMPLETED, data, "com.samsung.android.coreapps.rshare", ops);
                        if (mStopped) {
                            RLog.i("download already paused, break", TAG);
                            break;
                        }

                        postProgress(cts);
                    } else {
                        RLog.i("cts.file is null in downloadtransaction, queSize : " + mDownloadQueue.size(), TAG);
                        RLog.i("contenId = " + contentId, TAG);
                        mDownloadQueue.dump();
                    }
                    break;
                case TOKEN_GET_FOLDER_INFO:
                    // After the folder listing, the first reply re-reads the group row. Once
                    // isFolderTokenReset is set, a reply moves straight to the next content.
                    if (fc != null) {
                        if (isFolderTokenReset == true) {
                            mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                        } else {
                            Uri uri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id");
                            uri = Uri.withAppendedPath(uri, mGroupId);
                            mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN_AGAIN, null, uri, GROUP_PROJECTION, null, null, null);
                        }
                    } else {
                        mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onProgress(int requestId, int progress, Object userData) {
            // Byte progress is handled only for non-thumbnail downloads that are still running and
            // not tagged with TOKEN_DOWNLOAD_PROGRESS.
            if (mThumb == null) {
                if (mStopped) {
                    RLog.i("paused, no need to update progressReal", TAG);
                } else if (requestId != TOKEN_DOWNLOAD_PROGRESS) {
                    Bundle data = (Bundle) userData;
                    int contenId = data.getInt(EXTRA_CONTENT_ID);
                    ContentQueue.ContentToSend cts = mDownloadQueue.get(contenId);
                    if (cts != null) {
                        // Progress arrives as a delta of bytes and is added to both in-flight
                        // counters.
                        cts.progressInflight += progress;
                        mTotalProgressInflight += progress;
                        // For example, progressInflight 250 of fileLength 1000 gives 25. Any later
                        // delta that still rounds down to 25 is skipped below.
                        int percentage = (int) ((((float) cts.progressInflight / cts.fileLength) * 100));
                        int totalPercentage = (int) ((((float) mTotalProgressInflight / mTotalFileLength) * 100));
                        if (mStarted) {
                            if (mPercentage == percentage) {
                                //skip for downloadprogress
                                return;
                            }
                        } else {
                            mStarted = true;
                        }
                        mPercentage = percentage;
                        final Bundle mediaData = getMediaData();
                        mediaData.putString("extra_progress_file_name", cts.filename);
                        mediaData.putLong("extra_progress_byte", cts.progressInflight);
                        mediaData.putLong("extra_progress_total_file_length", cts.fileLength);
                        // For example, with 5 contents in total and a queue size of 3, progress
                        // reports file 3 of 5.
                        int currentContent = mTotalContentCount - mDownloadQueue.size() + 1;
                        mediaData.putInt("extra_progress_file_count", currentContent);
                        mediaData.putInt("extra_progress_total_file_count", mTotalContentCount);
                        mediaData.putString("extra_progress_content_data", cts.contentData);
                        mediaData.putLong("extra_progress_total_download_length", mTotalFileLength);
                        mediaData.putLong("extra_progress_total_download_bytes", mTotalProgressInflight);
                        if (mDownloadContentsListener != null) {
                            RLog.i(String.format("onProgress %s (%d/%d) (%d/%d) (%d/%d)" +
                                            "  individual percentage : " + percentage + " total percentage " + totalPercentage,
                                    cts.filename, cts.progressInflight, cts.fileLength, currentContent, mTotalContentCount,
                                    mTotalProgressInflight, mTotalFileLength), TAG);
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    mDownloadContentsListener.onProgress(getDownloadProgress(mediaData));
                                }
                            });
                        }

                        // In-flight progress goes to the progress and media_progress columns.
                        // Stored bytes go to progress_real and media_progress_real when a chunk is
                        // written.
                        Uri uri = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI, cts.contentId);

                        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                        ContentProviderOperation.Builder b = ContentProviderOperation.newUpdate(uri);
                        b.withValue("status", 2);
                        b.withValue("progress", cts.progressInflight);
                        ops.add(b.build());

                        uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
                        b = ContentProviderOperation.newUpdate(uri);
                        b.withValue("media_progress", mTotalProgressInflight);
                        ops.add(b.build());

                        mQueryHandler.startApplyBatch(TOKEN_UPDATE_DOWNLOAD_PROGRESS, null, "com.samsung.android.coreapps.rshare", ops);
                    }
                }
            }
        }
    };

    /**
     * Copies the values collected in a progress bundle into the listener's response type, adding
     * the caller's user data and the request token.
     */
    private DownloadProgressResponse getDownloadProgress(Bundle data) {
        DownloadProgressResponse downloadProgressResponse = new DownloadProgressResponse();
        downloadProgressResponse.setUserData(mUserData);
        downloadProgressResponse.setCurrentProgressFileName(data.getString("extra_progress_file_name"));
        downloadProgressResponse.setCurrentFileCount(data.getInt("extra_progress_file_count"));
        downloadProgressResponse.setTotalFileCount(data.getInt("extra_progress_total_file_count"));
        downloadProgressResponse.setOverallTotalBytes(data.getLong("extra_progress_total_download_length"));
        downloadProgressResponse.setOverallProgressBytes(data.getLong("extra_progress_total_download_bytes"));
        downloadProgressResponse.setCurrentProgressBytes(data.getLong("extra_progress_byte"));
        downloadProgressResponse.setCurrentProgressTotalBytes(data.getLong("extra_progress_total_file_length"));
        downloadProgressResponse.setContentsDownloaded(data.getStringArrayList("extra_remote_url"));
        downloadProgressResponse.setRequestToken(requestToken);
        return downloadProgressResponse;
    }

    /**
     * Strips the text after the last dot, so "photo.v2.jpg" gives "photo.v2". A name with no dot
     * makes lastIndexOf return -1, the substring call throws, and null is returned.
     */
    private String removeFileFormat(String name) {
        String name_neededed = null;
        try {
            name_neededed = name.substring(0, name.lastIndexOf("."));
        } catch (PatternSyntaxException e) {
            RLog.i("removeFileFormat PatternSyntaxException" + name, TAG);
        } catch (IndexOutOfBoundsException e) {
            RLog.i("removeFileFormat IndexOutOfBoundsException" + name, TAG);
        }
        return name_neededed;
    }

    /**
     * Takes the content id from a chunk bundle and removes the matching queued content.
     */
    private void processFailedUri(Object userData) {
        Bundle data = (Bundle) userData;
        int contentId = data.getInt(EXTRA_CONTENT_ID);
        ContentQueue.ContentToSend cts = mDownloadQueue.get(contentId);
        mDownloadQueue.remove(cts);
    }

    /**
     * Returns true if any queued content still has status 1, the value the start batch writes to
     * every content row not yet at status 3.
     */
    private boolean isPendingDownloadRequest() {
        boolean pendingRequest = false;
        ContentQueue.ContentToSend cts;
        ArrayList<ContentQueue.ContentToSend> queueList = mDownloadQueue.getList();

        for (int i = 0; i < queueList.size(); i++) {
            cts = queueList.get(i);
            if (cts.status == 1) {
                pendingRequest = true;
                break;
            }
        }

        return pendingRequest;
    }

    /**
     * The last integer percentage notified and the content it belonged to. Starting at -1
     * guarantees the first real percentage differs.
     */
    int mPercentage = -1;
    int mConentId = -1;

    /**
     * Error stops store media status 401, unlike pause and connection loss, which store 300.
     */
    public void stopByError(int error, String detail) {
        stop(401, error, detail);
    }

    /**
     * Resets the media and content progress and deletes every chunk row of the media, so a later
     * start rebuilds the chunks from zero. This batch is queued even when the transaction is
     * already stopped, because the guard is inside stop.
     */
    @Override
    public void cancel(int error) {
        ContentValues values = new ContentValues();
        values.put("status", 201);
        values.put("error", error);
        values.put("media_progress", 0);
        values.put("media_progress_real", 0);
        Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ContentProviderOperation.Builder b = ContentProviderOperation.newUpdate(uri);
        b.withValues(values);
        ops.add(b.build());

        uri = RShare.Media.Content.getInboxContentUri(mMediaId);
        b = ContentProviderOperation.newUpdate(uri);

        values = new ContentValues();
        values.put("status", 0);
        values.put("chunk_complete_count", 0);
        values.put("chunk_count", 0);
        values.put("progress", 0);
        values.put("progress_real", 0);
        values.put("begin", 0);
        values.put("end", 0);
        b.withValues(values);
        ops.add(b.build());

        uri = RShare.Media.Content.ChunkEntry.getMediaChunkUri(mMediaId);
        b = ContentProviderOperation.newDelete(uri);
        ops.add(b.build());

        mQueryHandler.startApplyBatch(TOKEN_UPDATE_MEDIA_STATUS_WHEN_STOP, null, "com.samsung.android.coreapps.rshare", ops);

        stop(201, error, "Canceled");
    }

    /**
     * On the next start, the media query sees this status 300 and sets mStarted, so
     * onDownloadStarted is not posted again.
     */
    @Override
    public void pause(int error) {
        stop(300, error, "Paused");
    }

    /**
     * Runs only once per start. It cancels tagged requests, frees the busy-map entry and the wake
     * lock, reports the error, and stores the status and error on the media row.
     */
    private void stop(int mediaStatus, int resultCode, String detail) {
        if (mStopped) {
            RLog.i("Already stopped mid=" + mMediaId, TAG);
            return;
        }
        mStopped = true;

        // Only requests issued with mTag are cancelled: the folder listing and non-group chunk
        // downloads. Thumbnail and group chunk requests pass a null tag.
        RequestQueue rQueue = RequestManager.getRequestQueue();
        rQueue.cancelAll(mTag);
        mTrBusyMap.remove(mMediaId);

        if (mWakeLock != null && mWakeLock.isHeld()) {
            RLog.i("[WakeLock] release pm lock", TAG);
            mWakeLock.release();
        }

        // Result codes 4 and 5 are stored on the media row without an onError callback to the
        // listener.
        if (resultCode != 5 && resultCode != 4) {
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    mDownloadContentsListener.onError(getError(mMediaId, resultCode, detail));
                }
            });
        }

        ContentValues values = new ContentValues();
        values.put("status", mediaStatus);
        values.put("error", resultCode);
        if (detail != null)
            values.put("error_detail", detail);

        Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);

        mQueryHandler.startUpdate(TOKEN_UPDATE_MEDIA_TO_STOP, null, uri, values, null, null);

        // The stop log includes the last handled step, so it shows where in the chain the download
        // ended.
        StringBuilder sb = new StringBuilder("t=" + mToken);
        if (detail != null) {
            sb.append(" [");
            sb.append(detail);
            sb.append(']');
        }

        String log = String.format("Stop download, m=%d st=%d cnt=%d/%d sz=%,d/%,d r=%d %s",
                mMediaId, mediaStatus, mCompleteContentCount, mTotalContentCount,
                mTotalProgressInflight, mTotalFileLength, resultCode, sb);
        RLog.i(log, mPref.getOrcaDuid());
        RLog.i(log, TAG);
    }

    /**
     * The same detail text fills both message arguments of the error response, which also carries
     * the request token and media id.
     */
    private EnhancedShareErrorResponse getError(long mediaId, int resultCode, String detail) {
        EnhancedShareErrorResponse downloadErrorResponse = new EnhancedShareErrorResponse(resultCode, detail, detail);
        downloadErrorResponse.setRequestToken(requestToken);
        downloadErrorResponse.setShareId(mediaId);
        return downloadErrorResponse;
    }

    @Override
    public void start() {
        mStopped = false;
        mQueryHandler.startQuery(TOKEN_GET_MEDIA_TO_DOWNLOAD, null, mMediaUri, MEDIA_PROJECTION, null, null, null);
    }


    /**
     * A Handler built with the no-argument constructor uses the looper of the thread that creates
     * this transaction, so its messages run there one at a time.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            RLog.i("handleMessage : DownloadTr" + token2str(msg.what), TAG);
            // Progress messages are excluded so that mToken keeps the last step of the flow rather
            // than the frequent progress events.
            if (msg.what != TOKEN_DOWNLOAD_PROGRESS) {
                mToken = msg.what;
            }
            switch (msg.what) {
                case TOKEN_DOWNLOAD_CHUNK:
                    // msg.what is transaction token
                    byte[] reponseByte = (byte[]) msg.obj;
                    Bundle data = msg.getData();
                    int contentId = data.getInt(EXTRA_CONTENT_ID);
                    int start = data.getInt(EXTRA_CHUNK_BYTE_START);
                    int length = data.getInt(EXTRA_CHUNK_SIZE);
                    ContentQueue.ContentToSend cts = mDownloadQueue.get(contentId);
                    RandomAccessFile raFile = null;
                    if (cts != null) {
                        try {
                            mFile = cts.file;
                            raFile = new RandomAccessFile(mFile, "rw");
                            raFile.seek(start);
                            raFile.write(reponseByte);
                        } catch (IOException e) {
                            e.printStackTrace();
                            RLog.e(e, TAG);
                            // On a write failure this path only logs and leaves. The counters stay
                            // unchanged and the chunk row remains, but no stop is triggered,
                            // unlike the listener path.
                            break;
                        } finally {
                            if (raFile != null)
                                try {
                                    raFile.close();
                                } catch (IOException e) {
                                    RLog.e(e, TAG);
                                    e.printStackTrace();
                                }
                        }
                        cts.pendingChunkCount--;
                        cts.progressReal += length;
                        cts.progressInflight = cts.progressReal;
                        mTotalProgressReal += length;
                        mTotalProgressInflight = mTotalProgressReal;

                        RLog.w("Response came for REQ URL for this chunk response " + start, TAG);

                        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                        // DB - delete chunk
                        String selection = "content_id= " + contentId + " AND byte_offset = " + start;
                        ContentProviderOperation.Builder b = ContentProviderOperation.newDelete(RShare.Media.Content.ChunkEntry.CONTENT_URI);
                        b.withSelection(selection, null);
                        ops.add(b.build());

                        // DB - update content status
                        Uri uri = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI, contentId);
                        b = ContentProviderOperation.newUpdate(uri);
                        b.withValue("status", 2);
                        b.withValue("progress_real", cts.progressReal);
                        b.withValue("chunk_complete_count", cts.chunkCnt - cts.pendingChunkCount);
                        ops.add(b.build());

                        // DB - update media progress
                        uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
                        b = ContentProviderOperation.newUpdate(uri);
                        b.withValue("media_progress_real", mTotalProgressReal);
                        ops.add(b.build());

                        if (cts.pendingChunkCount == 0) {
                            data.putBoolean(EXTRA_DOWNLOAD_DONE, true);
                        }

                        mQueryHandler.startApplyBatch(TOKEN_DELETE_CHUNK_COMPLETED, data, "com.samsung.android.coreapps.rshare", ops);

                        if (mStopped) {
                            RLog.i("download already paused, break", TAG);
                            break;
                        }

                        postProgress(cts);
                    } else {
                        RLog.i("cts.file is null in downloadtransaction, queSize : " + mDownloadQueue.size(), TAG);
                        RLog.i("contenId = " + contentId, TAG);
                        mDownloadQueue.dump();
                    }
                    break;
                case TOKEN_DOWNLOAD_PROGRESS:
                    if (mStopped) {
                        RLog.i("paused, no need to update progressReal", TAG);
                        break;
                    }
                    // Only progress messages with arg2 equal to 1 are used; arg1 carries the byte
                    // delta.
                    if (msg.arg2 != 1) {
                        RLog.i("discard uploading progress", TAG);
                        break;
                    }
                    int progress = msg.arg1;
                    data = msg.getData();
                    contentId = data.getInt(EXTRA_CONTENT_ID);
                    cts = mDownloadQueue.get(contentId);

                    if (cts != null) {
                        cts.progressInflight += progress;
                        mTotalProgressInflight += progress;
                        int percentage = (int) ((((float) cts.progressInflight / cts.fileLength) * 100));
                        if (mStarted) {
                            if (mPercentage == percentage) {
                                //skip for downloadprogress
                                break;
                            }
                        } else {
                            mStarted = true;
                        }
                        mPercentage = percentage;
                        final Bundle mediaData = getMediaData();
                        mediaData.putString("extra_progress_file_name", cts.filename);
                        mediaData.putLong("extra_progress_byte", cts.progressInflight);
                        mediaData.putLong("extra_progress_total_file_length", cts.fileLength);
                        int currentContent = mTotalContentCount - mDownloadQueue.size() + 1;
                        mediaData.putInt("extra_progress_file_count", currentContent);
                        mediaData.putInt("extra_progress_total_file_count", mTotalContentCount);
                        mediaData.putString("extra_progress_content_data", cts.contentData);
                        mediaData.putLong("extra_progress_total_download_length", mTotalFileLength);
                        mediaData.putLong("extra_progress_total_download_bytes", mTotalProgressInflight);
                        // This path also attaches the list of contents already finished, which the
                        // onProgress listener path adds only through getMediaData.
                        mediaData.putStringArrayList("extra_remote_url", mProcessedRemoteUri);

                        if (mDownloadContentsListener != null) {
                            RLog.i(String.format("TOKEN_DOWNLOAD_PROGRESS %s (%d/%d) (%d/%d) (%d/%d)",
                                    cts.filename, cts.progressInflight, cts.fileLength,
                                    currentContent, mTotalContentCount,
                                    mTotalProgressInflight, mTotalFileLength), TAG);
                            if (mDownloadContentsListener != null) {
                                CommonApplication.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDownloadContentsListener.onProgress(getDownloadProgress(mediaData));
                                    }
                                });
                            }
                        }

                        Uri uri = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI, cts.contentId);

                        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                        ContentProviderOperation.Builder b = ContentProviderOperation.newUpdate(uri);
                        b.withValue("status", 2);
                        b.withValue("progress", cts.progressInflight);
                        ops.add(b.build());

                        uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
                        b = ContentProviderOperation.newUpdate(uri);
                        b.withValue("media_progress", mTotalProgressInflight);
                        ops.add(b.build());

                        mQueryHandler.startApplyBatch(TOKEN_UPDATE_DOWNLOAD_PROGRESS, null, "com.samsung.android.coreapps.rshare", ops);
                    }
                    break;
                case TOKEN_NEXT_CONTENT:
                    if (mStopped) {
                        RLog.i("Paused. Skip next content", TAG);
                        break;
                    }
                    // Contents are started one at a time. This message is sent again only after
                    // the previous content has been marked complete, or after the content query.
                    cts = mDownloadQueue.next();
                    if (cts != null) {
                        // The cache file is named by content id inside the per-media cache folder,
                        // so chunks of different contents never share a file.
                        cts.file = new File(mCacheDir, Integer.toString(cts.contentId));

                        Uri uri = RShare.Media.Content.ChunkEntry.getContentChunkUri(cts.contentId);
                        // A content whose row still has status 1 asks the provider for its chunks
                        // with chunk_forced=true.
                        if (cts.status == 1) {
                            uri = uri.buildUpon().appendQueryParameter("chunk_forced", "true").build();
                        }

                        // The content object is the cookie, so the chunk-query callback knows
                        // which content its rows belong to.
                        mQueryHandler.startQuery(TOKEN_GET_OR_CREATE_CHUNKS, cts, uri, CHUNK_PROJECTION, null, null, null);
                    } else {
                        // An empty queue means every content is finished. The media row is given
                        // status 101 with its progress zeroed, and the per-content counters are
                        // reset.
                        String log = String.format("Complete download, m=%d cnt=%d/%d sz=%,d/%,d ",
                                mMediaId, mCompleteContentCount, mTotalContentCount,
                                mTotalProgressInflight, mTotalFileLength);
                        RLog.i(log, mPref.getOrcaDuid());
                        RLog.i(log, TAG);

                        // DB - update media status
                        ContentValues values = new ContentValues();
                        values.put("status", 101);
                        values.put("media_progress", 0);
                        values.put("media_progress_real", 0);

                        Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
                        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                        ContentProviderOperation.Builder b = ContentProviderOperation.newUpdate(uri);
                        b.withValues(values);
                        ops.add(b.build());

                        // DB - reset contents
                        uri = RShare.Media.Content.getInboxContentUri(mMediaId);
                        b = ContentProviderOperation.newUpdate(uri);
                        values = new ContentValues();
                        values.put("status", 0);
                        values.put("chunk_complete_count", 0);
                        values.put("chunk_count", 0);
                        values.put("progress", 0);
                        values.put("progress_real", 0);
                        values.put("begin", 0);
                        values.put("end", 0);
                        b.withValues(values);
                        ops.add(b.build());

                        RLog.i("download completed", TAG);
                        final DownloadContentsResponse downloadContentsResponse = new DownloadContentsResponse();
                        downloadContentsResponse.setRequestToken(requestToken);
                        downloadContentsResponse.setUserData(mUserData);
                        downloadContentsResponse.setDownloadPah(mDestDir.getPath());
                        downloadContentsResponse.setContentNames(contentNames);
                        if (mDownloadContentsListener != null) {
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    mDownloadContentsListener.onDownloadCompleted(downloadContentsResponse);
                                }
                            });
                        }

                        // cleaning
                        mTrBusyMap.remove(mMediaId);
                        if (mWakeLock != null && mWakeLock.isHeld()) {
                            RLog.i("[WakeLock] release pm lock", TAG);
                            mWakeLock.release();
                        }

                        cleanupTransactions(mMediaId);
                        mQueryHandler.startApplyBatch(TOKEN_UPDATE_MEDIA_STATUS_WHEN_STOP, null, "com.samsung.android.coreapps.rshare", ops);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the per-transaction query handler and queue. Nothing runs until start is called.
     */
    public DownloadTransaction(Context context, DownloadContentsRequest request, long mediaId, DownloadContentsListener listener, Bundle userData, TransactionMap trBusyMap, PowerManager.WakeLock wakeLock) {
        super(context, mediaId);

        mRequest = request;
        mTrBusyMap = trBusyMap;
        mWakeLock = wakeLock;
        // User data comes from the request when one is given, and otherwise from the separate
        // argument.
        if (mRequest == null) {
            mUserData = userData;
        } else {
            mUserData = mRequest.getUserData();
        }

        mDownloadContentsListener = listener;

        mQueryHandler = new QueryHandler(context.getContentResolver());
        mDownloadQueue = new ContentQueue();
        try {
            // The tag is a fixed digit prefix followed by the media id, parsed as a long. If the
            // combined digits do not fit in a long, the bare media id is used instead.
            mTag = Long.valueOf("700452" + mMediaId);
        } catch (NumberFormatException e) {
            RLog.e("number format exception, set tag without prefix" + e, TAG);
            mTag = mMediaId;
        }

        RLog.i(String.format("media id = %d ", mMediaId), TAG);
    }

    /**
     * Handles the database callbacks of the chain: media row, contents, chunk rows and group
     * credentials. Each callback records its token in mToken.
     */
    class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            RLog.i("###onQueryComplete " + token2str(token), TAG);
            mToken = token;
            // A null cursor at any step stops the download with a database error.
            if (c == null) {
                stopByError(EnhancedShareErrorCodes.RESULT_DB_ERROR, "Cursor is null");
                return;
            }

            switch (token) {
                case TOKEN_GET_MEDIA_TO_DOWNLOAD:
                    mTotalProgressReal = 0;
                    // A missing media row stops the download with code -5.
                    if (!c.moveToFirst()) {
                        stopByError(-5, "Cursor is empty");
                        c.close();
                        return;
                    }

                    int mediaStatus = c.getInt(MEDIA_PROJECTION_COL_STATUS);
                    if (mediaStatus == 300) {
                        mStarted = true;
                    }

                    String destDirStr = c.getString(MEDIA_PROJECTION_COL_DIR);
                    mGroupId = c.getString(MEDIA_PROJECTION_COL_TO_LIST);
                    mThumb = c.getString(MEDIA_PROJECTION_COL_THUMB);
                    requestToken = c.getLong(MEDIA_PROJECTION_COL_REQ_TOKEN);
                    // With no stored folder, files go to a "Download" folder under external
                    // storage.
                    if (TextUtils.isEmpty(destDirStr)) {
                        mDestDir = new File(Environment.getExternalStorageDirectory(), "Download");
                    } else {
                        mDestDir = new File(destDirStr);
                    }

                    c.close();
                    RLog.v("media status = " + mediaStatus, TAG);
                    // onDownloadStarted is posted only for a fresh download. A resumed one arrives
                    // with mStarted already set from status 300.
                    if (mTotalProgressReal == 0 && !mStarted) {
                        if (mDownloadContentsListener != null) {
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    ShareResponse downloadStartedResponse = new ShareResponse();
                                    downloadStartedResponse.initDownloadStartedResponse(requestToken, mMediaId);
                                    mDownloadContentsListener.onDownloadStarted(downloadStartedResponse);
                                }
                            });
                        }
                        mStarted = true;
                    }

                    String selection = "media_id = " + mMediaId;
                    if (mContentIds != null) {
                        String idSelection = "_id IN (" + join(mContentIds) + ")";
                        selection = RShareDbHandler.concateSelection(selection, idSelection);
                    }
                    // Contents already at status 3 keep their status, and every other selected
                    // content is set to 1. The media row becomes 100.
                    String statusSelection = "status!=3";
                    selection = RShareDbHandler.concateSelection(selection, statusSelection);

                    ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                    ContentProviderOperation op = ContentProviderOperation.newUpdate(RShare.Media.Content.getInboxContentUri(mMediaId))
                            .withValue("status", 1)
                            .withSelection(selection, null)
                            .build();
                    ops.add(op);
                    Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
                    builder.withValue("status", 100);
                    op = builder.build();
                    ops.add(op);
                    mQueryHandler.startApplyBatch(TOKEN_UPDATE_MEDIA_STATUS, selection, "com.samsung.android.coreapps.rshare", ops);
                    break;
                case TOKEN_GET_CONTENTS_TO_DOWNLOAD:
                    // Builds the download queue from the content rows and sums the totals.
                    // Completed rows add their full size to the progress counters without being
                    // queued.
                    c.moveToPosition(-1);
                    while (c.moveToNext()) {
                        String remoteUriStr = c.getString(CONTENT_PROJECTION_COL_REMOTE_URI);
                        // A row without a remote uri is skipped, yet it is still included in
                        // mTotalContentCount through getCount below.
                        if (TextUtils.isEmpty(remoteUriStr)) {
                            RLog.e("Remote uri is empty", TAG);
                            continue;
                        }

                        ContentQueue.ContentToSend cts = new ContentQueue.ContentToSend();
                        cts.fileLength = c.getLong(CONTENT_PROJECTION_COL_FILE_SIZE);
                        mTotalFileLength += cts.fileLength;

                        cts.status = c.getInt(CONTENT_PROJECTION_COL_STATUS);
                        cts.contentId = c.getInt(CONTENT_PROJECTION_COL_ID);
                        if (cts.status == 3) {
                            mTotalProgressReal += cts.fileLength;
                            mTotalProgressInflight += cts.fileLength;
                            mCompleteContentCount++;
                        } else {
                            cts.progressReal = c.getLong(CONTENT_PROJECTION_COL_PROGRESS_REAL);
                            mTotalProgressReal += cts.progressReal;
                            mTotalProgressInflight += cts.progressReal;

                            cts.progressInflight = cts.progressReal;
                            cts.remoteUri = remoteUriStr;
                            cts.chunkSize = c.getInt(CONTENT_PROJECTION_COL_CHUNK_SIZE);
                            cts.chunkCnt = c.getInt(CONTENT_PROJECTION_COL_CHUNK_CNT);
                            cts.contentType = c.getString(CONTENT_PROJECTION_COL_CONTENT_TYPE);
                            cts.filename = c.getString(CONTENT_PROJECTION_COL_FILE_NAME);
                            cts.thumb = mThumb;
                            RLog.d("cts = " + cts.toString(), TAG);
                            mDownloadQueue.add(cts);
                        }
                    }
                    // For example, 4 rows with 1 complete and 1 lacking a uri give
                    // mTotalContentCount 4, a queue of 2, and mCompleteContentCount 1.
                    mTotalContentCount = c.getCount();
                    c.close();

                    String log = String.format("Start download, m=%d cnt=%d/%d sz=%,d/%,d ",
                            mMediaId, mCompleteContentCount, mTotalContentCount,
                            mTotalProgressInflight, mTotalFileLength);
                    RLog.i(log, mPref.getOrcaDuid());
                    RLog.i(log, TAG);

                    // The cache folder sits inside the destination folder, so the final renameTo
                    // stays within the same directory tree.
                    mCacheDir = new File(mDestDir, "rshare/" + Long.toString(mMediaId));
                    if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
                        log = String.format("Unable to create dir %s", mCacheDir.getAbsolutePath());
                        stopByError(EnhancedShareErrorCodes.RESULT_FILE_IO_ERROR, log);
                        break;
                    }
                    mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                    break;
                case TOKEN_GET_OR_CREATE_CHUNKS:
                    if (mStopped) {
                        RLog.e("already paused get_or_create_chunks", TAG);
                        c.close();
                        break;
                    }
                    ContentQueue.ContentToSend cts = (ContentQueue.ContentToSend) cookie;
                    // Every returned row is a chunk still to fetch. A stored chunkCnt of 0 means
                    // the content starts fresh, and the row count becomes its total.
                    int chunkCount = c.getCount();
                    cts.pendingChunkCount = chunkCount;
                    if (cts.chunkCnt == 0) {
                        cts.chunkCnt = chunkCount;
                        RLog.i("Start download content = " + cts.contentId + " ("
                                + (cts.chunkCnt - cts.pendingChunkCount) + "/" + cts.chunkCnt + ")", TAG);
                    } else {
                        RLog.i("Resume download content = " + cts.contentId + " ("
                                + (cts.chunkCnt - cts.pendingChunkCount) + "/" + cts.chunkCnt + ")", TAG);
                    }

                    c.moveToPosition(-1);
                    Integer progressToken = TOKEN_DOWNLOAD_PROGRESS;
                    if (Feature.getEnableDownloadProgress()) {
                        progressToken = TOKEN_DOWNLOAD_PROGRESS;
                    }
                    // One request is sent per chunk row, all at once. Their replies can therefore
                    // arrive in any order, and each is written at its own offset.
                    while (c.moveToNext()) {
                        int offset = c.getInt(CHUNK_PROJECTION_COL_BYTE_OFFSET);
                        int length = c.getInt(CHUNK_PROJECTION_COL_BYTE_LENGTH);

                        Bundle data = new Bundle();
                        data.putInt(EXTRA_CONTENT_ID, cts.contentId);
                        data.putInt(EXTRA_CHUNK_BYTE_START, offset);
                        data.putInt(EXTRA_CHUNK_SIZE, length);

                        String pathToDownload = cts.remoteUri;
                        data.putString(EXTRA_REMOTE_URI, pathToDownload);
                        if (pathToDownload.substring(0, 1).equals("/")) {
                            pathToDownload = cts.remoteUri.substring(1);
                        }

                        // Thumbnail contents get a whole-file request with offset and length 0, no
                        // progress token, and a bundle without chunk offsets.
                        if (cts.thumb != null) {
                            Bundle userData = new Bundle();
                            userData.putString("extra_processed_url", cts.remoteUri);
                            userData.putString("extra_file_name", cts.filename);
                            userData.putInt(EXTRA_CONTENT_ID, cts.contentId);
                            FileManager.downloadFile(CommonApplication.getSsfClient(null), TOKEN_DOWNLOAD_CHUNK, 0, null,
                                    mSsfListener, userData, cts.remoteUri.substring(1), 0L, 0L, cts.thumb, fc, mConnectionTimeout);
                        } else {
                            // Group contents download through the folder credentials and need both
                            // a folder token and an ORS url. Without them the chunk is only
                            // logged, and no request is sent.
                            if (mGroupId != null) {
                                if (mFolderToken == null || mFolderORSUrl == null) {
                                    RLog.e("Folder token is: " + mFolderToken + " mFolderORSUrl is " + mFolderORSUrl, TAG);
                                } else {
                                    FileManager.downloadFile(CommonApplication.getSsfClient(null), TOKEN_DOWNLOAD_CHUNK,
                                            progressToken.intValue(), null, mSsfListener, data, cts.remoteUri.substring(1),
                                            offset, length, cts.thumb, fc, mConnectionTimeout);
                                }
                            } else {
                                // Plain contents use the full remote uri and mTag, which makes
                                // these requests cancellable by stop.
                                FileManager.downloadFile(CommonApplication.getSsfClient(null), TOKEN_DOWNLOAD_CHUNK,
                                        progressToken.intValue(), mTag, mSsfListener, data, cts.remoteUri,
                                        offset, length, null, null, mConnectionTimeout);
                            }
                        }
                    }
                    c.close();
                    break;
                case TOKEN_GET_FOLDER_TOKEN:
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        mFolderToken = c.getString(
                                c.getColumnIndexOrThrow("folder_token"));
                        mFolderORSUrl = c.getString(
                                c.getColumnIndexOrThrow("ors_region_url"));

                        c.close();
                        // Creating fc marks the download as folder-based. The directory listing
                        // reply then arrives in mSsfListener under TOKEN_GET_FOLDER_INFO.
                        fc = new FolderSyncCredentials();
                        fc.setGroupId(mGroupId);
                        fc.setFolderToken(mFolderToken);
                        fc.setFolderORSUrl(mFolderORSUrl);
                        FileManager.listDirectoryContent(CommonApplication.getSsfClient(null), TOKEN_GET_FOLDER_INFO, mFolderToken, mGroupId,
                                0L, mTag, mSsfListener, null, null, null, 1, 0, true, mFolderORSUrl, mConnectionTimeout);
                        RLog.i("Folder token is " + mFolderToken + " and ORS url is " + mFolderORSUrl, TAG);
                    } else {
                        // A missing group row stops the download with the invalid-group error.
                        c.close();
                        RLog.e("Cursor is null for the group ID " + mGroupId, TAG);
                        stopByError(EnhancedShareErrorCodes.RESULT_GROUP_ID_INVALID, "GroupId is null in DB");
                    }
                    break;
                case TOKEN_GET_FOLDER_TOKEN_AGAIN:
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        mFolderToken = c.getString(
                                c.getColumnIndexOrThrow("folder_token"));
                        mFolderORSUrl = c.getString(
                                c.getColumnIndexOrThrow("ors_region_url"));
                        RLog.i("Folder token again is " + mFolderToken + " and ORS url is " + mFolderORSUrl, TAG);
                        c.close();
                        fc.setGroupId(mGroupId);
                        fc.setFolderToken(mFolderToken);
                        fc.setFolderORSUrl(mFolderORSUrl);
                        // After this, the next folder-listing reply goes straight to the next
                        // content instead of reading the group row again.
                        isFolderTokenReset = true;

                        // This selection has no status filter. Completed rows are still kept out
                        // of the queue by the status 3 check in TOKEN_GET_CONTENTS_TO_DOWNLOAD.
                        selection = "media_id = " + mMediaId;
                        if (mContentIds != null) {
                            String idSelection = "_id IN (" + join(mContentIds) + ")";
                            selection = RShareDbHandler.concateSelection(selection, idSelection);
                        }

                        mQueryHandler.startQuery(TOKEN_GET_CONTENTS_TO_DOWNLOAD, null,
                                RShare.Media.Content.CONTENT_URI, CONTENT_PROJECTION, selection, null, null);
                    } else {
                        c.close();
                        RLog.e("Cursor is null for the group ID " + mGroupId, TAG);
                        stopByError(EnhancedShareErrorCodes.RESULT_GROUP_ID_INVALID, "GroupId is null in DB");
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onApplyBatchComplete(int token, Object cookie, ContentProviderResult[] result) {
            super.onApplyBatchComplete(token, cookie, result);
            RLog.i("###onApplyBatchComplete " + token2str(token), TAG);
            mToken = token;

            switch (token) {
                case TOKEN_DELETE_CHUNK_COMPLETED: {
                    // result[2] is the media row update from the chunk batch. A count of 0 means
                    // the media row no longer exists, so the download stops.
                    Integer count = result[2].count;
                    if (count == 0) {
                        stopByError(EnhancedShareErrorCodes.RESULT_REMOVED_MEDIA, "media has been removed");
                        break;
                    }

                    Bundle data = (Bundle) cookie;
                    boolean downloadDone = data.getBoolean(EXTRA_DOWNLOAD_DONE, false);
                    if (downloadDone) {
                        int contentId = data.getInt(EXTRA_CONTENT_ID);
                        // The content leaves the queue only after its last chunk is recorded,
                        // which makes the progress file number advance.
                        ContentQueue.ContentToSend cts = mDownloadQueue.poll(contentId);
                        mCompleteContentCount++;
                        if (cts == null) {
                            RLog.e("cts poll return null for content = " + contentId, TAG);
                            break;
                        }

                        boolean overwrite = false;
                        if (mRequest != null) {
                            overwrite = mRequest.getOverwrite();
                        }
                        // Without a request, overwrite is false, so an existing file gets a
                        // numbered name instead.
                        File destFile = getDestFile(cts.filename, overwrite);

                        if (destFile == null) {
                            stopByError(EnhancedShareErrorCodes.RESULT_FILE_IO_ERROR, "Unable to create dest file");
                            break;
                        } else {
                            if (contentNames == null) {
                                contentNames = new ArrayList<String>();
                            }
                            contentNames.add(destFile.getName());
                        }
                        RLog.i("Dest file " + destFile.getAbsolutePath(), TAG);

                        // The finished cache file is moved, not copied, into place. If the rename
                        // fails, the download stops with a file error.
                        if (!cts.file.renameTo(destFile)) {
                            stopByError(EnhancedShareErrorCodes.RESULT_FILE_IO_ERROR, "Failed to rename file");
                            break;
                        }

                        cts.fileUrlStr = destFile.getAbsolutePath();
                        // The media scanner is told about the new file, and its callback only
                        // logs.
                        MediaScannerConnection.scanFile(mContext, new String[]{destFile.getAbsolutePath()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        RLog.i("Scan done, path : " + path + " total processed request are "
                                                + (mProcessedRemoteUri == null ? 0 : mProcessedRemoteUri.size()), TAG);
                                    }
                                });

                        Uri uri = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI, cts.contentId);

                        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                        // The content row is marked complete at status 3, its chunk and progress
                        // counters are cleared, and its path and end time are stored.
                        ContentProviderOperation.Builder ub = ContentProviderOperation.newUpdate(uri);
                        ub.withValue("status", 3);
                        ub.withValue("chunk_complete_count", 0);
                        ub.withValue("chunk_count", 0);
                        ub.withValue("progress", 0);
                        ub.withValue("progress_real", 0);
                        ub.withValue("path", destFile.toURI().toString());
                        ub.withValue("end", System.currentTimeMillis());
                        ops.add(ub.build());

                        uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
                        ub = ContentProviderOperation.newUpdate(uri);
                        ub.withValue("complete_count", mCompleteContentCount);
                        ub.withValue("media_progress_real", mTotalProgressReal);
                        ub.withValue("media_progress", mTotalProgressInflight);
                        ops.add(ub.build());
                        // Passing the content as cookie lets the next step report its remote uri
                        // and final path.
                        startApplyBatch(TOKEN_UPDATE_CONTENTS_TO_COMPLETE, cts, "com.samsung.android.coreapps.rshare", ops);
                    }
                    break;
                }
                case TOKEN_UPDATE_CONTENTS_TO_COMPLETE: {
                    final ContentQueue.ContentToSend cts = (ContentQueue.ContentToSend) cookie;
                    if (mProcessedRemoteUri == null) {
                        mProcessedRemoteUri = new ArrayList<>();
                    }
                    mProcessedRemoteUri.add(cts.remoteUri);

                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            ShareResponse fileDownloadedResponse = new ShareResponse();
                            fileDownloadedResponse.initFileDownloadedResponse(cts.remoteUri, cts.fileUrlStr);
                            mDownloadContentsListener.onFileDownloaded(fileDownloadedResponse);
                        }
                    });
                    // Starting the next content only from here keeps contents strictly sequential.
                    mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                    break;
                }

                case TOKEN_UPDATE_MEDIA_STATUS:
                    // Without a group, the content query runs directly. With a group, the folder
                    // credentials are loaded first.
                    if (mGroupId == null) {
                        String selection = "media_id = " + mMediaId;
                        if (mContentIds != null) {
                            String idSelection = "_id IN (" + join(mContentIds) + ")";
                            selection = RShareDbHandler.concateSelection(selection, idSelection);
                        }

                        mQueryHandler.startQuery(TOKEN_GET_CONTENTS_TO_DOWNLOAD, null, RShare.Media.Content.CONTENT_URI,
                                CONTENT_PROJECTION, selection, null, null);
                    } else if (mGroupId != null) {
                        Uri uri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id");
                        uri = Uri.withAppendedPath(uri, mGroupId);
                        mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN, null, uri, GROUP_PROJECTION, null, null, null);
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            super.onDeleteComplete(token, cookie, result);
            RLog.i("transaction cleanup complete", TAG);
        }
    }

    /**
     * Starts each progress bundle with the media id and the list of contents finished so far.
     */
    private Bundle getMediaData() {
        Bundle mediaData = new Bundle();
        mediaData.putLong("media_id", mMediaId);
        mediaData.putStringArrayList("extra_remote_url", mProcessedRemoteUri);
        return mediaData;
    }

    protected File getDestFile(String fileName, boolean overwrite) {
        File destFile;

        // mkdir creates only the last folder level, so a missing parent makes destination creation
        // fail and return null.
        if (!mDestDir.exists() && !mDestDir.mkdir()) {
            RLog.e("Unable to make dir " + mDestDir.getAbsolutePath(), TAG);
            destFile = null;
        } else {
            // Only the last path element of the name is used, so a name with folder parts cannot
            // leave mDestDir. Empty, "." and ".." are rejected.
            String baseName = new File(fileName).getName();
            if (TextUtils.isEmpty(baseName) || ".".equals(baseName) || "..".equals(baseName)) {
                RLog.e("Invalid file name " + fileName, TAG);
                return null;
            }
            fileName = baseName;
            destFile = new File(mDestDir, fileName);
            // Existing files get a counter before the extension: "report.pdf" becomes "report
            // (1).pdf", then "report (2).pdf". A name like ".cfg", whose only dot is first,
            // becomes ".cfg (1)".
            if (destFile.exists() && !overwrite) {
                int i = fileName.lastIndexOf('.');
                String filePart;
                String extPart;
                if (i > 0) {
                    filePart = fileName.substring(0, i);
                    extPart = fileName.substring(i);
                } else {
                    filePart = fileName;
                    extPart = "";
                }
                int n = 1;
                while (true) {
                    destFile = new File(mDestDir, String.format("%s (%d)%s", filePart, n, extPart));
                    if (!destFile.exists()) {
                        RLog.i("Download dest file exists already. Get new name " + destFile.getName(), TAG);
                        break;
                    }
                    n++;
                }
            }
        }

        return destFile;
    }

    /**
     * Called after each stored chunk. The first call announces the start, and later calls post
     * progress only when the percentage or the content changes.
     */
    protected void postProgress(ContentQueue.ContentToSend cts) {
        Bundle mediaData = getMediaData();
        mediaData.putString("extra_progress_file_name", cts.filename);
        mediaData.putLong("extra_progress_byte", cts.progressInflight);
        mediaData.putLong("extra_progress_total_file_length", cts.fileLength);
        int currentContent = mTotalContentCount - mDownloadQueue.size() + 1;
        mediaData.putInt("extra_progress_file_count", currentContent);
        mediaData.putInt("extra_progress_total_file_count", mTotalContentCount);
        mediaData.putString("extra_progress_content_data", cts.contentData);
        mediaData.putLong("extra_progress_total_download_length", mTotalFileLength);
        mediaData.putLong("extra_progress_total_download_bytes", mTotalProgressInflight);
        mediaData.putStringArrayList("extra_remote_url", mProcessedRemoteUri);
        // With fileLength 0, the float division gives NaN for 0 bytes, which casts to 0, or
        // Infinity otherwise, which casts to Integer.MAX_VALUE.
        int percentage = (int) ((((float) cts.progressInflight / cts.fileLength) * 100));
        int totalPercentage = (int) ((((float) mTotalProgressInflight / mTotalFileLength) * 100));
        RLog.i(String.format("postProgress %s (%d/%d) (%d/%d) (%d/%d) individual percentage : " + percentage
                        + " total percentage " + totalPercentage,
                cts.filename, cts.progressInflight, cts.fileLength, currentContent, mTotalContentCount,
                mTotalProgressInflight, mTotalFileLength), TAG);
        if (mStarted) {
            // Unlike the other progress paths, the same percentage is still posted when it belongs
            // to a different content.
            if (mPercentage == percentage && cts.contentId == mConentId) {
                //skip for downloadprogress
                return;
            }
            mPercentage = percentage;
            mConentId = cts.contentId;
            if ((mDownloadContentsListener != null)) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadContentsListener.onProgress(getDownloadProgress(mediaData));
                    }
                });
            }
        } else {
            mStarted = true;
            if (mDownloadContentsListener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        ShareResponse downloadStartedResponse = new ShareResponse();
                        downloadStartedResponse.initDownloadStartedResponse(requestToken, mMediaId);
                        mDownloadContentsListener.onDownloadStarted(downloadStartedResponse);
                    }
                });
            }
        }
    }

    /**
     * Quotes each id and separates them with ", ", so ids 4 and 7 give "'4', '7'". An empty list
     * gives an empty string.
     */
    private String join(ArrayList<Long> al) {
        StringBuilder sb = new StringBuilder();
        String loopDelim = "";

        for (long s : al) {
            sb.append(loopDelim);
            sb.append('\'');
            sb.append(s);
            sb.append('\'');

            loopDelim = ", ";
        }

        return sb.toString();
    }

    /**
     * Maps a token to its constant name for logs. Unknown tokens, including the folder tokens,
     * give an empty string.
     */
    public String token2str(int token) {
        String str = "";
        switch (token) {
            case TOKEN_DELETE_CHUNK_COMPLETED:
                str = "TOKEN_DELETE_CHUNK_COMPLETED";
                break;
            case TOKEN_DOWNLOAD_CHUNK:
                str = "TOKEN_DOWNLOAD_CHUNK";
                break;
            case TOKEN_DOWNLOAD_PROGRESS:
                str = "TOKEN_DOWNLOAD_PROGRESS";
                break;
            case TOKEN_GET_OR_CREATE_CHUNKS:
                str = "TOKEN_GET_OR_CREATE_CHUNKS";
                break;
            case TOKEN_GET_CONTENTS_TO_DOWNLOAD:
                str = "TOKEN_GET_CONTENTS_TO_DOWNLOAD";
                break;
            case TOKEN_GET_MEDIA_TO_DOWNLOAD:
                str = "TOKEN_GET_MEDIA_TO_DOWNLOAD";
                break;
            case TOKEN_NEXT_CONTENT:
                str = "TOKEN_NEXT_CONTENT";
                break;
            case TOKEN_UPDATE_CONTENTS_TO_COMPLETE:
                str = "TOKEN_UPDATE_CONTENTS_TO_COMPLETE";
                break;
            case TOKEN_UPDATE_MEDIA_TO_STOP:
                str = "TOKEN_UPDATE_MEDIA_TO_STOP";
                break;
            case TOKEN_UPDATE_MEDIA_STATUS_WHEN_STOP:
                str = "TOKEN_UPDATE_MEDIA_STATUS_WHEN_STOP";
                break;
            case TOKEN_UPDATE_MEDIA_STATUS:
                str = "TOKEN_UPDATE_MEDIA_STATUS";
                break;
            case TOKEN_UPDATE_DOWNLOAD_PROGRESS:
                str = "TOKEN_UPDATE_DOWNLOAD_PROGRESS";
                break;
            default:
                break;
        }

        return str;
    }

    /**
     * Deletes the media row with token -1. onDeleteComplete only logs.
     */
    private void cleanupTransactions(long mediaId) {
        Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mediaId);
        mQueryHandler.startDelete(-1, null, uri, null, null);
    }
}
