/*
 * Deletes a single group on the server and reports success or failure. The typed start stores the
 * listener, the request and the EnhancedGroup's id. The no-argument start sends the request's id
 * and that stored id, along with the callback field, to GroupManager. A 200 reply yields a bare
 * BaseResponse, and any other status yields an ErrorResponse on the same listener.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.DeleteGroupListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.DeleteGroupRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;

public class DeleteGroupTransaction extends Transaction {
    private DeleteGroupRequest mRequest;
    private DeleteGroupListener mListener;

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onResponse(int reqId, Object response, SsfResult result, Object tag) {
            // Only a status of exactly 200 counts as success; other codes map the result and the
            // server's error fields into an ErrorResponse.
            if (result.httpStatusCode != 200) {

                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setReqId(reqId);
                errorResponse.setResultCode(result.resultCode);
                errorResponse.setServerErrorCode(result.serverErrorCode);
                errorResponse.setServerErrorMessage(result.serverErrorMsg);
                errorResponse.setUserData(tag);
                mListener.onError(errorResponse);

            } else {
                // Success carries only reqId and the caller's tag, because nothing is read from
                // the server payload.
                BaseResponse resp = new BaseResponse();

                resp.setReqId(reqId);
                resp.setUserData(tag);
                mListener.onSuccess(resp);
            }
        }

        @Override
        public void onProgress(int what, int responseCount, Object tag) {
        }
    };

    public DeleteGroupTransaction(Context context) {
        super(context);
    }

    /**
     * The group's id is stored in mId before start, because start sends it next to the request's
     * id.
     */
    public void start(EnhancedGroup group, DeleteGroupRequest request, DeleteGroupListener listener) {
        super.mListener = listener;
        mListener = listener;
        this.mRequest = request;
        this.mId = group.getId();
        start();
    }

    @Override
    public void start() {
        // Two ids are sent: the request's id first, then the stored id of the EnhancedGroup.
        GroupManager.deleteGroup(CommonApplication.getSsfClient(null), mRequest.getReqId(), mRequest.getId(), mId,
                mSsfListener, mRequest.getUserData(), null);
    }

}
