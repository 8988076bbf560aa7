/*
 * Fetches the groups that GroupManager.getMyGroups returns for the id taken from the EnhancedGroup
 * item, and reports them to a listener. The three-argument start records the request and listener,
 * stores the item's id in the inherited mId, and calls start. That start passes the request's type
 * and mId to getMyGroups. mSsfListener turns a status-200 GroupInfoResponse into a
 * GetGroupsMadeByUserResponse whose groups are GroupResponse copies of each GroupInfoDetails.
 * Other statuses go to onError.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GetGroupsMadeByUserListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.GetGroupsMadeByUserRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GetGroupsMadeByUserResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GroupResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupInfoDetails;
import com.samsung.android.sdk.ssf.group.io.GroupInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class GetGroupsMadeByUserTransaction extends Transaction {

	private GetGroupsMadeByUserListener mListener;
	private GetGroupsMadeByUserRequest mRequest;

	public GetGroupsMadeByUserTransaction(Context context) {
		super(context);
	}

	public void start(EnhancedGroup item, GetGroupsMadeByUserRequest request,
			GetGroupsMadeByUserListener listener) {
		super.mListener = listener;

		mListener = listener;
		mRequest = request;
		// The user id comes from the item, not the request, because the request's own id is never
		// passed to the server. start reads mId, so this assignment must come first.
		mId = item.getId();
		this.start();
	}

	public void start() {

		// Argument order here is type, then user id, the reverse of getGroupsByGUID's id, then
		// type.
		GroupManager.getMyGroups(CommonApplication.getSsfClient(null), mRequest.getReqId(),
				mRequest.getType(), mId,mSsfListener, mRequest.getUserData(), null);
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

				GetGroupsMadeByUserResponse resp = new GetGroupsMadeByUserResponse();
				GroupInfoResponse r = (GroupInfoResponse) response;
				resp.setCount(r.groups_count);
				resp.setReqId(reqId);
				resp.setUserData(userData);
				// The groups list is built only for a non-zero count. For example, groups_count 3
				// copies every element of r.groups, while 0 leaves groups unset on the response.
				if(resp.getCount() != 0) {
					List<GroupResponse> groupResponses = new ArrayList<GroupResponse>();
					for(GroupInfoDetails details : r.groups) {
						GroupResponse groupResponse = new GroupResponse();
						groupResponse.setId(details.id);
						groupResponse.setGroupName(details.group_name);
						groupResponse.setAppId(details.app_id);
						groupResponse.setOwnerId(details.owner_id);
						groupResponse.setSid(details.sid);
						groupResponse.setOption(details.option);
						groupResponse.setCreatedAt(details.created_at);
						groupResponse.setMembersCount(details.members_count);
						// Every GroupInfoDetails field read here is copied unchanged. No status is
						// set, unlike the entries built by the GUID lookup.
						groupResponse.setType(details.type);

						groupResponses.add(groupResponse);
					}
					resp.setGroups(groupResponses);
				}

				mListener.onSuccess(resp);
			}
		}

		@Override
		public void onProgress(int reqId, int progress, Object userData) {
		}
	};
}
