/*
 * Sends an update for already shared contents and reports the resulting share code, or an error,
 * to a ShareListener. start turns each ContentItem of the stored request into a ContentForShare,
 * adds the request id, contents token, default time-zone id, timeout and the shared SsfListener,
 * and hands the request to ShareManager.updateSharedContents. The SsfListener callback sorts the
 * outcome: a non-200 HTTP status is mapped to an error code and routed through stop. A 200 with a
 * parsed, non-empty share-code list builds a ShareResponse from its first entry. Success and error
 * both reach the listener through Runnables given to CommonApplication.post.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UpdateShareCodeRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ContentItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.ContentForShare;
import com.samsung.android.sdk.ssf.share.io.UpdateSharedContentsRequest;
import com.samsung.android.sdk.ssf.share.io.UpdateSharedContentsResponse;

import java.util.ArrayList;
import java.util.TimeZone;

public class UpdateShareCodeTransaction extends Transaction {

    private static final String TAG = UpdateShareCodeTransaction.class.getSimpleName();

    /**
     * Attached to every request that start builds.
     */
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0f);

    private UpdateShareCodeRequest mRequest;
    private ShareListener mListener;

    public UpdateShareCodeTransaction(Context cxt,
            UpdateShareCodeRequest request,
            ShareListener listener) {
        super(cxt);
        mRequest = request;
        mListener = listener;
    }

    /**
     * Shorthand for stop with superStatus 401, used for the generic, timeout and bad-response
     * cases.
     */
    private void stopByError(Integer resultError, String msg){
        stop(401, resultError, msg);
    }

    private SsfListener mSsfListener = new SsfListener(){
        @Override
        public void onResponse(final int reqWhat, Object response, final SsfResult ssfResult, Object obj) {
            // Starts as the generic error, so a result code other than 12000 or 11000, with a
            // server code that is neither 12001 nor negative, is reported as RESULT_ERROR.
            int status = EnhancedShareErrorCodes.RESULT_ERROR;
            String message = "";
            if ( ssfResult.httpStatusCode != 200) {

                RLog.i("Http status code = " + ssfResult.httpStatusCode, TAG);

                // A non-200 status with result code 0 carries no further detail, so only a fixed
                // message is passed on.
                if ( ssfResult.resultCode == 0) {

                    status = EnhancedShareErrorCodes.RESULT_ERROR;
                    message = "Error but VolleyError is null";
                    stopByError(status, message);
                } else if (ssfResult.resultCode == 11001) {
                    status = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;
                    message = "Network timeout occurs.";
                    stopByError(status, message);
                } else if ( ssfResult.resultCode == 11002) {
                    // This branch alone uses superStatus 300, and the listener gets the fixed text
                    // "No network connection" while the server message goes only to the log.
                    Throwable nt = new Throwable(ssfResult.serverErrorMsg);
                    RLog.e(nt, TAG);
                    status = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;
                    String extras = "No network connection";
                    stop(300, status, extras);
                } else {
                    if (ssfResult.resultCode == 12000) {
                        status = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
                    } else if (ssfResult.resultCode == 11000) {
                        status = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR;
                    }

                    // The server error code is checked after the result code so it overrides it;
                    // for example resultCode 12000 with serverErrorCode -5 yields status -5
                    // instead of RESULT_SERVER_ERROR, and 12001 always yields
                    // RESULT_BAD_ACCESS_TOKEN.
                    if (ssfResult.serverErrorCode == 12001L) {
                        status = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
                    } else if (ssfResult.serverErrorCode < 0L) {
                        status = (int)ssfResult.serverErrorCode;
                    }

                    RLog.e("HTTP ERROR ["+ssfResult.httpStatusCode + " : " + ssfResult.serverErrorMsg + "]", TAG);
                    stop(401, status, ssfResult.serverErrorMsg);
                }
            } else {
                // On HTTP 200 the response object is expected to be an
                // UpdateSharedContentsResponse; a null one is reported below as a parse failure.
                final UpdateSharedContentsResponse res = (UpdateSharedContentsResponse)response;
                if ( res != null) {

                    // share_code is dereferenced directly, so the list is expected to be present;
                    // an empty list is a server error, and when it has entries only the first code
                    // and expiry are used.
                    if (res.share_code.isEmpty() == false) {
                        CommonApplication.post(new Runnable(){

                            @Override
                            public void run() {
                                ShareResponse response = new ShareResponse();
                                // The success token comes from the callback's reqWhat, while
                                // errors use mRequest.getReqId() in stop.
                                response.setRequestToken(reqWhat);
                                response.setContentsTokenDetails(res.getContents());
                                response.setContentToken(res.contentToken());
                                response.setShareCode(res.share_code.get(0).share_code);
                                response.setExpiryTime(res.share_code.get(0).expired_time);
                                if (mListener != null) {
                                    mListener.onSuccess(response);
                                }
                            }
                        });
                    } else {
                        status = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
                        message = "Server Internal error. Empty share code list ";
                        stopByError(status, message);
                    }
                } else {
                    status = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
                    message = "Server Internal error. can not parse to received data.";
                    stopByError(status, message);
                }
            }
        }

        // Progress updates are ignored for this request.
        @Override
        public void onProgress(int token, int progress, Object obj) {
        }
    };

    @Override
    public void start() {
        UpdateSharedContentsRequest request = new UpdateSharedContentsRequest();
        ArrayList<ContentForShare> contents = new ArrayList<ContentForShare>();
        // Contents keep the order of the caller's list, each contributing only its original value
        // and content type.
        for( ContentItem item :  mRequest.getContents()) {
           contents.add( new ContentForShare (item.getOriginal(), item.getContentType()));
        }
        request.setReqId(mRequest.getReqId());
        request.setSsfClient(CommonApplication.getSsfClient(null));
        request.setTimeout(mConnectionTimeout);
        request.setContentsToken(mRequest.getContentsToken());
        request.setTimeZone(TimeZone.getDefault().getID());
        request.setCallback(mSsfListener);
        UpdateSharedContentsRequest.Body body = new UpdateSharedContentsRequest.Body (contents);
        request.setBody(body);
        // Nothing is returned here; the outcome comes back through mSsfListener.onResponse.
        ShareManager.updateSharedContents(request);
    }

    /**
     * Only logs; nothing here stops the request or detaches mSsfListener.
     */
    @Override
    public void cancel(int status) {
        RLog.i("UpdateShareCodeTransaction Cancel ", TAG);
    }

    @Override
    public void pause(int status) {
        RLog.i("UpdateShareCodeTransaction paused ", TAG);
    }

    /**
     * superStatus appears only in the formatted log text, which is also handed to Utils.getError;
     * with no listener the failure is only logged.
     */
    private void stop( int superStatus, int error, String extra){
        // For example a timeout produces "Fail to UpdateShareCodeTransaction, st=401 r=" followed
        // by the RESULT_NETWORK_TIMEOUT value.
        final String logForSATS = String.format("Fail to UpdateShareCodeTransaction, st=%d r=%d ", superStatus, error);
        final EnhancedShareErrorResponse errorInfo = Utils.getError(error, extra, logForSATS);
        errorInfo.setRequestToken((long) mRequest.getReqId());
        if (mListener != null) {
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(errorInfo);
                }
            });
        }
        RLog.i(logForSATS, TAG);
    }
}
