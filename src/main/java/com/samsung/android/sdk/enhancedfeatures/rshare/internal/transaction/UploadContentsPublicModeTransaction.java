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
import android.util.Log;

import com.android.volley.RequestQueue;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.DeleteContentsRequestPublicMode;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadCompletedResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.Config;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.Feature;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RQuota;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RSetting;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShareApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.ContentQueue.ContentToSend;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Pref;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RUtil;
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
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Transaction for one media id, driven entirely by callbacks: no method waits, so each step ends
 * by issuing the next provider query, server request or handler message. mStopped, mSendQueue, the
 * progress counters and mToken are read and written by mHandler, QueryHandler and mSsfListener
 * without any locking in this class. mToken records the last step seen, so the failure log written
 * by stop() shows where the chain ended.
 */
public class UploadContentsPublicModeTransaction extends Transaction {
    private static final String TAG = UploadContentsPublicModeTransaction.class.getSimpleName();

    /**
     * Bundle keys carried as user data with each server request and handed back in its callback.
     * They match a reply to its content row (EXTRA_CONTENT_ID), the upload key and byte length of
     * a chunk, the expected length of a whole file, and whether the last chunk of a content has
     * finished (EXTRA_UPLOAD_DONE).
     */
    private static final String EXTRA_UPLOAD_KEY = "extra_upload_key";
    private static final String EXTRA_CONTENT_ID = "extra_content_id";
    private static final String EXTRA_CHUNK_SIZE = "extra_chunk_size";
    private static final String EXTRA_FILE_LENGTH = "extra_file_length";
    private static final String EXTRA_UPLOAD_DONE = "extra_upload_done";

    /**
     * Request codes shared by provider calls, handler messages and server requests. Each callback
     * switches on them to pick the next step, so two different steps must never share a value.
     * Numbers skipped here have no case in any switch below.
     */
    private static final int TOKEN_GET_MEDIA_TO_UPLOAD = 0;
    private static final int TOKEN_GET_CONTENTS_TO_UPLOAD = 1;
    private static final int TOKEN_GET_OR_CREATE_CHUNKS = 3;
    private static final int TOKEN_DELETE_CHUNK_UPLOADED = 4;
    private static final int TOKEN_UPDATE_CONTENTS_REMOTE_URL = 5;
    private static final int TOKEN_START_MUPLOAD = 7;
    private static final int TOKEN_UPLOAD_CHUNK = 8;
    private static final int TOKEN_END_MUPLOAD = 9;
    private static final int TOKEN_UPDATE_UPLOAD_KEY = 11;
    private static final int TOKEN_NEXT_CONTENT = 12;
    private static final int TOKEN_UPDATE_MEDIA_TO_STOP = 14;
    private static final int TOKEN_GET_QUOTA = 15;
    private static final int TOKEN_UPLOAD_FILE = 21;
    private static final int TOKEN_UPLOAD_PROGRESS = 22;
    private static final int TOKEN_UPDATE_PROGRESS = 23;
    private static final int TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS = 24;
    private static final int TOKEN_START_MULTI_MUPLOAD = 25;
    private static final int TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY = 26;
    private static final int TOKEN_UPDATE_MEDIA_TO_COMPLETE = 27;
    private static final int TOKEN_END_MUPLOAD_ONLY = 28;
    private static final int TOKEN_CHECK_MEDIA_DIRTY = 29;
    private static final int TOKEN_DELETE_MEDIA = 30;
    private static final int TOKEN_GET_FOLDER_TOKEN = 101;
    private static final int TOKEN_GET_FOLDER_TOKEN_AGAIN = 102;
    /**
     * Columns read from the group-info row of mGroupId: the folder token and the region URL that
     * every folder-sync server call is given.
     */
    private static final String[] GROUP_PROJECTION = {
            "folder_token",
            "ors_region_url"
    };

    /**
     * Filled by TOKEN_GET_FOLDER_TOKEN and read again once by TOKEN_GET_FOLDER_TOKEN_AGAIN. It is
     * only passed to server calls when mShareType is 2.
     */
    private String mFolderToken;
    /**
     * Read from the to_list column of the media row. It keys the group-info lookup for the folder
     * token and names the group in deleteFromServer.
     */
    private String mGroupId;
    /**
     * The dirty check reads only file_size, and DIRTY_PROJECTION_CONTENT_SIZE is its position 0 in
     * this array.
     */
    private static final String[] DIRTY_PROJECTION = new String[] {
            "file_size"
    };
    private static int DIRTY_PROJECTION_CONTENT_SIZE = 0;

    /**
     * Each chunk row gives the part number, its start offset in the file and its length. The three
     * CHUNK_PROJECTION_COL constants below are their positions in this array, and all three are
     * read with getInt.
     */
    private static final String[] CHUNK_PROJECTION = new String[] {
            "chunk_index",
            "byte_offset",
            "byte_length"
    };
    private final int CHUNK_PROJECTION_COL_INDEX = 0;
    private final int CHUNK_PROJECTION_COL_BYTE_OFFSET = 1;
    private final int CHUNK_PROJECTION_COL_BYTE_LENGTH = 2;

    /**
     * The media row is read by position, so the order of this array must match the
     * MEDIA_PROJECTION_COL constants below. Positions 0 and 9 are fetched but no constant reads
     * them.
     */
    private static final String[] MEDIA_PROJECTION = new String[] {
            "recipient_ids", // 0
            "content_count", // 1
            "status", // 2
            "size", // 3
            "media_progress_real", // 4
            "complete_count", // 5
            "cid", // 6
            "error", // 7
            "dir", // 8
            "description", // 9

            "to_list", // 10
            "req_token", // 11
            "share_type", // 12
            "push", // 13
            "multi_upload_type", // 14
            "lock_key" // 15
    };
    /**
     * share_type at position 12 is read into mShareType. The value 2 switches every server call to
     * its folder-sync form, which carries mGroupId, mFolderToken and mOrsRegionUrl.
     */
    private static final int MEDIA_PROJECTION_COL_NUM_OF_CONTENT = 1;
    private static final int MEDIA_PROJECTION_COL_UPLOAD_STATUS = 2;
    private static final int MEDIA_PROJECTION_COL_SIZE = 3;
    private static final int MEDIA_PROJECTION_COL_PROGRESS_REAL = 4;
    private static final int MEDIA_PROJECTION_COL_COMPLETE_COUNT = 5;
    private static final int MEDIA_PROJECTION_COL_CID = 6;
    private static final int MEDIA_PROJECTION_COL_ERROR = 7;
    private static final int MEDIA_PROJECTION_COL_DIR = 8;
    private static final int MEDIA_PROJECTION_COL_TO_LIST = 10;
    private static final int MEDIA_PROJECTION_COL_REQ_TOKEN = 11;
    private static final int MEDIA_PROJECTION_COL_IS_FOLDER_SYNC = 12;
    private static final int MEDIA_PROJECTION_COL_PUSH_TYPE = 13;
    private static final int MEDIA_PROJECTION_COL_MUPLOAD_TYPE = 14;
    private static final int MEDIA_PROJECTION_COL_LOCK_KEY = 15;

    /**
     * Positions in CONTENT_PROJECTION: 0 is _id, 1 is path, and 3 through 11 run from upload_key
     * to tag. Position 2, public_url, is fetched but no constant reads it.
     */
    private final int CONTENT_PROJECTION_COL_ID = 0;
    private final int CONTENT_PROJECTION_COL_LOCAL_URI = 1;
    private static final int CONTENT_PROJECTION_COL_UPLOAD_KEY = 3;
    private static final int CONTENT_PROJECTION_COL_FILE_SIZE = 4;
    private static final int CONTENT_PROJECTION_COL_FILE_NAME = 5;
    private static final int CONTENT_PROJECTION_COL_CHUNK_SIZE = 6;
    private static final int CONTENT_PROJECTION_COL_CHUNK_CNT = 7;
    private static final int CONTENT_PROJECTION_COL_CONTENT_TYPE = 8;
    private static final int CONTENT_PROJECTION_COL_PROGRESS_REAL = 9;
    private static final int CONTENT_PROJECTION_COL_STATUS = 10;
    private static final int CONTENT_PROJECTION_COL_TAG = 11;

    /**
     * Order must match the CONTENT_PROJECTION_COL constants above, because
     * TOKEN_GET_CONTENTS_TO_UPLOAD reads each column by its index.
     */
    private final String[] CONTENT_PROJECTION = new String[] {
            "_id", //
            "path", //
            "public_url", //
            "upload_key", //
            "file_size", //
            "filename", //
            "chunk_size", //
            "chunk_count", //
            "content_type", //
            "progress_real", //
            "status", //
            "tag"
    };

    /**
     * Set to true by the first stop() call and checked before each new step, so callbacks still in
     * flight after a pause, cancel or error do nothing further. start() and the dirty-check
     * callback set it back to false.
     */
    private boolean mStopped = false;

    private QueryHandler mQueryHandler;
    /**
     * Stream for the whole-file upload of the current content. It is opened in TOKEN_NEXT_CONTENT,
     * handed to the file manager, and replaced for each content that takes that path.
     */
    private InputStream mInputStream;
    /**
     * Byte total of the media from its size column. It is charged to quota before uploading, given
     * back by restoreQuota, and reported as the overall size in progress events.
     */
    public long mMediaSize = 0;
    /**
     * Bytes confirmed by finished chunks or whole files. Chunk replies store it as
     * media_progress_real, and whole-file replies store it as media_progress.
     */
    private long mTotalProgressReal;
    /**
     * mTotalProgressReal plus bytes that onProgress reports for requests still running. It is set
     * back to the real value when a whole file finishes and lowered when refreshIsListener reopens
     * a stream.
     */
    private long mTotalProgressInflight;
    /**
     * Contents still to finish, filled in _id order. An entry is looked up by content id while its
     * requests run. Only poll() in TOKEN_UPDATE_CONTENTS_REMOTE_URL removes it, after its
     * completion has been written to the provider.
     */
    private ContentQueue mSendQueue;
    /**
     * content_count of the media row. It is the denominator of file counts in progress events, and
     * a value of 0 stops the upload.
     */
    private int mTotalContentCount;
    /**
     * Starts at complete_count from the media row and grows by one per finished content. Each end
     * batch writes it back, and on completion it is added to the quota's uploaded_file_count.
     */
    private int mCompleteContentCount;
    /**
     * Request tag given to every server call. stop() cancels all queued network requests carrying
     * this tag.
     */
    private Object mTag;
    private String mCid;
    private UploadContentsListener mListener;

