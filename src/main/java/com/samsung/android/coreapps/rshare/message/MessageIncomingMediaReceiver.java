/*
 * Turns rshare incoming-media broadcasts into IND_INCOMING_MEDIA broadcasts for the message app.
 * onReceive accepts two incoming actions, drops media whose app list excludes "app_message", needs
 * a non-negative media_id and asks the permission helper before querying. The inbox row is then
 * queried asynchronously with a selection on app='app_message', and QueryHandler.onQueryComplete
 * sends the indication only when that query returns a row.
 */
package com.samsung.android.coreapps.rshare.message;

import android.app.NotificationManager;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.notification.PermissionNotification;
import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.util.RLog;

import java.util.ArrayList;

/*
Get message incoming MEDIA and IND broadcast to App
 */

public class MessageIncomingMediaReceiver extends BroadcastReceiver {
    public static final String TAG = MessageIncomingMediaReceiver.class.getSimpleName();
    /**
     * Token tying the query started in onReceive to its branch in onQueryComplete.
     */
    private static final int TOKEN_GET_MEDIA = 1000;

    /**
     * Column index of "_id" within MEDIA_PROJECTION.
     */
    private static final int MEDIA_PROJECTION_ID = 0;
    private static final String[] MEDIA_PROJECTION = new String[]{
            "_id",
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null ) {
            return;
        }

        if (action.equals("com.samsung.android.coreapps.rshare.intent.ACTION_INCOMING_NEW_MEDIA") || action.equals("com.samsung.android.coreapps.rshare.intent.ACTION_INCOMING_MESSAGE_MEDIA")) {
            // A missing or null app list is accepted; only a list present without "app_message"
            // rejects the media.
            if (intent.hasExtra("extra_app_list")) {
                ArrayList<String> appList = intent.getStringArrayListExtra("extra_app_list");
                if (appList != null && !appList.contains("app_message")) {
                    RLog.i("This media is not for me , app=" + appList, TAG);
                    return;
                }
            }
        } else {
            return;
        }

        final long incomingMid = intent.getLongExtra("media_id", -1);
        // The default -1 and any other negative id are rejected before any permission check or
        // query.
        if (incomingMid < 0) {
            RLog.e("Failed to get incoming share. Invalid media id = " + incomingMid, TAG);
            return;
        }

        String[] TID_PERMISSION = {"EXTERNAL_STORAGE", "CONTACTS"};
        PermissionNotification pn = PermissionNotification.getInstance();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean b_granted = pn.show_permission_notification(context, nm, TID_PERMISSION);
        // A true result means no query is started and no indication is sent.
        if (b_granted) {
            RLog.i("onStartCommand. PERMISSION_DENIED ", TAG);
        } else {
            RLog.i("onStartCommand. PERMISSION_GRANTED ", TAG);
            // The query runs asynchronously and onReceive returns before it completes; the result
            // callback comes on the thread that created the handler.
            QueryHandler qHandler = new QueryHandler(context.getContentResolver());
            Uri uri = ContentUris.withAppendedId(RShare.Media.Inbox.CONTENT_URI, incomingMid);
            RLog.i("ACTION_INCOMING_NEW_MEDIA uri = " + uri, TAG);
            // A row not tagged for the message app yields an empty cursor, so no indication is
            // broadcast for it.
            String selection = "app='app_message'";
            qHandler.startQuery(TOKEN_GET_MEDIA, null, uri, MEDIA_PROJECTION, selection, null, null);
        }

    }

    private static class QueryHandler extends AsyncQueryHandler {

        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case TOKEN_GET_MEDIA:
                    if (cursor == null) {
                        RLog.e("cursor is null", TAG);
                        return;
                    }
                    if (!cursor.moveToFirst()) {
                        RLog.e("Cursor is Empty", TAG);
                        cursor.close();
                        return;
                    }

                    // The indication is built from the id read back from the row, not from the id
                    // in the incoming broadcast.
                    long mediaId = cursor.getLong(MEDIA_PROJECTION_ID);
                    cursor.close();

                    // Receivers get both the media id and the inbox row uri built from it, e.g.
                    // Inbox.CONTENT_URI/42.
                    Intent indIncomingIntent = new Intent(MessageShare.Action.IND_INCOMING_MEDIA);
                    indIncomingIntent.putExtra("media_id",mediaId);
                    Uri indUri = ContentUris.withAppendedId(RShare.Media.Inbox.CONTENT_URI, mediaId);
                    indIncomingIntent.putExtra("extra_media_uri", indUri);
                    CommonApplication.getContext().sendBroadcast(indIncomingIntent);
                    break;
            }
        }
    }
}
