/*
 * Sends a request to join a group and reports the outcome to a JoinGroupRequestListener. The
 * public start stores the listener and the request. The no-argument start copies the request's
 * fields into the GroupManager's JoinGroupRequest and calls requestToJoinGroup with mSsfListener.
 * No payload from the reply is read: success yields a BaseResponse with only reqId and userData,
 * and any other status becomes an ErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.JoinGroupRequestListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.JoinToGroupRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.JoinGroupRequest;

public class JoinToGroupRequestTransaction extends Transaction {

    private JoinToGroupRequest mRequest;
    private JoinGroupRequestListener mListener;

    /**
     * Instantiates a new Join to group request.
     *
     * @param context the context
     */
    public JoinToGroupRequestTransaction(Context context) {
        super(context);
    }

    /**
     * Start action.
     *
     * @param enhancedGroup the enhanced group
     * @param request       the request
     * @param listener      the listener
     */
    public void start(EnhancedGroup enhancedGroup, JoinToGroupRequest request,
                      JoinGroupRequestListener listener) {
        mListener = listener;
        // The private field hides the base one, and Transaction.onFailLogin reads the inherited
        // field, so it is set here too.
        super.mListener = listener;
        // start reads every value from this stored request, so it must be set before start runs.
        mRequest = request;
        start();
    }

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onResponse(int reqId, Object objResponse,
                               SsfResult ssfResult, Object userData) {
            // Only status 200 counts as success; objResponse is not read on either branch.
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
        // Five fields of the API-level JoinToGroupRequest are copied one by one into the io
        // JoinGroupRequest that is sent to the server.
        com.samsung.android.sdk.ssf.group.io.JoinGroupRequest joinGroupRequest = new JoinGroupRequest();
        joinGroupRequest.member_id = mRequest.getMember_id();
        joinGroupRequest.type = mRequest.getType();
        joinGroupRequest.requester_id = mRequest.getRequester_id();
        joinGroupRequest.optional_id = mRequest.getOptional_id();
        joinGroupRequest.message = mRequest.getMessage();
        // The reqId and user data travel with the call and are echoed back in onResponse.
        GroupManager.requestToJoinGroup(CommonApplication.getSsfClient(null),
                mRequest.getReqId(),
                joinGroupRequest,
                mSsfListener,
                mRequest.getUserData(), null);
    }
}
