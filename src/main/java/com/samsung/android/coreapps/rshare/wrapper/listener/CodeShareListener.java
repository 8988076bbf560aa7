/*
 * Builds and sends a share-code request for one outbox media item, then records the outcome. start
 * runs two chained asynchronous queries through the inner QueryHandler. The media row, found by
 * id, supplies the share-code URL and content token, and its outbox content rows supply one
 * ContentItem each. Only after both queries return rows is mRequest built and this listener handed
 * to EnhancedShareWrapper.callAPI. The API result then arrives at onSuccess or onError, which
 * report to the EventListener first and then queue an asynchronous update of the media row keyed
 * by the response's request token.
 */
package com.samsung.android.coreapps.rshare.wrapper.listener;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.db.RQueryHandler;
import com.samsung.android.coreapps.rshare.transaction.EventListener;
import com.samsung.android.coreapps.rshare.util.RLog;
import com.samsung.android.coreapps.rshare.wrapper.Constants;
import com.samsung.android.coreapps.rshare.wrapper.EnhancedShareWrapper;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UpdateShareCodeRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ContentItem;

public class CodeShareListener extends Constants implements ShareListener {

    private static String TAG = CodeShareListener.class.getSimpleName();
    /**
     * Built only in the TOKEN_QUERY_CONTENTS branch; it stays null until then, or for good if
     * either query returns no rows.
     */
    private UpdateShareCodeRequest mRequest;
    /**
     * Media Id of requested content
     */
    private long mMediaId;

    /**
     * Application context to access content resolver and other Android
     * components
     */
    private Context mContext;

    /**
     * Request Builder object for processing the request and creating request
     */
    private UpdateShareCodeRequest.Builder mRequestBuilder;

    /**
     * Reference to EventListener object to return the listener result
     */
    private EventListener mEventListener;
    /**
     * Reference to this same instance, which the inner QueryHandler passes to callAPI as the
     * listener.
     */
    private CodeShareListener mCodeShareListener;

    /**
     * Local instance of QueryHandler to read from R Share DB
     */
    private QueryHandler mQueryHandler;

    /**
     * Bundle object containing the data from R Share manager.
     */
    private Bundle mUserData;

    /**
     * Share Code URL
     */
    private String mUrl;

    /**
     * Reads the media id (-1 when the extra is missing, which queryForShare rejects) and the
     * optional extra_data bundle from the intent; no query runs until start.
     */
    public CodeShareListener(Context context, Intent intent, EventListener eventListener) {
        this.mContext = context;
        this.mEventListener = eventListener;
        this.mMediaId = intent.getLongExtra("extra_media_id", -1);
        mCodeShareListener = this;
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        mUserData = intent.getBundleExtra("extra_data");
    }

    /**
     * This method fetches the Media and Contents information needed to share
     */
    public void start() {
        RLog.i("Code share start", TAG);
        queryForShare();
    }

    /**
     * Returns the request assembled by the two queries; null until the contents query has finished
     * with at least one row.
     */
    public UpdateShareCodeRequest getRequest() {
        return mRequest;
    }

