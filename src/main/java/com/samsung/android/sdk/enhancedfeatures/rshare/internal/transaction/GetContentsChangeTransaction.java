/*
 * Fetches what changed in a shared content set identified by a content token, and passes the
 * result to a ContentsInfoListener. start() settles a timestamp, taken from the request or derived
 * from the token when the request gives 0, and calls ShareManager.getSharedContentsChangeInfo with
 * mSsfListener as the callback. mSsfListener.onResponse turns an HTTP 200 reply into a
 * ContentsInfoResponse through getResponse. Any other outcome becomes an
 * EnhancedShareErrorResponse tagged with mContentToken. Both paths reach the listener only through
 * CommonApplication.post. The constructor must run before start(), since start() reads the token
 * and timestamp that the constructor copies from the request.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.provider.MediaStore;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ContentsInfoListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ContentChangeInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ContentsInfoResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ContentItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsChangeResponse;

import java.util.ArrayList;

public class GetContentsChangeTransaction extends Transaction {

    protected static final String TAG = GetContentsChangeTransaction.class.getSimpleName();

    /**
     * Request tokens tag a call so onResponse can tell replies apart. start() only ever sends
     * TOKEN_GET_UPDATED_SHARED_CONTENT; in this class the other tokens are used only by token2str.
     */
    private static final int TOKEN_FETCH_MEDIA_ID = 1;
    protected static final int TOKEN_UPDATE_CONTENTS = 2;
    private static final int TOKEN_UPDATE_MEDIA = 3;
    public static final int TOKEN_GET_UPDATED_SHARED_CONTENT = 4;
    private ContentChangeInfoRequest mRequest;
    private final ContentsInfoListener mContentInfoListener;
    /**
     * Token of the shared content set. It is sent with the request and copied into every error
     * response this transaction produces.
     */
    private String mContentToken;
    /**
     * Change timestamp sent with the request. A value of 0 means the request supplied none, and
     * start() then derives one from mContentToken.
     */
    private long mTimeStamp;
    private final String[] MEDIA_PROJECTION = { MediaStore.MediaColumns._ID };

    /**
     * Receives the single reply to the change request. Progress callbacks are ignored.
     */
    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(int current, int total, Object data) {

        }

        @Override
        public void onResponse(int reqWhat, final Object response, SsfResult ssfResult, Object userData) {
            if (ssfResult.httpStatusCode == 200) {
                // With status 200, only a reply tagged TOKEN_GET_UPDATED_SHARED_CONTENT reaches
                // the listener. Any other reqWhat produces no callback at all.
                switch (reqWhat) {

                case TOKEN_GET_UPDATED_SHARED_CONTENT:
                    // The reply is captured here and converted inside the posted Runnable, so
                    // getResponse runs when the post executes, not inside onResponse.
                    final GetSharedContentsChangeResponse resp = (GetSharedContentsChangeResponse) response;
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mContentInfoListener.onSuccess(getResponse(resp));
                        }
                    });
                    break;
                }
            } else {
                // This is final so the posted Runnables can capture it. Each branch below assigns
                // it exactly once before posting.
                final int result;
                // A failed call with resultCode 0 carries no specific cause, so it maps to the
                // generic RESULT_ERROR.
                if (ssfResult.resultCode == 0) {
                    result = EnhancedShareErrorCodes.RESULT_ERROR;
                    RLog.e("Error but VolleyError is null", TAG);
                    CommonApplication.post(new Runnable() {

                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errorResponse = Utils.getError(result, null);
                            errorResponse.setContentToken(mContentToken);
                            mContentInfoListener.onError(errorResponse);
                        }
                    });

                } else if (ssfResult.resultCode == 11001){
                    result = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;
                    RLog.e(RShare.result2str(result), TAG);
                    CommonApplication.post(new Runnable() {

                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errorResponse = Utils.getError(result, null);
                            errorResponse.setContentToken(mContentToken);
                            mContentInfoListener.onError(errorResponse);
                        }
                    });
                }
                else if (ssfResult.resultCode == 11002){
                    Throwable cause =new Throwable("no connection or socket error");
                    RLog.e(cause, TAG);
                    result = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;
                    CommonApplication.post(new Runnable() {

                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errorResponse = Utils.getError(result, null);
                            errorResponse.setContentToken(mContentToken);
                            mContentInfoListener.onError(errorResponse);
                        }
                    });
                }
                else {
                    // Other result codes go through a fallback chain. It starts from RESULT_ERROR,
                    // is refined by resultCode (12000 gives a server error, 11000 a network
                    // error), and then serverErrorCode wins. Example: resultCode 12000 with
                    // serverErrorCode -7 reports -7, while serverErrorCode 12001 reports
                    // RESULT_BAD_ACCESS_TOKEN whatever the resultCode.
                    int errorCode = EnhancedShareErrorCodes.RESULT_ERROR;
                    if (ssfResult.resultCode == 12000) {
                        errorCode = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
                    } else if (ssfResult.resultCode == 11000) {
                        errorCode = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR;
                    }
                    // A server error code overrides the result code
                    if (ssfResult.serverErrorCode == 12001L) {
                        errorCode = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
                    } else if (ssfResult.serverErrorCode < 0L) {
                        // A negative server code is handed to the caller as is, narrowed from long
                        // to int. Positive codes other than 12001 keep the value chosen from
                        // resultCode.
                        errorCode = (int) ssfResult.serverErrorCode;
                    }
                    result = errorCode;
                    RLog.e("HTTP ERROR [" + ssfResult.httpStatusCode + " : " + ssfResult.serverErrorMsg + "]", TAG);
                    CommonApplication.post(new Runnable() {

                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errorResponse = Utils.getError(result, null);
                            errorResponse.setContentToken(mContentToken);
                            mContentInfoListener.onError(errorResponse);
                        }
                    });
                }
            }
        }
    };

    /**
     * Token and timestamp are copied from the request at construction, so a null request throws
     * NullPointerException here rather than in start().
     */
    public GetContentsChangeTransaction(Context context, ContentChangeInfoRequest request, ContentsInfoListener contentlistener) {
        super(context);
        this.mRequest = request;
        this.mContentToken = mRequest.getContentToken();
        this.mContentInfoListener = contentlistener;
        this.mTimeStamp = mRequest.getTimestamp();
    }

    /**
     * Copies the server's change reply into the public response type. A null reply yields null,
     * which onSuccess then receives. updated_contents is read without a null check, so it must be
     * present.
     */
    private ContentsInfoResponse getResponse(GetSharedContentsChangeResponse resp) {
        ContentsInfoResponse contentInfo = null;
        if (resp == null) {
            return null;
        }
        contentInfo = new ContentsInfoResponse();
        for (int i = 0; i < resp.updated_contents.size(); i++) {
            ContentItem contentItems = new ContentItem();
            contentItems.setbigThumbnail(resp.updated_contents.get(i).big_thumbnaill);
            contentItems.setContentType(resp.updated_contents.get(i).content_type);
            contentItems.setName(resp.updated_contents.get(i).name);
            contentItems.setOriginal(resp.updated_contents.get(i).original);
            contentItems.setSize(resp.updated_contents.get(i).size);
            contentItems.setThumbnail(resp.updated_contents.get(i).thumbnail);
            contentItems.setUpdateType(resp.updated_contents.get(i).update_type);
            // Inserting at index i keeps the items in the order the server sent them.
            contentInfo.getContentItems().add(i, contentItems);
        }
        contentInfo.setContentsToken(resp.contents_token);
        contentInfo.setDescription(resp.description);
        contentInfo.setExpiredTime(resp.expired_time);
        contentInfo.setFromMsisdn(resp.from_msisdn);

        // The update list is set only when the server sent one, so a missing list leaves the
        // response's own default in place.
        if (resp.updated_to_list != null) {
            ArrayList<ContentsInfoResponse.UpdateList> updateList = new ArrayList<ContentsInfoResponse.UpdateList>();
            for (GetSharedContentsChangeResponse.UpdateList upl : resp.updated_to_list) {
                ContentsInfoResponse.UpdateList updateListItem = new ContentsInfoResponse.UpdateList(upl.msisdn, upl.update_type, upl.updateer_msisdn);
                updateList.add(updateListItem);
            }
            contentInfo.setUpdatedToList(updateList);
        }
        contentInfo.setType(resp.type);
        contentInfo.setModifiedAfter(resp.modified_after);
        return contentInfo;
    }

    @Override
    public void cancel(int result) {

    }

    @Override
    public void start() {

        // A missing timestamp is rebuilt from the token's own text: everything except the last 7
        // characters must parse as a decimal long. Example: a 12-character token starting with
        // 12345 gives mTimeStamp 12345. A token shorter than 7 characters throws
        // StringIndexOutOfBoundsException, and a non-numeric prefix throws NumberFormatException,
        // both before any request is sent.
        if(mTimeStamp==0)//If timestamp is not available
        {
            //Create new notification timestamp from content token
            int contentTokenLen=mContentToken.length();
            int newNotiTimeStampLen=contentTokenLen-7;// Drop the last 7 characters of the token
            String contetntLastTimestamp=mContentToken.substring(0, newNotiTimeStampLen);
            mTimeStamp=Long.valueOf(contetntLastTimestamp);
        }
        RLog.v("New noti timestamp = " + mTimeStamp, TAG);

        // The call is asynchronous. Its outcome arrives later through mSsfListener.onResponse with
        // reqWhat TOKEN_GET_UPDATED_SHARED_CONTENT.
        ShareManager.getSharedContentsChangeInfo(CommonApplication.getSsfClient(null), TOKEN_GET_UPDATED_SHARED_CONTENT, mContentToken, mSsfListener,mTimeStamp);

    }

    /**
     * Turns a request token into a label for logging. Unknown tokens give an empty string.
     */
    public String token2str(int token) {
        String result = "";

        switch (token) {
        case TOKEN_FETCH_MEDIA_ID:
            result = "TOKEN_FETCH_MEDIA_ID";
            break;
        case TOKEN_UPDATE_CONTENTS:
            result = "TOKEN_INSERT_CONTENTS";
            break;
        case TOKEN_UPDATE_MEDIA:
            result = "TOKEN_INSERT_MEDIA";
            break;
        case TOKEN_GET_UPDATED_SHARED_CONTENT:
            result = "TOKEN_GET_UPDATED_SHARED_CONTENT";
            break;
        }
        return result;
    }
}
