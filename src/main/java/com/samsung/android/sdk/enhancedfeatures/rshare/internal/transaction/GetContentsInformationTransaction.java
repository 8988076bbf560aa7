/*
 * Fetches the description and one page of items of a shared content set, which is addressed either
 * by content token or by share code, and passes the result to a ContentsInfoListener. The
 * constructor copies the paging window, request type and recipient-list flag from the request and
 * fixes a ConnectTimeout. start() picks the addressing key and calls
 * ShareManager.getSharedContentsInfo with mSsfListener. onResponse either converts an HTTP 200
 * reply through getResponse or maps the failure to an EnhancedShareErrorResponse carrying both the
 * token and the share code. Every listener call goes through CommonApplication.post.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ContentsInfoListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ContentInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ContentsInfoResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ContentItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RSetting;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.GetSharedContentsInfoResponse;

import java.util.ArrayList;

public class GetContentsInformationTransaction extends Transaction {

    protected static final String TAG = GetContentsInformationTransaction.class.getSimpleName();

    /**
     * Request tokens. start() sends only TOKEN_GET_SHARED_CONTENT; in this class the other two are
     * used only by token2str.
     */
    protected static final int TOKEN_GET_SHARED_CONTENT = 1;
    protected static final int TOKEN_INSERT_CONTENTS = 2;
    protected static final int TOKEN_INSERT_MEDIA = 3;
    private final ContentsInfoListener mContentsInfoListener;
    private ContentInfoRequest mRequest;
    /**
     * Timeout policy built once in the constructor and passed with each request this transaction
     * sends.
     */
    private ConnectTimeout mConnectionTimeout;
    /**
     * Addressing key. start() prefers it over mShareCode whenever it is non-null.
     */
    private String mContentToken;
    /**
     * Start and count of the page, passed unchanged to ShareManager.
     */
    private int mContentStart;
    private int mContentCount;
    /**
     * Passed to ShareManager as the recipient-list flag of the request.
     */
    private boolean mToListReq;
    private long mLastNotiTimestamp = 0;
    private ArrayList<String> mAppList = new ArrayList<String>();
    private String mShareCode;
    private String mRequestType;

    public GetContentsInformationTransaction(Context context, ContentInfoRequest request, ContentsInfoListener contentlistener) {
        super(context);
        // The ConnectTimeout arguments are fixed here, so every instance of this transaction uses
        // the same timeout policy, whatever the request says.
        mConnectionTimeout = new ConnectTimeout(30000, 2, 2f);
        this.mRequest = request;
        mRequestType = request.getRequestType();
        mShareCode = request.getShareCode();
        mShareCode = request.getShareCode();
        this.mContentsInfoListener = contentlistener;
        mContentToken = request.getContentToken();
        mContentStart = request.getContentStart();
        mContentCount = request.getContentCount();
        mToListReq = request.isRecepientListRequired();
    }

    /**
     * Receives the single reply to the information request. Progress callbacks are ignored.
     */
    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(int current, int total, Object data) {

        }

        @Override
        public void onResponse(int reqWhat, final Object response, SsfResult ssfResult, Object userData) {
            if (ssfResult.httpStatusCode == 200) {
                // With status 200, only a reply tagged TOKEN_GET_SHARED_CONTENT reaches the
                // listener. Any other reqWhat produces no callback.
                switch (reqWhat) {

                case TOKEN_GET_SHARED_CONTENT:
                    // The reply is captured here and converted inside the posted Runnable, so
                    // getResponse runs when the post executes.
                    final GetSharedContentsInfoResponse resp = (GetSharedContentsInfoResponse) response;
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mContentsInfoListener.onSuccess(getResponse(resp));
                        }
                    });
                    break;
                }
            } else {
                // This is final so the posted Runnables can capture it. Each branch assigns it
                // exactly once.
                final int result;
                // A failed call with resultCode 0 carries no specific cause and maps to the
                // generic RESULT_ERROR.
                if (ssfResult.resultCode == 0) {
                    result = EnhancedShareErrorCodes.RESULT_ERROR;
                    RLog.e("Error but VolleyError is null", TAG);
                    CommonApplication.post(new Runnable() {

                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errorResponse = Utils.getError(result, null);
                            // Both keys are copied so the listener can match the error to its
                            // request whichever key was used. One of them may be null.
                            errorResponse.setContentToken(mContentToken);
                            errorResponse.setShareCode(mShareCode);
                            mContentsInfoListener.onError(errorResponse);
                        }
                    });

                } else if (ssfResult.resultCode == 11001) {
                    result = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;
                    RLog.e(RShare.result2str(result), TAG);
                    CommonApplication.post(new Runnable() {

                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errorResponse = Utils.getError(result, null);
                            errorResponse.setContentToken(mContentToken);
                            errorResponse.setShareCode(mShareCode);
                            mContentsInfoListener.onError(errorResponse);
                        }
                    });
                } else if (ssfResult.resultCode == 11002) {
                    Throwable cause = new Throwable("no connection or socket error");
                    RLog.e(cause, TAG);
                    result = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;
                    CommonApplication.post(new Runnable() {

                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errorResponse = Utils.getError(result, null);
                            errorResponse.setContentToken(mContentToken);
                            errorResponse.setShareCode(mShareCode);
                            mContentsInfoListener.onError(errorResponse);
                        }
                    });
                } else {
                    // Fallback chain for other result codes: start from RESULT_ERROR, refine by
                    // resultCode (12000 server, 11000 network), then let serverErrorCode override.
                    // Example: resultCode 11000 with serverErrorCode 12001 reports
                    // RESULT_BAD_ACCESS_TOKEN, and with serverErrorCode -3 it reports -3.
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
                        // to int.
                        errorCode = (int) ssfResult.serverErrorCode;
                    }
                    result = errorCode;
                    RLog.e("HTTP ERROR [" + ssfResult.httpStatusCode + " : " + ssfResult.serverErrorMsg + "]", TAG);
                    CommonApplication.post(new Runnable() {

                        @Override
                        public void run() {
                            EnhancedShareErrorResponse errorResponse = Utils.getError(result, null);
                            errorResponse.setContentToken(mContentToken);
                            errorResponse.setShareCode(mShareCode);
                            mContentsInfoListener.onError(errorResponse);
                        }
                    });
                }
            }
        }
    };

    /**
     * Copies the server's information reply into the public response type. A null reply yields
     * null, which onSuccess then receives. contents is read without a null check, so it must be
     * present.
     */
    private ContentsInfoResponse getResponse(GetSharedContentsInfoResponse resp) {
        ContentsInfoResponse contentInfo = null;
        if (resp == null)
            return null;
        contentInfo = new ContentsInfoResponse();
        contentInfo.setContentRange(resp.content_range);
        for (int i = 0; i < resp.contents.size(); i++) {
            ContentItem contentItems = new ContentItem();
            contentItems.setbigThumbnail(resp.contents.get(i).getbigThumbnail());
            contentItems.setContentType(resp.contents.get(i).getContentType());
            contentItems.setName(resp.contents.get(i).getName());
            contentItems.setOriginal(resp.contents.get(i).getOriginal());
            contentItems.setSize(resp.contents.get(i).getSize());
            contentItems.setThumbnail(resp.contents.get(i).getThumbnail());
            // Inserting at index i keeps the items in the order the server sent them.
            contentInfo.getContentItems().add(i, contentItems);
        }
        contentInfo.setContentsToken(resp.contents_token);
        contentInfo.setContentsTotal(resp.contents_total);
        contentInfo.setDescription(resp.description);
        contentInfo.setExpiredTime(resp.expired_time);
        contentInfo.setFromMsisdn(resp.from_msisdn);
        contentInfo.setShareType(resp.share_type);
        contentInfo.setToList(resp.to_list);
        contentInfo.setShareCode(resp.share_code);
        contentInfo.setToMulti(resp.to_multi);
        contentInfo.setType(resp.type);
        contentInfo.setUpdatedTime(resp.updated_time);
        contentInfo.setUrl(resp.url);
        return contentInfo;
    }


    @Override
    public void cancel(int result) {

    }

    @Override
    public void start() {

        // The stored notification timestamp defaults to 0 and is only logged. It plays no part in
        // the request below.
        long timestamp = RSetting.Global.getLong(mContext.getContentResolver(), "setting_noti_timestamp", 0);
        RLog.v("Last noti timestamp = " + timestamp, TAG);
        // The token takes precedence: when both keys are set, only the token is sent and the share
        // code argument is null.
        if (mContentToken != null) {
        ShareManager.getSharedContentsInfo(CommonApplication.getSsfClient(null), mSsfListener, mContentStart,
                mContentCount, null, TOKEN_GET_SHARED_CONTENT, mContentToken, null, mToListReq, mConnectionTimeout, mRequestType);
    }
        else if(mShareCode != null)
        {
            ShareManager.getSharedContentsInfo(CommonApplication.getSsfClient(null), mSsfListener, mContentStart,
                    mContentCount, null, TOKEN_GET_SHARED_CONTENT, null, mShareCode, mToListReq, mConnectionTimeout, mRequestType);
        }
        else
            {
                // Thrown synchronously from start(), before any request is made or any listener
                // callback is posted.
                throw new IllegalArgumentException("mContentToken and mShareCode are null both");
            }
    }

    /**
     * Turns a request token into a label for logging. Unknown tokens give an empty string.
     */
    public String token2str(int token) {
        String result = "";

        switch (token) {
            case TOKEN_GET_SHARED_CONTENT:
                result = "TOKEN_GET_SHARED_CONTENT";
                break;
            case TOKEN_INSERT_CONTENTS:
                result = "TOKEN_INSERT_CONTENTS";
                break;
            case TOKEN_INSERT_MEDIA:
                result = "TOKEN_INSERT_MEDIA";
                break;
        }
        return result;
    }
}
