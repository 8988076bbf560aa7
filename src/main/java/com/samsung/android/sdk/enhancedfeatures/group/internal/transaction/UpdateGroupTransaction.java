/*
 * Updates a group's owner, name and option on the server through GroupManager.updateGroup and
 * reports to an UpdateGroupListener. The public start stores the listener and the request and
 * takes the app id from the EnhancedGroup. The no-argument start builds a GroupUpdateRequest from
 * these values and sends it under the request's group id. Success yields a BaseResponse with only
 * reqId and userData; any non-200 status yields an ErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.UpdateGroupListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.UpdateGroupRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupUpdateRequest;

public class UpdateGroupTransaction extends Transaction {

    private UpdateGroupListener mListener;
    private UpdateGroupRequest mRequest;

    /**
     * Instantiates a new Update group.
     *
     * @param context the context
     */
    public UpdateGroupTransaction(Context context) {
        super(context);
    }

    /**
     * Start action.
     *
     * @param enhancedGroup the enhanced group
     * @param request       the request
     * @param listener      the listener
     */
    public void start(EnhancedGroup enhancedGroup, UpdateGroupRequest request, UpdateGroupListener listener) {
        mListener = listener;
        // The private field hides the base one, and Transaction.onFailLogin reads the inherited
        // field, so both are set.
        super.mListener = listener;
        mRequest = request;
        // The app id comes from the EnhancedGroup, not from the request, and must be stored before
        // start builds the update.
        mAppId = enhancedGroup.getAppId();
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
        GroupUpdateRequest request = new GroupUpdateRequest();
        request.app_id = mAppId;
        request.owner_id = mRequest.getOwnerId();
        request.group_name = mRequest.getGroupName();
        request.option = mRequest.getOption();
        // In this call the listener comes before the update body, whereas the other GroupManager
        // calls in these transactions pass their request object before the listener.
        GroupManager.updateGroup(CommonApplication.getSsfClient(null),
                mRequest.getReqId(),
                mRequest.getId(),
                mSsfListener,
                request,
                mRequest.getUserData(), null);
    }
}
