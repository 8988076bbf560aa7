/*
 * Uploads the files of one outgoing media entry to a file server as a chain of asynchronous steps
 * across a content provider and the ssf file API. start() counts contents whose status is not 8,
 * then reads the media row, marks it in progress, loads the unfinished contents into mSendQueue
 * and posts TOKEN_NEXT_CONTENT. Each content then takes one of two routes: a single-request
 * upload, or a multipart route that gets a key, queries the chunk rows, uploads each chunk and
 * ends the session. A finished content is polled from the queue and TOKEN_NEXT_CONTENT is posted
 * again. The Handler, the SsfListener and the QueryHandler share the queue, the byte counters and
 * mStopped, which stop() sets to block later steps and to cancel queued requests by mTag. When the
 * queue is empty, the media is either handed to a ShareTransaction or its public URLs are
 * gathered, the row is marked shared and then deleted.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadShareContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadShareContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.Config;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.Feature;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RQuota;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RSetting;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShareApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Pref;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.TransactionMap;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.MultiPart;
import com.samsung.android.sdk.ssf.file.io.MultiPartUploadFile;
import com.samsung.android.sdk.ssf.file.io.MultiPartUploadList;
import com.samsung.android.sdk.ssf.file.io.MultiPartUploadListResponse;
import com.samsung.android.sdk.ssf.file.io.MultiPartUploadResponse;
import com.samsung.android.sdk.ssf.file.io.UploadFileRequest;
import com.samsung.android.sdk.ssf.file.io.UploadFileResponse;
import com.samsung.android.sdk.ssf.file.server.FetchISListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;

/**
 * mMediaId, mMediaUri and mContext are not declared in this class, so they come from Transaction.
 * cancel and pause are overridden so that, once work has been handed to a ShareTransaction, the
 * request goes to that object instead.
 */
