/*
 * Sends a reply action for a group push through GroupManager.responseGroupPushInfo and reports the
 * result to a ResponsePushListener. The public start stores the listener, the request and the
 * EnhancedGroup id. The no-argument start wraps the request's action in a GroupAction and sends it
 * with both the request's id and the stored group id. Success yields a BaseResponse with only
 * reqId and userData.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.ResponsePushListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.ResponsePushRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupAction;

public class ResponsePushTransaction extends Transaction {

    private ResponsePushRequest mRequest;
    private ResponsePushListener mListener;

    /**
     * Instantiates a new Response push.
     *
     * @param context the context
     */
    public ResponsePushTransaction(Context context) {
        super(context);

    }

    /**
     * Start action.
     *
     * @param enhancedGroup the enhanced group
     * @param request       the request
     * @param listener      the listener
     */
    public void start(EnhancedGroup enhancedGroup, ResponsePushRequest request,
                      ResponsePushListener listener) {
        mListener = listener;
        // Set in the base class too because the private field hides it, and
        // Transaction.onFailLogin reads the inherited one.
        super.mListener = listener;
        mRequest = request;
        // Needed by start, which sends it alongside the request's own id.
        mId = enhancedGroup.getId();
        start();
    }

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onResponse(int reqId, Object objResponse,
                               SsfResult ssfResult, Object userData) {
            // Any status other than 200 is reported as an ErrorResponse with the server's codes,
            // message, reqId and userData.
            if (ssfResult.httpStatusCode != 200) {
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setReqId(reqId);
                errorResponse.setResultCode(ssfResult.resultCode);
                errorResponse.setServerErrorCode(ssfResult.serverErrorCode);
                errorResponse.setServerErrorMessage(ssfResult.serverErrorMsg);
                errorResponse.setUserData(userData);
                mListener.onError(errorResponse);
            } else {
                BaseResponse response = new BaseResponse();
                response.setReqId(reqId);
                response.setUserData(userData);
                mListener.onSuccess(response);
            }
        }

        public void onProgress(int reqId, int progress, Object userData) {
        }
    };

    @Override
    public void start() {
        GroupAction groupAction = new GroupAction();
        // Only the action goes into GroupAction; the two ids are passed as separate arguments, the
        // request's id first and the EnhancedGroup id second.
        groupAction.action = mRequest.getAction();
        GroupManager.responseGroupPushInfo(CommonApplication.getSsfClient(null),
                mRequest.getReqId(),
                mRequest.getId(),
                mId,
                groupAction,
                mSsfListener,
                mRequest.getUserData(), null);
    }
}
