/*
 * Requests a new share code for one media row and records the outcome on that row. start first
 * writes status 0 to the row, then builds a create-code request and hands this listener to the
 * wrapper, so the SDK reports back through onSuccess or onError. On success, the token, expiry,
 * code and URL are written to the row, and RESULT_OK goes out with the caller's extra_data bundle
 * only once that update completes. On an error, the event listener is notified at once and the
 * mapped error and a status are then written to the row.
 */
package com.samsung.android.coreapps.rshare.wrapper.listener;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.db.RQueryHandler;
import com.samsung.android.coreapps.rshare.transaction.EventListener;
import com.samsung.android.coreapps.rshare.util.RLog;
import com.samsung.android.coreapps.rshare.wrapper.Constants;
import com.samsung.android.coreapps.rshare.wrapper.EnhancedShareWrapper;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.CreateShareCodeRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;

public class GenerateCodeListener extends Constants implements ShareListener {

    private static String TAG = "GenerateCodeListener";

    private EventListener mEventListener = null;

    /**
     * Holds this same instance, which start passes to the wrapper so the SDK calls back on it.
     */
    private GenerateCodeListener mGenerateListener = null;

    private QueryHandler mQueryHandler = null;

    /**
     * Row id of the media item, read from extra_media_id and -1 when the extra is absent; every
     * update in this class targets this id.
     */
    private long mMediaId = -1L;
    private Context mContext = null;
    private CreateShareCodeRequest mRequest = null;
    private CreateShareCodeRequest.Builder mRequestBuilder = null;
    /**
     * Returned unchanged with RESULT_OK once the success update completes; a null bundle is only
     * logged.
     */
    private Bundle mUserData = null;

    public GenerateCodeListener(Context context, Intent intent, EventListener listner) {
        mContext = context;
        mEventListener = listner;
        mGenerateListener = this;
        mMediaId = intent.getLongExtra("extra_media_id", -1L);
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        mUserData = intent.getBundleExtra("extra_data");
        if (mUserData == null) {
            RLog.e("UserData is Null", TAG);
        }
    }

    /**
     * Returns the request built in start; null until start has run.
     */
    public CreateShareCodeRequest getRequest() {
        return mRequest;
    }

    public void start() {
        ContentValues values = new ContentValues();
        values.put("status", 0);
        Uri tempUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
        // TOKEN_MEDIA_STATUS_UPDATE has no case in onUpdateComplete, so this reset triggers no
        // event.
        mQueryHandler.startUpdate(TOKEN_MEDIA_STATUS_UPDATE, null, tempUri, values, null,null);

        mRequestBuilder = new CreateShareCodeRequest.Builder();
        mRequestBuilder.setAppName("remoteshare");
        // The app name is the only field set on the request, and mRequest is assigned before
        // callAPI runs, so getRequest already returns it during the call.
        mRequest = mRequestBuilder.build();
        EnhancedShareWrapper.callAPI(API_GENERATE_CODE, mGenerateListener, null);
    }

    @Override
    public void onError(EnhancedShareErrorResponse errorResponse) {
        RLog.i( "onError.... Error while sharing...Error Code :"
                + errorResponse.getErrorMessage(), TAG);
        Bundle data = new Bundle();
        data.putLong("media_id",mMediaId);
        // The mapped code is both sent to the event listener and stored in the error column.
        int rshareError = convertToRShareErrorCode(errorResponse.getErrorCode());
        if(errorResponse.getErrorDetail()!=null){
            data.putString("extra_error_detail", errorResponse.getErrorDetail());
        }
        // The listener is notified before the row update is started, carrying media_id and the
        // server's error detail when present.
        mEventListener.onEvent(rshareError, data);
        ContentValues values = new ContentValues();
        values.put("error", rshareError);
        // Example: code -10 stores status 300 with media_data_int2 1, code 4 stores status 300
        // with media_data_int2 2, and any other code, such as 7, stores status 401.
        if(rshareError == -10){
            values.put("status", 300);
            values.put("media_data_int2", 1);
        } else if(rshareError == 4){
            values.put("status", 300);
            values.put("media_data_int2", 2);
        } else {
            values.put("status", 401);
        }
        Uri tempUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
        // TOKEN_MEDIA_ERROR_UPDATE falls to the default branch in onUpdateComplete, so nothing
        // follows this write.
        mQueryHandler.startUpdate(TOKEN_MEDIA_ERROR_UPDATE, null,tempUri, values, null, null);
    }

    @Override
    public void onSuccess(ShareResponse shareResponse) {
        RLog.i("onSuccess.... Genarate success.....", TAG);
        ContentValues values = new ContentValues();
        values.put("token", shareResponse.getContentToken());
        values.put("expire_date", shareResponse.getExpiryTime());
        values.put("share_code", shareResponse.getShareCode());
        values.put("share_code_url", shareResponse.getUrl());
        Uri tempUri = ContentUris.withAppendedId(RShare.Media.CONTENT_URI, mMediaId);
        // Only this token makes onUpdateComplete send RESULT_OK, so success is reported after the
        // code is stored.
        mQueryHandler.startUpdate(TOKEN_UPDATE_GENERATED_CODE_URL, null, tempUri, values, null, null);
    }

    /**
     * Receives update completions; the reset and error updates reach the default branch and do
     * nothing here.
     */
    private class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            // The base class handling runs first for every token.
            super.onUpdateComplete(token, cookie, result);
            switch (token) {
                case TOKEN_UPDATE_GENERATED_CODE_URL :
                    mEventListener.onEvent(RShare.RESULT_OK, mUserData);
                    RLog.d("onUpdateComplete",TAG);
                    break;
                default : break;
            }
        }
    }
}
