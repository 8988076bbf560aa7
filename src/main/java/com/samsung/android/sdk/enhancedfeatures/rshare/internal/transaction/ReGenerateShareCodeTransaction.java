/*
 * Asks the share service for a fresh share code for an existing contents token, optionally sending
 * a new content list. start() fills an UpdateSharedContentsRequest with the request id, client,
 * timeout, contents token, device time zone and this instance's listener. It sets
 * create_share_code on the body and passes the request to ShareManager.updateSharedContents. The
 * listener maps HTTP failures to error codes, or, on success, puts the first returned share code
 * and its expiry into a ShareResponse. Errors go through stop(), which tags them with the request
 * id; all callbacks are posted via CommonApplication.post.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ReGenerateShareCodeRequest;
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

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.TimeZone;

public class ReGenerateShareCodeTransaction extends Transaction {

    private static final String TAG = ReGenerateShareCodeTransaction.class.getSimpleName();

    private ReGenerateShareCodeRequest mRequest;
    /**
     * May be null; success and error paths both check it before calling.
     */
    private ShareListener mListener = null;
    private ConnectTimeout mConnectionTimeout;



    public ReGenerateShareCodeTransaction(Context context, ReGenerateShareCodeRequest request, ShareListener listener) {
        super(context);
        // Built once per transaction and reused if start() runs more than once.
        this.mConnectionTimeout = new ConnectTimeout(30 * 1000, 2, 2.0F);

        this.mRequest = request;
        this.mListener = listener;


    }

    /**
     * Fixes the stage at 401; the stage only appears in the logged message text.
     */
    private void stopByError(Integer err, String what) {
        stop(401, err, what);
    }

    @Override
    public void start() {


        UpdateSharedContentsRequest UpdateShareCodeRequest = new UpdateSharedContentsRequest();
        ArrayList<ContentForShare> contentForShareList = new ArrayList<>();

        // A null content list is passed on as null rather than as an empty list. An empty list
        // from the request stays an empty list.
        if (mRequest.getContents()== null) {
        RLog.i("does not add file contents for generate code.", TAG);
            contentForShareList = null;
        } else {
            RLog.i("added file contents for re-generate code", TAG);
            for (ContentItem item: mRequest.getContents()) {
                // Each ContentItem becomes a ContentForShare of its original and content type, in
                // the request's order.
                contentForShareList.add(new ContentForShare (item.getOriginal(), item.getContentType()));
            }
        }


        UpdateShareCodeRequest.setReqId(mRequest.getReqId());
        UpdateShareCodeRequest.setSsfClient(CommonApplication.getSsfClient(null));
        UpdateShareCodeRequest.setTimeout(mConnectionTimeout);
        UpdateShareCodeRequest.setContentsToken(mRequest.getContentsToken());
        // Sends the device's time-zone ID, e.g. "Europe/Berlin".
        UpdateShareCodeRequest.setTimeZone(TimeZone.getDefault().getID());
        // The callback must be set before updateSharedContents runs, or responses would not reach
        // mSsfListener.
        UpdateShareCodeRequest.setCallback(mSsfListener);

        UpdateSharedContentsRequest.Body requestBody = new UpdateSharedContentsRequest.Body(contentForShareList);

        // This flag is what makes the update request a new share code.
        requestBody.setCreate_share_code(true);

        UpdateShareCodeRequest.setBody(requestBody);

        ShareManager.updateSharedContents(UpdateShareCodeRequest);




    }

    @Override
    public void cancel(int err) {
        RLog.i("UpdateShareCodeTransaction Cancel ", TAG);
    }

    @Override
    public void pause(int err) {
        RLog.i("UpdateShareCodeTransaction paused ", TAG);
    }

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(int requestType, int percentage, Object userData) {
        }

        @Override
        public void onResponse(final int reqWhat, Object response, SsfResult ssfResult,
                               Object userData) {

            int result;

            // No branch here handles 10006, so that code falls to the generic path and is reported
            // as RESULT_ERROR unless serverErrorCode overrides it.
            if (ssfResult.httpStatusCode != HttpURLConnection.HTTP_OK) {
                RLog.i("Http status code = " + ssfResult.httpStatusCode, TAG);
                if (ssfResult.resultCode == 11002) {
                    Throwable t = new Throwable(ssfResult.serverErrorMsg);
                    RLog.e(t, TAG);

                    result = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION; //NO_NETWORK;
                    // Stage 300 marks the no-connection case in the message; the other failures
                    // use 401.
                    stop(300,
                            result, "No network connection");


                } else if (ssfResult.resultCode == 11001) {
                    result = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;
                    stopByError(result, "Network timeout occurs.");
                } else if (ssfResult.resultCode == 0) {
                    result = EnhancedShareErrorCodes.RESULT_ERROR;
                    stopByError(result, "Error but VolleyError is null");
                } else {

                    if (ssfResult.resultCode == 12000) {
                        result = EnhancedShareErrorCodes.RESULT_SERVER_ERROR; //UNEXPECTED_ERROR;
                    } else if (ssfResult.resultCode == 11000) {
                        result = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR; //UNKNOWN_ERROR;
                    } else {
                        result = EnhancedShareErrorCodes.RESULT_ERROR;
                    }

                    // Server code 12001 overrides the base result with RESULT_BAD_ACCESS_TOKEN; a
                    // negative server code replaces it outright.
                    if (ssfResult.serverErrorCode == 12001L) {
                        result = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
                    } else if (ssfResult.serverErrorCode < 0) {
                        result = (int) (ssfResult.serverErrorCode);
                    }

                    RLog.e("HTTP ERROR [" + ssfResult.httpStatusCode + " : " + ssfResult.serverErrorMsg + "]",TAG);

                    stop(401,
                            result, ssfResult.serverErrorMsg);
                }
            }else{
                 final UpdateSharedContentsResponse res = (UpdateSharedContentsResponse) response;
                 // A null parsed response is reported as RESULT_SERVER_ERROR instead of reaching
                 // the listener as a success.
                 if (res != null) {
                     // An empty share_code list counts as a server error, because the success path
                     // reads element 0.
                     if (res.share_code.isEmpty()) {
                        result =  EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
                        stopByError(result, "Server Internal error. Empty share code list ");
                     } else {
                         CommonApplication.post(new Runnable() {
                             @Override
                             public void run() {

                                 ShareResponse response = new ShareResponse();
                                 // On success the request token is the callback's reqWhat, while
                                 // stop() tags errors with mRequest.getReqId().
                                 response.setRequestToken(reqWhat);
                                 response.setContentsTokenDetails(res.getContents());
                                 response.setContentToken(res.contentToken());
                                 // Only the first share code and its expiry are used; if the
                                 // server returns two, the second is ignored.
                                 response.setShareCode(res.share_code.get(0).share_code);
                                 response.setExpiryTime(res.share_code.get(0).expired_time);
                                 if (mListener != null) {
                                     mListener.onSuccess(response);
                                 }
                             }
                         });
                     }
                 } else {
                    result = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
                    stopByError(result, "Server Internal error. can not parse to received data.");
                 }
            }
        }
    };

    /**
     * Formats "Fail to UpdateShareCodeTransaction, st=<stage> r=<err> ", builds the error through
     * Utils.getError, and sets the request id on it so the caller can match it to its request.
     */
    private void stop(int stage, int err, String what) {
        String msg = String.format("Fail to UpdateShareCodeTransaction, st=%d r=%d ", stage, err);
        final EnhancedShareErrorResponse errorResponse = Utils.getError(err, what, msg);
        errorResponse.setRequestToken((long) mRequest.getReqId());

        // With a null listener the failure is only logged.
        if (mListener != null) {
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(errorResponse);
                }
            });
        }
        RLog.i(msg, TAG);

    }

}