    /**
     * Async QueryHandler class to perform query operation in Async mode
     */
    private class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        /**
         * onQueryComplete method of RQueryHandler that builds the share code
         * request from the media and its contents and calls the API
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Each step of the query chain ends here; a null cursor only logs, so no request is
            // built and the EventListener hears nothing.
            super.onQueryComplete(token, cookie, cursor);
            RLog.e("Code share query complete", TAG);
            if (cursor == null) {
                RLog.i("Cursor empty...token = " + token, TAG);
            } else {
                switch (token) {
                    // First step: take the share-code URL (kept for onSuccess) and the content
                    // token from the first media row, start a fresh builder, then query this
                    // media's outbox contents; the builder must exist before the
                    // TOKEN_QUERY_CONTENTS branch runs.
                    case TOKEN_QUERY_MEDIA:
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            mUrl = cursor.getString(cursor.getColumnIndex("share_code_url"));
                            mRequestBuilder = new UpdateShareCodeRequest.Builder();
                            mRequestBuilder.setContentToken(cursor.getString(cursor.getColumnIndex("token")));
                            startQuery(TOKEN_QUERY_CONTENTS, null,
                                    RShare.Media.Content.getOutboxContentUri(mMediaId), null, null, null, null);
                        } else {
                            RLog.i("No Media Share information available with given Media Id", TAG);
                        }
                        break;
                    case TOKEN_QUERY_CONTENTS:
                        if (cursor.getCount() > 0) {
                            // A fresh cursor sits before its first row, so moveToNext visits every
                            // row; three content rows give three ContentItems.
                            while (cursor.moveToNext()) {
                                ContentItem item = new ContentItem();
                                String original = cursor.getString(cursor.getColumnIndex("remote_uri"));
                                String contentType = cursor.getString(cursor
                                        .getColumnIndex("content_type"));
                                item.setOriginal(original);
                                item.setContentType(contentType);
                                mRequestBuilder.addContent(item);
                                RLog.d("original:" + original + ", contentType:" + contentType, TAG);
                            }
                            // The request id is the media id narrowed to int, keeping its low 32
                            // bits; id 42 gives 42.
                            mRequestBuilder.setReqId((int) mMediaId);
                            mRequest = mRequestBuilder.build();
                            // Hands this listener to the wrapper, which later answers through
                            // onSuccess or onError.
                            EnhancedShareWrapper.callAPI(API_CODE_SHARE, mCodeShareListener, null);
                        } else {
                            RLog.i("No Contents for Media Share information available with given Media Id " + mMediaId,
                                    TAG);
                        }
                        break;
                }
                // Runs for both tokens, so empty results are closed too.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        /**
         * onUpdateComplete method of RQueryHandler that logs the completed
         * media status update
         */
        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            super.onUpdateComplete(token, cookie, result);
            // Only the status update queued by onSuccess is logged; error updates complete without
            // a log line.
            switch (token) {
                case TOKEN_MEDIA_STATUS_UPDATE:
                    RLog.d("onUpdateComplete", TAG);
                    break;
            }
        }
    }

    /**
     * Negative ids, including the -1 default, stop here with no query and no event.
     */
    public void queryForShare() {
        if (mMediaId < 0) {
            RLog.i("Invalid Media ID....", TAG);
        } else {
            mQueryHandler.startQuery(TOKEN_QUERY_MEDIA, null, RShare.Media.Outbox.CONTENT_URI, null,
                    "_id = " + mMediaId, null, null);
        }
    }

    @Override
    public void onError(EnhancedShareErrorResponse error) {
        RLog.i("onError.... Error while sharing...Error Code :" + error.getErrorMessage(), TAG);
        RLog.i("onError.... Error while sharing...Error Token :" + error.getRequestToken(), TAG);
        Bundle eventData = new Bundle();
        eventData.putLong("media_id", mMediaId);

        // The mapped code is both the event code sent to the EventListener and the value stored in
        // the error column.
        int errorCode = convertToRShareErrorCode(error.getErrorCode());
        if (error.getErrorDetail() != null) {
            eventData.putString("extra_error_detail", error.getErrorDetail());
        }
        mEventListener.onEvent(errorCode, eventData);

        // Update DB
        ContentValues values = new ContentValues();
        values.put("error", errorCode);

        // Codes -10 and 4 both store status 300 and are told apart by media_data_int2 (1 and 2);
        // any other code stores 401, e.g. a mapped code of 7 gives status 401 and leaves
        // media_data_int2 unchanged.
        if (errorCode == -10) {
            values.put("status", 300);
            values.put("media_data_int2", 1);
        } else if (errorCode == 4) {
            values.put("status", 300);
            values.put("media_data_int2", 2);
        } else {
            values.put("status", 401);
        }

        // The row updated is the one whose id equals the error's request token, which is taken
        // from the response rather than from mMediaId.
        mQueryHandler.startUpdate(TOKEN_MEDIA_ERROR_UPDATE, null,
                ContentUris.withAppendedId(RShare.Media.CONTENT_URI, error.getRequestToken()), values, null, null);
    }

    @Override
    public void onSuccess(ShareResponse response) {
        long reqToken = response.getRequestToken();
        RLog.i("onSuccess..Share success..requestToken ::" + reqToken, TAG);

        Bundle eventData = new Bundle();
        eventData.putLong("media_id", mMediaId);
        // The event combines the code and expiry from the response with the URL saved by the media
        // query.
        eventData.putString("extra_share_code", response.getShareCode());
        eventData.putString("extra_share_code_url", mUrl);
        eventData.putLong("expire_time", response.getExpiryTime());
        mEventListener.onEvent(RShare.RESULT_SHARE_OK, eventData);

        // update DB
        ContentValues values = new ContentValues();
        // Marks the media row with status 200 and stores the expiry time the API returned.
        values.put("status", 200);
        values.put("share_code_expire_date", Long.valueOf(response.getExpiryTime()));
        mQueryHandler.startUpdate(TOKEN_MEDIA_STATUS_UPDATE, null,
                ContentUris.withAppendedId(RShare.Media.CONTENT_URI, reqToken), values, null, null);
    }
}
