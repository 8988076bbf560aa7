/*
 * Runs one share of content that is already uploaded and reports the outcome to an
 * UploadShareContentsListener. The share parameters come from one of two places. If a ShareRequest
 * was given, they come from it directly. Otherwise two chained content-provider queries read them:
 * first the media row, then its outbox content rows. The parameters become a ShareContentsRequest
 * sent through ShareManager. A successful response is then carried through two outbox updates, the
 * listener's onSuccess, and deletion of the media row. Every failure goes through
 * markErrorOnMedia, which marks the row with status 401 and sets the shared mPaused flag so that
 * late responses are ignored. start() must run first because it creates mQueryHandler.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadShareContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ShareRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadShareContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ContentItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RQuota;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.ContactList;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Pref;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.TransactionMap;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.ContentForShare;
import com.samsung.android.sdk.ssf.share.io.GenerateShareContentsRequest;
import com.samsung.android.sdk.ssf.share.io.PhoneNumber;
import com.samsung.android.sdk.ssf.share.io.ShareContentsRequest;
import com.samsung.android.sdk.ssf.share.io.ShareContentsResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@SuppressWarnings("nls,javadoc")
public class ShareTransaction extends Transaction {
    /**
     * Used as the log tag for most messages in this class.
     */
    private static final String TAG = ShareTransaction.class.getSimpleName();
    /**
     * Request token echoed back in both the success and the error response. It comes from the
     * media row or from the ShareRequest.
     */
    private long mReqToken;
    /**
     * Upload directory reported back as the shared directory on success.
     */
    private String mDirectory;
    private Pref mPref = Pref.getInstance();
    /**
     * Set once the transaction is stopped, cancelled or paused. Network and DB callbacks that
     * arrive later check it and skip their DB writes or listener calls.
     */
    private boolean mPaused = false;
    /**
     * Total media size in the units RQuota uses. restoreQuota subtracts it from the stored usage.
     */
    public int mMediaSize = 0;
    private int mContentCount = 0;
    private String mApp;
    private String mWebUrl;
    /**
     * Expiry time copied from the server response into the outbox row's expire_date column.
     */
    private long mExpireDate = 0;
    /**
     * Guards restoreQuota so the quota is given back at most once, even if several error paths
     * call it.
     */
    private boolean mRestored = false;
    /**
     * Time-zone ID captured in start(). It is only used in log lines here, because requests read
     * the default zone again when they are built.
     */
    private String mTzStr = null;
    /**
     * Success payload. start() creates it, the content rows and then the server response fill it,
     * and onSuccess receives it.
     */
    private UploadShareContentsResponse mUploadShareContentsResponse;

    private QueryHandler mQueryHandler;
    private UploadShareContentsListener mListener;
    /**
     * Optional wake lock owned by the caller. This class only releases it, and only if it is still
     * held, when the share ends.
     */
    private final PowerManager.WakeLock mWakeLock;
    /**
     * Map of media IDs with a running transaction. This entry is removed when the share ends,
     * which lets other pending media start.
     */
    private TransactionMap mTrBusyMap;
    /**
     * Volley tag attached to every request sent here, so that markErrorOnMedia(int) can cancel
     * them all at once. It is built by prefixing the media ID, e.g. mid 15 gives 70045215.
     */
    private long mTag;

    /**
     * Tokens passed to the async query handler and the SSF request. They route each completion
     * back to the right branch of onQueryComplete, onUpdateComplete or onResponse.
     */
    private static final int TOKEN_GET_MEDIA_TO_UPLOAD = 0;
    private static final int TOKEN_GET_CONTENTS_TO_UPLOAD = 1;
    private static final int TOKEN_SEND_SHARE_INFO = 10;
    private static final int TOKEN_MOVE_MEDIA_TO_SENT_BOX = 13;
    private static final int TOKEN_MARK_ERROR_ON_MEDIA = 14;

    private static final int TOKEN_GET_MEDIA_TO_SHARE = 6;
    private static final int TOKEN_UPDATE_MEIDA_STATUS_TO_SHARED = 16;
    private static final int TOKEN_DELETE_MEDIA = 21;
    private static final int TOKEN_GET_GCM_TYPE = 20;

    /**
     * Column indexes into MEDIA_PROJECTION. They must follow the array's order.
     */
    private static final int MEDIA_PROJECTION_COL_GCM_TYPE = 0;
    private static final int MEDIA_PROJECTION_COL_REQ_TOKEN = 1;
    private static final int MEDIA_PROJECTION_COL_DIRECTORY = 2;

    /**
     * Column indexes into CONTENT_PROJECTION. If either array is reordered, these indexes must be
     * reordered with it.
     */
    private static final int CONTENT_PROJECTION_COL_RECIPIENT_IDS = 0;
    private static final int CONTENT_PROJECTION_COL_REMOTE_URI = 1;
    private static final int CONTENT_PROJECTION_COL_CONTENT_TYPE = 2;
    private static final int CONTENT_PROJECTION_COL_MEDIA_SIZE = 3;
    private static final int CONTENT_PROJECTION_COL_DESCRIPTION = 4;
    private static final int CONTENT_PROJECTION_COL_MEDIA_STATUS = 5;
    private static final int CONTENT_PROJECTION_COL_CONTENT_COUNT = 6;
    private static final int CONTENT_PROJECTION_COL_APP = 7;
    private static final int CONTENT_PROJECTION_COL_TO_LIST = 8;
    private static final int CONTENT_PROJECTION_COL_LOCAL_FILE = 9;
    private static final int CONTENT_PROJECTION_COL_FILE_NAME = 10;
    private static final int CONTENT_PROJECTION_COL_CONTENT_STATUS = 11;
    private static final int CONTENT_PROJECTION_COL_SHARE_TYPE = 12;
    private static final int CONTENT_PROJECTION_COL_DURATION_TIME = 13;
    private static final int CONTENT_PROJECTION_COL_CONTENT_SILENCE_PUSH = 14;

    /**
     * Numbers whose push status says need_to_sms. They are returned to the caller as the
     * non-pushable list.
     */
    private ArrayList<String> mSmsRecepients;
    /**
     * API ID generated just before the share call. It is used only to tie the completion or
     * failure log lines together.
     */
    private String mShareApiId = null;
    /**
     * True when the share goes to a group ID (to_list) instead of resolved phone numbers. That
     * choice decides which ShareContentsRequest form is built.
     */
    public boolean isGroupShare = false;

    /**
     * One timeout object shared by every share request this transaction sends.
     */
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(
            30000, 2,
            2.0F);

    /**
     * Null for the media-ID constructor. In that case start() reads the share parameters from the
     * database instead.
     */
    private ShareRequest mRequest = null;
    /**
     * Priority flag read from the media row. The request path leaves it at 0, which maps to
     * "NORMAL".
     */
    private int mGCMType = 0;
    /**
     * Columns read for each outbox content row. The share-wide values are read only from the first
     * row, while the URI, type and item fields are read from every row.
     */
    private static final String[] CONTENT_PROJECTION = new String[] {
            /* 0 */"recipient_ids", /* 1 */"public_url", /* 2 */"content_type",
            /* 3 */"size", /* 4 */"description", /* 5 */"media_status",
            /* 6 */"content_count", /* 7 */"app", /* 8 */"to_list",
            /* 9 */"path", /* 10 */"filename", /* 11 */"content_status",
            /* 12 */"share_type", /* 13 */"duration_time",
            /* 14 */"silence_push" };
    private static final String[] MEDIA_PROJECTION = new String[] {
            /* 0 */"gcm_type", /* 1 */"req_token", /* 2 */"dir" };
    private boolean mSilencePush = false;

    /**
     * Builds a transaction that loads its share parameters from the media row with ID mid when
     * started.
     */
    public ShareTransaction(Context ctx, long mid, UploadShareContentsListener listener,
            TransactionMap trBusyMap, PowerManager.WakeLock wakeLock, boolean isUsingPinCode) {
        super(ctx, mid);
        this.mTrBusyMap = trBusyMap;
        this.mWakeLock = wakeLock;

        // Prefixing the media ID can fail to parse. A negative ID (e.g. "700452-3") or one long
        // enough to overflow a long throws, and the tag then falls back to the bare ID.
        try {
            mTag = Long.valueOf("700452" + mMediaId);
        } catch (NumberFormatException e) {
            RLog.e("number format exception, set tag without prefix" + e, TAG);
            mTag = mMediaId;
        }
        mListener = listener;
    }

    /**
     * Builds a transaction that takes every share parameter from req and skips the database reads.
     * The share ID doubles as the media ID.
     */
    public ShareTransaction(Context ctx, ShareRequest req, UploadShareContentsListener listener,
            TransactionMap trBusyMap, PowerManager.WakeLock wakeLock, boolean isUsingPinCode) {
        super(ctx, req.getShareId());
        mRequest = req;
        this.mTrBusyMap = trBusyMap;
        this.mWakeLock = wakeLock;

        try {
            mTag = Long.valueOf("700452" + mMediaId);
        } catch (NumberFormatException e) {
            RLog.e("number format exception, set tag without prefix" + e, TAG);
            mTag = mMediaId;
        }
        mListener = listener;
    }

    /**
     * Maps the stored GCM type to the SSF priority string. Only 1 gives "HIGH", and every other
     * value, including the default 0, gives "NORMAL".
     */
    private String getGCMValue(final int type) {
        return type == 1 ? "HIGH" : "NORMAL";
    }

    /**
     * Failure entry used when queued network work may still be pending. It first cancels every
     * Volley request tagged with mTag, then records the error without a server message.
     */
    private void markErrorOnMedia(int rCode) {
        {
            // cancel all related requests also
            RequestQueue rQueue = RequestManager.getRequestQueue();
            rQueue.cancelAll(mTag);
        }
        markErrorOnMedia(rCode, null);
    }

    /**
     * Writes status 401, the error code and an optional detail to the outbox row, then stops the
     * transaction. The DB update is asynchronous, so the listener is told before the row changes,
     * and its completion token has no branch in onUpdateComplete.
     */
    private void markErrorOnMedia(int rCode, String serverMsg) {
        final ContentValues values = new ContentValues();

        values.put("status", 401);
        values.put("error", rCode);
        if (serverMsg != null) values.put("error_detail", serverMsg);
        Uri uri = ContentUris.withAppendedId(RShare.Media.Outbox.CONTENT_URI, mMediaId);
        mQueryHandler.startUpdate(TOKEN_MARK_ERROR_ON_MEDIA, null, uri, values, null, null);

        String errorLogDetail = String.format("Failed to share , r=%d, %s, tz=[%s] %s", rCode,
                serverMsg, this.mTzStr, this.mShareApiId);
        RLog.e(errorLogDetail, mPref.getOrcaDuid());
        RLog.e(errorLogDetail, TAG);

        stopForced(rCode, serverMsg);
    }

    /**
     * Gives a log name for five of the tokens. Any other token, such as the status-update or
     * GCM-type tokens, yields an empty string.
     */
    public String token2str(int token) {
        String str = "";
        switch (token) {
        case TOKEN_GET_MEDIA_TO_UPLOAD:
            str = "TOKEN_GET_MEDIA_TO_UPLOAD";
            break;
        case TOKEN_GET_CONTENTS_TO_UPLOAD:
            str = "TOKEN_GET_CONTENTS_TO_UPLOAD";
            break;
        case TOKEN_GET_MEDIA_TO_SHARE:
            str = "TOKEN_GET_MEDIA_TO_SHARE";
            break;
        case TOKEN_SEND_SHARE_INFO:
            str = "TOKEN_SEND_SHARE_INFO";
            break;
        case TOKEN_MOVE_MEDIA_TO_SENT_BOX:
            str = "TOKEN_MOVE_MEDIA_TO_SENT_BOX";
            break;
        }
        return str;
    }

    @Override
    public void start() {
        // The zone ID must be readable before anything is sent. An empty ID fails the share with
        // RESULT_BAD_REQUEST.
        TimeZone curTz = TimeZone.getDefault();
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        mTzStr = curTz.getID();
        RLog.i(String.format("tz = [%s]", mTzStr), TAG);

        if (mTzStr == null || mTzStr.length() == 0) {
            /* fail to get timezone info */
            markErrorOnMedia(EnhancedShareErrorCodes.RESULT_BAD_REQUEST, "Failed to get timezone info");
        } else {
            // Clears the paused flag so that responses to this run are processed again.
            this.mPaused = false;
            mUploadShareContentsResponse = new UploadShareContentsResponse();
            if (mRequest == null) {
                // The DB path begins with the media row, which supplies GCM type, request token
                // and directory. Its completion then queries the content rows.
                Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
                mQueryHandler.startQuery(TOKEN_GET_GCM_TYPE, null, mediaUri, MEDIA_PROJECTION,
                        null, null, null);
            } else {
                startWithoutDBQuery();
            }
        }
    }

    /**
     * Request-driven twin of the TOKEN_GET_MEDIA_TO_SHARE branch of onQueryComplete. It builds the
     * same ShareContentsRequest from ShareRequest getters instead of cursor columns, then sends
     * it.
     */
    private void startWithoutDBQuery() {
        this.mGCMType = 0;
        this.mReqToken = mRequest.getRequestToken();
        this.mDirectory = mRequest.getUploadDirectory();

        // to stays null on the group path and is dereferenced only when isGroupShare is false,
        // where it was assigned above.
        ContactList to = null;
        String phones[] = mRequest.getContacts();
        String toList = mRequest.getGroupID();

        int shareType = mRequest.getShareType();

        RLog.i("onQueryComplete sharetype : " + shareType, TAG);

        // For share type 0, a null or empty group ID resolves the phone numbers instead; any
        // other value is used as the group ID. Every other share type is a group share.
        if (shareType == 0) {
            if (TextUtils.isEmpty(toList)) {
                to = ContactList.getRecipientByNumbers(phones);
                this.isGroupShare = false;
            } else {
                this.isGroupShare = true;
            }
        } else {
            this.isGroupShare = true;
        }

        this.mMediaSize = mRequest.getMediaSize();
        String description = mRequest.getDescription();
        String durationTime = mRequest.getDurationTime();
        this.mContentCount = mRequest.getContentCount();
        this.mApp = mRequest.getAppName();
        mSilencePush = mRequest.isSilencePush();
        mUploadShareContentsResponse.setItems(mRequest.getShareItems());

        List<PhoneNumber> pnList = null;
        // The capacity comes from the declared content count, but the list is filled from the
        // actual content items, one ContentForShare each.
        ArrayList<ContentForShare> contentList = new ArrayList<ContentForShare>(
                mRequest.getContentCount());
        ArrayList<ContentItem> contents = mRequest.getContentItems();
        for (ContentItem item : contents) {
            ContentForShare content = new ContentForShare(item.getOriginal(), item.getContentType());
            contentList.add(content);
        }
        final ShareContentsRequest body;
        if (isGroupShare) {
            body = new ShareContentsRequest(null, this.mApp, contentList, description, toList,
                    shareType, durationTime);
        } else {
            // The numbers are resolved into a sharing list. If none survive, the share fails with
            // RESULT_WRONG_CONTACT_NUMBER before any network call.
            pnList = to.getSharingList();
            if (pnList.size() == 0) {
                markErrorOnMedia(EnhancedShareErrorCodes.RESULT_WRONG_CONTACT_NUMBER, "Requested with wrong numbers");
                return;
            }
            body = new ShareContentsRequest(pnList, this.mApp, contentList, description, null,
                    shareType, durationTime);
        }

        // Using TOKEN_SEND_SHARE_INFO as the request ID is what sends the response into the
        // success branch of mSsfListener.
        mShareApiId = mPref.generateTdkApiId();
        final GenerateShareContentsRequest ssfReq = new GenerateShareContentsRequest();
        ssfReq.setSsfClient(CommonApplication.getSsfClient(null));
        ssfReq.setReqId(TOKEN_SEND_SHARE_INFO);
        ssfReq.setCallback(mSsfListener);
        ssfReq.setBody(body);
        ssfReq.setUserData(null);
        ssfReq.setTimeZone(TimeZone.getDefault().getID());
        ssfReq.setSendPush(true);
        ssfReq.setGcmType(this.getGCMValue(this.mGCMType));
        ssfReq.setTag(mTag);
        ssfReq.setTimeout(mConnectionTimeout);
        ssfReq.setSilencePush(this.mSilencePush);

        ShareManager.shareContents(ssfReq);
    }

    /**
     * Sets mPaused before tearing down, so in-flight callbacks see the transaction as finished.
     */
    private void stopForced(int rCode, String desc) {
        mPaused = true;
        stopForcedWithoutPause(rCode, desc);
    }

    /**
     * Shared teardown. It frees the busy-map slot, releases the wake lock if held, builds the
     * error carrying the request token and share ID, and ends with stop().
     */
    private void stopForcedWithoutPause(int rCode, String desc) {
        mTrBusyMap.remove(mMediaId);
        if (mWakeLock != null && mWakeLock.isHeld()) {
            RLog.i("[WakeLock] release pm lock", TAG);
            mWakeLock.release();
        }
        final EnhancedShareErrorResponse error = Utils.getError(rCode, desc);
        error.setRequestToken(mReqToken);
        error.setShareId(mMediaId);

        // cancel (5) and pause (4) are not reported as errors
        if (rCode != 5 && rCode != 4) {
            mListener.onError(error);
        }
        stop();

    }

    /**
     * Receives the share call's result. Any non-200 HTTP status is mapped to an error code and
     * failed through markErrorOnMedia. A 200 on the share request stores the server's URL, token
     * and expiry in the outbox row.
     */
    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int step, Object userData) {
        }

        @Override
        public void onResponse(int reqId, Object obj, SsfResult ssfResult, Object userData) {
            if (ssfResult.httpStatusCode != 200) {
                int rCode = EnhancedShareErrorCodes.RESULT_ERROR;
                String serverMsg = null;
                // A result code of 0 with a failed status gives a generic error and gives the
                // quota back.
                if (ssfResult.resultCode == 0) {
                    // Should never happen
                    RLog.e("Error but VolleyError is null", TAG);
                    rCode = EnhancedShareErrorCodes.RESULT_ERROR;
                    markErrorOnMedia(rCode);
                    restoreQuota();
                } else if (ssfResult.resultCode == 11001) {
                    rCode = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;
                    RLog.e(RShare.result2str(rCode), TAG);
                    markErrorOnMedia(rCode);
                } else if (ssfResult.resultCode == 11002) {
                    // The socket error (no connection or socket timeout)
                    if (mPaused) {
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                    } else {
                        Throwable tr = new Throwable("no connection or socket error");
                        RLog.e(tr, TAG);
                        rCode = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;
                        markErrorOnMedia(rCode);
                    }
                } else {
                    // The base code comes from resultCode: 12000 is a server error that also
                    // restores quota, 11000 is a network error, and anything else stays
                    // RESULT_ERROR. A server error code set below overrides it.
                    if (ssfResult.resultCode == 12000) {
                        rCode = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
                        restoreQuota();
                    } else if (ssfResult.resultCode == 11000) {
                        rCode = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR;
                    }

                    if (ssfResult.serverErrorCode == 12001) {
                        rCode = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
                    } else if (ssfResult.serverErrorCode < 0) {
                        rCode = (int) ssfResult.serverErrorCode;
                    }
                    // Checked last, so this server code wins over every mapping above.
                    if (ssfResult.serverErrorCode == 4000201025L) {
                        rCode = EnhancedShareErrorCodes.RESULT_WRONG_CONTACT_NUMBER;
                    }
                    serverMsg = ssfResult.serverErrorMsg;
                    RLog.e("HTTP ERROR [" + ssfResult.httpStatusCode + " : " + serverMsg + "]",
                            TAG);
                    // This branch uses the two-argument form, so tagged requests are not cancelled
                    // here, unlike the branches above.
                    markErrorOnMedia(rCode, serverMsg);
                }

            } else {
                switch (reqId) {
                case TOKEN_SEND_SHARE_INFO:
                    if (obj instanceof ShareContentsResponse) {
                        if (mPaused) {
                            RLog.e("Already Paused,no need to update db", TAG);
                            break;
                        }
                        ShareContentsResponse contentsResponse = (ShareContentsResponse) obj;
                        final ContentValues values = new ContentValues();
                        mWebUrl = contentsResponse.url;
                        values.put("web_url", mWebUrl);
                        values.put("contents_token",
                                contentsResponse.contents_token);

                        mExpireDate = contentsResponse.expired_time;
                        values.put("expire_date", mExpireDate);
                        Uri uri = ContentUris.withAppendedId(RShare.Media.Outbox.CONTENT_URI,
                                mMediaId);
                        // The whole server response rides along as the cookie, so onUpdateComplete
                        // can fill the success payload once the row is written.
                        mQueryHandler.startUpdate(TOKEN_MOVE_MEDIA_TO_SENT_BOX, contentsResponse,
                                uri, values, null, null);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * Async content-provider handler that carries the DB steps of the share. Each completion
     * starts the next step: media row, content rows, share call, outbox update, status update,
     * delete.
     */
    private class QueryHandler extends RQueryHandler {
        public QueryHandler(final ContentResolver cr, final Looper looper) {
            super(cr, looper);
        }

        public QueryHandler(final ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
            Bundle addInfo = new Bundle();
            RLog.i("###" + "onQueryComplete " + token2str(token), TAG);
            // A null cursor on either query fails the share as a DB error and gives the quota
            // back.
            if (cursor == null) {
                RLog.e("Cursor is null", TAG);
                markErrorOnMedia(EnhancedShareErrorCodes.RESULT_DB_ERROR);
                restoreQuota();
            } else {
                switch (token) {
                case TOKEN_GET_MEDIA_TO_SHARE:
                    if (cursor.moveToFirst()) {
                        // Status 200 means the media was already shared. The branch ends without
                        // sending anything, and the cursor is closed after the switch.
                        int status = cursor.getInt(CONTENT_PROJECTION_COL_MEDIA_STATUS);
                        if (status == 200) {
                            RLog.e("Already shared mid=" + mMediaId, TAG);
                            break;
                        }
                        String recipientIds = cursor
                                .getString(CONTENT_PROJECTION_COL_RECIPIENT_IDS);
                        String toList = cursor.getString(CONTENT_PROJECTION_COL_TO_LIST);
                        ContactList to = null;
                        int shareType = cursor.getInt(CONTENT_PROJECTION_COL_SHARE_TYPE);

                        RLog.i("onQueryComplete sharetype : " + shareType, TAG);

                        // Same share-type rule as startWithoutDBQuery, except that the recipients
                        // are resolved from ';'-separated recipient IDs rather than phone numbers.
                        if (shareType == 0) {
                            if (TextUtils.isEmpty(toList)) {
                                to = ContactList.getRecipientsById(recipientIds, ";");
                                isGroupShare = false;
                            } else {
                                isGroupShare = true;
                            }
                        } else {
                            isGroupShare = true;
                        }

                        mMediaSize = cursor.getInt(CONTENT_PROJECTION_COL_MEDIA_SIZE);
                        String description = cursor.getString(CONTENT_PROJECTION_COL_DESCRIPTION);
                        String durationTime = cursor.getString(CONTENT_PROJECTION_COL_DURATION_TIME);
                        mContentCount = cursor.getInt(CONTENT_PROJECTION_COL_CONTENT_COUNT);
                        mApp = cursor.getString(CONTENT_PROJECTION_COL_APP);
                        int shortRetention = cursor.getInt(CONTENT_PROJECTION_COL_CONTENT_SILENCE_PUSH);
                        // Only the value 1 in the silence_push column turns silent push on.
                        mSilencePush = (shortRetention == 1 ? true : false);

                        List<PhoneNumber> pnList = null;
                        ArrayList<ContentForShare> contentList = new ArrayList<ContentForShare>(
                                cursor.getCount());
                        try {
                            // Rewinds to before the first row, so the loop also visits the row the
                            // fields above were read from. Each row yields one ShareItem and one
                            // ContentForShare.
                            cursor.moveToPosition(-1);

                            mUploadShareContentsResponse.setItems(new ArrayList<ShareItem>());
                            while (cursor.moveToNext()) {
                                String remoteUri = cursor
                                        .getString(CONTENT_PROJECTION_COL_REMOTE_URI);
                                String contentType = cursor
                                        .getString(CONTENT_PROJECTION_COL_CONTENT_TYPE);
                                mUploadShareContentsResponse.getItems().add(getSharedItem(cursor));
                                ContentForShare content = new ContentForShare(remoteUri, contentType);
                                contentList.add(content);
                            }
                        } finally {
                            // Closed here because the rest of this branch no longer needs the
                            // rows. The isClosed check after the switch then skips a second close.
                            cursor.close();
                        }

                        final ShareContentsRequest body;
                        if (isGroupShare) {
                            body = new ShareContentsRequest(null, mApp, contentList, description,
                                    toList, shareType, durationTime);
                        } else {
                            pnList = to.getSharingList();
                            if (pnList.size() == 0) {
                                markErrorOnMedia(EnhancedShareErrorCodes.RESULT_WRONG_CONTACT_NUMBER, "Requested with wrong numbers");
                                return;
                            }
                            body = new ShareContentsRequest(pnList, mApp, contentList, description,
                                    null, shareType, durationTime);
                        }

                        mShareApiId = mPref.generateTdkApiId();
                        final GenerateShareContentsRequest ssfReq = new GenerateShareContentsRequest();
                        ssfReq.setSsfClient(CommonApplication.getSsfClient(null));
                        ssfReq.setReqId(TOKEN_SEND_SHARE_INFO);
                        ssfReq.setCallback(mSsfListener);
                        ssfReq.setBody(body);
                        ssfReq.setUserData(null);
                        ssfReq.setTimeZone(TimeZone.getDefault().getID());
                        ssfReq.setSendPush(true);
                        ssfReq.setGcmType(getGCMValue(mGCMType));
                        ssfReq.setTag(mTag);
                        ssfReq.setTimeout(mConnectionTimeout);
                        ssfReq.setSilencePush(mSilencePush);
                        ShareManager.shareContents(ssfReq);
                    } else {
                        // never reach here, at least one row exists
                        markErrorOnMedia(EnhancedShareErrorCodes.RESULT_DB_ERROR);
                    }
                    break;
                case TOKEN_GET_GCM_TYPE:
                    if (cursor.moveToFirst()) {
                        // Values from the media row are kept for the later request and responses
                        // before the content rows are queried.
                        mGCMType = cursor.getInt(MEDIA_PROJECTION_COL_GCM_TYPE);
                        mReqToken = cursor.getLong(MEDIA_PROJECTION_COL_REQ_TOKEN);
                        mDirectory = cursor.getString(MEDIA_PROJECTION_COL_DIRECTORY);
                        cursor.close();
                        Uri contentsUri = RShare.Media.Content.getOutboxContentUri(mMediaId);
                        mQueryHandler.startQuery(TOKEN_GET_MEDIA_TO_SHARE, null, contentsUri,
                                CONTENT_PROJECTION, null, null, null);
                    } else {
                        /* never reach here, at least one row exists */
                        markErrorOnMedia(EnhancedShareErrorCodes.RESULT_DB_ERROR);
                        cursor.close();
                    }
                    break;
                }

                // Closes the cursor on paths that broke out of the switch without closing it, such
                // as the already-shared case or an unhandled token.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        @Override
        protected void onUpdateComplete(final int token, final Object cookie, final int result) {
            RLog.i("onUpdateComplete " + token2str(token), TAG);
            switch (token) {
            // Runs after the server's URL, token and expiry are stored. It copies the rest of the
            // server response into the success payload, then marks the row shared.
            case TOKEN_MOVE_MEDIA_TO_SENT_BOX:
                final ShareContentsResponse contentsResponse = (ShareContentsResponse) cookie;
                mUploadShareContentsResponse.setShareType(contentsResponse.share_type);
                // Without a to_list the shared-to array is left untouched.
                if (contentsResponse.to_list != null) {
                    mUploadShareContentsResponse.setSharedTo(new String[contentsResponse.to_list
                            .size()]);
                    contentsResponse.to_list.toArray(mUploadShareContentsResponse.getSharedTo());
                }
                mUploadShareContentsResponse.expiry = contentsResponse.expired_time;
                mUploadShareContentsResponse.setSharedBy(contentsResponse.from_msisdn);
                mUploadShareContentsResponse.setWebUrl(contentsResponse.url);
                mUploadShareContentsResponse.setShareToken(contentsResponse.contents_token);
                mUploadShareContentsResponse.setShareCode(contentsResponse.share_code);

                List<ShareContentsResponse.PushStatus> pushStatusList = contentsResponse.push_status;
                List<String> authCodeList = contentsResponse.auth_code;

                // Without push statuses the share fails with -1 only when auth codes are missing
                // too. With auth codes it goes on with no SMS recipients.
                if (pushStatusList == null) {
                    if (authCodeList == null) {
                        markErrorOnMedia(EnhancedShareErrorCodes.RESULT_ERROR, "empty auth code");
                        break;
                    }
                    mSmsRecepients = new ArrayList<String>();
                } else {
                    // Keeps only the numbers whose push status says need_to_sms. For example,
                    // statuses [A needs SMS, B does not] give [A].
                    mSmsRecepients = new ArrayList<String>();
                    final int size = pushStatusList.size();
                    for (int i = 0; i < size; i++) {
                        String number = pushStatusList.get(i).to_msisdn;
                        boolean pending = pushStatusList.get(i).need_to_sms;
                        if (pending) {
                            mSmsRecepients.add(number);
                        }

                    }
                }

                final ContentValues values = new ContentValues();
                {
                    // Status 200 is the value the TOKEN_GET_MEDIA_TO_SHARE branch treats as
                    // already shared.
                    values.put("status", 200);
                    Uri updateUri = ContentUris.withAppendedId(RShare.Media.Outbox.CONTENT_URI,
                            mMediaId);
                    mQueryHandler.startUpdate(TOKEN_UPDATE_MEIDA_STATUS_TO_SHARED, null,
                            updateUri, values, null, null);
                }
                break;

            // Final step. It completes the payload, hands it to the listener through
            // CommonApplication.post, and then cleans up.
            case TOKEN_UPDATE_MEIDA_STATUS_TO_SHARED:
                String msg = String.format("Share Complete m=%d tz=[%s], %s", mMediaId, mTzStr,
                        mShareApiId);
                RLog.i(msg, mPref.getOrcaDuid());
                RLog.i(msg, TAG);

                // All complete so remove the Transaction from busy map so
                // other transaction can be started
                // for pending media while application sends response back to
                // UI
                String[] nonPushableList = new String[mSmsRecepients.size()];
                String[] smsRecipients = mSmsRecepients.toArray(nonPushableList);

                mUploadShareContentsResponse.setStatus(200);
                mUploadShareContentsResponse.setNonPushableList(smsRecipients);
                mUploadShareContentsResponse.setRequestToken(mReqToken);
                mUploadShareContentsResponse.setShareId(mMediaId);
                mUploadShareContentsResponse.setSharedDirectory(mDirectory);

                // When paused, the busy map, wake lock and stop() were already handled by
                // stopForced, so this break skips all of them.
                if (mPaused) {
                    RLog.e("Already Paused,no need to return response", TAG);
                    break;
                } else
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onSuccess(mUploadShareContentsResponse);
                        }
                    });
                mTrBusyMap.remove(mMediaId);
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    RLog.i("[WakeLock] release pm lock", TAG);
                    mWakeLock.release();
                }
                // Deletes the finished media row. The completion only logs the number of rows
                // affected.
                mQueryHandler.startDelete(TOKEN_DELETE_MEDIA, cookie, mMediaUri, null, null);
                stop();
                break;
            default:
                break;
            }
        }

        @Override
        protected void onApplyBatchComplete(final int token, final Object cookie,
                final ContentProviderResult[] result) {
            super.onApplyBatchComplete(token, cookie, result);

        }

        @Override
        protected void onDeleteComplete(final int token, final Object cookie, final int result) {
            RLog.e("Cleaning db for " + mMediaId + " gave result = " + result, TAG);
        }

    }

    /**
     * Gives back this share's size from the stored byte usage, clamped at zero. For example, 1000
     * minus 300 stores 700, and 200 minus 300 stores 0. Nothing happens if RQuota has no stored
     * reply.
     */
    private void restoreQuota() {
        if (!mRestored) {
            mRestored = true;
            /* Restore quota */
            Bundle reply = RQuota.get();
            if (reply != null) {
                long usage;
                long usage_old = reply.getLong("byte_usage");
                long restore = usage_old - mMediaSize;
                if (restore > 0) {
                    usage = restore;
                } else {
                    usage = 0;
                }
                RLog.i(String.format("Restore usage %d -> %d", usage_old, usage), TAG);
                RQuota.putQuota(usage, null);
            }
        }
    }

    /**
     * Builds a ShareItem from the cursor's current row. When a public URL exists, its authCode
     * query parameter becomes the auth code and its last path segment the token. For example, a
     * URL ending "/s/abc?authCode=x" gives token "abc" and auth code "x".
     */
    private ShareItem getSharedItem(Cursor c) {
        ShareItem item = new ShareItem();
        item.setWebUrl(c.getString(CONTENT_PROJECTION_COL_REMOTE_URI));
        item.setStatus(c.getInt(CONTENT_PROJECTION_COL_CONTENT_STATUS));
        item.setFileName(c.getString(CONTENT_PROJECTION_COL_FILE_NAME));
        item.setLocalUrl(c.getString(CONTENT_PROJECTION_COL_LOCAL_FILE));

        if (item.getWebUrl() != null) {
            Uri uri = Uri.parse(item.getWebUrl());
            item.setAuthCode(uri.getQueryParameter("authCode"));
            item.setToken(uri.getLastPathSegment());
        }
        return item;
    }

    /**
     * Code 5 cancels the tagged requests, marks the row as failed and stops. The listener gets no
     * error because stopForcedWithoutPause skips 5.
     */
    @Override
    public void cancel(final int reason) {
        mPaused = true;
        markErrorOnMedia(5);
    }

    /**
     * Code 4 takes the same teardown path as cancel, and it is likewise not reported to the
     * listener.
     */
    @Override
    public void pause(final int reason) {
        mPaused = true;
        markErrorOnMedia(4);
    }
}
