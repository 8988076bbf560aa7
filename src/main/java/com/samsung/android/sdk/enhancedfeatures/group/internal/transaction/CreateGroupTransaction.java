/*
 * Creates a new group on the server and returns the created group's details. The typed start
 * copies the app id, the owner id and the optional id from the EnhancedGroup into base class
 * fields. The no-argument start combines them with the request's name, option, members, message,
 * service id and type into a GroupInfoRequest. GroupManager sends it with the callback field. A
 * 200 reply is mapped into a CreateGroupResponse, including any non-members the server names, and
 * any other status becomes an ErrorResponse on the same listener.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.CreateGroupListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.CreateGroupRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.CreateGroupResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupInfoDetails;
import com.samsung.android.sdk.ssf.group.io.GroupInfoRequest;
import com.samsung.android.sdk.ssf.group.io.GroupMembersId;
import com.samsung.android.sdk.ssf.group.io.MemberRequest;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupTransaction extends Transaction {

    private CreateGroupRequest mRequest;
    private CreateGroupListener mListener;

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onResponse(int reqId, Object response, SsfResult result, Object tag) {
            // Only a status of exactly 200 counts as success; every other code produces an
            // ErrorResponse carrying the result code and the server's error code and message.
            if (result.httpStatusCode != 200) {

                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setReqId(reqId);
                errorResponse.setResultCode(result.resultCode);
                errorResponse.setServerErrorCode(result.serverErrorCode);
                errorResponse.setServerErrorMessage(result.serverErrorMsg);
                errorResponse.setUserData(tag);
                mListener.onError(errorResponse);

            } else {

                CreateGroupResponse resp = new CreateGroupResponse();
                // On success the payload is expected to be a GroupInfoDetails, and its app id,
                // name, id, option, owner, service id and type are copied one to one.
                GroupInfoDetails r = (GroupInfoDetails) response;

                resp.setAppId(r.app_id);
                resp.setGroupName(r.group_name);
                resp.setId(r.id);
                resp.setOption(r.option);
                resp.setOwnerId(r.owner_id);
                resp.setSid(r.sid);
                resp.setType(r.type);

                resp.setReqId(reqId);
                resp.setUserData(tag);

                // Non-members are listed by id only, and only when the server returns at least
                // one; otherwise the field on the response stays unset.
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

    public CreateGroupTransaction(Context context) {
        super(context);
    }

    /**
     * start builds the request from these base class fields, so they must be copied from the group
     * before it runs; the group's id becomes the owner.
     */
    public void start(EnhancedGroup group, CreateGroupRequest request, CreateGroupListener listener) {
        super.mListener = listener;
        mListener = listener;
        this.mRequest = request;
        this.mAppId = group.getAppId();
        this.mId = group.getId();
        this.mOptionalId = group.getOptionalId();
        start();
    }

    @Override
    public void start() {
        GroupInfoRequest req = new GroupInfoRequest();

        // The owner is the current group's id, so the created group belongs to the EnhancedGroup
        // that started the transaction.
        req.app_id = mAppId;
        req.owner_id = mId;
        req.group_name = mRequest.getGroupName();
        req.optional_id = mOptionalId;
        req.option = mRequest.getOption();
        // The member list is always non-null and is sent empty when the request has no members.
        List<MemberRequest> members = new ArrayList<>();
        MemberRequest memberRequest = null;

        if (mRequest.getMembers() == null || mRequest.getMembers().size() == 0) {
            // no members to add
        } else {
            for (com.samsung.android.sdk.enhancedfeatures.group.apis.request.MemberRequest member : mRequest.getMembers()) {
                // Null entries in the request's member list are skipped, so a list such as [m1,
                // null, m2] sends two members.
                if (member != null) {
                    memberRequest = new MemberRequest();
                    memberRequest.id = member.getId();
                    memberRequest.optional_id = member.getOptionalId();
                    memberRequest.permission = member.getPermission();
                    members.add(memberRequest);
                }
            }
        }

        req.members = members;
        req.message = mRequest.getMessage();
        req.sid = mRequest.getServiceId();
        req.type = mRequest.getType();

        // The request's reqId and user data are passed along with the built request and the
        // callback.
        GroupManager.createGroup(CommonApplication.getSsfClient(null), mRequest.getReqId(), mSsfListener,
                req, mRequest.getUserData(), null);
    }
}
