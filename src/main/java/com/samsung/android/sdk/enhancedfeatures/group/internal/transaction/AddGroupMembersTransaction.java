/*
 * Adds members to an existing group on the server and reports the outcome asynchronously. The
 * typed start stores the listener, request and group id, then calls the no-argument start. That
 * method converts the request's members into server-side member records and hands a list request,
 * together with the callback field, to GroupManager. When the server replies, the callback turns a
 * 200 status into an AddGroupMembersResponse and any other status into an ErrorResponse, and
 * delivers either one to the same listener. The request and listener fields must be set before the
 * no-argument start runs.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.AddGroupMembersListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.AddGroupMembersRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.AddGroupMembersResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupAddResponse;
import com.samsung.android.sdk.ssf.group.io.GroupListRequest;
import com.samsung.android.sdk.ssf.group.io.GroupMembersId;
import com.samsung.android.sdk.ssf.group.io.MemberRequest;

import java.util.ArrayList;
import java.util.List;

public class AddGroupMembersTransaction extends Transaction {
    private AddGroupMembersRequest mRequest;
    /**
     * Held as the narrower listener type so the callback can deliver typed responses; start also
     * assigns the same object to the base class field.
     */
    private AddGroupMembersListener mListener;

    /**
     * Callback handed to GroupManager; it copies reqId and tag into every response so the caller
     * can match the result to its request.
     */
    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onResponse(int reqId, Object response, SsfResult result, Object tag) {

            // Only a status of exactly 200 counts as success, so any other code, including other
            // 2xx codes, takes the error path without reading the response object.
            if (result.httpStatusCode != 200) {

                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setReqId(reqId);
                errorResponse.setResultCode(result.resultCode);
                errorResponse.setServerErrorCode(result.serverErrorCode);
                errorResponse.setServerErrorMessage(result.serverErrorMsg);
                errorResponse.setUserData(tag);
                mListener.onError(errorResponse);

            } else {

                AddGroupMembersResponse resp = new AddGroupMembersResponse();
                // On success the payload is expected to be a GroupAddResponse; its id and count
                // are copied across unchanged.
                GroupAddResponse r = (GroupAddResponse) response;

                resp.setId(r.id);
                resp.setCount(r.count);

                resp.setReqId(reqId);
                resp.setUserData(tag);

                // Non-members are reported only when the server lists at least one, and only their
                // ids are kept, so entries with ids a and b become [a, b]; otherwise the
                // response's non-member list is never set.
                if (r.non_members != null && r.non_members.size() > 0) {
                    List<String> non_members = new ArrayList<>();
                    for (GroupMembersId groupMembersId : r.non_members) {
                        non_members.add(groupMembersId.id);
                    }
                    resp.setNonMembers(non_members);
                }
                mListener.onSuccess(resp);
            }
        }

        @Override
        public void onProgress(int what, int responseCount, Object tag) {
        }
    };

    public AddGroupMembersTransaction(Context context) {
        super(context);
    }

    /**
     * Stores the listener in both this class and the base class before calling start, because
     * start and the callback read these fields.
     */
    public void start(EnhancedGroup group, AddGroupMembersRequest request, AddGroupMembersListener listener) {
        super.mListener = listener;
        mListener = listener;
        this.mRequest = request;
        this.mId = group.getId();
        start();
    }

    @Override
    public void start() {

        GroupListRequest groupListRequest = new GroupListRequest();
        groupListRequest.message = mRequest.getMessage();

        // With a null or empty member list, no member list is set on the request and only the
        // message is sent.
        if (mRequest.getMembers() == null || mRequest.getMembers().size() == 0) {
            // Do nothing
        } else {
            ArrayList<MemberRequest> membersList = new ArrayList<MemberRequest>();
            MemberRequest memberRequest;
            // Each public member request is copied field by field into the server-side
            // MemberRequest, keeping id, optional id and permission.
            for (com.samsung.android.sdk.enhancedfeatures.group.apis.request.MemberRequest member : mRequest.getMembers()) {
                memberRequest = new MemberRequest();
                memberRequest.id = member.getId();
                memberRequest.optional_id = member.getOptionalId();
                memberRequest.permission = member.getPermission();
                membersList.add(memberRequest);
            }
            groupListRequest.setMembersList(membersList);
        }
        // The group id and member id sent here both come from the request, and the request's reqId
        // and user data go along with the call.
        GroupManager.addGroupMembers(CommonApplication.getSsfClient(null), mRequest.getReqId(), mRequest.getId(),
                mRequest.getMemberId(), groupListRequest, mSsfListener, mRequest.getUserData(), null);
    }

}
