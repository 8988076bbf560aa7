/*
 * Pauses one media row, found by the id in the starting intent. start() queries that row
 * asynchronously through the inner QueryHandler. If the row has a nonzero share_id, the pause API
 * is called with this object as its listener; otherwise a row with status 0 is set to status 300
 * directly. onSuccess reports RESULT_OK and writes the same status-300 update; onError reports the
 * converted error code. The media id and paused-by value read in the constructor are shared by
 * every path.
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

public class ReqPauseListener extends Constants implements ShareListener {
    private static String TAG = ReqPauseListener.class.getSimpleName();

    private Context mContext;
    private EventListener mEventListener;
    private long mMediaId;
    /**
     * Read from "extra_media_data2" inside the "extra_data" bundle, default -1. It is written to
     * media_data_int2 whenever this class marks the media paused.
     */
    private int mPausedBy;

    private ReqPauseListener mReqPauseListener;
    private QueryHandler mQueryHandler;

    public ReqPauseListener(Context context, Intent intent, EventListener eventListener) {
        mContext = context;
        mEventListener = eventListener;
        mMediaId = intent.getLongExtra("extra_media_id", -1);
        // Precondition: the intent must carry an "extra_data" bundle, because getInt is called on
        // it directly. A missing media id becomes -1, which queryForPause later treats as "do
        // nothing".
        mPausedBy = intent.getBundleExtra("extra_data").getInt("extra_media_data2", -1);

        // Lets the inner QueryHandler pass the outer instance as the pause API's listener.
        mReqPauseListener = this;
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
    }

    public void start() {
        // Only starts the lookup; the pause request or local update happens later, in
        // onQueryComplete.
        queryForPause();
    }


    @Override
    public void onSuccess(ShareResponse shareResponse) {


        Bundle resultBundle = new Bundle();
        resultBundle.putLong("extra_media_id", mMediaId);
        // The event goes out before the update is queued and the update runs asynchronously, so a
        // listener can see RESULT_OK while the row still has its old status.
        mEventListener.onEvent(RShare.RESULT_OK, resultBundle);

        // Mark the media as paused
        ContentValues values = new ContentValues();
        values.put("status", 300);
        values.put("media_data_int2", mPausedBy);
        mQueryHandler.startUpdate(TOKEN_MEDIA_STATUS_UPDATE, null, ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId), values, null, null);
    }

    @Override
    public void onError(EnhancedShareErrorResponse shareError) {
        Bundle resultBundle = new Bundle();
        resultBundle.putLong("extra_media_id", mMediaId);
        mEventListener.onEvent(convertToRShareErrorCode(shareError.getErrorCode()), resultBundle);
    }

    private void queryForPause() {
        // A negative id skips the query, so no callback and no event to mEventListener ever
        // follow.
        if (mMediaId >= 0) {
            String selection = "_id = " + mMediaId;
            mQueryHandler.startQuery(TOKEN_MEDIA_STATUS_PAUSE_MEDIA, null,
                    RShare.Media.CONTENT_URI, null, selection, null,
                    null);
        }
    }

    private class QueryHandler extends RQueryHandler {

        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            if(cursor == null) {
                RLog.i("Cursor empty...token = " + token, TAG);
            } else {
                switch (token) {
                    case TOKEN_MEDIA_STATUS_PAUSE_MEDIA:
                        RLog.i("Cursor Count = " + cursor.getCount(), TAG);
                        while(cursor.moveToNext()) {
                            long shareId = cursor.getLong(cursor.getColumnIndex("share_id"));
                            // A share_id of 0 means the service has no share to pause. Such a row
                            // is paused locally only when its status is 0; any other status is
                            // left as is, and no event is sent in that case.
                            if(shareId != 0) {
                                // Already shared: ask the service to pause it
                                Bundle pauseData = new Bundle();
                                pauseData.putLong("extra_share_id", shareId);
                                EnhancedShareWrapper.callAPI(API_PAUSE, mReqPauseListener, pauseData);
                            } else {
                                int status = cursor.getInt(cursor.getColumnIndex("status"));
                                if(status == 0) {
                                    ContentValues values = new ContentValues();
                                    values.put("status", 300);
                                    values.put("media_data_int2", mPausedBy);
                                    mQueryHandler.startUpdate(TOKEN_MEDIA_STATUS_UPDATE, null, ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId), values, null, null);
                                }
                            }
                        }
                        break;
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }
}
