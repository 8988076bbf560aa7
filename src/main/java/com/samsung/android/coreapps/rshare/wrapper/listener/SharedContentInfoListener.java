/*
 * Turns one content-info server response into local inbox rows and reports the outcome. The
 * constructor builds a ContentInfoRequest from intent extras; onSuccess inserts one summary media
 * row, and QueryHandler's insert callback then batch-inserts one content row per item under that
 * media's "content" sub-URI. mMediaId and mExpireTime are written in the insert callback and read
 * by sendSuccessEvent, so the success event depends on the media insert having finished first.
 * After an error, a finished batch or a failed insert, a TOKEN_GET_NEXT_CONTENT_INFO message
 * carrying the app list goes to the callback Messenger. A null response or an empty item list
 * sends no such message.
 */
package com.samsung.android.coreapps.rshare.wrapper.listener;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.db.RQueryHandler;
import com.samsung.android.coreapps.rshare.transaction.EventListener;
import com.samsung.android.coreapps.rshare.util.RLog;
import com.samsung.android.coreapps.rshare.wrapper.Constants;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ContentsInfoListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ContentInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ContentsInfoResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ContentItem;

import java.util.ArrayList;

public class SharedContentInfoListener extends Constants implements ContentsInfoListener {
    private static final String TAG = "SharedContentInfoListener";
    private static final long MEDIA_ID_NOT_MATCHING = -1;
    private long mToken;

    EventListener mEventListener;

    private ArrayList<String> mAppList;

    private ContentInfoRequest mRequest;

    private long mMediaId;
    private long mExpireTime;
    private Context mContext;
    private QueryHandler mQueryHandler;
    private Messenger mCbHandler;
    private String mShareCode;
    private String mContentsToken;

    public SharedContentInfoListener(Context context, Intent intent,
            EventListener eventListener, Messenger handler) {
        mContext = context;
        mEventListener = eventListener;

        // Read as an int extra, defaulting to -1 when absent, then widened into the long field.
        mToken = intent.getIntExtra("extra_token", -1);
        mAppList = intent.getStringArrayListExtra("extra_applist");

        mContentsToken = intent.getStringExtra("extra_contents_token");
        mShareCode = intent.getStringExtra("extra_share_code");
        String requestType = intent.getStringExtra("extra_request_type");
        // A missing or empty request type falls back to "app".
        if (TextUtils.isEmpty(requestType)) {
            requestType = "app";
        }
        mCbHandler = handler;
        // A non-empty share code takes priority as the request's content token; only when it is
        // null or empty is the contents token used. For example, share code "" with contents token
        // "t1" requests "t1". Content start is fixed at 1.
        mRequest = new ContentInfoRequest.Builder().setContentToken(TextUtils.isEmpty(mShareCode)
                ? mContentsToken
                : mShareCode).setContentStart(1).setRequestType(requestType).build();
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
    }

    public ContentInfoRequest getRequest() {
        return mRequest;
    }

    @Override
    public void onError(EnhancedShareErrorResponse errorResponse) {
        RLog.e("Failed to retrieve content information. Error code :" + errorResponse.getErrorCode()
                + "  Error message : " + errorResponse.getErrorMessage(), TAG);

        Bundle bundle = new Bundle();
        bundle.putString("extra_share_code", mShareCode);
        bundle.putLong("extra_error_code",
                convertToRShareErrorCode(errorResponse.getErrorCode()));
        bundle.putString("extra_error_message", errorResponse.getErrorMessage());
        mEventListener.onEvent(RShare.RESULT_ERROR, bundle);
        sendNextContentResult(TOKEN_GET_NEXT_CONTENT_INFO);
    }

