/*
 * Cancels the share of one media item. start reads the row with the media id; for each row with a
 * non-zero share_id this listener is passed to the wrapper along with that id, while a row with
 * share_id 0 is set to status 201 locally without a server call. A successful server cancel sends
 * RESULT_OK with the media id and then sets the row's status to 201 and both progress columns to
 * 0. A failure sends the mapped error code and leaves the row unchanged.
 */
package com.samsung.android.coreapps.rshare.wrapper.listener;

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
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;

public class ReqCancelListener extends Constants implements ShareListener {

    private static String TAG = ReqCancelListener.class.getSimpleName();

    /**
     * Holds this same instance so the query callback can pass it to the wrapper.
     */
    private ReqCancelListener mReqCancelListener = null;
    private Context mContext = null;
    private EventListener mEventListener = null;
    /**
     * -1 when the intent lacks extra_media_id; start then does nothing and no event is sent.
     */
    private long mMediaId = -1L;
    private QueryHandler mQueryHandler = null;

    public ReqCancelListener(Context context,Intent intent,EventListener listener) {
        mContext = context;
        mEventListener = listener;
        mMediaId = intent.getLongExtra("extra_media_id", -1L);
        mReqCancelListener = this;
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
    }

    public void start(){
        queryForCancel();
    }

    @Override
    public void onSuccess(ShareResponse shareResponse) {
        Bundle userData = new Bundle();
        userData.putLong("extra_media_id",mMediaId);
        // The event is sent first; the row update is started after it, and nothing in this class
        // waits for that update to complete.
        mEventListener.onEvent(RShare.RESULT_OK, userData);
        ContentValues values = new ContentValues();
        values.put("status", 201);
        values.put("media_progress", 0);
        values.put("media_progress_real", 0);
        // The id's decimal text is appended as the last path segment, as in .../42, and the
        // selection names the same id again; the id is also passed as the cookie.
        Uri tempUri = Uri.withAppendedPath(RShare.Media.CONTENT_URI, String.valueOf(mMediaId));
        mQueryHandler.startUpdate(TOKEN_UPDATE_STATUS_CANCELLED, mMediaId, tempUri, values, "_id = " + mMediaId, null);
    }

    @Override
    public void onError(EnhancedShareErrorResponse errorResponse) {
        Bundle userData = new Bundle();
        userData.putLong("extra_media_id",mMediaId);
        // Only the mapped code and the media id go out; the error detail is not forwarded.
        int errorCode = convertToRShareErrorCode(errorResponse.getErrorCode());
        mEventListener.onEvent(errorCode, userData);
    }

    private void queryForCancel() {
        if(mMediaId < 0){
            return;
        }
        RLog.i( " Media ID...." + mMediaId, TAG);
        // The selection holds the id as text, for example _id = 42.
        mQueryHandler.startQuery(TOKEN_MEDIA_STATUS_CANCEL_MEDIA, null, RShare.Media.CONTENT_URI,
                null, "_id = " + mMediaId, null, null);
    }

    private class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            // A null cursor ends handling with no event and no update.
            if ( cursor == null ) {
                RLog.i( "Cursor empty...token = " + token, TAG);
                return;
            }
            switch(token){
                case TOKEN_MEDIA_STATUS_CANCEL_MEDIA:{

                    RLog.i( "Cursor Count = " + cursor.getCount(), TAG);
                    // moveToNext starts before the first row, so every matching row is handled in
                    // turn.
                    while (cursor.moveToNext()) {
                        long shareId = cursor.getLong(cursor.getColumnIndex("share_id"));
                        // A non-zero share_id goes to the server, whose answer arrives in
                        // onSuccess or onError.
                        if( shareId != 0){

                            Bundle userData = new Bundle();
                            // The share id travels in the extra bundle passed to callAPI, not in a
                            // request object.
                            userData.putLong("extra_share_id",shareId);
                            EnhancedShareWrapper.callAPI(API_CANCEL, mReqCancelListener,userData);
                        } else{
                            // Not yet shared on the server: mark it cancelled locally
                            ContentValues values = new ContentValues();
                            values.put("status", 201);
                            // This local write sends no event, because this QueryHandler has no
                            // onUpdateComplete override.
                            mQueryHandler.startUpdate(TOKEN_MEDIA_STATUS_UPDATE, null,ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId), values, null, null);
                        }
                    }
                    break;
                }
                default:break;
            }
            // Closed for every non-null cursor, whatever the token.
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
