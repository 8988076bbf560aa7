/*
 * Asks the server, through ShareManager, to generate share contents of share type 3 with no
 * contents, and reports the outcome to a ShareListener. start() fills a ShareContentsRequest,
 * wraps it in a GenerateShareContentsRequest whose callback is mSsfListener, and sends it
 * asynchronously. onResponse turns any non-200 status into an error code and hands it to stop(),
 * which posts onError through CommonApplication.post. A 200 response with a body is copied into a
 * ShareResponse and posted to onSuccess. The only state is the request and listener given at
 * construction, so start() is the single call needed.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.CreateShareCodeRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.GcmType;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.GenerateShareContentsRequest;
import com.samsung.android.sdk.ssf.share.io.ShareContentsRequest;
import com.samsung.android.sdk.ssf.share.io.ShareContentsResponse;

import java.net.HttpURLConnection;
import java.util.TimeZone;

/**
 * Client can create share code to RemoteShare Cloud server..
 * @hide
 */
public class CreateShareCodeTransaction extends Transaction {

    private static final String TAG = CreateShareCodeTransaction.class.getSimpleName();

    private CreateShareCodeRequest mRequest;

    /**
     * Passed as both the request id and the tag of the share request.
     */
    private static final int TOKEN_CREATE_SHARE_CODE = 104;

    /**
     * May be null; every place that calls it checks first, so failures are then only logged.
     */
    private ShareListener mListener;

    /**
     * Instantiates a new Share Contents transaction.
     *
     * @param context the context
     * @param request the share share code request.
     */
    public CreateShareCodeTransaction(Context context, CreateShareCodeRequest request,
            ShareListener listener) {
        super(context);
        this.mListener = listener;
        mRequest = request;
    }

    /**
     * Reports a failure with action code 401. It is used for a zero resultCode, a timeout and a
     * 200 response without a body.
     */
    private void stopByError(Integer errorCode, String errorMessage) {
        stop(401, errorCode, errorMessage);
    }

    /**
     * Timeout settings given to the request: 30 * 1000 gives 30000 ms, and the other two arguments
     * are passed to ConnectTimeout as written.
     */
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30 * 1000, 2, (float) 2.0);

    @Override
    public void start() {
        ShareContentsRequest contents = new ShareContentsRequest();
        // TextUtils.isEmpty is true for both null and "", so a missing app name falls back to the
        // type "remoteshare".
        if (TextUtils.isEmpty(mRequest.getAppName())) {
            contents.type = "remoteshare";
        } else {
            contents.type = mRequest.getAppName();
        }
        contents.share_type = 3;
        contents.contents = null;
        // mGcmPriority is inherited from Transaction; it is set to NORMAL here and then sent as
        // its string form.
        mGcmPriority = GcmType.NORMAL;
        GenerateShareContentsRequest requst = new GenerateShareContentsRequest();
        requst.setSsfClient(CommonApplication.getSsfClient(null));
        requst.setReqId(TOKEN_CREATE_SHARE_CODE);
        requst.setCallback(mSsfListener);
        requst.setBody(contents);
        requst.setUserData(null);
        requst.setTimeZone(TimeZone.getDefault().getID());
        requst.setSendPush(false);
        requst.setTag(TOKEN_CREATE_SHARE_CODE);
        requst.setGcmType(mGcmPriority.toString());
        requst.setTimeout(mConnectionTimeout);
        requst.setSilencePush(false);
        // Returns before the server answers; the result arrives in mSsfListener.onResponse.
        ShareManager.shareContents(requst);
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqWhat, int transferredLength, Object userData) {
            //There is no progress callback.
        }

        @Override
        public void onResponse(int reqWhat, Object resObj, SsfResult result, Object userData) {
            // Any status other than 200 is treated as a failure, and resultCode chooses the error
            // code.
            if (result.httpStatusCode != HttpURLConnection.HTTP_OK) {
                RLog.i("Http status code = " + result.httpStatusCode, TAG);
                // check exception codes.
                Integer errorCode = EnhancedShareErrorCodes.RESULT_ERROR;
                if (result.resultCode == 0) {
                    stopByError(errorCode, "Error but VolleyError is null");
                } else if (result.resultCode == 11001) {
                    errorCode = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;
                    stopByError(errorCode, "Network timeout occurs.");
                } else if (result.resultCode == 11002) {
                    Throwable t = new Throwable(result.serverErrorMsg);
                    RLog.e(t, TAG);
                    errorCode = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;
                    // Unlike the other failures, no connection is reported with action code 300.
                    stop(300, errorCode, "No network connection");
                } else { // HTTP error or QUOTA error
                    // The code starts as RESULT_ERROR, and resultCode 12000 or 11000 refines it.
                    // serverErrorCode then overrides it: 12001 gives RESULT_BAD_ACCESS_TOKEN, and
                    // a negative value is passed on as is. For example, resultCode 12000 with
                    // serverErrorCode -5 reports -5.
                    if (result.resultCode == 12000) {
                        errorCode = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
                    } else if (result.resultCode == 11000) {
                        errorCode = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR;
                    }
                    if (result.serverErrorCode == 12001L) {
                        errorCode = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
                    } else if (result.serverErrorCode < 0) {
                        errorCode = (int) result.serverErrorCode;
                    }
                    RLog.e("HTTP ERROR [" + result.httpStatusCode
                            + " : " + result.serverErrorMsg + "]", TAG);
                    stop(401, errorCode, result.serverErrorMsg);
                }
            } else {
                // Casting null is legal in Java, so the null check can safely follow the cast.
                final ShareContentsResponse res = (ShareContentsResponse) resObj;
                if (resObj != null) {
                    // The ShareResponse is built inside the posted Runnable, so both building it
                    // and calling onSuccess run wherever CommonApplication.post delivers.
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            ShareResponse response = new ShareResponse();
                            response.setUrl(res.getUrl());
                            response.setContentToken(res.getContentToken());
                            response.setExpiryTime(res.getExpiredTime());
                            response.setShareCode(res.getShareCode());
                            response.setShareType(res.share_type);
                            if (mListener != null) {
                                mListener.onSuccess(response);
                            }
                        }
                    });
                } else {
                    // A 200 response without a body is reported as a server error.
                    stopByError(EnhancedShareErrorCodes.RESULT_SERVER_ERROR,
                            "Server Internal error. can not parse to received data.");
                }
            }
        }

    };

    @Override
    public void cancel(int reason) {
        // Cancel and pause only log; they do not abort the request that was sent.
        RLog.i("UpdateShareCodeTransaction Cancel ", TAG);
    }

    @Override
    public void pause(int reason) {
        RLog.i("UpdateShareCodeTransaction paused ", TAG);
    }

    private void stop(int action, int errNo, String errMsg) {
        // The log text carries the action and the error number. For example, action 401 with error
        // 5 gives "Fail to CreateShareCodeTransaction, st=401 r=5 ".
        String msg = String.format("Fail to CreateShareCodeTransaction, st=%d r=%d ", action, errNo);
        final EnhancedShareErrorResponse res = Utils.getError(errNo, errMsg, msg);
        if (mListener != null) {
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(res);
                }
            });
        }
        RLog.i(msg, TAG);
    }
}