    /**
     * Guards restoreQuota so the media size is subtracted from usage at most once per transaction,
     * even if the null-cursor path, a failure and a cancel each call it.
     */
    private boolean mRestored = false;

    /**
     * Last token handled; -1 before any step. Only stop() reads it, for its failure log.
     */
    private int mToken = -1;

    /**
     * Count and summed file_size of the content rows of this media whose content_status is not 8.
     * They are gathered by the dirty check in start(). A count of 0 on a media with status 200
     * ends the transaction at once with success.
     */
    private int mDirtyContentCount = 0;
    private long mMediaSizeOffset = 0;

    /**
     * One entry per finished file, appended by makeResponse. It becomes the list returned in
     * onSuccess and the list of paths deleteFromServer removes.
     */
    ArrayList<UploadContentsResponse> mResponse = new ArrayList<UploadContentsResponse>();
    private long mMediaSizeReal = 0; // unit:byte
    private long mContentCountReal = 0;

    private String mDirName = null;
    /**
     * Set once the folder token has been read again. After that, a finished content moves straight
     * to the next one without another group-info query.
     */
    private boolean isFolderTokenReset = false;

    private int mShareType = -1;
    private RUtil sRUtil = RUtil.getInstance();
    private Pref mPref = Pref.getInstance();

    /**
     * Holds 2 until the media row is read. getPushValue turns it into the push flag for
     * folder-sync end and upload calls.
     */
    private int mPushType = 2;
    private int mMultiUploadType = 0;
    private String mAppID;
    /**
     * Both are owned by the caller. The transaction removes its media id from the busy map and
     * releases the wake lock, if held, on completion, on nothing to update, on already uploaded,
     * and in stop().
     */
    private final TransactionMap mTrBusyMap;
    private final PowerManager.WakeLock mWakeLock;
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2);
    private String mOrsRegionUrl;
    private String mLockKey;
    private long mReqToken;

    /**
     * Only builds state; nothing is queried until start(). The request tag is the media id
     * appended to a fixed numeric prefix and parsed as a long, so media 42 gives 70045242. If the
     * joined digits do not fit in a long, the parse throws NumberFormatException and the bare
     * media id becomes the tag.
     */
    public UploadContentsPublicModeTransaction(Context context, long mediaId,
                                         UploadContentsListener listener, Bundle extras,
                                         TransactionMap trMap, PowerManager.WakeLock wakeLock) {
        super(context, mediaId);
        mListener = listener;
        mContext = context;
        mSendQueue = new ContentQueue();
        try {
            mTag = Long.valueOf("700452" + mMediaId);
        } catch (NumberFormatException e) {
            RLog.e("number format exception, set tag without prefix" + e, TAG);
            mTag = mMediaId;
        }
        RLog.i(String.format("media id = %d", mMediaId), TAG);
        mQueryHandler = new QueryHandler(context.getContentResolver());
        mTrBusyMap = trMap;
        mWakeLock = wakeLock;
    }

    /**
     * Copies the fields of a finished multipart upload into a client response and appends it to
     * mResponse. It is called from posted runnables, so the list grows only when those run. A null
     * timestamp is left unset. Unlike the UploadFileResponse overload, no oid is copied.
     */
    private UploadContentsResponse makeResponse(MultiPartUploadResponse resp) {
        UploadContentsResponse response = new UploadContentsResponse();
        response.setPath(resp.getPath());
        response.setPublicUrl(resp.getPublicUrl());
        response.setSize(resp.getSize());
        if (resp.getTimestamp() != null)
            response.setTimestamp(resp.getTimestamp());
        response.setType(resp.getType());
        response.setRevision(resp.getRevision());
        response.setAuthCode(resp.getAuthCode());
        mResponse.add(response);
        return response;
    }

    /**
     * Same as the multipart overload, but it also copies the oid that a whole-file upload returns.
     * The result is appended to mResponse as well.
     */
    private UploadContentsResponse makeResponse(UploadFileResponse resp) {
        UploadContentsResponse response = new UploadContentsResponse();
        response.setOid(resp.getOid());
        response.setPath(resp.getPath());
        response.setPublicUrl(resp.getPublicUrl());
        response.setSize(resp.getSize());
        if (resp.getTimestamp() != null)
            response.setTimestamp(resp.getTimestamp());
        response.setType(resp.getType());
        response.setRevision(resp.getRevision());
        response.setAuthCode(resp.getAuthCode());
        mResponse.add(response);
        return response;
    }

    /**
     * The parameter hides the field of the same name. Type 0 gives false and type 2 gives true.
     * Any other type gives true only while mSendQueue holds exactly one entry at the moment of the
     * call. For example, type 1 with three queued contents gives false, and with one left gives
     * true.
     */
    private boolean getPushValue(int mPushType) {
        if (mPushType == 0)
            return false;
        else if (mPushType == 2)
            return true;
        else
            return checkContentCount();
    }

    private boolean checkContentCount() { // return true for one file, otherwise returns false
        return mSendQueue.size() == 1;
    }

    /**
     * Made with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * builds the transaction. It drives the per-content loop. TOKEN_NEXT_CONTENT picks the next
     * content and launches its upload. TOKEN_END_MUPLOAD_ONLY finishes a chunked upload whose
     * chunks were all sent earlier.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            RLog.i("### handleMessage " + token2str(msg.what), TAG);
            // Upload progress messages leave mToken alone, so the failure log still names the last
            // real step.
            if (msg.what != TOKEN_UPLOAD_PROGRESS) mToken = msg.what;
            switch (msg.what) {
                case TOKEN_NEXT_CONTENT: {
                    // Batches finishing after a stop still post this message, and this check makes
                    // the loop end there.
                    if (mStopped) {
                        RLog.i("already paused token_next_content", TAG);
                        break;
                    }
                    ContentToSend next = mSendQueue.next();
                    // A null next means nothing is left to send, so the media is finished. The
                    // quota's uploaded_file_count grows by mCompleteContentCount, for example 4
                    // plus 3 finished gives 7. Status 101 is written, and its completion
                    // (TOKEN_UPDATE_MEDIA_TO_COMPLETE) deletes the media row. Success is posted
                    // with mResponse, and the busy entry and wake lock are released.
                    if (next == null) {
                        String log = String.format("Complete upload, m=%d cnt=%d/%d sz=%,d/%,d ",
                                mMediaId, mCompleteContentCount,
                                (mTotalContentCount + mContentCountReal), mTotalProgressReal,
                                        (mMediaSize + mMediaSizeReal));
                        RLog.i(log, mPref.getOrcaDuid());
                        RLog.i(log, TAG);
                        ContentValues vals = new ContentValues();
                        vals.put("status", 101);
                        Bundle quota = RQuota.get();
                        if (quota != null) {
                            int uploadedFileCount = quota.getInt("uploaded_file_count");
                            uploadedFileCount += mCompleteContentCount;
                            quota.putInt("uploaded_file_count", uploadedFileCount);
                            RShareApplication.getRQuotaDbHandler().put(quota);
                        }
                        mQueryHandler.startUpdate(TOKEN_UPDATE_MEDIA_TO_COMPLETE, null, mMediaUri, vals, null, null);
                        CommonApplication.post(new Runnable() {

                            @Override
                            public void run() {
                                UploadCompletedResponse uploadCompletedResponse = new UploadCompletedResponse();
                                uploadCompletedResponse.setRequestToken(mReqToken);
                                uploadCompletedResponse.setResponseList(mResponse);
                                mListener.onSuccess(uploadCompletedResponse);
                            }
                        });
                        mTrBusyMap.remove(mMediaId);
                        if (mWakeLock != null && mWakeLock.isHeld()) {
                            RLog.i("[WakeLock] release pm lock", TAG);
                            mWakeLock.release();
                        }
                        break;
                    }
                    Bundle extras = new Bundle();
                    extras.putInt(EXTRA_CONTENT_ID, next.contentId);
                    extras.putLong(EXTRA_FILE_LENGTH, next.fileLength);
                    final long MULTI_UPLOAD_SIZE = RSetting.Global.getLong(mContext.getContentResolver(),
                            "multi_upload_size", Config.MULTI_UPLOAD_SIZE);
                    final Uri fileUri = Uri.parse(next.fileUrlStr);
                    if (next.fileLength >= MULTI_UPLOAD_SIZE
                            && !ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(fileUri.getScheme())) { // use multi upload
                        if (next.uploadKey == null) { // 새로 시작해야 하면
                            // Upload type 1 asks the server for a key for this content alone. Any
                            // other type asks once for keys for every queued content that passes
                            // the same size and scheme test. Later contents then reach this branch
                            // already holding a key and go straight to their chunk rows.
                            if (mMultiUploadType == 1) {
                                RLog.i("startMUpload " + mMediaUri + "/content/" + next.filename, mPref.getOrcaDuid());
                                FileManager.getMultiPartUploadKeyFolderSync(CommonApplication.getSsfClient(null), TOKEN_START_MUPLOAD, mTag, mSsfListener,
                                        mGroupId, mFolderToken, extras, next.contentType, mDirName,
                                        next.filename, next.tag, next.fileLength, next.chunkCnt, mOrsRegionUrl, mConnectionTimeout);
                            } else {
                                MultiPartUploadList list = new MultiPartUploadList();
                                boolean err = true;
                                // Entries are added in queue order. TOKEN_START_MULTI_MUPLOAD
                                // pairs the returned keys back by walking mSendQueue.getList() in
                                // the same order with the same test, so the two loops must keep
                                // matching conditions.
                                for (ContentToSend cts : mSendQueue.getList()) {
                                    if (cts.fileLength >= MULTI_UPLOAD_SIZE
                                            && !ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(Uri
                                            .parse(cts.fileUrlStr).getScheme())) {
                                        MultiPartUploadFile file = new MultiPartUploadFile();
                                        String filename = cts.filename;
                                        // Each of the characters *, :, ?, |, the double quote, <,
                                        // > and backslash is replaced by an underscore, so
                                        // a:b?.jpg becomes a_b_.jpg. The path sent is a slash
                                        // followed by the cleaned name.
                                        String filter = "[\\*:?|\"<>\\\\]";
                                        filename = filename.replaceAll(filter, "_");
                                        file.setChunk_count(cts.chunkCnt);
                                        file.setContent_type(cts.contentType);
                                        file.setSize(cts.fileLength);
                                        file.setPath("/" + filename);
                                        file.setTag(cts.tag);

                                        list.getMuploadList().add(file);
                                        err = false;
                                    }
                                }
                                // err stays true only when no queued content passed the test. The
                                // media then stops with RESULT_BAD_REQUEST and no key request is
                                // made.
                                if (err) {
                                    stopByError(EnhancedShareErrorCodes.RESULT_BAD_REQUEST, "Encode error");
                                    break;
                                }

                                if (mShareType == 2) {
                                    FileManager.getMultiPartMultiUploadKeysFolderSync(CommonApplication.getSsfClient(null), TOKEN_START_MULTI_MUPLOAD,
                                            mTag, mSsfListener, extras, mGroupId, mFolderToken, list, mOrsRegionUrl, mConnectionTimeout);
                                } else {
                                    FileManager.getMultiPartMultiUploadKeys(CommonApplication.getSsfClient(null), TOKEN_START_MULTI_MUPLOAD,
                                            mTag, mSsfListener, extras, list, mConnectionTimeout);
                                }
                            }
                        } else { // 이전 업로드 key가 있으면
                            // A stored key means a resumed upload. The chunk rows still present
                            // for this content are read again with chunk_forced=false, and
                            // TOKEN_GET_OR_CREATE_CHUNKS sends only those.
                            Uri uri = RShare.Media.Content.ChunkEntry.getContentChunkUri(next.contentId);
                            uri = uri.buildUpon().appendQueryParameter("chunk_forced", "false")
                                    .build();
                            mQueryHandler.startQuery(TOKEN_GET_OR_CREATE_CHUNKS, next, uri, CHUNK_PROJECTION, null,
                                    null, null);
                        }
                    } else {
                        // Cleared first so a stream from an earlier content is never reused. If no
                        // scheme below opens a new one, the null check further down stops the
                        // upload.
                        mInputStream = null;

                        try {
                            if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(fileUri.getScheme())) {
                                File file = new File(URI.create(next.fileUrlStr));
                                long fileSize = file.length();
                                RLog.i("file path: " + next.fileUrlStr + ", file.length: " + fileSize + ", fileLength: " + next.fileLength, TAG);
                                if (!file.exists()) {
                                    stopByError(EnhancedShareErrorCodes.RESULT_FILE_NOT_FOUND, "File not found, path="
                                            + next.fileUrlStr);
                                    break;
                                }

                                if (fileSize <= 0) {
                                    stopByError(EnhancedShareErrorCodes.RESULT_FILE_INVALID, "Zero length file, path="
                                            + next.fileUrlStr);
                                    break;
                                }

                                if (fileSize != next.fileLength) {
                                    stopByError(EnhancedShareErrorCodes.RESULT_FILE_INVALID, "File has been modified, path="
                                            + next.fileUrlStr);
                                    break;
                                }

                                mInputStream = new FileInputStream(file);
                            } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(fileUri.getScheme())) {
                                ContentResolver cr = mContext.getContentResolver();
                                mInputStream = cr.openInputStream(fileUri);
                            }
                        } catch (FileNotFoundException e) {
                            stopByError(EnhancedShareErrorCodes.RESULT_FILE_NOT_FOUND, "File not found, path=" + next.fileUrlStr);
                            break;
                        }

                        // A scheme other than file or content leaves the stream null, and that
                        // ends in RESULT_BAD_REQUEST below.
                        if (mInputStream != null) {
                            String filename = next.filename;
                            String filter = "[\\*:?|\"<>\\\\]";
                            filename = filename.replaceAll(filter, "_");
                            String contentTag = next.tag;
                            RLog.i(("Uploading via ssf sdk"), TAG);
                            // The folder-sync call receives refreshIsListener so the file manager
                            // can ask for a fresh stream. The plain request passes null for it and
                            // carries mDirName as the folder. Both report completion as
                            // TOKEN_UPLOAD_FILE and progress as TOKEN_UPLOAD_PROGRESS.
                            if (mShareType == 2) {
                                FileManager.uploadContentsinFolder(CommonApplication.getSsfClient(null),
                                        TOKEN_UPLOAD_FILE, TOKEN_UPLOAD_PROGRESS, mFolderToken, mGroupId, mTag, mSsfListener,
                                        extras, mInputStream, next.contentType, null, filename,
                                        (int) next.fileLength, true, mLockKey, contentTag, getPushValue(mPushType), mOrsRegionUrl,
                                        refreshIsListener, mConnectionTimeout);
                            } else {
                                UploadFileRequest uploadFileRequest = new UploadFileRequest();
                                uploadFileRequest.setSsfClient(CommonApplication.getSsfClient(null));
                                uploadFileRequest.setReqId(TOKEN_UPLOAD_FILE);
                                uploadFileRequest.setProgressWhat(TOKEN_UPLOAD_PROGRESS);
                                uploadFileRequest.setRequestTag(mTag);
                                uploadFileRequest.setListener(mSsfListener);
                                uploadFileRequest.setUserData(extras);
                                uploadFileRequest.setInputStream(mInputStream);
                                uploadFileRequest.setContentType(next.contentType);
                                uploadFileRequest.setFolderName(mDirName);
                                uploadFileRequest.setInsertFolder(false);
                                uploadFileRequest.setFileName(filename);
                                uploadFileRequest.setFileLength((int) next.fileLength);
                                uploadFileRequest.setRefreshIsListener(null);
                                uploadFileRequest.setPublishUrl(true);
                                uploadFileRequest.setTimeout(mConnectionTimeout);
                                FileManager.uploadFile(uploadFileRequest);
                            }
                        } else {
                            stopByError(EnhancedShareErrorCodes.RESULT_BAD_REQUEST, "Bad request");
                        }
                    }
                    break;
                }
                // Sent when a resumed content has no chunk rows left. callEnd makes sure the same
                // key is ended only once, because TOKEN_DELETE_CHUNK_UPLOADED and auto end mode
                // can also end it. The server reply comes back as TOKEN_END_MUPLOAD, like a normal
                // end.
                case TOKEN_END_MUPLOAD_ONLY: {
                    final Bundle userData = msg.getData();
                    int contentId = userData.getInt(EXTRA_CONTENT_ID);
                    boolean allUploadDone = userData.getBoolean(EXTRA_UPLOAD_DONE, false);
                    if (allUploadDone) {
                        ContentToSend cts = mSendQueue.get(contentId);
                        if (cts != null && !cts.callEnd) {
                            cts.callEnd = true;
                            if (mShareType == 2) {
                                FileManager.endMultiPartUploadFolderSync(CommonApplication.getSsfClient(null), TOKEN_END_MUPLOAD, mTag, mSsfListener,
                                        userData, mGroupId, mFolderToken, cts.uploadKey, true, getPushValue(mPushType), mOrsRegionUrl, mLockKey, mConnectionTimeout);
                            } else {
                                FileManager.endMultiPartUpload(CommonApplication.getSsfClient(null), TOKEN_END_MUPLOAD, mTag, mSsfListener, userData, cts.uploadKey, true, mConnectionTimeout);
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Names a token for logs only. Tokens without a case here, such as 11, 30, 101 and 102, print
     * as TOKEN_UNKNOWN followed by the number.
     */
    public String token2str(int token) {
        String str = null;
        switch (token) {
            case TOKEN_GET_MEDIA_TO_UPLOAD:
                str = "TOKEN_GET_MEDIA_TO_UPLOAD";
                break;
            case TOKEN_GET_CONTENTS_TO_UPLOAD:
                str = "TOKEN_GET_CONTENTS_TO_UPLOAD";
                break;
            case TOKEN_GET_OR_CREATE_CHUNKS:
                str = "TOKEN_GET_OR_CREATE_CHUNKS";
                break;
            case TOKEN_DELETE_CHUNK_UPLOADED:
                str = "TOKEN_DELETE_CHUNK_UPLOADED";
                break;
            case TOKEN_UPDATE_CONTENTS_REMOTE_URL:
                str = "TOKEN_UPDATE_CONTENTS_REMOTE_URL";
                break;
            case TOKEN_START_MUPLOAD:
                str = "TOKEN_START_MUPLOAD";
                break;
            case TOKEN_UPLOAD_CHUNK:
                str = "TOKEN_UPLOAD_CHUNK";
                break;
            case TOKEN_END_MUPLOAD:
                str = "TOKEN_END_MUPLOAD";
                break;
            case TOKEN_NEXT_CONTENT:
                str = "TOKEN_NEXT_CONTENT";
                break;
            case TOKEN_UPDATE_MEDIA_TO_STOP:
                str = "TOKEN_UPDATE_MEDIA_TO_STOP";
                break;
            case TOKEN_GET_QUOTA:
                str = "TOKEN_GET_QUOTA";
                break;
            case TOKEN_UPLOAD_FILE:
                str = "TOKEN_UPLOAD_FILE";
                break;
            case TOKEN_UPLOAD_PROGRESS:
                str = "TOKEN_UPLOAD_PROGRESS";
                break;
            case TOKEN_UPDATE_PROGRESS:
                str = "TOKEN_UPDATE_PROGRESS";
                break;
            case TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS:
                str = "TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS";
                break;
            case TOKEN_START_MULTI_MUPLOAD:
                str = "TOKEN_START_MULTI_MUPLOAD";
                break;
            case TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY:
                str = "TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY";
                break;
            case TOKEN_UPDATE_MEDIA_TO_COMPLETE:
                str = "TOKEN_UPDATE_MEDIA_TO_COMPLETE";
                break;
            case TOKEN_END_MUPLOAD_ONLY:
                str = "TOKEN_END_MUPLOAD_ONLY";
                break;
            case TOKEN_CHECK_MEDIA_DIRTY:
                str = "TOKEN_CHECK_MEDIA_DIRTY";
                break;
            default:
                str = "TOKEN_UNKNOWN (" + token + ")";
                break;
        }
        return str;
    }

    @Override
    public void start() {
        Uri uri = RShare.Media.Content.getOutboxContentUri(mMediaId);
        String selection = "content_status" + "!=?";
        String[] selectionArg = new String[] {
                String.valueOf(8)
        };
        mQueryHandler.startQuery(TOKEN_CHECK_MEDIA_DIRTY, null, uri, DIRTY_PROJECTION, selection, selectionArg, null);
        mStopped = false;
    }

    @Override
    public void cancel(int uploadPolicy) {
        stop(201, uploadPolicy, "Canceled");
        if (uploadPolicy == 5) {
            deleteFromServer();
        }
    }

    /**
     * Builds one delete request for mGroupId with the path of each entry in mResponse and runs it
     * as its own transaction. The outcome is only logged. Files whose onFileUploaded runnable has
     * not yet run are not in mResponse, so they are not part of the request.
     */
    private void deleteFromServer() {
        ShareListener listener = new ShareListener() {
            @Override
            public void onSuccess(ShareResponse response) {
                RLog.d("Deleted files from server after cancelling and groupID is" + response.getContentToken(), TAG);
            }

            @Override
            public void onError(EnhancedShareErrorResponse response) {
                RLog.e("Unable to delete files from server after cancelling "
                        + response.getErrorCode() + " details " + response.getErrorDetail(), TAG);
            }
        };

        DeleteContentsRequestPublicMode.Builder builder = new DeleteContentsRequestPublicMode.Builder().setGroupId(
                mGroupId);
        for (UploadContentsResponse uploadResponse : mResponse) {
            builder.addDeletePath(uploadResponse.getPath());
        }
        DeleteContentsRequestPublicMode request = builder.build();
        Transaction deleteTransaction = new DeleteContentsPublicTransaction(mContext, request, listener);
        deleteTransaction.start();
    }

    @Override
    public void pause(int uploadPolicy) {
        stop(300, uploadPolicy, "Paused");
    }

    /**
     * Every failure path inside this class goes through here and writes status 401 with the given
     * error code and detail.
     */
    private void stopByError(Integer error, String errordetail) {
        stop(401, error, errordetail);
    }

    /**
     * Only the first call acts; later calls just log. It cancels queued network requests tagged
     * with mTag, logging an IllegalStateException if the request queue cannot be had. It then
     * frees the busy entry and wake lock, reports onError, writes status, error and detail to the
     * media row, and logs the counters and quota with mToken.
     */
    private void stop(int status, int error, String errorDetail) {
        if (mStopped) {
            RLog.i("Already stopped mid=" + mMediaId, TAG);
            return;
        }
        mStopped = true;

        try {
            RequestQueue requestQueue = RequestManager.getRequestQueue();
            requestQueue.cancelAll(mTag);
        } catch (IllegalStateException ex) {
            RLog.e("requestManager is null " + Log.getStackTraceString(ex), TAG);
        }

        Bundle extras = getMediaData();
        if (errorDetail != null)
            extras.putString("extra_error_detail", errorDetail);
        mTrBusyMap.remove(mMediaId);
        if (mWakeLock != null && mWakeLock.isHeld()) {
            RLog.i("[WakeLock] release pm lock", TAG);
            mWakeLock.release();
        }
        // Errors 4 and 5 end silently. cancel() and pause() pass their policy here as the error,
        // so those policies never reach onError.
        if (error != 5 && error != 4) {
            EnhancedShareErrorResponse shareErrorResponse = Utils.getError(error, errorDetail);
            shareErrorResponse.setRequestToken(mReqToken);
            shareErrorResponse.setShareId(mMediaId);
            mListener.onError(shareErrorResponse);
        }

        ContentValues vals = new ContentValues();
        vals.put("status", status);
        vals.put("error", error);
        if (errorDetail != null)
            vals.put("error_detail", errorDetail);
        Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
        mQueryHandler.startUpdate(TOKEN_UPDATE_MEDIA_TO_STOP, null, uri, vals, null, null);

        // The quota block only logs and restores. When RQuota.get() returns null, nothing is
        // logged and quota is not given back, even for a cancel.
        Bundle quota = RQuota.get();
        if (quota != null) {
            long byteUsage = quota.getLong("byte_usage");
            long quotaByte = quota.getLong("quota");

            StringBuilder sb = new StringBuilder("t=" + mToken);
            if (errorDetail != null) {
                sb.append(" [");
                sb.append(errorDetail);
                sb.append(']');
            }

            // Quota goes back only for error 5 with the exact detail "Canceled", which is what
            // cancel() with policy 5 produces.
            if (error == 5 && TextUtils.equals(errorDetail, "Canceled")) {
                restoreQuota();
            }

            String log = String.format("Fail upload, m=%d st=%d cnt=%d/%d sz=%,d/%,d q=%,d/%,d r=%d %s",
                    mMediaId, status, mCompleteContentCount, mTotalContentCount, mTotalProgressReal, mMediaSize,
                    byteUsage, quotaByte, error, sb);
            RLog.i(log, mPref.getOrcaDuid());
            RLog.i(log, TAG);
        }
    }

    /**
     * Subtracts mMediaSize from stored byte usage, never below zero. For example, a usage of 1,000
     * with a media of 1,500 stores 0, not -500. It does nothing when no quota bundle is cached.
     */
    private void restoreQuota() {
        if (!mRestored) {
            mRestored = true;
            Bundle quota = RQuota.get();
            if (quota != null) {
                long previousQuota = quota.getLong("byte_usage");
                long restoreQuota = previousQuota - mMediaSize;
                if (restoreQuota <= 0)
                    restoreQuota = 0;

                RLog.i(String.format("Restore usage %d -> %d", previousQuota, restoreQuota), TAG);
                RQuota.putQuota(restoreQuota, null);
            }
        }
    }

    /**
     * A new bundle on each call holding only media_id. Callers add their progress or error extras
     * to it.
     */
    private Bundle getMediaData() {
        Bundle ret = new Bundle();
        ret.putLong("media_id", mMediaId);
        return ret;
    }

    /**
     * Last percentage sent to the listener, shared by postProgress and onProgress. A progress
     * event goes out only when the newly computed value differs from it.
     */
    int mPercentage = -1;
    /**
     * Reports progress after a whole file or a chunk finishes. The current file number is
     * mTotalContentCount minus the queue size plus one, so 5 contents with 3 still queued gives
     * file 3 of 5. The percentage is progressInflight over fileLength, so 1,536 of 2,048 gives 75.
     * The first call sends onShareStarted instead and sets mStarted.
     */
    private void postProgress(ContentToSend cts) {
        final Bundle mediaData = getMediaData();
        mediaData.putString("extra_progress_file_name", cts.filename);
        mediaData.putLong("extra_progress_byte", cts.progressInflight);
        mediaData.putLong("extra_progress_total_file_length", cts.fileLength);
        mediaData.putLong("extra_progress_media_bytes", mTotalProgressInflight);
        mediaData.putLong("extra_media_size", mMediaSize + mMediaSizeReal);

        int current = mTotalContentCount - mSendQueue.size() + 1;
        mediaData.putInt("extra_progress_file_count", current);
        mediaData.putInt("extra_progress_total_file_count", mTotalContentCount);
        mediaData.putString("extra_progress_content_data", cts.contentData);

        int percentage = (int) ((float) cts.progressInflight / cts.fileLength * 100);

        RLog.i(String.format(
                Locale.US,
                "postProgress %s (%d/%d) %dpercent (%d/%d) Total progressReal bytes = (%d/%d)",
                cts.filename, cts.progressInflight, cts.fileLength, percentage, current, mTotalContentCount,
                mTotalProgressInflight, mMediaSize), TAG);

        if (mStarted) {
            if (mPercentage != percentage) {
                mPercentage = percentage;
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
                    ShareResponse shareStartedResponse = new ShareResponse();
                    shareStartedResponse.initShareStartedResponse(mReqToken, mMediaId);
                    mListener.onShareStarted(shareStartedResponse);
                }
            });
        }
    }

    /**
     * True once onShareStarted has been posted, whether up front in TOKEN_GET_MEDIA_TO_UPLOAD or
     * by the first progress report. Until then, progress reports are swapped for the start event.
     */
    private boolean mStarted = false;

    /**
     * Receives the completion of each provider call this transaction issues. Each case reads its
     * result and issues the next call, so the order of the chain is fixed by which token each case
     * starts.
     */
    private class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            RLog.i("###onQueryComplete " + token2str(token), TAG);
            mToken = token;
            // A null cursor from any query stops the media as a database error and gives back
            // quota charged for it.
            if (cursor == null) {
                stopByError(EnhancedShareErrorCodes.RESULT_DB_ERROR, "Cursor is null");
                restoreQuota();
                return;
            }

            switch (token) {
                // Sums the sizes of the rows found. For example, three rows of 100, 200 and 300
                // bytes give a count of 3 and an offset of 600. The media query sits in finally,
                // so it is issued whether or not rows were found and even if reading throws.
                case TOKEN_CHECK_MEDIA_DIRTY: {
                    try {
                        if (!cursor.moveToFirst()) {
                            RLog.i("this media is not dirty, considering as fresh upload", TAG);
                        } else {
                            cursor.moveToPosition(-1);
                            while (cursor.moveToNext()) {
                                mMediaSizeOffset += cursor.getLong(DIRTY_PROJECTION_CONTENT_SIZE);
                                mDirtyContentCount += 1;
                            }
                            String dirty = String.format("total %d dirtany contents found, with total of %d in size",
                                    mDirtyContentCount, mMediaSizeOffset);
                            RLog.i(dirty, TAG);
                        }
                    } finally {
                        Uri uri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
                        mQueryHandler.startQuery(TOKEN_GET_MEDIA_TO_UPLOAD, null, uri, MEDIA_PROJECTION, null,
                                null, null);
                        mStopped = false;
                        cursor.close();
                    }
                    break;
                }
                case TOKEN_GET_MEDIA_TO_UPLOAD: {
                    int status = 0;
                    int error = 0;
                    try {
                        if (!cursor.moveToFirst()) {
                            stopByError(EnhancedShareErrorCodes.RESULT_BAD_REQUEST,
                                    "This media is invalid, uri = " + mMediaUri);
                            break;
                        }

                        // Loads the counters, progress and settings of the media. Progress starts
                        // from the stored media_progress_real, so a resumed upload continues from
                        // bytes already confirmed.
                        mTotalContentCount = cursor.getInt(MEDIA_PROJECTION_COL_NUM_OF_CONTENT);
                        mMediaSize = cursor.getLong(MEDIA_PROJECTION_COL_SIZE);
                        mCid = cursor.getString(MEDIA_PROJECTION_COL_CID);
                        error = cursor.getInt(MEDIA_PROJECTION_COL_ERROR);
                        status = cursor.getInt(MEDIA_PROJECTION_COL_UPLOAD_STATUS);
                        mTotalProgressReal = cursor.getLong(MEDIA_PROJECTION_COL_PROGRESS_REAL);
                        mTotalProgressInflight = mTotalProgressReal;
                        mCompleteContentCount = cursor.getInt(MEDIA_PROJECTION_COL_COMPLETE_COUNT);
                        mDirName = cursor.getString(MEDIA_PROJECTION_COL_DIR);
                        mGroupId = cursor.getString(MEDIA_PROJECTION_COL_TO_LIST);
                        mReqToken = cursor.getLong(MEDIA_PROJECTION_COL_REQ_TOKEN);
                        mShareType = cursor.getInt(MEDIA_PROJECTION_COL_IS_FOLDER_SYNC);
                        mPushType = cursor.getInt(MEDIA_PROJECTION_COL_PUSH_TYPE);
                        mMultiUploadType = cursor.getInt(MEDIA_PROJECTION_COL_MUPLOAD_TYPE);
                        mLockKey = cursor.getString(MEDIA_PROJECTION_COL_LOCK_KEY);
                        // With folder sync, the folder token and region URL come from a separate
                        // query issued before the status update below. A missing group row stops
                        // the media with RESULT_GROUP_ID_INVALID.
                        if (mGroupId != null && mShareType == 2) {
                            Uri folderTokenUri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI,
                                    "group_id");
                            folderTokenUri = Uri.withAppendedPath(folderTokenUri, mGroupId);
                            mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN, mGroupId, folderTokenUri, GROUP_PROJECTION, null, null, null);
                        }
                    } finally {
                        cursor.close();
                    }
                    // Status 200 with no content rows outside status 8 means there is nothing to
                    // send. Success is posted with an empty response list, the busy entry and wake
                    // lock are released, and no status is written.
                    if (status == 200) {
                        RLog.i("media is already shared, this transaction is for updating existing share", TAG);
                        if (mDirtyContentCount == 0) {
                            RLog.i("nothing to update", TAG);
                            CommonApplication.post(new Runnable() {

                                @Override
                                public void run() {
                                    UploadCompletedResponse shareCompletedResponse = new UploadCompletedResponse();
                                    shareCompletedResponse.setRequestToken(mReqToken);
                                    shareCompletedResponse.setResponseList(mResponse);
                                    mListener.onSuccess(shareCompletedResponse);
                                }
                            });
                            mTrBusyMap.remove(mMediaId);
                            if (mWakeLock != null && mWakeLock.isHeld()) {
                                RLog.i("[WakeLock] release pm lock", TAG);
                                mWakeLock.release();
                            }
                            return;
                        }
                    }
                    // onShareStarted is sent at once when nothing has been confirmed yet, or when
                    // progress already equals the media size. Otherwise the first progress report
                    // sends it through mStarted.
                    if (mTotalProgressReal == 0 || mTotalProgressReal - mMediaSize == 0) {
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                ShareResponse shareStartedResponse = new ShareResponse();
                                shareStartedResponse.initShareStartedResponse(mReqToken, mMediaId);
                                mListener.onShareStarted(shareStartedResponse);
                            }
                        });
                        mStarted = true;
                    }
                    RLog.v("file count = " + mTotalContentCount, TAG);
                    RLog.v("media status = " + status, TAG);
                    // A media with no contents stops with error -5 and gives back its quota
                    // charge.
                    if (mTotalContentCount == 0) {
                        stopByError(-5, "No content to share this media = " + mMediaUri);
                        restoreQuota();
                        break;
                    }
                    // 201 is the status cancel() writes, so a cancelled media cannot be restarted
                    // here.
                    if (status == 201) {
                        stopByError(EnhancedShareErrorCodes.RESULT_CANCELED_ALREADY,
                                "Failed to start upload. This media was canceled already, media = "  + mMediaId);
                        restoreQuota();
                        break;
                    }
                    RLog.i(String.format("Media to upload, size = %d progressReal= %d", mMediaSize + mMediaSizeReal, mTotalProgressReal),
                            TAG);
                    // Confirmed bytes equal to the media size on a media with status 200 means
                    // every byte is already on the server. Success is posted and nothing is
                    // written.
                    if (((mMediaSize + mMediaSizeReal) == mTotalProgressReal)
                            && (status == 200)) {
                        RLog.i("its already uploaded", TAG);
                        CommonApplication.post(new Runnable() {

                            @Override
                            public void run() {
                                UploadCompletedResponse shareCompletedResponse = new UploadCompletedResponse();
                                shareCompletedResponse.setRequestToken(mReqToken);
                                shareCompletedResponse.setResponseList(mResponse);
                                mListener.onSuccess(shareCompletedResponse);
                            }
                        });
                        mTrBusyMap.remove(mMediaId);
                        if (mWakeLock != null && mWakeLock.isHeld()) {
                            RLog.i("[WakeLock] release pm lock", TAG);
                            mWakeLock.release();
                        }
                        break;
                    }
                    // The whole media size is charged to usage before uploading: on a first upload
                    // (status 0), on a retry after a daily size limit error, or on a media with
                    // status 200. For example, usage 3,000 plus size 500 stores 3,500. A status of
                    // 100 only logs a warning and uploads anyway, without charging again.
                    Bundle quota = RQuota.get(); // check remained quota
                    if (quota != null) {
                        long usage = quota.getLong("byte_usage");
                        long total = quota.getLong("quota");
                        String logfmt = "Start upload, m=%d cnt=%d/%d sz=%,d/%,d q=%,d/%,d";
                        String logstr = String.format(logfmt, mMediaId, mCompleteContentCount,
                                (mContentCountReal + mTotalContentCount), mTotalProgressReal, (mMediaSize + mMediaSizeReal),
                                usage, total);
                        RLog.i(logstr, mPref.getOrcaDuid());
                        RLog.i(logstr, TAG);
                        if (status == 100) {
                            RLog.w("This media is on progress. but coninue to upload. media = "
                                    + mMediaId, TAG);
                        }
                        if (status == 0
                                || (status == 401 && error == EnhancedShareErrorCodes.RESULT_EXCEED_DAILY_UPLOAD_SIZE_LIMIT)
                                || status == 200) {

                            long byteUsage = usage + mMediaSize;
                            RQuota.putQuota(byteUsage, null);
                        }
                    }
                    // Status 100 is written together with the starting progress. The completion of
                    // this update, TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS, is what reads the content
                    // rows, so the queue is built only after this write.
                    ContentValues vals = new ContentValues();
                    vals.put("status", 100);
                    vals.put("media_progress", mTotalProgressReal);
                    mQueryHandler.startUpdate(TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS, null, mMediaUri, vals, null, null);
                    break;
                }
                case TOKEN_GET_CONTENTS_TO_UPLOAD: {
                    // Rows with status 3, which is what a finished content gets, or status 8 are
                    // skipped, so a resumed media queues only unfinished contents. An empty table
                    // stops with RESULT_BAD_REQUEST. A row whose source is unreadable or has no
                    // positive size stops the whole media, not just that row.
                    cursor.moveToPosition(-1);
                    int cnt = cursor.getCount();
                    if (cnt == 0) {
                        stopByError(EnhancedShareErrorCodes.RESULT_BAD_REQUEST, "No file in content table");
                        restoreQuota();
                        cursor.close();
                        break;
                    }
                    while (cursor.moveToNext()) {
                        int status = cursor.getInt(CONTENT_PROJECTION_COL_STATUS);
                        if (status == 8 || status == 3) {
                            continue;
                        }
                        ContentToSend cts = new ContentToSend();
                        String localUriString = cursor.getString(CONTENT_PROJECTION_COL_LOCAL_URI);
                        Uri localUri = Uri.parse(localUriString);
                        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(localUri.getScheme())) {
                            InputStream is = null;
                            try {
                                ContentResolver cr = mContext.getContentResolver();
                                is = cr.openInputStream(localUri);
                                long fileLength = cursor.getLong(CONTENT_PROJECTION_COL_FILE_SIZE);
                                if (fileLength <= 0) {
                                    cursor.close();
                                    stopByError(EnhancedShareErrorCodes.RESULT_FILE_NOT_FOUND, "File not found " + localUriString);
                                    return;
                                }
                            } catch (FileNotFoundException e) {
                                RLog.e(e, TAG);
                                cursor.close();
                                stopByError(EnhancedShareErrorCodes.RESULT_FILE_NOT_FOUND, "FileNotFoundException " + e.getCause()
                                        + e.getMessage() + " " + localUriString);
                                return;
                            } finally {
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (IOException e) {
                                        RLog.e("onQueryComplete. close. " + e, TAG);
                                    }
                                }
                            }
                        }
                        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(localUri.getScheme())) {
                            File file = new File(URI.create(localUriString));
                            long fileSize = file.length();
                            if (!file.exists() || fileSize <= 0) {
                                cursor.close();
                                stopByError(EnhancedShareErrorCodes.RESULT_FILE_NOT_FOUND, "File not exists " + localUriString);
                                return;
                            }
                        }
                        // Copies the row into the queue entry. Inflight progress starts at the
                        // stored real progress so percentages continue from where a resumed upload
                        // left off. callEnd starts false so the end call can be made once.
                        long fileLength = cursor.getLong(CONTENT_PROJECTION_COL_FILE_SIZE);
                        cts.fileUrlStr = localUriString;
                        cts.filename = cursor.getString(CONTENT_PROJECTION_COL_FILE_NAME);
                        cts.fileLength = fileLength;
                        cts.uploadKey = cursor.getString(CONTENT_PROJECTION_COL_UPLOAD_KEY);
                        cts.chunkSize = cursor.getInt(CONTENT_PROJECTION_COL_CHUNK_SIZE);
                        cts.contentId = cursor.getInt(CONTENT_PROJECTION_COL_ID);
                        cts.chunkCnt = cursor.getInt(CONTENT_PROJECTION_COL_CHUNK_CNT);
                        cts.contentType = cursor.getString(CONTENT_PROJECTION_COL_CONTENT_TYPE);
                        cts.progressReal = cursor.getLong(CONTENT_PROJECTION_COL_PROGRESS_REAL);
                        cts.progressInflight = cts.progressReal;
                        cts.callEnd = false;
                        cts.tag = cursor.getString(CONTENT_PROJECTION_COL_TAG);
                        mSendQueue.add(cts);
                    }
                    cursor.close();
                    RLog.i(String.format("%d of %d contents to be uploaded", mSendQueue.size(), cnt), TAG);
                    // The loop starts even if every row was skipped. If mSendQueue.next() then
                    // returns null, the completion branch finishes the media at once.
                    mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                    break;
                }
                case TOKEN_GET_OR_CREATE_CHUNKS: {
                    // The cookie is the content being sent, and the cursor holds its chunk rows
                    // still left. pendingChunkCount starts at that row count and drops by one per
                    // chunk reply. Zero rows means every chunk went up earlier, so only the end
                    // call is repeated, through TOKEN_END_MUPLOAD_ONLY.
                    if (mStopped) {
                        RLog.i("already paused get_or_create_chunks", TAG);
                        break;
                    }
                    ContentToSend cts = (ContentToSend) cookie;
                    cursor.moveToPosition(-1);
                    cts.pendingChunkCount = cursor.getCount();
                    if (cts.pendingChunkCount == 0) {
                        if (cursor != null) cursor.close();
                        RLog.i("pending chunk count 0, already uploaded, start end upload again", TAG);
                        Message msg = mHandler.obtainMessage(TOKEN_END_MUPLOAD_ONLY);
                        Bundle bundle = new Bundle();
                        bundle.putInt(EXTRA_CONTENT_ID, cts.contentId);
                        bundle.putBoolean(EXTRA_UPLOAD_DONE, true);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                        return;
                    }
                    // The chunk calls read from a java.io.File built from the stored URI. A
                    // missing file stops the media and gives back quota before any chunk is sent.
                    File file = new File(URI.create(cts.fileUrlStr));
                    if (!file.exists()) {
                        if (cursor != null) cursor.close();
                        String error = String.format("File not exists , path = %s", cts.fileUrlStr);
                        stopByError(EnhancedShareErrorCodes.RESULT_FILE_NOT_FOUND, error);
                        restoreQuota();
                        return;
                    }
                    // Issues one upload request per remaining row in this loop, each carrying its
                    // content id, upload key and byte length. It stops issuing if a stop happens
                    // while the loop runs.
                    while ((cursor.moveToNext()) && (!mStopped)) {
                        int chunkIndex = cursor.getInt(CHUNK_PROJECTION_COL_INDEX);
                        int byteOffset = cursor.getInt(CHUNK_PROJECTION_COL_BYTE_OFFSET);
                        int byteLength = cursor.getInt(CHUNK_PROJECTION_COL_BYTE_LENGTH);
                        Bundle extras = new Bundle();
                        extras.putInt(EXTRA_CONTENT_ID, cts.contentId);
                        extras.putString(EXTRA_UPLOAD_KEY, cts.uploadKey);
                        extras.putLong(EXTRA_CHUNK_SIZE, byteLength);
                        if (mShareType == 2) {
                            FileManager.uploadMultiPartFolderSync(CommonApplication.getSsfClient(null), TOKEN_UPLOAD_CHUNK, TOKEN_UPLOAD_PROGRESS, mTag, mSsfListener, extras, file, cts.uploadKey,
                                    chunkIndex, byteOffset, byteLength, mGroupId, mFolderToken, mOrsRegionUrl, mConnectionTimeout);
                        } else {
                            FileManager.uploadMultiPart(CommonApplication.getSsfClient(null), TOKEN_UPLOAD_CHUNK, TOKEN_UPLOAD_PROGRESS, mTag, mSsfListener, extras, file,
                                    cts.uploadKey, chunkIndex, byteOffset, byteLength, mConnectionTimeout);
                        }
                    }
                    cursor.close();
                    break;
                }
                // Stores the folder token and region URL for the later folder-sync calls. An empty
                // result stops the media with RESULT_GROUP_ID_INVALID.
                case TOKEN_GET_FOLDER_TOKEN: {
                    if (cursor!=null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        mFolderToken = cursor.getString(cursor.getColumnIndexOrThrow("folder_token"));
                        mOrsRegionUrl = cursor.getString(cursor.getColumnIndexOrThrow("ors_region_url"));
                        cursor.close();
                    } else {
                        if (cursor != null) cursor.close();
                        RLog.e("Cursor is null for groupID " + mGroupId, TAG);
                        stop(401, EnhancedShareErrorCodes.RESULT_GROUP_ID_INVALID, "No groupID in DB");
                    }
                    break;
                }
                // Reads the folder token again after the first finished content, or after keys are
                // stored, and sets isFolderTokenReset so this happens only once. With a content
                // cookie, its chunk rows are queried with chunk_forced=true. Without one, the next
                // content is taken. An empty result stops with RESULT_FOLDER_TOKEN_INVALID.
                case TOKEN_GET_FOLDER_TOKEN_AGAIN: {
                    if (cursor!=null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        isFolderTokenReset = true;
                        mFolderToken = cursor.getString(cursor.getColumnIndexOrThrow("folder_token"));
                        cursor.close();

                        if (cookie != null) {
                            Uri uri = RShare.Media.Content.ChunkEntry.getContentChunkUri(((ContentToSend) cookie).contentId);
                            uri = uri.buildUpon().appendQueryParameter("chunk_forced", "true").build();
                            mQueryHandler.startQuery(TOKEN_GET_OR_CREATE_CHUNKS, cookie, uri, CHUNK_PROJECTION, null, null, null);
                        } else {
                            mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                        }
                    } else {
                        if (cursor != null) cursor.close();
                        RLog.e("Folder Token is null for the group ID " + mGroupId, TAG);
                        stop(401, EnhancedShareErrorCodes.RESULT_FOLDER_TOKEN_INVALID, "No folderToken in DB");
                    }
                    break;
                }
            }
            // Closes the cursor for cases that break out without closing it, including tokens with
            // no case here.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }


        /**
         * Receives the results of the batched provider writes. A zero count on the operation that
         * updates the media row means the row is gone, and the upload stops with
         * RESULT_REMOVED_MEDIA.
         */
        @Override
        protected void onApplyBatchComplete(int token, Object cookie, ContentProviderResult[] results) {
            super.onApplyBatchComplete(token, cookie, results);
            RLog.i("###onApplyBatchComplete " + token2str(token), TAG);
            if (token != TOKEN_UPDATE_PROGRESS) mToken = token;
            switch (token) {
                case TOKEN_UPDATE_CONTENTS_REMOTE_URL: {
                    // Index 1 is the media-row update in the two-operation batches built by the
                    // TOKEN_END_MUPLOAD and TOKEN_UPLOAD_FILE replies.
                    Integer updateCount = results[1].count;
                    if (updateCount == 0) {
                        stopByError(EnhancedShareErrorCodes.RESULT_REMOVED_MEDIA, "media has been removed");
                        break;
                    }
                    int contentId = ((Bundle) cookie).getInt(EXTRA_CONTENT_ID);
                    // This is the only place a finished content leaves the queue, after its status
                    // 3 and public URL are stored. The next content is then taken, directly or
                    // after the folder token has been read again.
                    ContentToSend cts = mSendQueue.poll(contentId);
                    if (cts == null) {
                        RLog.e("Content is not found, contentid = " + contentId, TAG);
                        break;
                    }
                    RLog.i("Remained content num = " + mSendQueue.size(), TAG);
                    if (mShareType == 2) {
                        if (isFolderTokenReset) {
                            mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                        } else {
                            Uri folderTokenUri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI,
                                    "group_id");
                            folderTokenUri = Uri.withAppendedPath(folderTokenUri, mGroupId);
                            mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN_AGAIN, null, folderTokenUri, GROUP_PROJECTION, null, null, null);
                        }
                    } else {
                        mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                    }
                    break;
                }
                case TOKEN_DELETE_CHUNK_UPLOADED: {
                    // Index 2 is the media-row update in the three-operation batch from a chunk
                    // reply: delete the chunk row, update the content, update the media.
                    Integer deleteCount = results[2].count;
                    if (deleteCount == 0) {
                        stopByError(EnhancedShareErrorCodes.RESULT_REMOVED_MEDIA, "media has been removed");
                        break;
                    }
                    Bundle userData = (Bundle) cookie;
                    final int contentId = userData.getInt(EXTRA_CONTENT_ID);
                    boolean allUploadDone = userData.getBoolean(EXTRA_UPLOAD_DONE, false);
                    // Only the batch for the last chunk of a content, marked with
                    // EXTRA_UPLOAD_DONE, goes on to the end call. Every other chunk batch stops
                    // here.
                    if (!allUploadDone) {
                        RLog.d("[TOKEN_DELETE_CHUNK_UPLOADED] upload done", TAG);
                        break;
                    }

                    ContentToSend cts = mSendQueue.get(contentId);
                    if (cts != null) {
                        // callEnd is already set when auto end mode or TOKEN_END_MUPLOAD_ONLY has
                        // ended this key, so a second end request is not sent.
                        if (cts.callEnd) { // duplicate call
                            RLog.d("[TOKEN_DELETE_CHUNK_UPLOADED] Already ended", TAG);
                            break;
                        }
                        cts.callEnd = true;
                        if (mShareType == 2) {
                            FileManager.endMultiPartUploadFolderSync(CommonApplication.getSsfClient(null), TOKEN_END_MUPLOAD, mTag, mSsfListener, userData, mGroupId, mFolderToken,
                                    cts.uploadKey, true, getPushValue(mPushType), mOrsRegionUrl, mLockKey, mConnectionTimeout);
                        } else {
                            FileManager.endMultiPartUpload(CommonApplication.getSsfClient(null), TOKEN_END_MUPLOAD, mTag, mSsfListener, userData, cts.uploadKey, true, mConnectionTimeout);
                        }
                    }
                    break;
                }
                // After the keys from the multi-key request are stored, queued contents hold them
                // in cts.uploadKey. When TOKEN_NEXT_CONTENT reaches them, they take the stored-key
                // branch and go to their chunk rows.
                case TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY: {
                    int contentId = ((Bundle) cookie).getInt(EXTRA_CONTENT_ID);
                    ContentToSend cts = mSendQueue.get(contentId);
                    if (cts != null) {
                        if (mShareType == 2) {
                            if (isFolderTokenReset) {
                                mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                            } else {
                                Uri folderTokenUri = Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI,
                                        "group_id");
                                folderTokenUri = Uri.withAppendedPath(folderTokenUri, mGroupId);
                                mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN_AGAIN, null, folderTokenUri, GROUP_PROJECTION, null, null, null);
                            }
                        } else {
                            mHandler.sendEmptyMessage(TOKEN_NEXT_CONTENT);
                        }
                    }
                    break;
                }
                case TOKEN_UPDATE_PROGRESS: {
                    // Index 1 is the media-row update in the two-operation progress batch written
                    // by onProgress.
                    Integer updateCount = results[1].count;
                    if (updateCount == 0) {
                        stopByError(EnhancedShareErrorCodes.RESULT_REMOVED_MEDIA, "media has been removed");
                    }
                    break;
                }
            }
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            RLog.i("onUpdateComplete " + token2str(token), TAG);
            mToken = token;
            switch (token) {
                // The new key is copied onto the queued entry, and its chunk rows are then read
                // with chunk_forced=true so its chunks can be sent.
                case TOKEN_UPDATE_UPLOAD_KEY: {
                    Bundle userData = (Bundle) cookie;
                    String uploadKey = userData.getString(EXTRA_UPLOAD_KEY);
                    int contentId = userData.getInt(EXTRA_CONTENT_ID);

                    ContentToSend cts = mSendQueue.get(contentId);
                    if (cts != null) {
                        cts.uploadKey = uploadKey;
                        Uri uri = RShare.Media.Content.ChunkEntry.getContentChunkUri(contentId);
                        uri = uri.buildUpon().appendQueryParameter("chunk_forced", "true").build();
                        mQueryHandler.startQuery(TOKEN_GET_OR_CREATE_CHUNKS, cts, uri, CHUNK_PROJECTION, null,
                                null, null);
                    }
                    break;
                }
                // The media now has status 100, so its content rows are read in ascending _id
                // order to fill the send queue.
                case TOKEN_UPDATE_MEDIA_TO_ON_PROGRESS: {
                    Uri contentsUri = Uri.withAppendedPath(mMediaUri, "content");
                    String orderBy = "_id" + " ASC";
                    startQuery(TOKEN_GET_CONTENTS_TO_UPLOAD, null, contentsUri,
                            CONTENT_PROJECTION, null, null, orderBy);
                    break;
                }
                // Once status 101 is written, the media row itself is deleted. The delete's
                // completion has no follow-up.
                case TOKEN_UPDATE_MEDIA_TO_COMPLETE: {
                    mQueryHandler.startDelete(TOKEN_DELETE_MEDIA, null, mMediaUri, null, null);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Receives server replies and upload progress for every request this transaction sends. Errors
     * end the upload, and successes are written back to the provider with the next step chained
     * from the write.
     */
    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onResponse(final int reqWhat, Object resData, SsfResult ssfResult, Object userData) {
            // Any HTTP status other than 200 is an error. resultCode 0 stops with RESULT_ERROR.
            // 10006 is dropped without stopping. 11001 stops as a network timeout. 11002 pauses
            // with status 300 unless already stopped. Other codes end with status 401: 12000 as
            // server error and 11000 as network error. serverErrorCode 12001 then overrides to bad
            // access token, and a negative server code is passed through unchanged.
            if (ssfResult.httpStatusCode != HttpURLConnection.HTTP_OK) {
                RLog.i("Http status code = " + ssfResult.httpStatusCode, TAG);
                if (ssfResult.resultCode == 0) {
                    //strange case: resultCode is an error && Volley.Error is null
                    stopByError(EnhancedShareErrorCodes.RESULT_ERROR, "Error but VolleyError is null");
                    return;
                }
                if (ssfResult.resultCode == 10006) { //this is unusual case
                    RLog.e("consume cancel error, this is just for release thread", TAG);
                    return;
                }
                int rcode = EnhancedShareErrorCodes.RESULT_ERROR;
                if (ssfResult.resultCode == 11001) {
                    rcode = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;
                    stopByError(rcode, "Network timeout occurs.");
                    return;
                } else if (ssfResult.resultCode == 11002) {
                    if (mStopped) {
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                        return;
                    } else {
                        Throwable t = new Throwable(ssfResult.serverErrorMsg);
                        RLog.e(t, TAG);
                        rcode = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;
                        stop(300, rcode, "No network connection");
                        return;
                    }
                } else {
                    if (ssfResult.resultCode == 12000) {
                        rcode = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
                    } else if (ssfResult.resultCode == 11000) {
                        rcode = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR;
                    }
                    if (ssfResult.serverErrorCode == 12001L) {
                        rcode = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
                    } else if (ssfResult.serverErrorCode < 0) {
                        rcode = (int) ssfResult.serverErrorCode; // server sdk error
                    }
                }
                RLog.e("HTTP ERROR [" + ssfResult.httpStatusCode + " : " + ssfResult.serverErrorMsg + "]", TAG);
                stop(401, rcode, ssfResult.serverErrorMsg);
            } else {
                switch (reqWhat) {
                    case TOKEN_START_MUPLOAD: {
                        // The new key is stored on the content row with status 2 and progress set
                        // back to zero. The same bundle, now carrying EXTRA_UPLOAD_KEY, travels to
                        // TOKEN_UPDATE_UPLOAD_KEY. The reply is ignored if the queue has already
                        // emptied.
                        MultiPartUploadResponse upload = (MultiPartUploadResponse) resData;
                        if (!mSendQueue.isEmpty()) {
                            Bundle extra = (Bundle) userData;
                            int contentId = extra.getInt(EXTRA_CONTENT_ID);
                            extra.putString(EXTRA_UPLOAD_KEY, upload.getMuploadKey());
                            Uri uri = RShare.Media.Content.getOutboxContentUri(mMediaId);
                            uri = ContentUris.withAppendedId(uri, contentId);
                            ContentValues vals = new ContentValues();
                            vals.put("upload_key", upload.getMuploadKey());
                            vals.put("begin", System.currentTimeMillis());
                            vals.put("status", 2);
                            vals.put("progress_real", 0);
                            vals.put("progress", 0);
                            mQueryHandler.startUpdate(TOKEN_UPDATE_UPLOAD_KEY, extra, uri, vals, null, null);
                        }
                        break;
                    }
                    case TOKEN_END_MUPLOAD: {
                        // onFileUploaded is posted first, with the response built by makeResponse.
                        // The content row then gets status 3, its public URL, full progress and
                        // chunk_complete_count equal to chunkCnt. The media gets the new
                        // complete_count. The batch completion polls the content and moves on. In
                        // auto end mode the bundle holds only the content id.
                        final MultiPartUploadResponse resp = (MultiPartUploadResponse) resData;
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                UploadContentsResponse fileUploadedResponse = makeResponse(resp);
                                fileUploadedResponse.setRequestToken(mReqToken);
                                mListener.onFileUploaded(fileUploadedResponse);
                            }
                        });
                        final Bundle extra = (Bundle) userData;
                        final int contentId = extra.getInt(EXTRA_CONTENT_ID);

                        ContentToSend cts = mSendQueue.get(contentId);
                        String publicUrl = resp.getPublicUrl();
                        if (cts == null) {
                            RLog.e("cts is null, contentId = " + contentId, TAG);
                            return;
                        }

                        mCompleteContentCount++;

                        String logstr = String
                                .format("End Mupload, m=%d cnt=%d/%d sz=%,d/%,d cn=,%d cz=,%d ", mMediaId,
                                        mCompleteContentCount, (mTotalContentCount + mDirtyContentCount),
                                        mTotalProgressReal, (mMediaSize + mMediaSizeReal), cts.chunkCnt,
                                        cts.chunkSize);
                        RLog.i(logstr, TAG);

                        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                        Uri uriForContent = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI, contentId);
                        ContentProviderOperation.Builder builder = ContentProviderOperation
                                .newUpdate(uriForContent);
                        builder.withValue("public_url", publicUrl);
                        builder.withValue("status", 3);
                        builder.withValue("end", System.currentTimeMillis());
                        builder.withValue("progress_real", cts.fileLength);
                        builder.withValue("progress", cts.fileLength);
                        builder.withValue("chunk_complete_count", cts.chunkCnt);
                        operations.add(builder.build());

                        Uri uriForMedia = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
                        builder = ContentProviderOperation.newUpdate(uriForMedia);
                        builder.withValue("complete_count", mCompleteContentCount);
                        operations.add(builder.build());

                        mQueryHandler.startApplyBatch(TOKEN_UPDATE_CONTENTS_REMOTE_URL, extra, "com.samsung.android.coreapps.rshare",
                                operations);
                        break;
                    }
                    case TOKEN_UPLOAD_FILE: {
                        // Adds the whole file length to confirmed progress, for example 1,000 plus
                        // 500 gives 1,500, and counts the content as complete. The content row
                        // gets status 3 and its URL, and the media row gets count and progress.
                        // The batch completion, TOKEN_UPDATE_CONTENTS_REMOTE_URL, removes the
                        // content and takes the next one.
                        final UploadFileResponse resp = (UploadFileResponse) resData;
                        String publicUrl = resp.getPublicUrl();
                        Bundle extra = (Bundle) userData;
                        final int contentId = extra.getInt(EXTRA_CONTENT_ID);
                        long fileLength = extra.getLong(EXTRA_FILE_LENGTH);

                        RLog.i("media progressReal=" + mTotalProgressReal + " + fileLength=" + fileLength
                                + " sum = " + (mTotalProgressReal + fileLength), TAG);

                        final ContentToSend cts = mSendQueue.get(contentId);
                        if (cts != null) {
                            mTotalProgressReal += cts.fileLength;
                            mTotalProgressInflight = mTotalProgressReal;
                            mCompleteContentCount++;
                            cts.progressReal = cts.fileLength;
                            cts.progressInflight = cts.fileLength;
                            postProgress(cts);
                        }

                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                UploadContentsResponse fileUploadedResponse = makeResponse(resp);
                                fileUploadedResponse.setRequestToken(mReqToken);
                                fileUploadedResponse.setTag(cts.tag);
                                mListener.onFileUploaded(fileUploadedResponse);
                            }
                        });

                        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                        Uri uriForContent = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI, contentId);
                        ContentProviderOperation.Builder builder = ContentProviderOperation
                                .newUpdate(uriForContent);
                        builder.withValue("public_url", publicUrl);
                        builder.withValue("status", 3);
                        if (cts != null) {
                            builder.withValue("progress_real", cts.fileLength);
                            builder.withValue("progress", cts.fileLength);
                        }
                        operations.add(builder.build());

                        Uri uriForMedia = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
                        ContentProviderOperation.Builder ubuilder = ContentProviderOperation
                                .newUpdate(uriForMedia);
                        ubuilder.withValue("complete_count", mCompleteContentCount);
                        ubuilder.withValue("media_progress", mTotalProgressReal);
                        ubuilder.withValue("media_progress_real", mTotalProgressInflight);
                        operations.add(ubuilder.build());

                        mQueryHandler.startApplyBatch(TOKEN_UPDATE_CONTENTS_REMOTE_URL, extra, "com.samsung.android.coreapps.rshare",
                                operations);
                        break;
                    }
                    case TOKEN_UPLOAD_CHUNK: { // put finished chunk index to db, for re-upload, multi-thread
                        // Deleting the finished chunk row is what lets a resumed upload send only
                        // the chunks still missing. A content id of 0 is the getInt default for a
                        // bundle without the key, and such a reply is ignored.
                        // chunk_complete_count is chunkCnt minus chunks still pending, so 10
                        // chunks with 7 pending stores 3.
                        MultiPart part = (MultiPart) resData;
                        final Bundle extra = (Bundle) userData;
                        int contentId = extra.getInt(EXTRA_CONTENT_ID);
                        long uploadedByteSize = extra.getLong(EXTRA_CHUNK_SIZE);
                        int chunkIndex = Integer.valueOf(part.chunk_number);
                        if (contentId == 0) {
                            RLog.w("contentId for this chunk response is null", TAG);
                            break;
                        }
                        final ContentToSend cts = mSendQueue.get(contentId);
                        if (cts == null) {
                            RLog.w("ContentToSend for cid(" + contentId + ") is not found in sending queue",
                                    TAG);
                            break;
                        }
                        cts.pendingChunkCount--;
                        cts.progressReal += uploadedByteSize;
                        mTotalProgressReal += uploadedByteSize;

                        String selection0 = "chunk_index" + "=" + " " + chunkIndex + " AND "
                                + "content_id" + " = " + contentId;
                        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                        ContentProviderOperation.Builder builder0 = ContentProviderOperation
                                .newDelete(RShare.Media.Content.ChunkEntry.CONTENT_URI);
                        builder0.withSelection(selection0, null);
                        operations.add(builder0.build());

                        Uri uriForContent = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI, contentId);
                        ContentProviderOperation.Builder builderForContent = ContentProviderOperation
                                .newUpdate(uriForContent);
                        builderForContent.withValue("progress_real", cts.progressReal);
                        builderForContent.withValue("chunk_complete_count", cts.chunkCnt
                                - cts.pendingChunkCount);
                        operations.add(builderForContent.build());

                        Uri uriForMedia = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
                        ContentProviderOperation.Builder builderForMedia = ContentProviderOperation
                                .newUpdate(uriForMedia);
                        builderForMedia.withValue("media_progress_real", mTotalProgressReal);
                        operations.add(builderForMedia.build());

                        // With auto end mode on and a part type of mupload, this chunk reply is
                        // handled as the end of the upload. It is passed at once to the
                        // TOKEN_END_MUPLOAD case with the chunk's public URL, and callEnd is set
                        // so the batch below does not end the key again.
                        if (Feature.getEnabledAutoEndMode() && TextUtils.equals(part.type, "mupload")) {
                            RLog.d("auto end mode", TAG);
                            cts.callEnd = true;
                            MultiPartUploadResponse resp = new MultiPartUploadResponse();
                            resp.public_url = part.public_url;
                            Bundle data = new Bundle();
                            data.putInt(EXTRA_CONTENT_ID, contentId);
                            onResponse(TOKEN_END_MUPLOAD, resp, ssfResult, data);
                        }
                        // The last chunk marks the bundle so TOKEN_DELETE_CHUNK_UPLOADED makes the
                        // end call once this batch is stored.
                        if (cts.pendingChunkCount == 0) {
                            extra.putBoolean(EXTRA_UPLOAD_DONE, true);
                        }

                        mQueryHandler.startApplyBatch(TOKEN_DELETE_CHUNK_UPLOADED, extra, "com.samsung.android.coreapps.rshare",
                                operations);

                        postProgress(cts);
                        break;
                    }
                    case TOKEN_START_MULTI_MUPLOAD: {
                        // Keys in resultList are taken in order, one for each queued content that
                        // passes the same size and scheme test used when the key list was built.
                        // The count of such contents must match the keys returned. Each key goes
                        // on its content row with status 2 and zero progress in one batch.
                        if (mStopped) {
                            RLog.i("already paused token_next_content", TAG);
                            break;
                        }

                        final Bundle extra2 = (Bundle) userData;
                        MultiPartUploadListResponse response = (MultiPartUploadListResponse) resData;
                        int count = 0;
                        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                        final long MULTI_UPLOAD_SIZE = RSetting.Global.getLong(mContext.getContentResolver(),
                                "multi_upload_size", Config.MULTI_UPLOAD_SIZE);
                        for (ContentToSend cts : mSendQueue.getList()) {
                            if (cts!=null) {
                                if (cts.fileLength >= MULTI_UPLOAD_SIZE && !ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(Uri.parse(cts.fileUrlStr).getScheme())) {
                                    MultiPartUploadResponse uploadResponse = response.resultList.get(count);

                                    final int contentId = Integer.valueOf(cts.contentId);
                                    cts.uploadKey = uploadResponse.mupload_key;
                                    Uri uri = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI, contentId);
                                    ContentProviderOperation.Builder ubuilder = ContentProviderOperation.newUpdate(uri);
                                    ubuilder.withValue("upload_key", uploadResponse.getMuploadKey());
                                    ubuilder.withValue("begin", System.currentTimeMillis());
                                    ubuilder.withValue("status", 2);
                                    ubuilder.withValue("progress_real", 0);
                                    ubuilder.withValue("progress", 0);
                                    operations.add(ubuilder.build());
                                    count++;
                                }
                            }
                        }
                        mQueryHandler.startApplyBatch(TOKEN_UPDATE_MULTIPLE_UPLOAD_KEY, extra2,
                                "com.samsung.android.coreapps.rshare", operations);
                        break;
                    }
                }
            }
        }

        @Override
        public void onProgress(int reqWhat, int totalBytesInChunk, Object userData) {
            if (mStopped) {
                RLog.i("paused, no need to update progressReal", TAG);
                return;
            }

            Bundle extra = (Bundle) userData;
            int contentId = extra.getInt(EXTRA_CONTENT_ID);
            ContentToSend cts = mSendQueue.get(contentId);
            if (cts != null) {
                cts.progressInflight += totalBytesInChunk;
                mTotalProgressInflight += totalBytesInChunk;
                if (cts.progressInflight > cts.fileLength) {
                    cts.progressInflight = cts.fileLength;
                }
                int percentage = (int) ((float) cts.progressInflight / cts.fileLength * 100);
                int event = 0;
                if (mStarted) {
                    if (mPercentage == percentage) {
                        return;
                    } else {
                        event = 2;
                    }
                } else {
                    mStarted = true;
                    event = 1;
                }
                mPercentage = percentage;

                final Bundle mediaData = getMediaData();
                mediaData.putString("extra_progress_file_name", cts.filename);
                mediaData.putLong("extra_progress_byte", cts.progressInflight);
                mediaData.putLong("extra_progress_total_file_length", cts.fileLength);

                mediaData.putLong("extra_progress_media_bytes", mTotalProgressInflight);
                mediaData.putLong("extra_media_size", mMediaSize + mMediaSizeReal);

                int current = mTotalContentCount - mSendQueue.size() + 1;
                mediaData.putInt("extra_progress_file_count", current);
                mediaData.putInt("extra_progress_total_file_count", mTotalContentCount);
                mediaData.putString("extra_progress_content_data", cts.contentData);

                final Bundle clientData = extra;
                if (event == 1) {
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            ShareResponse shareStartedResponse = new ShareResponse();
                            shareStartedResponse.initShareStartedResponse(mReqToken, mMediaId);
                            mListener.onShareStarted(shareStartedResponse);
                        }
                    });
                } else if (event == 2) {
                    final ProgressResponse cb = Utils.getShareProgress(mediaData, clientData);

                    String log = String
                            .format(Locale.US,
                                    "Progress New %s (%d/%d) %dpercent (%d/%d) Total progressReal bytes = (%d/%d)",
                                    cb.getCurrentProgressFileName(), cb.getCurrentProgressBytes(),
                                    cb.getCurrentProgressTotalBytes(), percentage, current,
                                    mTotalContentCount, cb.getOverallProgressBytes(), cb.getOverallTotalBytes());
                    RLog.i(log, TAG);

                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onProgress(cb);
                        }
                    });
                }

                Uri uri = ContentUris.withAppendedId(RShare.Media.Content.CONTENT_URI, cts.contentId);
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                ContentProviderOperation.Builder ubuilder = ContentProviderOperation.newUpdate(uri);
                ubuilder.withValue("status", 2);
                ubuilder.withValue("progress", cts.progressInflight);
                operations.add(ubuilder.build());

                ContentProviderOperation.Builder mediaUpdateBuilder = ContentProviderOperation
                        .newUpdate(ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId));
                mediaUpdateBuilder
                        .withValue("media_progress", mTotalProgressInflight);
                operations.add(mediaUpdateBuilder.build());
                mQueryHandler.startApplyBatch(TOKEN_UPDATE_PROGRESS, null, "com.samsung.android.coreapps.rshare",
                        operations);
            }
        }
    };

    FetchISListener refreshIsListener = new FetchISListener() {

        @Override
        public InputStream refreshInputStream(Bundle userData) {
            int cId = userData.getInt(EXTRA_CONTENT_ID);
            ContentToSend next = mSendQueue.get(cId);
            InputStream refreshIs = null;
            String fileuri = "";
            if (next != null) {
                fileuri = next.fileUrlStr;
                mTotalProgressInflight = mTotalProgressInflight - next.progressInflight;
                next.progressInflight = 0;
            }
            Uri fileUri = Uri.parse(fileuri);
            try {
                if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(fileUri.getScheme())) {
                    File file = new File(URI.create(next.fileUrlStr));
                    long fileSize = file.length();
                    RLog.i("file path: " + next.fileUrlStr + ", file.length: " + fileSize + ", fileLength: " + next.fileLength, TAG);
                    if (!file.exists()) {
                        stopByError(EnhancedShareErrorCodes.RESULT_FILE_NOT_FOUND, "File not found, path=" + next.fileUrlStr);
                    }

                    if (fileSize <= 0) {
                        stopByError(EnhancedShareErrorCodes.RESULT_FILE_INVALID, "Zero length file, path=" + next.fileUrlStr);
                    }

                    if (fileSize != next.fileLength) {
                        stopByError(EnhancedShareErrorCodes.RESULT_FILE_INVALID, "File has been modified, path=" + next.fileUrlStr);
                    }

                    refreshIs = new FileInputStream(file);
                } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(fileUri.getScheme())) {
                    ContentResolver cr = mContext.getContentResolver();
                    try {
                        refreshIs = cr.openInputStream(fileUri);
                    } catch(SecurityException exception) {
                        RLog.e("Security exception reading file ", TAG);
                        mListener.onError(Utils.getError(EnhancedShareErrorCodes.RESULT_PERMISSION_ERROR, "No permission for read file"));
                    }
                }
            } catch (FileNotFoundException e) {
                stopByError(EnhancedShareErrorCodes.RESULT_FILE_NOT_FOUND, "File not found, path=" + next.fileUrlStr);
            }
            // With no stream, the upload stops with RESULT_BAD_REQUEST and null is returned to the
            // file manager.
            if (refreshIs == null) {
                stopByError(EnhancedShareErrorCodes.RESULT_BAD_REQUEST, "Bad request");
            }
            return refreshIs;
        }
    };
}
