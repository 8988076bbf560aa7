/*
 * Marks a media item's status after a push and then echoes the push data back. The constructor
 * unpacks two ints and a string from the intent's extra_data bundle. start looks up the media row
 * whose token equals that string in media_box 1, and once the query completes, the row's status is
 * set to 600 and its badge_status to 0. When that update completes, RESULT_OK is sent with a
 * bundle rebuilt from the three unpacked values.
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

public class RemoveSharePushListener extends Constants {

    private static final String TAG = "RemoveSharePushListener";

    /**
     * Stays -1 when no row matches, and the update in onQueryComplete then targets id -1.
     */
    private int mMediaId = -1;
    private int mMediaDataInt1 = -1;
    private int mMediaDataInt2 = -1;
    private String mMediaDataStr = null;

    private QueryHandler mQueryHandler = null;
    private EventListener mEventListener = null;

    public RemoveSharePushListener(Context context, Intent intent, EventListener eventListener) {
        // The intent must carry extra_data, because its values are read without a null check.
        Bundle userData = intent.getBundleExtra("extra_data");
        mMediaDataInt1 = userData.getInt("extra_media_data1", -1);
        mMediaDataInt2 = userData.getInt("extra_media_data2", -1);
        mMediaDataStr = userData.getString("extra_media_data_str", null);
        mQueryHandler = new QueryHandler(context.getContentResolver());
        mEventListener = eventListener;
    }

    public void start(){
        queryForMediaId();
    }

    /**
     * Builds a new bundle with the same three keys the constructor read; keys that were absent
     * come back as -1 or null.
     */
    private Bundle getMediaData() {
        Bundle userData = new Bundle();
        userData.putInt("extra_media_data1", mMediaDataInt1);
        userData.putInt("extra_media_data2", mMediaDataInt2);
        userData.putString("extra_media_data_str", mMediaDataStr);
        return userData;
    }

    private void queryForMediaId() {
        String selection = "token = ? AND media_box = ?";
        // The token string is bound as a selection argument rather than written into the SQL text.
        String[] selectionArgs = {mMediaDataStr, "1"};
        mQueryHandler.startQuery(TOKEN_QUERY_MEDIA_ID, null, RShare.Media.CONTENT_URI, null, selection, selectionArgs, null);
    }

    private class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            if ( cursor != null ) {
                // Only the first matching row's _id is kept.
                if ( cursor.getCount()>0 && cursor.moveToFirst()) {
                    mMediaId = cursor.getInt(cursor.getColumnIndex("_id"));
                    RLog.i("containsKey cursor not null " + mMediaId, TAG);
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // The update is started whatever the query returned, including a null or empty cursor.
            Uri tempUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
            ContentValues values = new ContentValues();
            values.put("status", 600);
            values.put("badge_status", 0);
            mQueryHandler.startUpdate(TOKEN_UPDATE_MEDIA_STATUS_DB, null, tempUri, values, null, null);
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result){
            // Base class handling is not called here, and only the status update's completion
            // sends the event.
            if ( token == TOKEN_UPDATE_MEDIA_STATUS_DB) {
                mEventListener.onEvent(RShare.RESULT_OK, getMediaData());
            }
        }
    }
}
