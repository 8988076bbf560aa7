/*
 * Asks the server for the status of given members in a group and returns what it reports. The
 * typed start stores the listener and request, and then start builds a member id list from the
 * request. GroupManager sends that list with the callback field. The callback maps a 200 reply to
 * a CheckGroupMembersResponse listing each member's id, optional id, permission and status, and
 * maps any other status to an ErrorResponse. The request and listener must be stored before the
 * no-argument start is called.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.CheckGroupMembersListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.CheckGroupMembersRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.MemberRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.CheckGroupMembersResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.MemberResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.Member;
import com.samsung.android.sdk.ssf.group.io.MemberId;
import com.samsung.android.sdk.ssf.group.io.MemberListRequest;
import com.samsung.android.sdk.ssf.group.io.MemberResponseList;

import java.util.ArrayList;
import java.util.List;

public class CheckGroupMemberTransaction extends Transaction {
    private CheckGroupMembersRequest mRequest;
    /**
     * Typed listener that the callback uses for both the success and the error result; the base
     * class holds the same object.
     */
    private CheckGroupMembersListener mListener;

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onResponse(int reqId, Object response, SsfResult result, Object tag) {

            // Any status other than exactly 200 is treated as an error, and the payload is not
            // read on that path.
            if (result.httpStatusCode != 200) {

                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setReqId(reqId);
                errorResponse.setResultCode(result.resultCode);
                errorResponse.setServerErrorCode(result.serverErrorCode);
                errorResponse.setServerErrorMessage(result.serverErrorMsg);
                errorResponse.setUserData(tag);
                mListener.onError(errorResponse);

            } else {
                CheckGroupMembersResponse resp = new CheckGroupMembersResponse();
                // On success the payload is expected to be a MemberResponseList.
                MemberResponseList r = (MemberResponseList) response;

                // Members are converted only when the server returns at least one, so the members
                // on the response stay unset rather than empty when there are none.
                if (r.members != null && r.members.size() != 0) {
                    List<MemberResponse> members = new ArrayList<MemberResponse>();
                    MemberResponse memberResponse;
                    for (Member member : r.members) {
                        // Each server member becomes a MemberResponse with id, optional id,
                        // permission and status, in the server's order.
                        memberResponse = new MemberResponse(member.id,
                                member.optional_id, member.permission, member.status);
                        members.add(memberResponse);
                    }
                    resp.setMembers(members);
                }
                // The reqId and tag are attached on every success, whether or not members were
                // returned.
                resp.setReqId(reqId);
                resp.setUserData(tag);
                mListener.onSuccess(resp);
            }
        }

        @Override
        public void onProgress(int what, int responseCount, Object tag) {
        }
    };

    public CheckGroupMemberTransaction(Context context) {
        super(context);
    }

    /**
     * The group argument is not read; only the listener and request are stored before sending.
     */
    public void start(EnhancedGroup group, CheckGroupMembersRequest request,
                      CheckGroupMembersListener listener) {
        super.mListener = listener;
        mListener = listener;
        this.mRequest = request;
        start();
    }

    @Override
    public void start() {

        // Stays null when the request has no members, so GroupManager receives null instead of an
        // empty list.
        MemberListRequest memberListRequest = null;
        if (mRequest.getMembers() == null || mRequest.getMembers().size() == 0) {
            // do nothing
        } else {
            List<MemberId> membersList = new ArrayList<MemberId>();
            MemberId memberId;
            // Only each member's id is sent; the optional id and permission on the request members
            // are dropped here.
            for (MemberRequest member : mRequest.getMembers()) {
                memberId = new MemberId();
                memberId.id = member.getId();
                membersList.add(memberId);
            }
            memberListRequest = new MemberListRequest(membersList);
        }
        // The group id comes from the request, not from the EnhancedGroup passed to the typed
        // start.
        GroupManager.checkGroupMembers(CommonApplication.getSsfClient(null), mRequest.getReqId(), mRequest.getId(),
                memberListRequest, mSsfListener, mRequest.getUserData(), null);
    }
}
