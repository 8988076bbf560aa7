/*
 * Downloads the thumbnail for one shared media item and writes it into a status content URI as a
 * chain of asynchronous steps. start() queries the media row for its status URI, FileQueryHandler
 * then queries the media's content row for the thumbnail URL, and downloadThumbnail() enqueues a
 * Volley GET for that URL. One request-data Bundle travels through every step as the query cookie
 * and the message data, gathering the status URI and thumbnail URL under the internal extra keys.
 * Downloaded bytes reach mHandler, which passes them to writeThumbnail(). VolleyErrorListener logs
 * failures and, for two specific server result codes, schedules one delayed retry of the download.
 */
package com.samsung.android.coreapps.chat.transaction;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.coreapps.chat.model.file.OrsError;
import com.samsung.android.coreapps.chat.model.file.RShare;
import com.samsung.android.coreapps.common.model.FileRequest;
import com.samsung.android.coreapps.common.model.RequestManager;
import com.samsung.android.coreapps.common.util.FLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class ThumbnailTransaction {
    private static final String TAG = ThumbnailTransaction.class.getSimpleName();

    /**
     * Null context leaves mQueryHandler null too, so start() refuses to run.
     */
    private Context mContext = null;
    private FileQueryHandler mQueryHandler = null;
    /**
     * With a limit of 1 and a delay of 15 * 1000 ms, a failed download is retried at most once, 15
     * seconds later.
     */
    private static final int MAX_RETRY_COUNT = 1;
    private static final long RETRY_DELAY = 15 * 1000;
    /**
     * Defaults to -1 so that start() rejects a transaction built without a real id (any negative
     * value is rejected).
     */
    private long mMediaId = -1;

    /**
     * The same Bundle is handed on as the query cookie and mutated in place by onQueryComplete, so
     * later steps see the keys added by earlier ones.
     */
    private Bundle mRequestData = null;
    /**
     * Counts retries for the whole transaction, not per request, because every VolleyErrorListener
     * instance reads and increments this one field.
     */
    private int mRetryCount = 0;

    /**
     * Bundle keys this class adds to the request data as it learns the status URIs and the
     * thumbnail URL.
     */
    private static final String EXTRA_MEDIA_STATUS_URI_STRING = "internal_extra_media_status_uri_string";
    private static final String EXTRA_CONTENT_STATUS_URI_STRING = "internal_extra_content_status_uri_string";
    private static final String EXTRA_THUMBNAIL_URL_STRING = "internal_extra_thumbnail_url_string";

    /**
     * Only the first column is read, through MEDIA_PROJECTION_COL_MEDIA_DATA_STR (index 0).
     */
    private static final String[] MEDIA_PROJECTION = {
        "media_data_str"
    };
    /**
     * Read through CONTENT_PROJECTION_COL_THUMBNAIL_URI (index 0).
     */
    private static final String[] CONTENT_PROJECTION = {
        "thumbnail_uri"
    };
    /**
     * Request tokens (0 to 2) are Handler message codes, and query tokens (from 100) are
     * AsyncQueryHandler tokens; the ranges are kept apart so getTokenString can name any of them.
     */
    private static final int TOKEN_REQ_START = 0;
    private static final int TOKEN_REQ_DOWNLOAD_THUMBNAIL = TOKEN_REQ_START + 1;
    private static final int TOKEN_REQ_RETRY_DOWNLOAD_THUMBNAIL = TOKEN_REQ_START + 2;
    private static final int TOKEN_QUERY_START = 100;
    private static final int TOKEN_QUERY_MEDIA_STATUS_URI = TOKEN_QUERY_START + 1;
    private static final int TOKEN_QUERY_CONTENT_THUMBNAIL_URL = TOKEN_QUERY_START + 2;
    private static final int TOKEN_UPDATE_STATUS = 103;

    /**
     * Used only for logging; any value outside the five known tokens maps to "Unknown token".
     */
    private static String getTokenString(int token) {
        String tokenString = null;
        switch (token) {
            case TOKEN_REQ_DOWNLOAD_THUMBNAIL:
                tokenString = "TOKEN_REQ_DOWNLOAD_THUMBNAIL";
                break;
            case TOKEN_REQ_RETRY_DOWNLOAD_THUMBNAIL:
                tokenString = "TOKEN_REQ_RETRY_DOWNLOAD_THUMBNAIL";
                break;
            case TOKEN_QUERY_MEDIA_STATUS_URI:
                tokenString = "TOKEN_QUERY_MEDIA_STATUS_URI";
                break;
            case TOKEN_QUERY_CONTENT_THUMBNAIL_URL:
                tokenString = "TOKEN_QUERY_CONTENT_THUMBNAIL_URL";
                break;
            case TOKEN_UPDATE_STATUS:
                tokenString = "TOKEN_UPDATE_STATUS";
                break;
            default:
                tokenString = "Unknown token";
                break;
        }
        return tokenString;
    }

    /**
     * Nothing runs here; the transaction does no work until start() is called.
     */
    public ThumbnailTransaction(Context context, long mediaId, Bundle requestData) {
        mContext = context;
        if (mContext != null) {
            mQueryHandler = new FileQueryHandler(mContext.getContentResolver());
        }
        mMediaId = mediaId;
        mRequestData = requestData;
    }

    /**
     * Builds a log summary of a thumbnail URL, or returns null for an empty string. For a host
     * such as "aa.bb.cc" with last path segment "t1" and query auth_code=c9, the result is
     * "region: aa, thumbnail: t1, code: c9".
     */
    private static String getThumbnailWhat(String thumbnailUrlString) {
        String thumbnailWhat = null;
        if (TextUtils.isEmpty(thumbnailUrlString)) {
            FLog.i("getThumbnailWhat. Invalid thumbnailUrlString.", TAG);
        } else {
            Uri thumbnailUrl = Uri.parse(thumbnailUrlString);
            String host = thumbnailUrl.getHost();
            String region = null;
            if (!TextUtils.isEmpty(host)) {
                // split takes a regex, so the dot is escaped; the first host label is logged as
                // the region.
                String[] splitHost = host.split("\\.");
                if (splitHost.length > 0) {
                    region = splitHost[0];
                }
            }
            // Missing parts come back as null from Uri and are concatenated as the text "null"
            // rather than failing.
            String publicToken = thumbnailUrl.getLastPathSegment();
            String code = thumbnailUrl.getQueryParameter("auth_code");
            thumbnailWhat = "region: " + region + ", thumbnail: " + publicToken + ", code: " + code;
        }
        return thumbnailWhat;
    }

    private static final String PRODUCT_ID = "YOUR_APP_ID";
    private static final int RESOURCE_TYPE = 1;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the transaction, and that thread must have one. It is passed to FileRequest
     * along with the request data and also receives the delayed retry messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message == null) {
                FLog.e("handleMessage. Invalid message.", TAG);
            } else {
                final int token = message.what;
                Bundle requestData = message.getData();
                FLog.i("handleMessage. token: " + getTokenString(token), TAG);
                switch (token) {
                    case TOKEN_REQ_DOWNLOAD_THUMBNAIL:
                        {
                            // A null or empty body is only logged, so nothing is written and no
                            // status is updated.
                            byte[] response = (byte[]) message.obj;
                            if ((response == null) || (response.length <= 0)) {
                                FLog.e("handleMessage. Invalid server response.", TAG);
                            } else {
                                if (requestData == null) {
                                    FLog.e("handleMessage. Invalid requestData.", TAG);
                                } else {
                                    long mediaId = requestData.getLong("media_id", -1);
                                    FLog.i("handleMessage. mediaId: " + mediaId, TAG);
                                    // The media status URI wins; the content status URI is used
                                    // only when the media one is absent or empty.
                                    String mediaStatusUriString = requestData.getString(EXTRA_MEDIA_STATUS_URI_STRING);
                                    if (!TextUtils.isEmpty(mediaStatusUriString)) {
                                        FLog.i("handleMessage. mediaStatusUriString: " + mediaStatusUriString, TAG);
                                        Uri mediaStatusUri = Uri.parse(mediaStatusUriString);
                                        writeThumbnail(mediaStatusUri, response);
                                    } else {
                                        String contentStatusUriString = requestData.getString(EXTRA_CONTENT_STATUS_URI_STRING);
                                        if (!TextUtils.isEmpty(contentStatusUriString)) {
                                            FLog.i("handleMessage. contentStatusUriString: " + contentStatusUriString, TAG);
                                            Uri contentStatusUri = Uri.parse(contentStatusUriString);
                                            writeThumbnail(contentStatusUri, response);
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    // Sent by VolleyErrorListener after RETRY_DELAY. It repeats the download with
                    // the same Bundle, which still holds the thumbnail URL, so no queries are
                    // rerun.
                    case TOKEN_REQ_RETRY_DOWNLOAD_THUMBNAIL:
                        if (requestData == null) {
                            FLog.e("handleMessage. Invalid requestData.", TAG);
                        } else {
                            downloadThumbnail(requestData);
                        }
                        break;
                    default:
                        FLog.i("handleMessage. Invalid token.", TAG);
                        break;
                }
            }
        }
    };

    /**
     * Returns true only when the first query was queued; the rest of the work happens later in
     * callbacks. On a false return nothing is scheduled, and the failing precondition is logged.
     */
    public boolean start() {
        boolean result = false;
        FLog.i("start. mediaId: " + mMediaId, TAG);
        if (mContext == null) {
            FLog.e("start. Invalid Context.", TAG);
        } else if (mQueryHandler == null) {
            FLog.e("start. Invalid QueryHandler.", TAG);
        } else if (mMediaId < 0) {
            FLog.e("start. Invalid mediaId.", TAG);
        } else if (mRequestData == null) {
            FLog.e("start. Invalid requestData.", TAG);
        } else {
            // The row id is appended to the media content URI. The cookie mRequestData comes back
            // unchanged to onQueryComplete.
            Uri mediaUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
            mQueryHandler.startQuery(TOKEN_QUERY_MEDIA_STATUS_URI, mRequestData, mediaUri, MEDIA_PROJECTION, null, null, null);
            result = true;
        }
        return result;
    }

    /**
     * Inner class, so it reads the outer mMediaId and mQueryHandler and can start the next query
     * of the chain itself.
     */
    private class FileQueryHandler extends AsyncQueryHandler {
        private static final int MEDIA_PROJECTION_COL_MEDIA_DATA_STR = 0;
        private static final int CONTENT_PROJECTION_COL_THUMBNAIL_URI = 0;

        public FileQueryHandler(ContentResolver cr) {
            super(cr);
        }

        /**
         * Handles both query steps. A null cookie, null cursor or empty cursor ends the chain with
         * only a log. Only the first row is read, and the cursor is closed on every path that
         * received one.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            FLog.i("onQueryComplete. token: " + getTokenString(token), TAG);
            if (cookie == null) {
                FLog.e("onQueryComplete. Invalid cookie.", TAG);
            } else {
                Bundle requestData = (Bundle) cookie;
                if ((cursor == null) || (cursor.getCount() == 0)) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    FLog.e("onQueryComplete. Invalid Cursor.", TAG);
                } else {
                    FLog.i("onQueryComplete. " + cursor.getCount() + " rows in Cursor.", TAG);
                    cursor.moveToFirst();
                    switch (token) {
                        case TOKEN_QUERY_MEDIA_STATUS_URI:
                                // An empty media_data_str is not stored, but the second query is
                                // still started.
                                String mediaStatusUriString = cursor.getString(MEDIA_PROJECTION_COL_MEDIA_DATA_STR);
                                if (!TextUtils.isEmpty(mediaStatusUriString)) {
                                    requestData.putString(EXTRA_MEDIA_STATUS_URI_STRING, mediaStatusUriString);
                                    FLog.i("onQueryComplete. Put mediaStatusUriString: " + mediaStatusUriString, TAG);
                                }
                                // Chains the second query with the same Bundle as cookie, so the
                                // stored status URI survives into the next callback.
                                Uri mediaContentUri = RShare.Media.Content.getMediaContentUri(mMediaId);
                                mQueryHandler.startQuery(TOKEN_QUERY_CONTENT_THUMBNAIL_URL, requestData, mediaContentUri, CONTENT_PROJECTION, null, null, null);
                                break;

                        case TOKEN_QUERY_CONTENT_THUMBNAIL_URL:
                                // An empty URL is logged but does not stop the check below.
                                // downloadThumbnail() then finds no URL in the Bundle and gives
                                // up.
                                String thumbnailUrlString = cursor.getString(CONTENT_PROJECTION_COL_THUMBNAIL_URI);
                                if (TextUtils.isEmpty(thumbnailUrlString)) {
                                    FLog.e("onQueryComplete. Invalid thumbnailUriString from " + cursor.getPosition() + "th row.", TAG);
                                } else {
                                    requestData.putString(EXTRA_THUMBNAIL_URL_STRING, thumbnailUrlString);
                                    FLog.d("onQueryComplete. Put thumbnailUrlString: " + thumbnailUrlString, TAG);
                                    mediaStatusUriString = requestData.getString(EXTRA_MEDIA_STATUS_URI_STRING);
                                    if (!TextUtils.isEmpty(mediaStatusUriString)) {
                                    }
                                }
                                // Tests key presence rather than value, so a key holding an empty
                                // string still lets the download start.
                                if (requestData.containsKey(EXTRA_MEDIA_STATUS_URI_STRING)
                                        || requestData.containsKey(EXTRA_CONTENT_STATUS_URI_STRING)) {
                                        downloadThumbnail(requestData);
                                } else {
                                        FLog.e("onQueryComplete. Both mediaStatusUriString and contentStatusUriString are empty.", TAG);
                                }
                                break;
                        default:
                                break;
                    }
                    // Closing here releases the cursor even after a new query has been queued from
                    // the first branch.
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            FLog.i("onUpdateComplete. token: " + getTokenString(token) + ", result: " + result, TAG);
            switch (token) {
                default:
                        break;
            }
        }
    }

    /**
     * Sends the thumbnail download with the Bundle attached to both the request and its error
     * listener. A missing Bundle, URL or handler ends the transaction with only a log.
     */
    private void downloadThumbnail(Bundle requestData) {
        FLog.i("downloadThumbnail. mediaId: " + mMediaId, TAG);
        if (requestData == null) {
            FLog.e("downloadThumbnail. Invalid requestData.", TAG);
        } else {
            String thumbnailUrlString = requestData.getString(EXTRA_THUMBNAIL_URL_STRING);
            if (TextUtils.isEmpty(thumbnailUrlString)) {
                FLog.e("downloadThumbnail. Invalid thumbnailUrlString.", TAG);
            } else {
                if (mHandler == null) {
                    FLog.e("downloadThumbnail. Invalid Handler.", TAG);
                } else {
                    VolleyErrorListener errorListener = new VolleyErrorListener(requestData);
                    // RESOURCE_TYPE and mHandler go to FileRequest together with the Bundle, which
                    // mHandler later reads back as message data to find the status URI.
                    FileRequest<byte[]> request = new FileRequest<byte[]>(Request.Method.GET, thumbnailUrlString, RESOURCE_TYPE, mHandler, requestData, errorListener);
                    // Every thumbnail request carries the product id in the x-sc-appId header.
                    request.addHeader("x-sc-appId", PRODUCT_ID);
                    request.shouldCache();
                    FLog.i(request.toString(), TAG);
                    String thumbnailWhat = getThumbnailWhat(thumbnailUrlString);
                    FLog.i("downloadThumbnail. " + thumbnailWhat, TAG);
                    // Enqueued on the shared queue from RequestManager; the response and the error
                    // arrive asynchronously.
                    RequestManager.getRequestQueue().add(request);
                }
            }
        }
    }

    /**
     * Keeps its own reference to the request data so that a retry and the final log can reuse the
     * thumbnail URL and status URIs.
     */
    public class VolleyErrorListener implements Response.ErrorListener {
        private Bundle mData = null;

        public VolleyErrorListener(Bundle data) {
            mData = data;
        }

        /**
         * Timeouts and no-connection errors are only logged. Other errors are checked for an HTTP
         * response whose body may parse as an OrsError, and only that path can schedule a retry.
         */
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            String errorWhat = null;
            if (volleyError instanceof TimeoutError) {
                errorWhat = "TimeoutError.";
                FLog.e("onErrorResponse. " + errorWhat, TAG);
            } else if (volleyError instanceof NoConnectionError) {
                Throwable cause = volleyError.getCause();
                errorWhat = cause.toString();
                FLog.e("onErrorResponse. " + errorWhat, TAG);
            } else {
                if (volleyError instanceof ServerError) {
                    errorWhat = "ServerError.";
                    FLog.e("onErrorResponse. " + errorWhat, TAG);
                } else if (volleyError instanceof NetworkError) {
                    errorWhat = "NetworkError.";
                    FLog.e("onErrorResponse. " + errorWhat, TAG);
                }
                // For a ServerError or NetworkError without a NetworkResponse, only the error kind
                // is logged.
                NetworkResponse resp = volleyError.networkResponse;
                if (resp == null) {
                    FLog.e("onErrorResponse. Invalid NetworkResponse.", TAG);
                } else {
                    int statusCode = resp.statusCode;
                    byte[] data = resp.data;
                    String message = null;
                    if (data != null) {
                        // The body is decoded with the platform default charset and then treated
                        // as JSON.
                        message = new String(data, Charset.defaultCharset());
                    }
                    errorWhat = "HTTP ERROR [" + statusCode + " : " + message + "]";
                    FLog.e("onErrorResponse. " + errorWhat, TAG);
                    // A body that is not valid JSON throws JsonSyntaxException, which is caught
                    // and logged, so no retry is made.
                    Gson gson = new Gson();
                    try {
                        OrsError orsError = gson.fromJson(message, OrsError.class);
                        if (orsError == null) {
                            FLog.e("onErrorResponse. Invalid OrsError.", TAG);
                        } else {
                            // These server result codes are retried once after a delay
                            if ((orsError.rcode == 32002L) || (orsError.rcode == 32006L)) {
                                // Because mRetryCount starts at 0 and MAX_RETRY_COUNT is 1, the
                                // first matching error schedules a retry and any later one is only
                                // logged.
                                if (mRetryCount >= MAX_RETRY_COUNT) {
                                    FLog.i("onErrorResponse. Already retried " + mRetryCount + " times.", TAG);
                                } else {
                                    if (mHandler == null) {
                                        FLog.e("onErrorResponse. Invalid mHandler.", TAG);
                                    } else {
                                        // The counter goes up before the message is sent, so a
                                        // second failure of the retried request is refused.
                                        mRetryCount++;
                                        Message retryRequest = mHandler.obtainMessage();
                                        retryRequest.what = TOKEN_REQ_RETRY_DOWNLOAD_THUMBNAIL;
                                        retryRequest.setData(mData);
                                        // After 15000 ms the handler receives
                                        // TOKEN_REQ_RETRY_DOWNLOAD_THUMBNAIL with the original
                                        // Bundle and calls downloadThumbnail() again.
                                        mHandler.sendMessageDelayed(retryRequest, RETRY_DELAY);
                                    }
                                }
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        FLog.e("onErrorResponse. " + e, TAG);
                    }
                }
            }
            // Runs for every error type, adding the URL summary from getThumbnailWhat to the final
            // log line.
            String thumbnailUrlString = null;
            if (mData != null) {
                thumbnailUrlString = mData.getString(EXTRA_THUMBNAIL_URL_STRING);
            }
            String thumbnailWhat = getThumbnailWhat(thumbnailUrlString);
            FLog.e("onErrorResponse. " + errorWhat + " " + thumbnailWhat, TAG);
        }
    }

    /**
     * Writes the downloaded bytes to the content provider behind statusUri, then asynchronously
     * sets that row's status column to 1. Invalid input and every caught exception are only
     * logged.
     */
    private void writeThumbnail(Uri statusUri, byte[] bytes) {
        if (statusUri == null) {
            FLog.e("writeThumbnail. Invalid statusUri.", TAG);
        } else if ((bytes == null) || (bytes.length <= 0)) {
            FLog.e("writeThumbnail. Invalid bytes.", TAG);
        } else {
            if (mContext == null) {
                FLog.e("writeThumbnail. Invalid Context.", TAG);
            } else {
                FLog.i("writeThumbnail. statusUri: " + statusUri, TAG);
                OutputStream os = null;
                try {
                    ContentResolver resolver = mContext.getContentResolver();
                    // A null stream is treated as a failure and logged, so no status update
                    // follows.
                    os = resolver.openOutputStream(statusUri);
                    if (os == null) {
                        FLog.e("writeThumbnail. Failed to open OutputStream.", TAG);
                    } else {
                        // The status update is queued only after write() returns, so a failed
                        // write leaves the status unchanged.
                        os.write(bytes);
                        ContentValues values = new ContentValues();
                        values.put("status", Integer.valueOf(1));
                        // Passes a null cookie; onUpdateComplete only logs the token and the row
                        // count.
                        mQueryHandler.startUpdate(TOKEN_UPDATE_STATUS, null, statusUri, values, null, null);
                        FLog.i("writeThumbnail.", TAG);
                    }
                } catch (FileNotFoundException e) {
                    FLog.e("writeThumbnail. " + e, TAG);
                } catch (IOException e) {
                    FLog.e("writeThumbnail. " + e, TAG);
                } catch (NullPointerException e) {
                    FLog.e("writeThumbnail. " + e, TAG);
                } finally {
                    // Runs on every path once the stream is opened. An IOException from close() is
                    // swallowed so that it cannot replace an earlier outcome.
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }
}
