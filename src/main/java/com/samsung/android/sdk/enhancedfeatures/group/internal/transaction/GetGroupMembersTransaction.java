/*
 * Fetches one page of a group's member list and passes it to a listener. The three-argument start
 * records the request and listener and calls start. That start asks GroupManager.getGroupMembers
 * for the group id, using the request's display and offset values. mSsfListener maps a status-200
 * reply into a GetGroupMembersResponse that copies the paging fields (total, count, display,
 * offset, pages remaining) and converts each Member into a MemberResponse. Any other status
 * becomes an ErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GetGroupMembersListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.GetGroupMembersRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GetGroupMembersResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.MemberResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupMemberResponse;
import com.samsung.android.sdk.ssf.group.io.Member;

import java.util.ArrayList;
import java.util.List;

public class GetGroupMembersTransaction extends Transaction {

	private GetGroupMembersListener mListener;
	private GetGroupMembersRequest mRequest;

	public GetGroupMembersTransaction(Context context) {
		super(context);
	}

	public void start(EnhancedGroup item, GetGroupMembersRequest request,
			GetGroupMembersListener listener) {
		super.mListener = listener;

		mListener = listener;
		mRequest = request;
		this.start();
	}

	public void start() {

		// Display and offset are passed through unchanged, and no range check is made on them
		// here.
		GroupManager.getGroupMembers(CommonApplication.getSsfClient(null), mRequest.getReqId(),
				mRequest.getId(), mRequest.getDisplay(),mRequest.getOffset(),
				mSsfListener, mRequest.getUserData(), null);
	}

	private SsfListener mSsfListener = new SsfListener() {
		@Override
		public void onResponse(int reqId, Object response, SsfResult ssfResult,
				Object userData) {
			if (ssfResult.httpStatusCode != 200) {
				ErrorResponse errorResponse = new ErrorResponse();
				errorResponse.setReqId(reqId);
				errorResponse.setResultCode(ssfResult.resultCode);
				errorResponse.setServerErrorCode(ssfResult.serverErrorCode);
				errorResponse.setServerErrorMessage(ssfResult.serverErrorMsg);
				errorResponse.setUserData(userData);
				mListener.onError(errorResponse);
			} else {

				GetGroupMembersResponse resp = new GetGroupMembersResponse();
				GroupMemberResponse r = (GroupMemberResponse) response;
				resp.setReqId(reqId);
				resp.setUserData(userData);
				resp.setId(r.id);
				resp.setTotal(r.total);
				resp.setCount(r.count);
				resp.setDisplay(r.display);
				resp.setOffset(r.offset);
				resp.setPagesRemain(r.pages_remain);
				// The member list is set only when the server returned at least one member. If the
				// list is null or empty, members stays unset, but the paging fields above are
				// still filled in.
				if (r.members != null && r.members.size() != 0) {
					List<MemberResponse> local_member = new ArrayList<MemberResponse>();
					for (Member m : r.members) {
						// The MemberResponse constructor takes id, optional id, permission and
						// status, in that order.
						MemberResponse member = new MemberResponse(m.id,m.optional_id,m.permission,m.status);
						local_member.add(member);
					}
					resp.setMembers(local_member);
				}

				mListener.onSuccess(resp);
			}
		}

		@Override
		public void onProgress(int reqId, int progress, Object userData) {
		}
	};
}
