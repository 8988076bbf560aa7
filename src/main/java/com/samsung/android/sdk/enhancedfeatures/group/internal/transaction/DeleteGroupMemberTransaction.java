/*
 * Removes a member from a group on the server and reports the result. The typed start stores the
 * listener and request, and start passes the group id and member id taken from the request to
 * GroupManager with the callback field. The callback turns a 200 reply into a
 * DeleteGroupMemberResponse holding the id and count, and turns any other status into an
 * ErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.DeleteGroupMemberListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.DeleteGroupMemberRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.DeleteGroupMemberResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupAddResponse;

public class DeleteGroupMemberTransaction extends Transaction {
    private DeleteGroupMemberRequest mRequest;
    private DeleteGroupMemberListener mListener;

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onResponse(int reqId, Object response, SsfResult result, Object tag) {
            // Any status other than exactly 200 is reported as an error carrying the result code
            // and the server's error code and message.
            if (result.httpStatusCode != 200) {

                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setReqId(reqId);
                errorResponse.setResultCode(result.resultCode);
                errorResponse.setServerErrorCode(result.serverErrorCode);
                errorResponse.setServerErrorMessage(result.serverErrorMsg);
                errorResponse.setUserData(tag);
                mListener.onError(errorResponse);

            } else {

                DeleteGroupMemberResponse resp = new DeleteGroupMemberResponse();
                // The success payload is expected to be a GroupAddResponse, the same type used
                // when adding members, and only its id and count are copied.
                GroupAddResponse r = (GroupAddResponse) response;

                resp.setId(r.id);
                resp.setCount(r.count);

                resp.setReqId(reqId);
                resp.setUserData(tag);

                mListener.onSuccess(resp);
            }
        }

        @Override
        public void onProgress(int what, int responseCount, Object tag) {
        }
    };

    public DeleteGroupMemberTransaction(Context context) {
        super(context);
    }

    /**
     * Only the listener and the request are stored; both ids used by start come from the request.
     */
    public void start(EnhancedGroup group, DeleteGroupMemberRequest request, DeleteGroupMemberListener listener) {
        super.mListener = listener;
        mListener = listener;
        this.mRequest = request;
        start();
    }

    @Override
    public void start() {
        // No request body is built here; the group id and member id are passed directly.
        GroupManager.deleteGroupMembers(CommonApplication.getSsfClient(null), mRequest.getReqId(),
                mRequest.getId(), mRequest.getMemberId(), mSsfListener, mRequest.getUserData(), null);
    }

}
