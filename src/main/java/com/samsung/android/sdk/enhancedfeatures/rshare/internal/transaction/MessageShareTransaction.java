/*
 * Sends a text message to a list of phone-number recipients through the share service and reports
 * a push status for each recipient. The constructor converts the request's recipients into
 * RecipientData and builds the ShareMessageRequest once. start() sends that request with
 * TOKEN_REQ_PUSH and the request's priority. The SSF listener maps failures to error codes, or, on
 * HTTP 200, copies each push status into a ShareResponse. Both outcomes reach the ShareListener
 * through CommonApplication.post.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.MessageShareRecipientData;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.MessageShareRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ShareMessagePushStatus;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.PushStatusResponse;
import com.samsung.android.sdk.ssf.share.io.RecipientData;
import com.samsung.android.sdk.ssf.share.io.ShareMessageRequest;
import com.samsung.android.sdk.ssf.share.io.ShareMessageResponse;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class MessageShareTransaction extends Transaction {
    private MessageShareRequest mRequest;
    private ShareListener mListener;
    /**
     * An instance field using the runtime class name, so a subclass logs under its own name.
     */
    private String TAG = getClass().getSimpleName();

    private ShareMessageRequest.Builder mShareMessageRequestBuilder;
    /**
     * Sent as the request type; it comes back as reqWhat and becomes the share type of the success
     * response.
     */
    private static final int TOKEN_REQ_PUSH = 0;
    private ShareMessageRequest mShareMessageRequest;

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(int requestType, int percentage, Object userData) {
        }

        @Override
        public void onResponse(final int reqWhat, Object response, SsfResult ssfResult,
                               Object userData) {
            int result;
            // Every non-200 branch ends in a posted onError whose error carries a null reason
            // string.
            if(ssfResult.httpStatusCode != HttpURLConnection.HTTP_OK) {
                if (ssfResult.resultCode == 0) {
                    result = EnhancedShareErrorCodes.RESULT_ERROR;
                    RLog.e("Error but VolleyError is null",TAG);
                    // Copies the result into a final local so the runnable can capture it; each
                    // branch below repeats this pattern.
                    final int finalResult = result;
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onError(Utils.getError(finalResult, null));
                        }
                    });
                }else if (ssfResult.resultCode == 11001) {
                    result = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;
                    RLog.e(RShare.result2str(result), TAG);
                    final int finalResult = result;
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onError(Utils.getError(finalResult, null));
                        }
                    });
                }else if(ssfResult.resultCode == 11002) {
                    Throwable t = new Throwable("no connection or socket error");
                    RLog.e(t, TAG);

                    result = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION; //NO_NETWORK;
                    final int finalResult = result;
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onError(Utils.getError(finalResult, null));
                        }
                    });
                }else {

                    // Same mapping as the other transactions: resultCode picks the base code, then
                    // serverErrorCode 12001 forces RESULT_BAD_ACCESS_TOKEN and a negative server
                    // code is passed through, e.g. -3 is reported as -3. A resultCode with no
                    // branch of its own, such as 10006, ends as RESULT_ERROR unless the server
                    // code overrides it.
                    if (ssfResult.resultCode == 12000) {
                        result = EnhancedShareErrorCodes.RESULT_SERVER_ERROR; //UNEXPECTED_ERROR;
                    } else if (ssfResult.resultCode == 11000) {
                        result = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR; //UNKNOWN_ERROR;
                    } else {
                        result = EnhancedShareErrorCodes.RESULT_ERROR;
                    }

                    if (ssfResult.serverErrorCode == 12001L) {
                        result = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
                    } else if (ssfResult.serverErrorCode < 0) {
                        result = (int) (ssfResult.serverErrorCode);
                    }

                    RLog.e("HTTP ERROR [" + ssfResult.httpStatusCode + " : " + ssfResult.serverErrorMsg + "]",TAG);
                    final int finalResult = result;
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onError(Utils.getError(finalResult, null));
                        }
                    });
                }
            }else{
                // On HTTP 200 the response is cast to ShareMessageResponse and its push_status
                // list is read entry by entry.
                ShareMessageResponse shareMessageResponse = (ShareMessageResponse) response;
                ArrayList<PushStatusResponse> pushStatusList= shareMessageResponse.push_status;
                final  ShareResponse mresponse = new ShareResponse();
                mresponse.setPushStatusList(new ArrayList<ShareMessagePushStatus>());
                // Index i keeps the server's order; add(i, res) on a list of size i simply
                // appends.
                for (int i = 0;i < pushStatusList.size(); i++) {
                    ShareMessagePushStatus res = new ShareMessagePushStatus();
                    // Copies four fields per recipient: whether SMS is needed, the receiver
                    // number, pushability and the failure reason.
                    res.setNeedToSms(pushStatusList.get(i).need_to_sms);
                    res.setReceiverMsisdn(pushStatusList.get(i).to_msisdn);
                    res.setPushable(pushStatusList.get(i).pushable);
                    res.setPushFailedReason(pushStatusList.get(i).push_failed_reason);
                    mresponse.getPushStatusList().add(i,res);
                }

                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        // reqWhat is final, so the posted runnable can set it as the share type;
                        // here it is TOKEN_REQ_PUSH, 0.
                        mresponse.setShareType(reqWhat);
                        mListener.onSuccess(mresponse);
                    }
                });

            }
        }
    };

    /**
     * Builds the outgoing request eagerly, so every start() call sends the same
     * ShareMessageRequest object.
     */
    public MessageShareTransaction(Context context, MessageShareRequest mRequest, ShareListener listener) {
        super(context);
        this.mListener = listener;
        this.mRequest = mRequest;

        ArrayList<RecipientData> to_list = new ArrayList<>();

        // A null recipient list produces an empty recipient list and does not throw. Every element
        // must be a MessageShareRecipientData, or the implicit cast fails.
        for (int i = 0; mRequest.getRecipientList() != null && i < mRequest.getRecipientList().size(); i++) {
            // Each recipient contributes its country calling code, phone number and index, in the
            // order of the request's list.
            to_list.add(i, new RecipientData(
                    mRequest.getRecipientList().get(i).getCountryCallingCode(),
                    mRequest.getRecipientList().get(i).getPhoneNumber(),
                    mRequest.getRecipientList().get(i).getIndex()
                    ));
        }

        mShareMessageRequestBuilder = new ShareMessageRequest.Builder();
        mShareMessageRequestBuilder.setMessage(mRequest.getMessage());
        mShareMessageRequestBuilder.setRecipients(to_list);

        mShareMessageRequest = mShareMessageRequestBuilder.build();
    }

    @Override
    public void start() {
        RLog.i("start",TAG);
        // If no request was built, start() only logs and no listener callback ever fires.
        if (mShareMessageRequest == null) {
            RLog.i("request is null",TAG);
        }else {
            // A new timeout of 30000 ms is created on each start() call.
            ConnectTimeout connectionTimeout = new ConnectTimeout(30000,2,2.0F);
            // The request's priority is converted with toString(), so a request without a priority
            // throws NullPointerException here.
            ShareManager.shareMessage(CommonApplication.getSsfClient(null), TOKEN_REQ_PUSH,
                    "EmoShare", mShareMessageRequest, mSsfListener, mRequest.getGcmPriority().toString(), connectionTimeout);
        }

    }
}