    @Override
    public void onSuccess(ContentsInfoResponse contentInfo) {
        // A null response returns without any event or next-content message, so the caller gets no
        // callback for it.
        if (contentInfo == null) {
            RLog.i("Content Info Response is null", TAG);
            return;
        }
        ArrayList<ContentItem> contentItems = contentInfo.getContentItems();
        if (contentItems != null && contentItems.size() != 0) {
            ContentValues values = new ContentValues();
            values.put("recipient_ids", contentInfo.getFromMsisdn());
            values.put("token", contentInfo.getContentsToken());
            values.put("expire_date", contentInfo.getExpiredTime());
            values.put("share_code", contentInfo.getShareCode());
            values.put("share_code_url", contentInfo.getUrl());
            // Share type 1 from the server is stored as 0.
            if (contentInfo.getShareType() == 1) {
                values.put("share_type", 0);
            } else {
                values.put("share_type", contentInfo.getShareType());
            }
            // content_cnt counts every item, while preview below keeps at most six thumbnails.
            values.put("content_cnt", contentItems.size());
            values.put("app", contentInfo.getType());

            RLog.i("Content Token = " + contentInfo.getContentsToken(), TAG);
            StringBuilder thumbString = new StringBuilder();
            String separator = "";
            long totalSize = 0;
            // totalSize adds up all items, but thumbnails are joined only for indexes 0 to 5. The
            // separator starts empty, so there is no leading ";". With 8 items, preview is
            // "t0;t1;t2;t3;t4;t5" and size is the sum of all 8 sizes.
            for (int index = 0, count = contentItems.size(); index < count; index++) {
                ContentItem item = contentItems.get(index);

                totalSize += item.getSize();
                // save only first 6 thumbnails
                String thumb;
                if (index < 6) {
                    thumb = item.getThumbnail();
                    thumbString.append(separator).append(thumb);
                    separator = ";";
                }
            }
            String thumbs = thumbString.toString();
            values.put("preview", thumbs);
            values.put("size", totalSize);

            RLog.d("Total Size: " + totalSize, TAG);

            // The whole response is passed as the cookie so onInsertComplete can read its items,
            // token and expire time once the media row exists.
            mQueryHandler.startInsert(TOKEN_INSERT_MEDIA,
                    contentInfo, RShare.Media.Inbox.CONTENT_URI, values);
        } else {
            RLog.i("Incoming Content list is empty.", TAG);
            // An empty item list reports RESULT_NO_CONTENTS but sends no next-content message.
            sendNoContentEvent();
        }
    }

    /**
     * Wraps mAppList in a Bundle as msg.obj, with msg.what set to the given token. A
     * RemoteException from the Messenger is only logged, so the caller cannot tell whether
     * delivery failed.
     */
    public void sendNextContentResult(int token) {
        Bundle data = new Bundle();
        data.putStringArrayList("extra_applist", mAppList);

        Message msg = Message.obtain();
        msg.what = token;
        msg.obj = data;
        try {
            mCbHandler.send(msg);
        } catch (RemoteException e) {
            RLog.d("Failed to send message to " + "API Wrapper Handler", TAG);
        }
    }

    /**
     * mExpireTime here is whatever an earlier insert callback stored, or 0 if none has run on this
     * instance.
     */
    private void sendNoContentEvent() {
        Bundle bundle = new Bundle();
        bundle.putLong("expire_time", mExpireTime);
        bundle.putStringArrayList("extra_app_list", mAppList);
        bundle.putString("extra_share_code", mShareCode);
        mEventListener.onEvent(RShare.RESULT_NO_CONTENTS, bundle);
    }

    /**
     * Builds one insert operation for an item, storing both the large and the small thumbnail plus
     * name, size and type; the operations are applied together later as a batch.
     */
    private ContentProviderOperation storeContent(ContentItem item, Uri uri, int index) {
        ContentValues values = new ContentValues();
        String remoteUri = item.getOriginal();
        values.put("remote_uri", remoteUri);
        String thumbnail = item.getbigThumbnail();
        values.put("thumbnail_uri", thumbnail);
        values.put("thumbnail_small_uri", item.getThumbnail());
        values.put("filename", item.getName());
        values.put("file_size", item.getSize());
        values.put("content_type", item.getContentType());

        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(uri);
        builder.withValues(values);
        return builder.build();
    }

    /**
     * Maps the five listed tokens to their names for logging; any other token yields an empty
     * string.
     */
    public String token2str(int token) {
        String name = "";
        switch (token) {
            case TOKEN_GET_SHARED_INFO_LIST:
                name = "TOKEN_GET_SHARED_INFO_LIST";
                break;
            case TOKEN_GET_SHARED_CONTENT:
                name = "TOKEN_GET_SHARED_CONTENT";
                break;
            case TOKEN_INSERT_CONTENTS:
                name = "TOKEN_INSERT_CONTENTS";
                break;
            case TOKEN_INSERT_MEDIA:
                name = "TOKEN_INSERT_MEDIA";
                break;
            case TOKEN_NEXT_MEDIA:
                name = "TOKEN_NEXT_MEDIA";
                break;
        }
        return name;
    }

