/*
 * Asks the server for a group's push info through GroupManager.requestGroupPushInfo and reports to
 * a RequestPushListener. The public start stores the listener, the request and the EnhancedGroup
 * id. The no-argument start sends that id along with the request's reqId and user data. On a 200
 * reply the raw server object is passed straight to the listener without conversion.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.BaseRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.group.internal.listener.RequestPushListener;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;

public class RequestPushTransaction extends Transaction {

    private RequestPushListener mListener;
    private BaseRequest mRequest;

    /**
     * Instantiates a new Request push.
     *
     * @param context the context
     */
    public RequestPushTransaction(Context context) {
        super(context);
    }

    /**
     * Start action.
     *
     * @param enhancedGroup the enhanced group
     * @param request       the request
     * @param listener      the listener
     */
    public void start(EnhancedGroup enhancedGroup, BaseRequest request,
                      RequestPushListener listener) {
        mListener = listener;
        // The private field hides the base one, and Transaction.onFailLogin reads the inherited
        // field, so both are set.
        super.mListener = listener;
        mRequest = request;
        // The group id is the only group-specific input the plain start sends, so it must be
        // stored before start runs.
        mId = enhancedGroup.getId();
        start();
    }

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onResponse(int reqId, Object objResponse,
                               SsfResult ssfResult, Object userData) {
            // Any status other than 200 becomes an ErrorResponse with the server's codes, message,
            // reqId and userData.
            if (ssfResult.httpStatusCode != 200) {
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setReqId(reqId);
                errorResponse.setResultCode(ssfResult.resultCode);
                errorResponse.setServerErrorCode(ssfResult.serverErrorCode);
                errorResponse.setServerErrorMessage(ssfResult.serverErrorMsg);
                errorResponse.setUserData(userData);
                mListener.onError(errorResponse);
            } else {
                // Unlike the error branch, the reply is not wrapped: the listener receives
                // objResponse as is, with no reqId or userData attached.
                mListener.onSuccess(objResponse);
            }
        }

        public void onProgress(int reqId, int progress, Object userData) {
        }
    };


    @Override
    public void start() {
        GroupManager.requestGroupPushInfo(CommonApplication.getSsfClient(null),
                mRequest.getReqId(),
                mId,
                mSsfListener,
                mRequest.getUserData(), null);
    }
}