public class UploadTransaction extends Transaction {
    private static final String TAG = UploadTransaction.class.getSimpleName();
    /**
     * Keys of the per-request Bundle. It travels as ssf userData and as the QueryHandler cookie,
     * so each asynchronous result can find its content id, length, chunk size, upload key and done
     * flag again.
     */
    private static final String EXTRA_CONTENT_ID = "extra_content_id";
    private static final String EXTRA_FILE_LENGTH = "extra_file_length";
    private static final String EXTRA_CHUNK_SIZE = "extra_chunk_size";
    private static final String EXTRA_UPLOAD_KEY = "extra_upload_key";
    private static final String EXTRA_UPLOAD_DONE = "extra_upload_done";
    /**
     * Request ids shared by Handler messages, QueryHandler operations and ssf requests, and every
     * callback switches on them. They must stay distinct, because token2str uses them as case
     * labels and duplicates would not compile.
     */
    private static final int TOKEN_GET_MEDIA_TO_UPLOAD = 0;
    private static final int TOKEN_GET_CONTENTS_TO_UPLOAD = 1;
    private static final int TOKEN_GET_OR_CREATE_CHUNKS = 3;
    private static final int TOKEN_DELETE_CHUNK_UPLOADED = 4;
    private static final int TOKEN_UPDATE_MEDIA_TO_STOP = 14;
    private static final int TOKEN_START_MUPLOAD = 7;
    private static final int TOKEN_UPLOAD_CHUNK = 8;
    private static final int TOKEN_END_MUPLOAD = 9;
    private static final int TOKEN_START_MULTI_MUPLOAD = 25;
    private static final int TOKEN_END_MUPLOAD_ONLY = 28;
    private static final int TOKEN_NEXT_CONTENT = 12;
    private static final int TOKEN_GET_QUOTA = 15;
    private static final int TOKEN_UPDATE_CONTENTS_REMOTE_URL = 5;
    private static final int TOKEN_UPDATE_PROGRESS = 23;
    private static final int TOKEN_UPDATE_MEDIA_TO_COMPLETE = 27;
    private static final int TOKEN_UPDATE_UPLOAD_KEY = 11;
    private static final int TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY = 26;
    private static final int TOKEN_UPLOAD_FILE = 21;
    private static final int TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS = 24;
    private static final int TOKEN_CHECK_MEDIA_DIRTY = 29;
    private static final int TOKEN_GET_CONTENTS_LIST = 30;
    private static final int TOKEN_UPDATE_MEIDA_STATUS_TO_SHARED = 31;
    private static final int TOKEN_DELETE_MEDIA = 32;
    /**
     * Given to ssf uploads as the progress id. The Handler skips recording it in mToken so that
     * the frequent progress events do not hide the last real step in stop()'s log.
     */
    private static final int TOKEN_UPLOAD_PROGRESS = 22;
    /**
     * Only file_size is read; TOKEN_CHECK_MEDIA_DIRTY sums it over the contents whose status is
     * not 8.
     */
    private static final String[] DIRTY_PROJECTION = new String[]{
            "file_size"
    };
    /**
     * Each returned row is one chunk still to send. Its index, byte offset and byte length are
     * passed directly to FileManager.uploadMultiPart.
     */
    private static final String[] CHUNK_PROJECTION = new String[]{
            "chunk_index",
            "byte_offset",
            "byte_length"
    };
    /**
     * Read once in TOKEN_GET_MEDIA_TO_UPLOAD to fill the counters, the request token and the
     * upload folder name.
     */
    private static final String[] MEDIA_PROJECTION = new String[]{
            "recipient_ids",
            "content_count",
            "status",
            "size",
            "media_progress_real",
            "complete_count",
            "error",
            "dir",
            "req_token",
    };
    /**
     * The columns copied into each ContentToSend when TOKEN_GET_CONTENTS_TO_UPLOAD builds the
     * queue. finishOrsUpload uses a local array of the same name with a different column set.
     */
    private final String[] CONTENT_PROJECTION = new String[]{
            "_id",
            "path",
            "public_url",
            "upload_key",
            "file_size",
            "filename",
            "chunk_size",
            "chunk_count",
            "content_type",
            "progress_real",
            "status",
            "tag",
    };
    /**
     * Supplied by the caller. It is released in stop() and after a successful share, and only when
     * isHeld() reports true, so a second release attempt is skipped.
     */
    private final PowerManager.WakeLock mWakeLock;
    /**
     * Holds the contents still to upload. Entries are looked up by content id from every callback
     * and removed with poll only after their completion batch succeeds.
     */
    private ContentQueue mSendQueue;
    /**
     * Stream for the current single-request upload. It is reset to null before each open so that a
     * failed open is caught by the null check that follows.
     */
    private InputStream mInputStream;
    /**
     * Byte size read from the media row. The same amount is added to quota usage on start and
     * subtracted by restoreQuota.
     */
    public long mMediaSize = 0;
    /**
     * Last whole percent reported to the listener. It starts at -1 so the first computed value,
     * even 0, counts as a change.
     */
    int mPercentage = -1;
    private Pref mPref = Pref.getInstance();
    private QueryHandler mQueryHandler;
    /**
     * Set by stop() and cleared by start() and TOKEN_CHECK_MEDIA_DIRTY. Most callbacks check it
     * and drop their work, so responses that arrive after a pause or error do nothing.
     */
    private boolean mStopped = false;
    /**
     * True once onShareStarted has been posted or the media was found paused (status 300). It
     * keeps the start event from being sent twice.
     */
    private boolean mStarted = false;
    /**
     * Tag attached to every ssf request, so stop() can cancel them all with a single
     * RequestQueue.cancelAll.
     */
    private Object mTag;
    /**
     * Bytes confirmed by the server: whole chunks or whole files that have completed. It is seeded
     * from media_progress_real.
     */
    private long mTotalProgressReal = 0;
    /**
     * Bytes reported while uploading, including partial progress. It is realigned to
     * mTotalProgressReal when a single-file upload finishes, and reduced by refreshIsListener when
     * a stream is reopened.
     */
    private long mTotalProgressInflight;
    private UploadShareContentsListener mListener;
    /**
     * Request token read from the media row and stamped on every response and error sent to the
     * listener.
     */
    private long mReqToken;
    private int mTotalContentCount;
    private int mCompleteContentCount;
    /**
     * Map of media ids that are being worked on. This transaction removes its own id when it stops
     * or when the share succeeds.
     */
    private TransactionMap mTrBusyMap;
    /**
     * Ensures restoreQuota subtracts mMediaSize from usage at most once per transaction, even when
     * several error paths call it.
     */
    private boolean mRestored = false;
    /**
     * Last token handled, recorded by each callback. It is included as "t=" in stop()'s failure
     * log.
     */
    private int mToken = -1;
    /**
     * Number of content rows whose status is not 8. In TOKEN_GET_MEDIA_TO_UPLOAD, a media already
     * at status 200 is re-uploaded only when this is non-zero.
     */
    private int mDirtyContentCount = 0;
    private long mMediaSizeOffset = 0;
    private long mMediaSizeReal = 0;
    private long mContentCountReal = 0;
    private String mDirName = null;
    /**
     * Timeout settings passed to every ssf request this class makes.
     */
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0f);
    /**
     * When true, finishOrsUpload starts a ShareTransaction instead of collecting URLs and marking
     * the media shared here.
     */
    private boolean mCallShareTransaction = false;
    private UploadShareContentsResponse mUploadShareContentsResponse;
    /**
     * Copied from mCallShareTransaction when the queue empties. cancel and pause then go to share
     * instead of stopping this upload.
     */
    private boolean mUploadDone;
    /**
     * Created in finishOrsUpload, and only when mCallShareTransaction is true.
     */
    private ShareTransaction share;

    /**
     * Runs the queue steps on the handler thread. TOKEN_NEXT_CONTENT picks and starts the next
     * content, and TOKEN_END_MUPLOAD_ONLY ends a multipart session whose chunks were all sent
     * earlier.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Progress messages are excluded so that mToken keeps the last meaningful step.
            if (msg.what != TOKEN_UPLOAD_PROGRESS) {
                RLog.i("### handleMessage " + token2str(msg.what), TAG);
                UploadTransaction.this.mToken = msg.what;
            }
            switch (msg.what) {
                case TOKEN_NEXT_CONTENT: {
                    // A pause or error between posting and handling this message stops the queue
                    // here; no further content is started.
                    if (mStopped) {
                        RLog.i("already paused token_next_content", TAG);
                    } else {
                        ContentQueue.ContentToSend content = mSendQueue.next();
                        if (content != null) {
                            // This bundle follows the content through its ssf request and the DB
                            // batches. Later callbacks read the id and length back from it.
                            Bundle userData = new Bundle();
                            userData.putInt(EXTRA_CONTENT_ID, content.contentId);
                            userData.putLong(EXTRA_FILE_LENGTH, content.fileLength);

                            // A stored setting overrides Config.MULTI_UPLOAD_SIZE as the size at
                            // which multipart upload begins.
                            long multiUploadSize = RSetting.Global.getLong(mContext.getContentResolver(),
                                    "multi_upload_size", Config.MULTI_UPLOAD_SIZE);
                            Uri file = Uri.parse(content.fileUrlStr);

                            if (content.fileLength >= multiUploadSize
                                    && !ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(file.getScheme())) {
                                // No upload key means no multipart session exists yet. A stored
                                // key means a session was opened earlier, so the code goes
                                // straight to its remaining chunk rows.
                                if (content.uploadKey == null) {
                                    boolean isMultiStart = Feature.getEnabledMultiStart();
                                    if (!isMultiStart) {
                                        RLog.i("startMUpload " + mMediaUri + "/content/" + content.filename, mPref.getOrcaDuid());
                                        // Each single-start session gets its own folder, named
                                        // after mDirName plus the current nanoTime.
                                        FileManager.getMultiPartUploadKey(CommonApplication.getSsfClient(null), TOKEN_START_MUPLOAD, mTag, mSsfListener, userData, content.contentType, (mDirName + "/" + String.valueOf(System.nanoTime())), content.filename, content.fileLength, content.chunkCnt, mConnectionTimeout);
                                    } else {
                                        MultiPartUploadList list = new MultiPartUploadList();

                                        // stays true when no content qualifies for multipart upload
                                        boolean exception = true;
                                        int count = 0;
                                        // Applies the same size and scheme test as above to every
                                        // queued content, not just the current one.
                                        for (ContentQueue.ContentToSend cts : mSendQueue.getList()) {
                                            if (cts.fileLength >= multiUploadSize
                                                    && !ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(Uri.parse(cts.fileUrlStr).getScheme())) {
                                                MultiPartUploadFile upload = new MultiPartUploadFile();
                                                // The counter gives each file its own numbered
                                                // subfolder, such as dir/0/a.jpg and dir/1/b.jpg, so
                                                // two files with the same name get different paths.
                                                String tag = count++ + "";
                                                String folderName = mDirName + "/" + tag;
                                                // Replaces each of * : ? | " < > \ / with an
                                                // underscore. For example, "a:b?.jpg" becomes
                                                // "a_b_.jpg".
                                                String filename = cts.filename.replaceAll("[\\*:?|\"<>\\\\/]", "_");
                                                upload.setChunk_count(cts.chunkCnt);
                                                upload.setContent_type(cts.contentType);
                                                upload.setSize(cts.fileLength);
                                                upload.setPath("/" + folderName + "/" + filename);
                                                upload.setTag(Integer.toString(cts.contentId));
                                                list.getMuploadList().add(upload);

                                                exception = false;
                                            }
                                        }

                                        // Still true only when no queued content passed the
                                        // multipart test, so there is nothing to request.
                                        if (exception) {
                                            stopByError(EnhancedShareErrorCodes.RESULT_BAD_REQUEST, "Encode error");
                                        } else {
                                            // userData still holds only the current content's id,
                                            // so TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY starts chunks
                                            // for that content alone. The others keep their new
                                            // keys in memory and take the resume branch when their
                                            // turn comes.
                                            FileManager.getMultiPartMultiUploadKeys(CommonApplication.getSsfClient(null),
                                                    TOKEN_START_MULTI_MUPLOAD, mTag,
                                                    mSsfListener, userData, list, mConnectionTimeout);
                                        }
                                    }
                                } else {
                                    // Resume route. chunk_forced=false is sent here, whereas the
                                    // request made right after a key is issued sends true.
                                    Uri uri;
                                    uri = RShare.Media.Content.ChunkEntry.getContentChunkUri(content.contentId);
                                    uri = uri.buildUpon().appendQueryParameter(
                                            "chunk_forced", "false").build();
                                    mQueryHandler.startQuery(TOKEN_GET_OR_CREATE_CHUNKS, content, uri,
                                            CHUNK_PROJECTION, null, null, null);
                                }
                            } else {
                                mInputStream = null;

                                try {
                                    if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(file.getScheme())) {
                                        File localFile = new File(URI.create(content.fileUrlStr));
                                        long realFileLength = localFile.length();
                                        RLog.i("file path: " + content.fileUrlStr + ", file.length: " + realFileLength
                                                + ", fileLength: " + content.fileLength, TAG);

                                        // Each break here leaves the switch, so nothing is
                                        // uploaded after stopByError.
                                        if (!localFile.exists()) {
                                            stopByError(EnhancedShareErrorCodes.RESULT_FILE_NOT_FOUND, "File not found, path=" + content.fileUrlStr);
                                            break;
                                        }
                                        if (realFileLength <= 0) {
                                            stopByError(EnhancedShareErrorCodes.RESULT_FILE_INVALID, "Zero length file, path=" + content.fileUrlStr);
                                            break;
                                        }
                                        // A file recorded as 1,000 bytes that now reads 1,200
                                        // bytes is rejected as modified. A mismatch in either
                                        // direction fails.
                                        if (realFileLength != content.fileLength) {
                                            stopByError(EnhancedShareErrorCodes.RESULT_FILE_INVALID, "File has been modified, path=" + content.fileUrlStr);
                                            break;
                                        }
                                        mInputStream = new FileInputStream(localFile);
                                    } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(file.getScheme())) {
                                        ContentResolver resolver = mContext.getContentResolver();
                                        try {
                                            mInputStream = resolver.openInputStream(file);
                                        } catch (SecurityException e) {
                                            RLog.e("Security exception reading file ", TAG);
                                            EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR, "No permission for read file");
                                            error.setRequestToken(mReqToken);
                                            error.setShareId(mMediaId);
                                            mListener.onError(error);
                                        }
                                    }
                                } catch (FileNotFoundException e) {
                                    stopByError(EnhancedShareErrorCodes.RESULT_FILE_NOT_FOUND, "File not found, path=" + content.fileUrlStr);
                                    break;
                                }


                                // Also reached for schemes that are neither file nor content,
                                // since neither branch above opens a stream for them.
                                if (mInputStream == null) {
                                    stopByError(EnhancedShareErrorCodes.RESULT_BAD_REQUEST, "Bad request");
                                } else {
                                    String filename = content.filename.replaceAll("[\\*:?|\"<>\\\\/]", "_");
                                    RLog.i("Uploading via ssf sdk", TAG);
                                    UploadFileRequest uploadFileRequest = new UploadFileRequest();

                                    uploadFileRequest.setSsfClient(CommonApplication.getSsfClient(null));
                                    uploadFileRequest.setReqId(TOKEN_UPLOAD_FILE);
                                    uploadFileRequest.setProgressWhat(TOKEN_UPLOAD_PROGRESS);
                                    uploadFileRequest.setRequestTag(mTag);
                                    uploadFileRequest.setListener(mSsfListener);
                                    uploadFileRequest.setUserData(userData);
                                    uploadFileRequest.setInputStream(mInputStream);
                                    uploadFileRequest.setContentType(content.contentType);
                                    uploadFileRequest.setFolderName(mDirName);
                                    uploadFileRequest.setInsertFolder(true);
                                    uploadFileRequest.setFileName(filename);
                                    uploadFileRequest.setFileLength((int) content.fileLength);
                                    uploadFileRequest.setRefreshIsListener(refreshIsListener);
                                    uploadFileRequest.setPublishUrl(true);
                                    uploadFileRequest.setTimeout(mConnectionTimeout);
                                    FileManager.uploadFile(uploadFileRequest);
                                }
                            }
                        } else {
                            // The queue is empty, so every content has finished. Counts and sizes
                            // are logged before the media is marked complete.
                            String mediaStatus = String.format("Complete upload, m=%d cnt=%d/%d sz=%,d/%,d",
                                    mMediaId, mCompleteContentCount, mTotalContentCount + mContentCountReal,
                                    mTotalProgressReal, mMediaSize + mMediaSizeReal);
                            RLog.i(mediaStatus, mPref.getOrcaDuid());
                            RLog.i(mediaStatus, TAG);

                            // change media status & update count
                            ContentValues values = new ContentValues();
                            // 101 marks the media row complete. The update's result token has no
                            // handler case, so nothing else waits on it.
                            values.put("status", 101);
                            Bundle oldQuota = RQuota.get();
                            // The stored uploaded file count grows by the files finished in this
                            // transaction. For example, 10 stored plus 3 completed are saved as
                            // 13.
                            if (oldQuota != null) {
                                int uploadFileCount = oldQuota.getInt("uploaded_file_count");
                                int newCount = uploadFileCount + mCompleteContentCount;
                                oldQuota.putInt("uploaded_file_count", newCount);
                                RShareApplication.getRQuotaDbHandler().put(oldQuota);
                            }
                            mQueryHandler.startUpdate(TOKEN_UPDATE_MEDIA_TO_COMPLETE, null, mMediaUri, values, null, null);
                            // From this point cancel and pause go to the ShareTransaction, when
                            // one will be started.
                            mUploadDone = mCallShareTransaction;

                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    ShareResponse response = new ShareResponse();
                                    response.initUploadCompletedResponse(mReqToken, mMediaId);
                                    mListener.onUploadCompleted(response);
                                }
                            });
                            // Runs after the completion callback is posted. It either starts the
                            // share or gathers the public URLs.
                            finishOrsUpload();
                        }
                    }
                    break;
                }

                // Reached when a chunk query finds nothing pending. The callEnd check ensures an
                // end request is sent at most once per content, whichever path gets there first.
                case TOKEN_END_MUPLOAD_ONLY: {
                    Bundle userData = msg.getData();
                    int contentId = userData.getInt(EXTRA_CONTENT_ID);
                    boolean uploadDone = userData.getBoolean(EXTRA_UPLOAD_DONE, false);

                    if (uploadDone) {
                        ContentQueue.ContentToSend cts = mSendQueue.get(contentId);
                        if (cts != null && !cts.callEnd) {
                            cts.callEnd = true;
                            FileManager.endMultiPartUpload(CommonApplication.getSsfClient(null), TOKEN_END_MUPLOAD, mTag, mSsfListener, userData, cts.uploadKey, true, mConnectionTimeout);
                        }
                    }
                    break;
                }
            }
        }
    };
    /**
     * Called by the ssf upload to get a fresh stream for a content. It repeats the file checks
     * made before the first open.
     */
    private FetchISListener refreshIsListener = new FetchISListener() {

        @Override
        public InputStream refreshInputStream(Bundle userData) {
            InputStream inputStream = null;

            int cId = userData.getInt(EXTRA_CONTENT_ID);
            ContentQueue.ContentToSend content = mSendQueue.get(cId);
            String fileuri = "";
            if (content != null) {
                fileuri = content.fileUrlStr;
                // Removes this content's partial progress from the media total before the restart.
                // For example, a total of 5,000 with 1,200 in flight for this content drops to
                // 3,800, so the same bytes are not counted twice.
                mTotalProgressInflight -= content.progressInflight;
                content.progressInflight = 0;
            }
            Uri file = Uri.parse(fileuri);

            try {
                if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(file.getScheme())) {
                    File localFile = new File(URI.create(content.fileUrlStr));
                    long realFileLength = localFile.length();
                    RLog.i("file path: " + content.fileUrlStr + ", file.length: " + realFileLength
                            + ", fileLength: " + content.fileLength, TAG);

                    // Each failed check reports through stopByError. Only the first report takes
                    // effect, because stop() checks mStopped.
                    if (!localFile.exists()) {
                        stopByError(EnhancedShareErrorCodes.RESULT_FILE_NOT_FOUND, "File not found, path=" + content.fileUrlStr);
                    }
                    if (realFileLength <= 0) {
                        stopByError(EnhancedShareErrorCodes.RESULT_FILE_INVALID, "Zero length file, path=" + content.fileUrlStr);
                    }
                    if (realFileLength != content.fileLength) {
                        stopByError(EnhancedShareErrorCodes.RESULT_FILE_INVALID, "File has been modified, path=" + content.fileUrlStr);
                    }
                    inputStream = new FileInputStream(localFile);
                } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(file.getScheme())) {
                    ContentResolver resolver = mContext.getContentResolver();

                    try {
                        // A missing permission is sent straight to the listener, and inputStream
                        // stays null.
                        inputStream = resolver.openInputStream(file);
                    } catch (SecurityException e) {
                        RLog.e("Security exception reading file ", TAG);
                        EnhancedShareErrorResponse error = Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR, "No permission for read file");
                        error.setRequestToken(mReqToken);
                        error.setShareId(mMediaId);
                        mListener.onError(error);
                    }
                }
            } catch (FileNotFoundException e) {
                stopByError(EnhancedShareErrorCodes.RESULT_FILE_NOT_FOUND, "File not found, path=" + content.fileUrlStr);
            }

            // A null stream is also what the caller receives when this happens.
            if (inputStream == null) {
                stopByError(EnhancedShareErrorCodes.RESULT_BAD_REQUEST, "Bad request");
            }

            return inputStream;
        }
    };
    /**
     * Handles every ssf response for this transaction. Successes move each content to its next
     * step; failures are mapped to an error code and a media status.
     */
    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onResponse(int reqId, Object response, SsfResult result, Object userData) {
            // Only HTTP 200 is treated as success. Any other status, including other 2xx codes,
            // goes to the error mapping below.
            if (result.httpStatusCode == 200) {
                switch (reqId) {
                    case TOKEN_START_MUPLOAD: {
                        MultiPartUploadResponse multipart = (MultiPartUploadResponse) response;

                        // An empty queue means the transaction has nothing left to attach the key
                        // to, so the response is dropped.
                        if (mSendQueue.isEmpty()) {
                            return;
                        }

                        Bundle bundle = (Bundle) userData;
                        int cId = bundle.getInt(EXTRA_CONTENT_ID);
                        // The key goes into the bundle so TOKEN_UPDATE_UPLOAD_KEY can copy it into
                        // the in-memory content after the DB write.
                        bundle.putString(EXTRA_UPLOAD_KEY, multipart.getMuploadKey());

                        Uri uri = RShare.Media.Content.getOutboxContentUri(mMediaId);

                        //update uploadkey
                        uri = ContentUris.withAppendedId(uri, cId);

                        ContentValues values = new ContentValues();
                        values.put("upload_key", multipart.getMuploadKey());
                        values.put("begin", System.currentTimeMillis());
                        // Status 2 is the same in-progress value onProgress writes. Progress is
                        // reset to 0 because a new session starts with no chunks sent.
                        values.put("status", 2);
                        values.put("progress_real", 0);
                        values.put("progress", 0);

                        mQueryHandler.startUpdate(TOKEN_UPDATE_UPLOAD_KEY, bundle, uri, values, null, null);
                        break;
                    }

                    case TOKEN_START_MULTI_MUPLOAD: {
                        // A pause or error before the keys arrived drops them: nothing is written
                        // and no chunks start.
                        if (mStopped) {
                            RLog.i("already paused token_next_content", TAG);
                            break;
                        }

                        MultiPartUploadListResponse resp = (MultiPartUploadListResponse) response;
                        Bundle bundle = (Bundle) userData;
                        ArrayList<ContentProviderOperation> ops = new ArrayList<>();


                        for (MultiPartUploadResponse multipart : resp.resultList) {

                            // Entries without a tag cannot be matched to a content and are
                            // skipped. The tag is the content id set when the list was built.
                            if (!TextUtils.isEmpty(multipart.tag)) {

                                int cId = Integer.valueOf(multipart.tag);
                                ContentQueue.ContentToSend content = mSendQueue.get(cId);

                                if (content != null) {
                                    // The key is set in memory right away, so a later
                                    // TOKEN_NEXT_CONTENT for this content takes the resume branch.
                                    content.uploadKey = multipart.mupload_key;
                                    Uri uri = ContentUris.withAppendedId(
                                            RShare.Media.Content.CONTENT_URI, cId);

                                    ContentProviderOperation.Builder cb =
                                            ContentProviderOperation.newUpdate(uri);
                                    cb.withValue("upload_key", multipart.getMuploadKey());
                                    cb.withValue("begin", System.currentTimeMillis());
                                    cb.withValue("status", 2);
                                    cb.withValue("progress_real", 0);
                                    cb.withValue("progress", 0);
                                    ops.add(cb.build());
                                }
                            }
                        }
                        // When the batch completes, TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY starts the
                        // chunks of the content that triggered the request.
                        mQueryHandler.startApplyBatch(TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY, bundle, "com.samsung.android.coreapps.rshare", ops);
                        break;
                    }

                    case TOKEN_UPLOAD_CHUNK: {
                        MultiPart multipart = (MultiPart) response;
                        Bundle bundle = (Bundle) userData;
                        int contentId = bundle.getInt(EXTRA_CONTENT_ID);
                        long chunkSize = bundle.getLong(EXTRA_CHUNK_SIZE);
                        // Identifies the chunk row to delete now that the server has confirmed it.
                        int chunkIndex = Integer.valueOf(multipart.chunk_number);

                        // Bundle.getInt returns 0 when the key is missing, so 0 means the response
                        // cannot be tied to a content.
                        if (contentId == 0) {
                            RLog.w("contentId for this chunk response is null", TAG);
                            break;
                        }

                        ContentQueue.ContentToSend content = mSendQueue.get(contentId);

                        if (content == null) {
                            RLog.w("ContentToSend for cid(" + contentId + ") is not found in sending queue", TAG);
                            break;
                        }

                        // A chunk counts toward confirmed progress only here, after the server
                        // accepts it.
                        content.pendingChunkCount--;
                        content.progressReal += chunkSize;
                        mTotalProgressReal += chunkSize;

                        String where = "chunk_index= " + chunkIndex
                                + " AND content_id = " + contentId;
                        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                        // delete chunk
                        ContentProviderOperation.Builder b = ContentProviderOperation.newDelete(RShare.Media.Content.ChunkEntry.CONTENT_URI);
                        b.withSelection(where, null);
                        ops.add(b.build());

                        // update content status
                        Uri uri = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI, contentId);
                        b = ContentProviderOperation.newUpdate(uri);
                        b.withValue("progress_real", content.progressReal);
                        // Derived from the in-memory counter. For example, 10 chunks with 3 still
                        // pending are recorded as 7 complete.
                        b.withValue("chunk_complete_count", content.chunkCnt
                                - content.pendingChunkCount);
                        ops.add(b.build());

                        Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
                        ContentProviderOperation.Builder b1 = ContentProviderOperation.newUpdate(mediaUri);
                        b1.withValue("media_progress_real", mTotalProgressReal);
                        ops.add(b1.build());

                        // In auto end mode a chunk response of type "mupload" already carries the
                        // public URL. The end step is run locally with that URL, and callEnd is
                        // set so no separate end request is sent.
                        if (Feature.getEnabledAutoEndMode() && TextUtils.equals(multipart.type, "mupload")) {
                            RLog.d("auto end mode", TAG);
                            content.callEnd = true;

                            MultiPartUploadResponse resp = new MultiPartUploadResponse();
                            resp.public_url = multipart.public_url;

                            Bundle data = new Bundle();
                            data.putInt(EXTRA_CONTENT_ID, contentId);
                            // A new bundle with only the content id is used, so this synthetic end
                            // does not carry the chunk's upload-done flag.
                            onResponse(TOKEN_END_MUPLOAD, resp, result, data);
                        }

                        // The last chunk marks the bundle done. After the batch,
                        // TOKEN_DELETE_CHUNK_UPLOADED then sends the end request unless callEnd is
                        // already set.
                        if (content.pendingChunkCount == 0) {
                            bundle.putBoolean(EXTRA_UPLOAD_DONE, true);
                        }

                        mQueryHandler.startApplyBatch(TOKEN_DELETE_CHUNK_UPLOADED, bundle, "com.samsung.android.coreapps.rshare", ops);
                        // Reports progress or the start event after each confirmed chunk.
                        postProgress(content);
                        break;
                    }

                    // The multipart session is closed. The content is marked done, and the batch
                    // result moves the queue forward.
                    case TOKEN_END_MUPLOAD: {
                        MultiPartUploadResponse multipart = (MultiPartUploadResponse) response;
                        Bundle bundle = (Bundle) userData;
                        int contentId = bundle.getInt(EXTRA_CONTENT_ID);
                        ContentQueue.ContentToSend content = mSendQueue.get(contentId);
                        String publicUrl = multipart.getPublicUrl();
                        if (content == null) {
                            RLog.e("cts is null, contentId = " + contentId, TAG);
                            return;
                        }

                        // The callback runs later on the application's posting target and captures
                        // this content's tag.
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                UploadContentsResponse res = makeResponse(multipart);
                                res.setRequestToken(mReqToken);
                                res.setTag(content.tag);
                                mListener.onFileUploaded(res);
                            }
                        });

                        mCompleteContentCount++;
                        String fileCompleteLog = String.format("End Mupload, m=%d cnt=%d/%d sz=%,d/%,d cn=,%d cz=,%d",
                                mMediaId, mCompleteContentCount, mTotalContentCount + mDirtyContentCount, mTotalProgressReal,
                                mMediaSize + mMediaSizeReal, content.chunkCnt, content.chunkSize);
                        RLog.i(fileCompleteLog, TAG);

                        // Content update first, media update second.
                        // TOKEN_UPDATE_CONTENTS_REMOTE_URL reads index 1 to detect a deleted media
                        // row.
                        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                        // update content status
                        Uri uri = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI, contentId);
                        ContentProviderOperation.Builder b = ContentProviderOperation.newUpdate(uri);
                        b.withValue("public_url", publicUrl);
                        b.withValue("status", 3);
                        b.withValue("end", System.currentTimeMillis());
                        // Progress is set to the full file length because the server has accepted
                        // the whole file.
                        b.withValue("progress_real", content.fileLength);
                        b.withValue("progress", content.fileLength);
                        b.withValue("chunk_complete_count", content.chunkCnt);
                        ops.add(b.build());

                        Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
                        ContentProviderOperation.Builder b1 = ContentProviderOperation.newUpdate(mediaUri);
                        b1.withValue("complete_count", mCompleteContentCount);
                        ops.add(b1.build());

                        mQueryHandler.startApplyBatch(TOKEN_UPDATE_CONTENTS_REMOTE_URL, bundle, "com.samsung.android.coreapps.rshare", ops);
                        break;
                    }

                    // A single-request upload finished. Totals are updated at once because no
                    // per-chunk accounting applies.
                    case TOKEN_UPLOAD_FILE: {
                        UploadFileResponse uploadFileResponse = (UploadFileResponse) response;
                        String publicUrl = uploadFileResponse.getPublicUrl();
                        Bundle bundle = (Bundle) userData;
                        int contentId = bundle.getInt(EXTRA_CONTENT_ID);
                        long contentLength = bundle.getLong(EXTRA_FILE_LENGTH);
                        RLog.i("media progressReal=" + mTotalProgressReal + " + fileLength=" + contentLength + " sum = " + (mTotalProgressReal + contentLength), TAG);
                        ContentQueue.ContentToSend content = mSendQueue.get(contentId);
                        if (content != null) {
                            // Confirmed bytes grow by the whole file, and in-flight bytes are
                            // realigned to them. This drops any overcount from progress events.
                            mTotalProgressReal += content.fileLength;
                            mTotalProgressInflight = mTotalProgressReal;
                            mCompleteContentCount++;
                            content.progressReal = content.fileLength;
                            content.progressInflight = content.fileLength;
                            postProgress(content);
                        }

                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                UploadContentsResponse res = makeResponse(uploadFileResponse);
                                res.setRequestToken(mReqToken);
                                res.setTag(content.tag);
                                mListener.onFileUploaded(res);
                            }
                        });

                        // Same shape as the multipart end batch, so the same
                        // TOKEN_UPDATE_CONTENTS_REMOTE_URL handling polls the content and posts
                        // TOKEN_NEXT_CONTENT.
                        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                        // update content status
                        Uri contentUri = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI, contentId);
                        ContentProviderOperation.Builder cb = ContentProviderOperation.newUpdate(contentUri);
                        cb.withValue("public_url", publicUrl);
                        cb.withValue("status", 3);
                        if (content != null) {
                            cb.withValue("progress_real", content.fileLength);
                            cb.withValue("progress", content.fileLength);
                        }
                        ops.add(cb.build());

                        Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
                        ContentProviderOperation.Builder mb = ContentProviderOperation.newUpdate(mediaUri);
                        mb.withValue("complete_count", mCompleteContentCount);
                        // media_progress gets confirmed bytes and media_progress_real gets
                        // in-flight bytes. When the content was found, they are equal here because
                        // of the realignment above.
                        mb.withValue("media_progress", mTotalProgressReal);
                        mb.withValue("media_progress_real", mTotalProgressInflight);
                        ops.add(mb.build());

                        mQueryHandler.startApplyBatch(TOKEN_UPDATE_CONTENTS_REMOTE_URL, bundle, "com.samsung.android.coreapps.rshare", ops);
                        break;
                    }
                }
            } else {
                RLog.i("Http status code = " + result.httpStatusCode, TAG);

                int errorCode = EnhancedShareErrorCodes.RESULT_ERROR;
                // resultCode 0 means a failure with no error detail. It is reported as a generic
                // error with media status 401.
                if (result.resultCode == 0) {
                    stopByError(errorCode, "Error but VolleyError is null");
                } else if (result.resultCode == 10006) {
                    RLog.e("consume cancel error, this is just for release thread", TAG);
                } else if (result.resultCode == 11001) {
                    errorCode = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;
                    stopByError(errorCode, "Network timeout occurs.");
                } else if (result.resultCode == 11002) {
                    // 11002 after a stop is ignored. Otherwise it writes media status 300, the
                    // same status pause writes, with RESULT_NO_NETWORK_CONNECTION.
                    if (mStopped) {
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                        return;
                    } else {
                        Throwable throwable = new Throwable(result.serverErrorMsg);
                        RLog.e(throwable, TAG);
                    }
                    errorCode = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;
                    stop(300, errorCode, "No network connection");
                } else {
                    // The remaining codes start as RESULT_ERROR, with 12000 and 11000 mapped to
                    // server and network errors. A server code of 12001 then overrides these with
                    // RESULT_BAD_ACCESS_TOKEN, and any negative server code is passed through as
                    // the error itself.
                    if (result.resultCode == 12000) {
                        errorCode = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
                    } else if (result.resultCode == 11000) {
                        errorCode = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR;
                    }

                    if (result.serverErrorCode == 12001) {
                        errorCode = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
                    } else if (result.serverErrorCode < 0) {
                        errorCode = (int) result.serverErrorCode;
                    }
                    RLog.e("HTTP ERROR [" + result.httpStatusCode + " : "
                            + result.serverErrorMsg + "]", TAG);
                    stop(401, errorCode, result.serverErrorMsg);
                }
            }
        }

        @Override
        public void onProgress(int reqId, int uploaded, Object userData) {
            if (mStopped) {
                RLog.i("paused, no need to update progressReal", TAG);
            } else {
                Bundle bundle = (Bundle) userData;
                int cId = bundle.getInt(EXTRA_CONTENT_ID);
                ContentQueue.ContentToSend content = mSendQueue.get(cId);
                if (content != null) {
                    content.progressInflight += uploaded;
                    mTotalProgressInflight += uploaded;
                    // Clamps overshoot so the percentage never goes above 100 for this file.
                    if (content.progressInflight > content.fileLength) {
                        content.progressInflight = content.fileLength;
                    }
                    // For example, 750 of 1,000 bytes gives 75.
                    int p = (int) (100 * ((float) content.progressInflight / (float) content.fileLength));
                    // 1: share started, 2: progress updated
                    int what = -1;
                    if (mStarted) {
                        // Returns before the DB write, so the progress row is updated only when
                        // the whole percent changes.
                        if (mPercentage == p) {
                            return;
                        } else {
                            what = 2;
                        }
                    } else {
                        // The first event sends onShareStarted instead of a progress callback.
                        what = 1;
                        mStarted = true;
                    }
                    mPercentage = p;

                    Bundle mediaData = getMediaData();
                    mediaData.putString("extra_progress_file_name", content.filename);
                    mediaData.putLong("extra_progress_byte", content.progressInflight);
                    mediaData.putLong("extra_progress_total_file_length", content.fileLength);
                    mediaData.putLong("extra_progress_media_bytes", mTotalProgressInflight);
                    mediaData.putLong("extra_media_size", mMediaSize + mMediaSizeReal);
                    // Index of the file being sent. With 5 files in total and 3 left in the queue,
                    // the current one is 3.
                    int nowCount = mTotalContentCount - mSendQueue.size() + 1;
                    mediaData.putInt("extra_progress_file_count", nowCount);
                    mediaData.putInt("extra_progress_total_file_count", mTotalContentCount);

                    if (what == 1) {
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                ShareResponse response = new ShareResponse();
                                response.initShareStartedResponse(mReqToken, mMediaId);
                                mListener.onShareStarted(response);
                            }
                        });
                    } else if (what == 2) {
                        final ProgressResponse cb = Utils.getShareProgress(mediaData, bundle);
                        String progressLog = String.format(Locale.US, "Progress New %s (%d/%d) %dpercent (%d/%d) Total progressReal bytes = (%d/%d)",
                                cb.getCurrentProgressFileName(), cb.getCurrentProgressBytes(), cb.getCurrentProgressTotalBytes(), p, nowCount,
                                mTotalContentCount, cb.getOverallProgressBytes(), cb.getOverallTotalBytes());
                        RLog.i(progressLog, TAG);
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onProgress(cb);
                            }
                        });
                    }

                    // The content update is at index 0 and the media update at index 1.
                    // TOKEN_UPDATE_PROGRESS checks index 1.
                    Uri uri = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI, content.contentId);
                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                    ContentProviderOperation.Builder b = ContentProviderOperation.newUpdate(uri);
                    b.withValue("status", 2);
                    b.withValue("progress", content.progressInflight);
                    ops.add(b.build());

                    Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
                    ContentProviderOperation.Builder b1 = ContentProviderOperation.newUpdate(mediaUri);
                    b1.withValue("media_progress", mTotalProgressInflight);
                    ops.add(b1.build());

                    mQueryHandler.startApplyBatch(TOKEN_UPDATE_PROGRESS, null, "com.samsung.android.coreapps.rshare", ops);
                }
            }
        }
    };
    /**
     * Receives the results of the asynchronous provider work. Each completion starts the next
     * query, update or batch, and a new ssf request when needed.
     */
    private class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            RLog.i("###onQueryComplete " + token2str(token), TAG);
            UploadTransaction.this.mToken = token;
            // A null cursor means the query failed. The upload stops with a DB error, and any
            // quota reserved on start is released.
            if (cursor == null) {
                int status = EnhancedShareErrorCodes.RESULT_DB_ERROR;
                stopByError(status, "Cursor is null");
                restoreQuota();
                return;
            }
            switch (token) {
                // Reads the media row, decides whether there is anything to upload, reserves quota
                // and marks the media in progress.
                case TOKEN_GET_MEDIA_TO_UPLOAD: {
                    try {
                        if (!cursor.moveToFirst()) {
                            stopByError(EnhancedShareErrorCodes.RESULT_BAD_REQUEST,
                                    "This media is invalid, uri = " + mMediaUri);
                            return;
                        } else {
                            mTotalContentCount = cursor.getInt(cursor.getColumnIndex("content_count"));
                            mMediaSize = cursor.getLong(cursor.getColumnIndex("size"));
                            int error = cursor.getInt(cursor.getColumnIndex("error"));
                            int status = cursor.getInt(cursor.getColumnIndex("status"));
                            // A paused media already sent its start event, so it is not sent again
                            // on resume.
                            if (status == 300) {
                                mStarted = true;
                            }
                            // Resume continues from the stored confirmed bytes, and in-flight
                            // progress starts at the same value.
                            mTotalProgressReal = cursor.getLong(cursor.getColumnIndex("media_progress_real"));
                            mTotalProgressInflight = mTotalProgressReal;
                            mCompleteContentCount = cursor.getInt(cursor.getColumnIndex("complete_count"));
                            mDirName = cursor.getString(cursor.getColumnIndex("dir"));
                            mReqToken = cursor.getLong(cursor.getColumnIndex("req_token"));

                            /**
                             * check this content has been already shared.
                             * if this content has been shared, update the share only when it has dirty content
                             */
                            if (status == 200) {
                                RLog.i("media is already shared, this transaction is for updating existing share", TAG);
                                if (mDirtyContentCount == 0) {
                                    RLog.i("nothing to update", TAG);
                                    finishOrsUpload();
                                    return;
                                }
                            }

                            RLog.v("file count = " + mTotalContentCount, TAG);
                            RLog.v("media status = " + status, TAG);

                            // nothing to share this content
                            if (mTotalContentCount == 0) {
                                stopByError(-5,
                                        "No content to share this media = " + mMediaUri);
                                restoreQuota();
                                return;
                            } else if (status == 201) {
                                // Status 201 is what cancel writes, so a cancelled media is not
                                // restarted.
                                stopByError(EnhancedShareErrorCodes.RESULT_CANCELED_ALREADY,
                                        "Failed to start upload. This media was canceled already, media = "
                                                + mMediaId);
                                restoreQuota();
                                return;
                            }

                            RLog.i(String.format("Media to upload, size = %d progressReal= %d", mMediaSize + mMediaSizeReal,
                                    mTotalProgressReal), TAG);

                            // Confirmed bytes equal the media size on a shared media, so only the
                            // finishing step runs.
                            if (mMediaSize + mMediaSizeReal == mTotalProgressReal && status == 200) {
                                RLog.i("its already uploaded", TAG);
                                finishOrsUpload();
                                return;
                            }

                            // The start event is sent for a fresh media (progress 0) and when
                            // progress equals the media size, and only when it has not been sent
                            // already.
                            if (!mStarted && (mTotalProgressReal == 0 || (mTotalProgressReal - mMediaSize == 0))) {
                                CommonApplication.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ShareResponse response = new ShareResponse();
                                        response.initShareStartedResponse(mReqToken, mMediaId);
                                        mListener.onShareStarted(response);
                                    }
                                });
                                mStarted = true;
                            }

                            Bundle quotaBundle = RQuota.get();
                            if (quotaBundle != null) {
                                long usage = quotaBundle.getLong("byte_usage");
                                long quota = quotaBundle.getLong("quota");
                                String mediaStatus = String.format("Start upload, m=%d cnt=%d/%d sz=%,d/%,d q=%,d/%,d",
                                        mMediaId, mCompleteContentCount, mContentCountReal + mTotalContentCount, mTotalProgressReal,
                                        mMediaSize + mMediaSizeReal, usage, quota);
                                RLog.i(mediaStatus, mPref.getOrcaDuid());
                                RLog.i(mediaStatus, TAG);

                                if (status == 100) {
                                    RLog.w("This media is on progress. but coninue to upload. media = "
                                            + mMediaId, TAG);
                                }

                                // Usage is raised by the media size for a fresh media (status 0),
                                // for a shared media being updated (status 200), and for a 401
                                // failure caused by the daily size limit. For example, usage 4,000
                                // with a 1,000-byte media is stored as 5,000, which restoreQuota
                                // can later undo.
                                if (status == 0 || (status == 401
                                        && error == EnhancedShareErrorCodes.RESULT_EXCEED_DAILY_UPLOAD_SIZE_LIMIT)
                                        || status == 200) {
                                    long expectedByte = usage + mMediaSize;
                                    RQuota.putQuota(expectedByte, null);
                                }
                            }

                            // change media status to on progress
                            ContentValues values = new ContentValues();
                            // The update's completion, TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS, queries
                            // the contents to upload.
                            values.put("status", 100);
                            values.put("media_progress", mTotalProgressReal);
                            mQueryHandler.startUpdate(TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS, null, mMediaUri, values,
                                    null, null);
                        }
                    } finally {
                        cursor.close();
                    }
                    break;
                }

                case TOKEN_GET_CONTENTS_TO_UPLOAD: {
                    // Moves before the first row so the while loop's moveToNext starts with row
                    // one.
                    cursor.moveToPosition(-1);
                    int cnt = cursor.getCount();
                    // A media without content rows cannot be uploaded, so the reserved quota is
                    // given back.
                    if (cnt == 0) {
                        stopByError(EnhancedShareErrorCodes.RESULT_BAD_REQUEST, "No file in content table");
                        restoreQuota();
                        cursor.close();
                        return;
                    }
                    while (cursor.moveToNext()) {
                        int status = cursor.getInt(cursor.getColumnIndex("status"));
                        // Contents with status 3, which the completion batches write, and those
                        // with status 8 are left out of the queue.
                        if (status != 8 && status != 3) {
                            ContentQueue.ContentToSend content = new ContentQueue.ContentToSend();
                            String pathStr = cursor.getString(cursor.getColumnIndex("path"));
                            Uri path = Uri.parse(pathStr);
                            if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(path.getScheme())) {
                                InputStream inputStream = null;
                                long l;

                                try {
                                    ContentResolver resolver = mContext.getContentResolver();
                                    inputStream = resolver.openInputStream(path);
                                    l = cursor.getLong(cursor.getColumnIndex("file_size"));
                                } catch (FileNotFoundException e) {
                                    RLog.e(e, TAG);
                                    stopByError(EnhancedShareErrorCodes.RESULT_FILE_NOT_FOUND,
                                            "FileNotFoundException " + e.getCause() + e.getMessage() + " " + pathStr);
                                    cursor.close();
                                    return;
                                } finally {
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (IOException e) {
                                            RLog.e("onQueryComplete. close. " + e, TAG);
                                        }
                                    }
                                }
                                if (l <= 0) {
                                    stopByError(EnhancedShareErrorCodes.RESULT_FILE_NOT_FOUND, "File not found " + pathStr);
                                    cursor.close();
                                    return;
                                }
                            } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(path.getScheme())) {
                                File localFile = new File(URI.create(pathStr));
                                long length = localFile.length();
                                if (!localFile.exists() || length <= 0) {
                                    stopByError(EnhancedShareErrorCodes.RESULT_FILE_NOT_FOUND, "File not exists " + pathStr);
                                    cursor.close();
                                    return;
                                }
                            }

                            long fileLength = cursor.getLong(cursor.getColumnIndex("file_size"));
                            content.fileUrlStr = pathStr;
                            content.filename = cursor.getString(cursor.getColumnIndex("filename"));
                            content.fileLength = fileLength;
                            content.uploadKey = cursor.getString(cursor.getColumnIndex("upload_key"));
                            content.chunkSize = cursor.getInt(cursor.getColumnIndex("chunk_size"));
                            content.contentId = cursor.getInt(cursor.getColumnIndex("_id"));
                            content.chunkCnt = cursor.getInt(cursor.getColumnIndex("chunk_count"));
                            content.contentType = cursor.getString(cursor.getColumnIndex("content_type"));
                            content.progressReal = cursor.getLong(cursor.getColumnIndex("progress_real"));
                            content.tag = cursor.getString(cursor.getColumnIndex("tag"));
                            // In-flight progress starts at the confirmed bytes, so resumed
                            // contents report from where they stopped.
                            content.progressInflight = content.progressReal;
                            content.callEnd = false;
                            mSendQueue.add(content);
                        }
                    }
                    cursor.close();
                    RLog.i(String.format("%d of %d contents to be uploaded", mSendQueue.size(), cnt),
                            TAG);
                    // Starts the queue. Each completed content posts this message again until
                    // next() returns null.
                    mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                    break;
                }
                // The cookie is the ContentToSend whose chunk rows were queried. Every row is a
                // chunk still to send.
                case TOKEN_GET_OR_CREATE_CHUNKS: {
                    if (mStopped) {
                        RLog.i("already paused get_or_create_chunks", TAG);
                        cursor.close();
                        break;
                    }
                    ContentQueue.ContentToSend content = (ContentQueue.ContentToSend) cookie;
                    cursor.moveToPosition(-1);
                    // One pending chunk per row. Each chunk response decrements the count until it
                    // reaches zero.
                    content.pendingChunkCount = cursor.getCount();

                    // No rows means every chunk was sent before, so only the end request is still
                    // needed.
                    if (content.pendingChunkCount == 0) {
                        RLog.i("pending chunk count 0, already uploaded, start end upload again", TAG);

                        Message msgChunkEnd = mHandler.obtainMessage(TOKEN_END_MUPLOAD_ONLY);
                        Bundle data = new Bundle();
                        data.putInt(EXTRA_CONTENT_ID, content.contentId);
                        data.putBoolean(EXTRA_UPLOAD_DONE, true);
                        msgChunkEnd.setData(data);
                        mHandler.sendMessage(msgChunkEnd);
                        cursor.close();
                        break;
                    }

                    // The chunks are read from this local file, which must still exist.
                    File localFile = new File(URI.create(content.fileUrlStr));
                    if (!localFile.exists()) {
                        String errorMsg = String.format("File not exists , path = %s", content.fileUrlStr);
                        stopByError(EnhancedShareErrorCodes.RESULT_FILE_NOT_FOUND, errorMsg);
                        restoreQuota();
                        cursor.close();
                        break;
                    }
                    // All pending chunks are requested at once, without waiting for earlier ones.
                    // The mStopped check stops issuing new requests after a failure during the
                    // loop.
                    while (cursor.moveToNext() && !mStopped) {
                        int chunkIndex = cursor.getInt(cursor.getColumnIndex("chunk_index"));
                        int offset = cursor.getInt(cursor.getColumnIndex("byte_offset"));
                        int length = cursor.getInt(cursor.getColumnIndex("byte_length"));
                        Bundle bundle = new Bundle();
                        bundle.putInt(EXTRA_CONTENT_ID, content.contentId);
                        bundle.putString(EXTRA_UPLOAD_KEY, content.uploadKey);
                        bundle.putLong(EXTRA_CHUNK_SIZE, length);
                        FileManager.uploadMultiPart(CommonApplication.getSsfClient(null), TOKEN_UPLOAD_CHUNK, TOKEN_UPLOAD_PROGRESS, mTag,
                                    mSsfListener, bundle, localFile, content.uploadKey, chunkIndex, offset, length, mConnectionTimeout);
                    }
                    cursor.close();
                    break;
                }

                // Runs first and counts the contents whose status is not 8. The finally block
                // always goes on to the media query, whether or not such contents were found.
                case TOKEN_CHECK_MEDIA_DIRTY: {
                    try {
                        if (!cursor.moveToFirst()) {
                            RLog.i("this media is not dirty, considering as fresh upload", TAG);
                        } else {
                            cursor.moveToPosition(-1);
                            while (cursor.moveToNext()) {
                                mMediaSizeOffset = mMediaSizeOffset + cursor.getLong(cursor.getColumnIndex("file_size"));
                                mDirtyContentCount++;
                            }
                            String log = String.format("total %d dirtany contents found, with total of %d in size",
                                    mDirtyContentCount, mMediaSizeOffset);
                            RLog.i(log, TAG);
                        }
                    } finally {
                        Uri media_uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
                        mQueryHandler.startQuery(TOKEN_GET_MEDIA_TO_UPLOAD, null, media_uri, MEDIA_PROJECTION, null,
                                null, null);
                        // Cleared again here, after the query is issued, because a stop may have
                        // happened since start().
                        mStopped = false;
                        cursor.close();
                    }
                    break;
                }

                // Collects the public URL and tag of each content into the success response, then
                // marks the media shared.
                case TOKEN_GET_CONTENTS_LIST: {
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        // An empty result cancels the upload with a DB error.
                        UploadTransaction.this.cancel(EnhancedShareErrorCodes.RESULT_DB_ERROR);
                        return;
                    }

                    // A media already marked shared is left alone, and no success callback is
                    // sent.
                    int status = cursor.getInt(cursor.getColumnIndex("media_status"));
                    if (status == 200) {
                        RLog.e("Already shared mid=" + mMediaId, TAG);
                        cursor.close();
                        return;
                    }

                    try {
                        mUploadShareContentsResponse = new UploadShareContentsResponse();
                        cursor.moveToPosition(-1);
                        mUploadShareContentsResponse.setItems(new ArrayList<ShareItem>());
                        while (cursor.moveToNext()) {
                            mUploadShareContentsResponse.getItems().add(getSharedItem(cursor));
                        }
                    } finally {
                        cursor.close();
                    }

                    // The response has been built, but after a stop the media is not marked
                    // shared.
                    if (mStopped) {
                        RLog.e("Already Paused,no need to update db", TAG);
                        break;
                    }

                    ContentValues values = new ContentValues();
                    values.put("status", 200);
                    Uri uri = ContentUris.withAppendedId(RShare.Media.Outbox.CONTENT_URI, mMediaId);
                    mQueryHandler.startUpdate(TOKEN_UPDATE_MEIDA_STATUS_TO_SHARED, null, uri, values, null, null);
                    break;
                }
            }
        }

        /**
         * Handles batch results. Most cases first confirm that the media row still exists by
         * checking the update count of its media operation.
         */
        @Override
        protected void onApplyBatchComplete(int token, Object cookie, ContentProviderResult[] result) {
            super.onApplyBatchComplete(token, cookie, result);

            if (token != TOKEN_UPDATE_PROGRESS) {
                RLog.i("###onApplyBatchComplete " + token2str(token), TAG);
                mToken = token;
            }

            switch (token) {
                case TOKEN_DELETE_CHUNK_UPLOADED: {
                    // Index 2 is the media update in the chunk batch. A count of 0 means the media
                    // row was deleted during the upload.
                    Integer updateResultCount = result[2].count;
                    if (updateResultCount == 0) {
                        stopByError(EnhancedShareErrorCodes.RESULT_REMOVED_MEDIA, "media has been removed");
                        break;
                    }

                    Bundle bundle = (Bundle) cookie;
                    int contentId = bundle.getInt(EXTRA_CONTENT_ID);
                    boolean uploadDone = bundle.getBoolean(EXTRA_UPLOAD_DONE, false);
                    // More chunks are still pending, so nothing happens until the last one
                    // arrives.
                    if (!uploadDone) {
                        RLog.d("[TOKEN_DELETE_CHUNK_UPLOADED] upload done", TAG);
                    } else {
                        ContentQueue.ContentToSend content = mSendQueue.get(contentId);
                        if (content != null) {
                            // callEnd ensures a single end request even when auto end mode or
                            // TOKEN_END_MUPLOAD_ONLY got there first.
                            if (content.callEnd) {
                                RLog.d("[TOKEN_DELETE_CHUNK_UPLOADED] Already ended", TAG);
                            } else {
                                content.callEnd = true;
                                FileManager.endMultiPartUpload(CommonApplication.getSsfClient(null), TOKEN_END_MUPLOAD, mTag, mSsfListener, bundle, content.uploadKey, true, mConnectionTimeout);
                            }
                        }
                    }
                    break;
                }

                case TOKEN_UPDATE_CONTENTS_REMOTE_URL: {
                    // Index 1 is the media update in the completion batch.
                    Integer updateResultCount = result[1].count;
                    if (updateResultCount == 0) {
                        stopByError(EnhancedShareErrorCodes.RESULT_REMOVED_MEDIA, "media has been removed");
                        break;
                    }

                    Bundle bundle = (Bundle) cookie;
                    int contentId = bundle.getInt(EXTRA_CONTENT_ID);
                    // Removes the content from the queue only now, after the DB confirms
                    // completion. This lets next() move on and makes the file counters advance.
                    ContentQueue.ContentToSend content = mSendQueue.poll(contentId);

                    if (content == null) {
                        RLog.e("Content is not found, contentid = " + contentId, TAG);
                        break;
                    }

                    RLog.i("Remained content num = " + mSendQueue.size(), TAG);
                    mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                    break;
                }

                // Starts chunks only for the content whose id triggered the batch. The other
                // contents resume from their stored key when they reach the front.
                case TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY: {
                    Bundle bundle = (Bundle) cookie;
                    int cid = bundle.getInt(EXTRA_CONTENT_ID);
                    ContentQueue.ContentToSend cts = mSendQueue.get(cid);
                    if (cts != null) {
                        Uri chunkUri = RShare.Media.Content.ChunkEntry.getContentChunkUri(cid);
                        chunkUri = chunkUri.buildUpon().appendQueryParameter(
                                "chunk_forced", "true").build();
                        mQueryHandler.startQuery(TOKEN_GET_OR_CREATE_CHUNKS, cts, chunkUri,
                                CHUNK_PROJECTION, null, null, null);
                    }
                    break;
                }

                // A lost media row found during a progress write also stops the upload.
                case TOKEN_UPDATE_PROGRESS: {
                    Integer updateResultCount = result[1].count;
                    if (updateResultCount == 0) {
                        stopByError(EnhancedShareErrorCodes.RESULT_REMOVED_MEDIA, "media has been removed");
                    }
                    break;
                }
            }
        }

        /**
         * Handles single-row updates. The completion of the in-progress, upload key and shared
         * updates each starts the next step.
         */
        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            RLog.i("onUpdateComplete " + token2str(token), TAG);
            UploadTransaction.this.mToken = token;
            switch (token) {
                case TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS: {
                    // load the contents of this media to upload
                    Uri contentUri = Uri.withAppendedPath(mMediaUri, "content");
                    // Contents are queued in ascending _id order.
                    String sort = "_id ASC";
                    startQuery(TOKEN_GET_CONTENTS_TO_UPLOAD, null, contentUri, CONTENT_PROJECTION, null, null, sort);
                    break;
                }

                // The new key is copied into the in-memory content, then the chunk rows are
                // requested with chunk_forced=true.
                case TOKEN_UPDATE_UPLOAD_KEY: {
                    Bundle bundle = (Bundle) cookie;
                    String key = bundle.getString(EXTRA_UPLOAD_KEY);
                    int cid = bundle.getInt(EXTRA_CONTENT_ID);

                    ContentQueue.ContentToSend content = mSendQueue.get(cid);
                    if (content != null) {
                        content.uploadKey = key;
                        Uri chunkUri = RShare.Media.Content.ChunkEntry.getContentChunkUri(cid);
                        chunkUri = chunkUri.buildUpon().appendQueryParameter(
                                "chunk_forced", "true").build();
                        mQueryHandler.startQuery(TOKEN_GET_OR_CREATE_CHUNKS, content, chunkUri,
                                CHUNK_PROJECTION, null, null, null);
                    }
                    break;
                }

                // The media is now shared: the listener gets its response and the media row is
                // deleted.
                case TOKEN_UPDATE_MEIDA_STATUS_TO_SHARED: {
                    String completeLog = String.format("Share Complete m=%d", mMediaId);
                    RLog.i(completeLog, TAG);
                    mUploadShareContentsResponse.setStatus(200);
                    mUploadShareContentsResponse.setRequestToken(mReqToken);
                    mUploadShareContentsResponse.setShareId(mMediaId);

                    // After a stop the response is kept and not delivered.
                    if (mStopped) {
                        RLog.e("Already Paused,no need to return response", TAG);
                        break;
                    }

                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onSuccess(mUploadShareContentsResponse);
                        }
                    });

                    // The busy map entry and the wake lock are released here, because this path
                    // does not go through the private stop method.
                    mTrBusyMap.remove(mMediaId);

                    if (mWakeLock != null && mWakeLock.isHeld()) {
                        RLog.i("[WakeLock] release pm lock", TAG);
                        mWakeLock.release();
                    }

                    // Deletes the media row once the share has been reported.
                    mQueryHandler.startDelete(TOKEN_DELETE_MEDIA, cookie, mMediaUri, null, null);
                    stop();
                    break;
                }
            }
        }
    }

    /**
     * Sets up the queue and the query handler only. Nothing runs until start().
     */
    public UploadTransaction(Context ctx, long mediaId,
                             UploadShareContentsListener listener,
                             Bundle cloudSettings,
                             TransactionMap trBusyMap,
                             PowerManager.WakeLock sWakeLock,
                             boolean callShareTransaction) {
        super(ctx, mediaId);

        mListener = listener;
        mContext = ctx;
        mSendQueue = new ContentQueue();
        mTrBusyMap = trBusyMap;
        mWakeLock = sWakeLock;
        // A numeric prefix is put before the media id as digits. If the result cannot be parsed as
        // a long, for example when the id is negative or has too many digits, the bare media id is
        // used instead.
        try {
            String tag = "700452" + mMediaId;
            mTag = Long.valueOf(tag);
        } catch (NumberFormatException e) {
            RLog.e("number format exception, set tag without prefix" + e, TAG);
            mTag = mMediaId;
        }

        RLog.i(String.format("media id = %d ", mMediaId), TAG);
        mQueryHandler = new QueryHandler(ctx.getContentResolver());
        mCallShareTransaction = callShareTransaction;
    }

    /**
     * Copies the server's multipart end response into the listener's type. The timestamp is copied
     * only when present.
     */
    private UploadContentsResponse makeResponse(MultiPartUploadResponse multiPartResponse) {
        UploadContentsResponse response = new UploadContentsResponse();
        response.setPath(multiPartResponse.getPath());
        response.setPublicUrl(multiPartResponse.getPublicUrl());
        response.setSize(multiPartResponse.getSize());
        if (multiPartResponse.getTimestamp() != null) {
            response.setTimestamp(multiPartResponse.getTimestamp());
        }
        response.setType(multiPartResponse.getType());
        response.setRevision(multiPartResponse.getRevision());
        response.setAuthCode(multiPartResponse.getAuthCode());

        return response;
    }

    /**
     * Same mapping for a single-request upload, which also carries an oid.
     */
    private UploadContentsResponse makeResponse(UploadFileResponse resp) {
        UploadContentsResponse response = new UploadContentsResponse();
        response.setOid(resp.getOid());
        response.setPath(resp.getPath());
        response.setPublicUrl(resp.getPublicUrl());
        response.setSize(resp.getSize());
        if (resp.getTimestamp() != null) {
            response.setTimestamp(resp.getTimestamp());
        }
        response.setType(resp.getType());
        response.setRevision(resp.getRevision());
        response.setAuthCode(resp.getAuthCode());

        return response;
    }

    /**
     * Base bundle that every progress and error payload adds to.
     */
    private Bundle getMediaData() {
        Bundle mediaData = new Bundle();
        mediaData.putLong("media_id", mMediaId);
        mediaData.putLong("extra_req_token", mReqToken);
        return mediaData;
    }

    /**
     * Reports confirmed progress after a chunk or file completes. It sends the start event the
     * first time and later sends progress only when the whole percent changes.
     */
    private void postProgress(ContentQueue.ContentToSend content) {
        final Bundle mediaData = getMediaData();
        mediaData.putString("extra_progress_file_name", content.filename);
        mediaData.putLong("extra_progress_byte", content.progressInflight);
        mediaData.putLong("extra_progress_total_file_length", content.fileLength);
        mediaData.putLong("extra_progress_media_bytes", mTotalProgressInflight);
        mediaData.putLong("extra_media_size", mMediaSize + mMediaSizeReal);
        // The same file index as in onProgress. For example, 4 files in total with 2 still queued
        // gives 3.
        int nowCount = mTotalContentCount - mSendQueue.size() + 1;
        mediaData.putInt("extra_progress_file_count", nowCount);
        mediaData.putInt("extra_progress_total_file_count", mTotalContentCount);
        mediaData.putString("extra_progress_content_data", content.contentData);
        mediaData.putLong("extra_req_token", mReqToken);
        mediaData.putLong("media_id", mMediaId);


        // For example, 300 of 1,200 bytes gives 25. The value is compared with mPercentage so each
        // percent is reported once.
        int p = (int) (100 * ((float) content.progressInflight / (float) content.fileLength));
        String progressLog = String.format(Locale.US, "Progress %s (%d/%d) %d percent (%d/%d) Total progressReal bytes = (%d/%d)",
                content.filename, content.progressInflight, content.fileLength, p, nowCount,
                mTotalContentCount, mTotalProgressInflight, mMediaSize);
        RLog.d(progressLog, TAG);
        if (mStarted) {
            if (mPercentage != p) {
                mPercentage = p;
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onProgress(Utils.getShareProgress(mediaData, null));
                    }

                });
            }
        } else {
            mStarted = true;

            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    ShareResponse response = new ShareResponse();
                    response.initShareStartedResponse(mReqToken, mMediaId);
                    mListener.onShareStarted(response);
                }
            });

        }
    }

    /**
     * Returns a name for each token, used only in log lines. Unknown values come back as
     * "TOKEN_UNKNOWN (n)".
     */
    public String token2str(int token) {
        switch (token) {
            case TOKEN_GET_MEDIA_TO_UPLOAD:
                return ("TOKEN_GET_MEDIA_TO_UPLOAD");
            case TOKEN_GET_CONTENTS_TO_UPLOAD:
                return ("TOKEN_GET_CONTENTS_TO_UPLOAD");
            case TOKEN_GET_OR_CREATE_CHUNKS:
                return ("TOKEN_GET_OR_CREATE_CHUNKS");
            case TOKEN_DELETE_CHUNK_UPLOADED:
                return ("TOKEN_DELETE_CHUNK_UPLOADED");
            case TOKEN_UPDATE_MEDIA_TO_STOP:
                return ("TOKEN_UPDATE_MEDIA_TO_STOP");
            case TOKEN_NEXT_CONTENT:
                return ("TOKEN_NEXT_CONTENT");
            case TOKEN_UPDATE_CONTENTS_REMOTE_URL:
                return ("TOKEN_UPDATE_CONTENTS_REMOTE_URL");
            case TOKEN_START_MUPLOAD:
                return ("TOKEN_START_MUPLOAD");
            case TOKEN_START_MULTI_MUPLOAD:
                return ("TOKEN_START_MULTI_MUPLOAD");
            case TOKEN_UPLOAD_CHUNK:
                return ("TOKEN_UPLOAD_CHUNK");
            case TOKEN_END_MUPLOAD:
                return ("TOKEN_END_MUPLOAD");
            case TOKEN_END_MUPLOAD_ONLY:
                return ("TOKEN_END_MUPLOAD_ONLY");
            case TOKEN_GET_QUOTA:
                return ("TOKEN_GET_QUOTA");
            case TOKEN_UPDATE_PROGRESS:
                return ("TOKEN_UPDATE_PROGRESS");
            case TOKEN_UPDATE_MEDIA_TO_COMPLETE:
                return ("TOKEN_UPDATE_MEDIA_TO_COMPLETE");
            case TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY:
                return ("TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY");
            case TOKEN_UPLOAD_FILE:
                return ("TOKEN_UPLOAD_FILE");
            case TOKEN_UPLOAD_PROGRESS:
                return ("TOKEN_UPLOAD_PROGRESS");
            case TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS:
                return ("TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS");
            case TOKEN_CHECK_MEDIA_DIRTY:
                return ("TOKEN_CHECK_MEDIA_DIRTY");
            case TOKEN_GET_CONTENTS_LIST:
                return ("TOKEN_GET_CONTENTS_LIST");

            default:
                return "TOKEN_UNKNOWN (" + token + ")";
        }
    }

    /**
     * Begins the chain with the dirty-content query. The rest of the steps follow from each
     * completion callback.
     */
    @Override
    public void start() {
        // The selection excludes rows whose content_status is 8.
        Uri uri = RShare.Media.Content.getOutboxContentUri(mMediaId);
        String selection = "content_status!=?";
        String[] args = new String[]{String.valueOf(8)};

        mQueryHandler.startQuery(TOKEN_CHECK_MEDIA_DIRTY, null,
                uri, DIRTY_PROJECTION, selection, args, null);
        mStopped = false;
    }

    /**
     * After the upload has been handed to a ShareTransaction, the cancel goes to it. Otherwise
     * media status 201 is written.
     */
    @Override
    public void cancel(int error) {
        if (mUploadDone) {
            share.cancel(error);
        } else {
            stop(201, error, "Canceled");
        }
    }

    /**
     * Same handoff rule as cancel. Otherwise media status 300 is written, which
     * TOKEN_GET_MEDIA_TO_UPLOAD later treats as already started.
     */
    @Override
    public void pause(int error) {
        if (mUploadDone) {
            share.pause(error);
        } else {
            stop(300, error, "Paused");
        }
    }

    /**
     * Every failure goes through here with media status 401.
     */
    private void stopByError(Integer error, String errorStr) {
        stop(401, error, errorStr);
    }

    /**
     * Runs its body once until mStopped is cleared again. It cancels all tagged requests, frees
     * the busy entry and the wake lock, notifies the listener, and writes the status and error to
     * the media row.
     */
    private void stop(int mediaStatus, int error, String errorStr) {
        if (mStopped) {
            RLog.i("Already stopped mid=" + mMediaId, TAG);
        } else {
            mStopped = true;

            RequestQueue rQueue = RequestManager.getRequestQueue();
            // Cancels every in-flight ssf request carrying this transaction's tag, including
            // concurrent chunk uploads.
            rQueue.cancelAll(mTag);

            Bundle mediaData = getMediaData();
            if (errorStr != null) {
                mediaData.putString("extra_error_detail", errorStr);
            }

            mTrBusyMap.remove(mMediaId);
            if (mWakeLock != null && mWakeLock.isHeld()) {
                RLog.i("[WakeLock] release pm lock", TAG);
                mWakeLock.release();
            }

            // Errors 5 and 4 are written to the media row but not sent to the listener.
            if (!((error == 5) || (error == 4))) {
                EnhancedShareErrorResponse res = Utils.getError(error, errorStr);
                res.setRequestToken(mReqToken);
                res.setShareId(mMediaId);
                mListener.onError(res);
            }

            // The result token TOKEN_UPDATE_MEDIA_TO_STOP has no case in onUpdateComplete, so
            // nothing follows this write.
            ContentValues values = new ContentValues();
            values.put("status", mediaStatus);
            values.put("error", error);
            if (errorStr != null) {
                values.put("error_detail", errorStr);
            }
            Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
            mQueryHandler.startUpdate(TOKEN_UPDATE_MEDIA_TO_STOP, null, uri, values, null, null);

            // The log is written only when quota data exists.
            Bundle quotaBundle = RQuota.get();
            if (quotaBundle != null) {
                long usage = quotaBundle.getLong("byte_usage");
                long quota = quotaBundle.getLong("quota");

                StringBuilder msgForLog = new StringBuilder("t=" + mToken);
                if (errorStr != null) {
                    msgForLog.append(" [");
                    msgForLog.append(errorStr);
                    msgForLog.append(']');
                }

                // Quota is restored here only for error 5 combined with the message "Canceled".
                if (error == 5 && TextUtils.equals(errorStr, "Canceled")) {
                    restoreQuota();
                }

                String msg = String.format("Fail upload, m=%d st=%d cnt=%d/%d sz=%,d/%,d q=%,d/%,d r=%d %s",
                        mMediaId, mediaStatus, mCompleteContentCount, mTotalContentCount, mTotalProgressReal,
                        mMediaSize, usage, quota, error, msgForLog);
                RLog.i(msg, mPref.getOrcaDuid());
                RLog.i(msg, TAG);
            }
        }
    }

    /**
     * Reverses the reservation made on start. For example, usage 5,000 minus a 1,000-byte media
     * gives 4,000, and usage 700 minus 1,000 is floored at 0.
     */
    private void restoreQuota() {
        if (!mRestored) {
            mRestored = true;
            Bundle quotaBundle = RQuota.get();
            if (quotaBundle != null) {
                long oldUsage = quotaBundle.getLong("byte_usage");
                long expectedUsage = oldUsage - mMediaSize;
                if (expectedUsage <= 0) {
                    expectedUsage = 0;
                }
                RLog.i(String.format("Restore usage %d -> %d", oldUsage, expectedUsage), TAG);
                RQuota.putQuota(expectedUsage, null);
            }
        }
    }

    /**
     * Maps one cursor row to a ShareItem with its public URL and tag.
     */
    private ShareItem getSharedItem(Cursor cursor) {
        ShareItem item = new ShareItem();
        item.setWebUrl(cursor.getString(cursor.getColumnIndex("public_url")));

        item.setTag(cursor.getString(cursor.getColumnIndex("tag")));
        return item;
    }

    /**
     * Final step after the queue empties, or when the media needs no upload. It either starts a
     * share or builds the success response from the content rows.
     */
    private void finishOrsUpload() {
        if (mCallShareTransaction) {
            // The new transaction receives the same listener, busy map and wake lock, so it takes
            // over their release.
            share = new ShareTransaction(mContext, mMediaId, mListener, mTrBusyMap, mWakeLock, false);
            share.start();
        } else {
            // The query's completion, TOKEN_GET_CONTENTS_LIST, builds the response and marks the
            // media shared.
            Uri uri = RShare.Media.Content.getOutboxContentUri(mMediaId);
            final String[] CONTENT_PROJECTION = new String[]{
                    "public_url",
                    "media_status",
                    "tag",
            };
            mQueryHandler.startQuery(TOKEN_GET_CONTENTS_LIST, null, uri, CONTENT_PROJECTION, null, null, null);
        }
    }
}
