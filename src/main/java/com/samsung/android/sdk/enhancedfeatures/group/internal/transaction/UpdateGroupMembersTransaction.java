/*
 * Sends a group's member list to GroupManager.updateGroupMembers and reports the result to an
 * UpdateGroupMembersListener. The public start stores the listener and the request. The
 * no-argument start converts each API MemberRequest into the io MemberRequest, collects them in a
 * GroupListRequest and sends it under the request's group id. Success yields a BaseResponse with
 * only reqId and userData; any non-200 status yields an ErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.UpdateGroupMembersListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.UpdateGroupMembersRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupListRequest;
import com.samsung.android.sdk.ssf.group.io.MemberRequest;

import java.util.ArrayList;

public class UpdateGroupMembersTransaction extends Transaction {

    private UpdateGroupMembersListener mListener;
    private UpdateGroupMembersRequest mRequest;

    /**
     * Instantiates a new Update group members.
     *
     * @param context the context
     */
    public UpdateGroupMembersTransaction(Context context) {
        super(context);
    }

    /**
     * Start action.
     *
     * @param enhancedGroup the enhanced group
     * @param request       the request
     * @param listener      the listener
     */
    public void start(EnhancedGroup enhancedGroup, UpdateGroupMembersRequest request,
                      UpdateGroupMembersListener listener) {
        mListener = listener;
        // The private field hides the base one, and Transaction.onFailLogin reads the inherited
        // field, so both are set.
        super.mListener = listener;
        mRequest = request;
        start();
    }

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onResponse(int reqId, Object objResponse,
                               SsfResult ssfResult, Object userData) {
            // Any status other than 200 becomes an ErrorResponse carrying the server's codes,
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

        GroupListRequest groupListRequest = new GroupListRequest();
        // A null or empty member list leaves the GroupListRequest's list unset, and the call is
        // still sent.
        if (mRequest.getMembers() != null && mRequest.getMembers().size() != 0) {
            ArrayList<MemberRequest> requestList = new ArrayList<MemberRequest>();
            // Two classes named MemberRequest are in use, so the API one is written with its full
            // name and each is copied into the imported io one. For example, members A and B give
            // a two-element list in the same order, each entry with its id, optional id and
            // permission.
            for (com.samsung.android.sdk.enhancedfeatures.group.apis.request.MemberRequest item : mRequest.getMembers()) {
                MemberRequest m = new MemberRequest();
                m.id = item.getId();
                m.optional_id = item.getOptionalId();
                m.permission = item.getPermission();
                requestList.add(m);
            }
            groupListRequest.setMembersList(requestList);

        }

        // The group id comes from the request itself, not from the EnhancedGroup passed to the
        // public start.
        GroupManager.updateGroupMembers(CommonApplication.getSsfClient(null),
                mRequest.getReqId(),
                mRequest.getId(),
                groupListRequest,
                mSsfListener,
                mRequest.getUserData(), null);
    }

}
