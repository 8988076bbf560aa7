/*
 * Runs the unshare of one outbox media row as a chain of async steps keyed by the media id from
 * the intent. A missing id (-1) stops the chain before any query. Each step starts the next from a
 * query callback, and any step that finds no row or a null cursor ends the chain silently. On
 * success the caller gets RESULT_OK with the media id before the status update is started. On
 * failure the caller gets the converted error code as the event, and that code is also written to
 * the row's "error" column.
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
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;

/*
 * Requests unsharing of an outbox media item and updates its status from the query callbacks in the inner class
 */

public class UnshareContentsListener extends Constants implements ShareListener {

    private static String TAG = "UnshareContentsListener";

    private EventListener mEventListener;

    private long mMediaId;
    private Context mContext;
    private QueryHandler mQueryHandler;
    private UnshareContentsListener mUnshareContentsListener;

    public UnshareContentsListener(Context context, Intent intent, EventListener eventListener) {
        mContext = context;
        mEventListener = eventListener;

        // Defaults to -1 when the extra is absent, which queryForUnshare treats as no request.
        mMediaId = intent.getLongExtra("extra_media_id", -1);
        // Kept so the inner query handler can hand this listener to callAPI, which then receives
        // onSuccess or onError.
        mUnshareContentsListener = this;

        mQueryHandler = new QueryHandler(mContext.getContentResolver());
    }

    public void start() {
        queryForUnshare();
    }

    @Override
    public void onSuccess(ShareResponse response) {
        // Reports success first, then looks up the outbox row by the token the server returned,
        // doubling single quotes. So "a'b" matches token = 'a''b'.
        RLog.i("onSuccess...TOKEN_QUERY_MEDIA_FOR_UNSHARE...." + response.getContentToken(), TAG);

        Bundle data = new Bundle();
        data.putLong("extra_media_id", mMediaId);

        mEventListener.onEvent(RShare.RESULT_OK, data);

        // Success case: update the media status
        mQueryHandler.startQuery(TOKEN_QUERY_UNSHARED_OUTBOX_MEDIA, /* cookie= */null,
                RShare.Media.Outbox.CONTENT_URI, /* projection= */null, "token" + " = '" +
                        String.valueOf(response.getContentToken()).replace("'", "''") + "'",
                /* selectionArgs= */null, /* orderBy= */null);
    }

    @Override
    public void onError(EnhancedShareErrorResponse errorResponse) {

        RLog.i("onError...TOKEN_QUERY_MEDIA_FOR_UNSHARE Token....  " + errorResponse.getContentToken(), TAG);
        // The converted code is used as the event type with null data, and is also packed in a
        // Bundle passed as the query cookie so the callback can store it in the row.
        int errorCode = convertToRShareErrorCode(errorResponse.getErrorCode());
        Bundle bundle = new Bundle();
        bundle.putLong("error", errorCode);
        mEventListener.onEvent(errorCode, null);

        // error case: update the media status and update the error code
        mQueryHandler
                .startQuery(TOKEN_QUERY_UNSHARED_OUTBOX_MEDIA_ERROR, bundle, RShare.Media.Outbox.CONTENT_URI, /*
                     * projection=
                     */
                        null,
                        "token" + " = '" + String.valueOf(errorResponse.getContentToken()).replace("'", "''")
                                + "'", /* selectionArgs= */
                        null, /* orderBy= */
                        null);
    }

    /**
     * The flow runs in this order: TOKEN_QUERY_MEDIA_FOR_UNSHARE reads the row by id,
     * callAPI(API_UNSHARE) asks for the unshare, then TOKEN_QUERY_UNSHARED_OUTBOX_MEDIA or
     * TOKEN_QUERY_UNSHARED_OUTBOX_MEDIA_ERROR finds the row by token and sets status 600 or 601.
     */
    private void queryForUnshare() {
        /* mediaId is valid only if it is >= 0 */
        if (mMediaId >= 0) {
            RLog.i("TOKEN_REQ_REMOVE_DIRECTORY....", TAG);
            // The id is a long, so it goes into the selection unquoted; media id 7 gives "_id =
            // 7".
            mQueryHandler.startQuery(TOKEN_QUERY_MEDIA_FOR_UNSHARE, /* cookie= */null,
                    RShare.Media.Outbox.CONTENT_URI, /* projection= */null, /* selection= */"_id" + " = " + mMediaId,
                    /* selectionArgs= */null, /* orderBy= */null);
        }
    }

    private class QueryHandler extends RQueryHandler {

        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);

            // A null cursor is only logged, which ends the chain for that token.
            if (cursor == null) {
                RLog.i("Cursor empty...token = " + token, TAG);
            } else {
                switch (token) {
                    case TOKEN_QUERY_MEDIA_FOR_UNSHARE: {
                        // Uses only the first row. The unshare API is called only when its "dir"
                        // column is non-null; otherwise nothing further happens and no event is
                        // sent.
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            String dir_name = cursor.getString(cursor.getColumnIndex("dir"));
                            String content_token = cursor.getString(cursor.getColumnIndex("token"));
                            long mediaSize = cursor.getLong(cursor.getColumnIndex("size"));

                            if (dir_name != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("extra_contents_token", content_token);
                                bundle.putString("extra_dir_name", dir_name);
                                bundle.putLong("extra_dir_size", mediaSize);

                                EnhancedShareWrapper.callAPI(API_UNSHARE,
                                        mUnshareContentsListener, bundle);
                            }
                        }
                        break;
                    }
                    case TOKEN_QUERY_UNSHARED_OUTBOX_MEDIA: {
                        // The first row matching the token is updated through the generic media
                        // URI with its id appended, setting status 600.
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            RLog.i("Cursor Count = " + cursor.getCount(), TAG);
                            long mediaId = cursor.getLong(cursor.getColumnIndex("_id"));
                            ContentValues values = new ContentValues();
                            values.put("status", 600);
                            mQueryHandler.startUpdate(TOKEN_MEDIA_STATUS_UPDATE, null,
                                    ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mediaId), values, null, null);
                        }
                        break;
                    }
                    case TOKEN_QUERY_UNSHARED_OUTBOX_MEDIA_ERROR: {
                        // The cookie is the Bundle built in onError; its "error" value is written
                        // with status 601.
                        Bundle bundle = (Bundle) cookie;
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            long mediaId = cursor.getLong(cursor.getColumnIndex("_id"));
                            ContentValues values = new ContentValues();
                            values.put("error", bundle.getLong("error"));
                            values.put("status", 601);
                            mQueryHandler.startUpdate(TOKEN_MEDIA_STATUS_UPDATE, null,
                                    ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mediaId), values, null, null);
                        }
                        break;
                    }
                }
                // The cursor is closed after every token, including tokens that match no case.
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }
}
