/*
 * Regenerates the share code of an outbox media item through a chain of callbacks. start queries
 * the outbox for the row with the media id; when it is found, its stored token goes into a
 * regenerate request whose request id is the media id, and this listener is handed to the wrapper.
 * onSuccess keeps the new code and expiry and writes them to the row named by the response's
 * request token. When that update completes, RESULT_OK is sent with media_id, the code and the
 * expiry. An error is reported at once and nothing is written to the database.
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
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ReGenerateShareCodeRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;

public class RegenerateCodeListener implements ShareListener {
    private static String TAG = RegenerateCodeListener.class.getSimpleName();

    private ReGenerateShareCodeRequest mRequest = null;
    private ReGenerateShareCodeRequest.Builder mRequestBuilder = null;

    private EventListener mEventListener = null;
    private Context mContext = null;
    /**
     * Holds this same instance so the query callback can pass it to the wrapper.
     */
    private RegenerateCodeListener mRegenerateListener = null;
    private QueryHandler mQueryHandler = null;
    private long mMediaId = -1;
    /**
     * Copied from the response in onSuccess and read again in onUpdateComplete, which builds the
     * result bundle from them.
     */
    private long mExpireTime;
    private String mShareCode;
    private Bundle mUserData = null;

    public RegenerateCodeListener(Context context, Intent intent,EventListener eventListener){
        mContext = context;
        mEventListener = eventListener;
        mRegenerateListener = this;
        mMediaId = intent.getLongExtra("extra_media_id", -1L);
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        mUserData = intent.getBundleExtra("extra_data");
        if (mUserData == null) {
            RLog.e("UserData is Null", TAG);
        }
    }

    public void start(){
        RLog.i( "RegenerateCodeListener start",TAG);
        queryForShare();
    }

    public void queryForShare(){
        // A negative id, including the -1 default for a missing extra, stops here with no event
        // sent, so the caller gets no callback at all.
        if(mMediaId < 0){
            RLog.i( "Invalid Media ID....", TAG);
            return;
        }
        // The id is written into the selection text, for example _id = 42; the result arrives in
        // onQueryComplete under TOKEN_QUERY_MEDIA.
        mQueryHandler.startQuery(Constants.TOKEN_QUERY_MEDIA, null, RShare.Media.Outbox.CONTENT_URI,
                null, "_id = " + mMediaId, null, null);
    }

    @Override
    public void onSuccess(ShareResponse shareResponse) {
        RLog.i( "onSuccess. share code : " + shareResponse.getShareCode()
                + ", expired time : " + shareResponse.getExpiryTime(), TAG);
        mShareCode = shareResponse.getShareCode();
        mExpireTime = shareResponse.getExpiryTime();
        // The request token carries the media id passed as request id
        long reqToken = shareResponse.getRequestToken();
        ContentValues values = new ContentValues();
        values.put("share_code_expire_date", shareResponse.getExpiryTime());
        values.put("share_code", shareResponse.getShareCode());
        // Example: a request made with request id 42 whose response carries request token 42
        // updates the row at .../42.
        Uri tempUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, reqToken);
        // onUpdateComplete reports success only after this write completes.
        mQueryHandler.startUpdate(Constants.TOKEN_UPDATE_REGENERATED_CODE, null, tempUri, values, null, null);
    }

    @Override
    public void onError(EnhancedShareErrorResponse errorResponse) {
        RLog.i( "onError. Error Code :" + errorResponse.getErrorMessage(), TAG);
        Bundle data = new Bundle();
        data.putLong("media_id",mMediaId);
        // On the error path the listener gets the mapped code with media_id and any error detail,
        // and the row keeps its previous code.
        int rshareError = Constants.convertToRShareErrorCode(errorResponse.getErrorCode());
        if(errorResponse.getErrorDetail()!=null){
            data.putString("extra_error_detail", errorResponse.getErrorDetail());
        }
        mEventListener.onEvent(rshareError, data);
    }

    /**
     * Null until the outbox query has found the row, since the request is built in
     * onQueryComplete.
     */
    public ReGenerateShareCodeRequest getRequest() {
        return mRequest;
    }

    private class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            RLog.e("onQueryComplete. token : " + token, TAG);
            // A null cursor ends handling early and nothing is sent to the event listener.
            if (cursor == null) {
                RLog.i( "Cursor empty...token = " + token, TAG);
                return;
            }
            switch (token) {

                case Constants.TOKEN_QUERY_MEDIA: {
                    // Only the first matching row is read; with no row, the request is never built
                    // and the API is never called.
                    if(cursor.getCount() > 0){
                         cursor.moveToFirst();
                         mRequestBuilder = new ReGenerateShareCodeRequest.Builder();
                         // The stored content token tells the server which share needs a new code.
                         mRequestBuilder.setContentToken(cursor.getString(cursor.getColumnIndex("token")));
                         // The cast to int keeps the id's low 32 bits; an id such as 42 passes
                         // through unchanged.
                         mRequestBuilder.setReqId((int)mMediaId);

                         mRequest = mRequestBuilder.build();
                         // mRequest is assigned just before this call, so getRequest already
                         // returns it while the wrapper runs.
                         EnhancedShareWrapper.callAPI(Constants.API_REGENERATE_CODE, mRegenerateListener,null);

                    } else{
                        RLog.i( "No Media Share information available with given Media Id", TAG);
                    }
                    break;
                }
                default :break;
            }

            // Closed here for every non-null cursor, whatever the token.
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            super.onUpdateComplete(token, cookie, result);
            RLog.d("onUpdateComplete. token:" + token + ", result:" + result, TAG);

            switch (token) {
                case Constants.TOKEN_UPDATE_REGENERATED_CODE:
                    Bundle userData = new Bundle();
                    // The bundle carries mMediaId, not the request token that chose the updated
                    // row.
                    userData.putLong("media_id", mMediaId);
                    userData.putString("extra_share_code", mShareCode);
                    userData.putLong("expire_time",mExpireTime);
                    mEventListener.onEvent(RShare.RESULT_OK, userData);
                    break;
                default : break;
            }
        }

    }

}