    /**
     * Receives completion callbacks for the inserts and the batch started through it. It reads and
     * writes the outer listener's fields, so the success event uses values set by the earlier
     * insert callback.
     */
    private class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every handled message is logged with its token name after the superclass has
            // processed it.
            super.handleMessage(msg);
            RLog.i("QueryHandler " + token2str(msg.what), TAG);
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            super.onInsertComplete(token, cookie, uri);
            switch (token) {
                case TOKEN_INSERT_MEDIA: {
                    // A null URI means the media row was not inserted. The code then looks for an
                    // inbox row with the same contents token and, if one exists, reports success
                    // with that row's id instead of inserting content rows.
                    if (uri == null) {
                        RLog.e("insert failed", TAG);
                        // Get mediaId and duplicated data.
                        // set mMediaId and mExpireTime to do send success Event.
                        ContentsInfoResponse contentInfo = (ContentsInfoResponse) cookie;
                        long mediaId = getMediaIdForContentsToken(contentInfo.getContentsToken());
                        if (mediaId != MEDIA_ID_NOT_MATCHING) {
                            RLog.i("onInsertComplete : duplicated contents_toke. reuse previous data. mediaId = " + mediaId, TAG);

                            mMediaId = mediaId;
                            mExpireTime = contentInfo.getExpiredTime();
                            sendSuccessEvent();
                        }
                        // The next-content request is sent whether or not a matching row was
                        // found.
                        sendNextContentResult(TOKEN_GET_NEXT_CONTENT_INFO);
                    } else {
                        // Fill the remaining values
                        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                        ContentsInfoResponse contentInfo = (ContentsInfoResponse) cookie;
                        // parseId takes the trailing number of the inserted URI, so ".../42" gives
                        // media id 42, and content rows go to ".../42/content".
                        mMediaId = ContentUris.parseId(uri);
                        mExpireTime = contentInfo.getExpiredTime();
                        uri = Uri.withAppendedPath(uri, "content");

                        for (int i = 0, n = contentInfo.getContentItems().size(); i < n; i++) {
                            ContentItem tmp = contentInfo
                                    .getContentItems().get(i);
                            ContentProviderOperation op = storeContent(
                                    tmp, uri, i);
                            ops.add(op);
                        }
                        // All content rows are applied in one batch against the provider
                        // authority, and the completion arrives in onApplyBatchComplete.
                        startApplyBatch(TOKEN_INSERT_CONTENTS, uri,
                                "com.samsung.android.coreapps.rshare", ops);
                    }
                    break;
                }
            }
        }

        /**
         * @return mediaId of matching contents token. If not existed, mediaId as return value will be MEDIA_ID_NOT_MATCHING(-1).
         */
        private long getMediaIdForContentsToken(String contentsToken) {
            // Builds the selection as token IS 'value' AND media_box = 1, doubling single quotes
            // so a token "a'b" becomes 'a''b'. A null token becomes the text "null" through
            // String.valueOf.
            long mediaId = MEDIA_ID_NOT_MATCHING;
            Cursor cursor = null;
            StringBuffer where = new StringBuffer();
            where.append("token").append(" IS ").append("'")
                    .append(String.valueOf(contentsToken).replace("'", "''")).append("'");
            where.append(" AND ");
            where.append("media_box").append(" = ").append(1);
            try {
                cursor = mContext.getContentResolver().query(RShare.Media.CONTENT_URI,
                        new String[] {
                            "_id"
                        },
                        where.toString(), null, null);
            } catch (SQLiteException e) {
                // A query SQLiteException is logged and leaves cursor null, so the method returns
                // MEDIA_ID_NOT_MATCHING.
                RLog.w("getMediaIdForContentsToken : SQLiteException", TAG);
                e.printStackTrace();
            }
            if (cursor != null) {
                RLog.i("getMediaIdForContentsToken : cursor.getCount() = " + cursor.getCount(), TAG);
                // Only the first matching row's _id is used; the cursor is closed whether or not a
                // row was found.
                if (cursor.moveToFirst()) {
                    mediaId = cursor.getLong(cursor.getColumnIndex("_id"));
                } else {
                    RLog.i("getMediaIdForContentsToken: mediaId = " + mediaId + " is not existed", TAG);
                }
                cursor.close();
            }
            return mediaId;
        }

        @Override
        protected void onApplyBatchComplete(int token, Object cookie, ContentProviderResult[] result) {
            super.onApplyBatchComplete(token, cookie, result);
            StringBuilder sb = new StringBuilder();
            for (ContentProviderResult r : result) {
                sb.append(r.uri).append(',');
            }
            RLog.i("Insert Content results = " + sb.toString(), TAG);
            sendSuccessEvent();
            sendNextContentResult(TOKEN_GET_NEXT_CONTENT_INFO);
        }

        /**
         * Sends RESULT_OK with the media id and expire time set by onInsertComplete, plus the app
         * list and share code.
         */
        private void sendSuccessEvent() {
            Bundle bundle = new Bundle();
            bundle.putLong("media_id", mMediaId);
            bundle.putLong("expire_time", mExpireTime);
            bundle.putStringArrayList("extra_app_list", mAppList);
            bundle.putString("extra_share_code", mShareCode);
            mEventListener.onEvent(RShare.RESULT_OK, bundle);
        }
    }
}
