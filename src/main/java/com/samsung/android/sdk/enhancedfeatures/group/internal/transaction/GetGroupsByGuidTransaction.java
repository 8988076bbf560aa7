/*
 * Looks up the groups linked to a GUID and reports them to a listener as a nested structure. The
 * three-argument start records the request, the listener, and the inherited mId taken from the
 * EnhancedGroup item, then calls start. That start queries GroupManager.getGroupsByGUID with the
 * request's GUID, or with mId when that GUID is null or empty. On status 200, mSsfListener
 * converts the GroupGuidInfoResponse into a list of GroupsGuidResponse entries, each holding its
 * own list of GroupUserResponse groups. Other statuses go to onError.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GetGroupsByGuidListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.GetGroupsByGuidRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GetGroupsByGuidResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GroupUserResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GroupsGuidResponse;
import com.samsung.android.sdk.enhancedfeatures.group.internal.util.GLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupGuidInfoResponse;
import com.samsung.android.sdk.ssf.group.io.GroupUserInfoDetails;
import com.samsung.android.sdk.ssf.group.io.GroupUserInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class GetGroupsByGuidTransaction extends Transaction {

	private GetGroupsByGuidListener mListener;
	private GetGroupsByGuidRequest mRequest;

	public GetGroupsByGuidTransaction(Context context) {
		super(context);
	}

	public void start(EnhancedGroup item, GetGroupsByGuidRequest request,
			GetGroupsByGuidListener listener) {
		super.mListener = listener;

		mListener = listener;
		mRequest = request;
		// mId has to be set before start runs, because start falls back to it when the request has
		// no GUID.
		mId= item.getId();
		this.start();
	}

	public void start() {

		String id = mRequest.getGuid();
		// TextUtils.isEmpty is true for a null or zero-length GUID. In both cases the lookup uses
		// the item's mId instead and logs that choice.
		if (TextUtils.isEmpty(id)) {
			GLog.i("member id is empty. using my id",TAG);
			id = mId;
		}

		GroupManager.getGroupsByGUID(CommonApplication.getSsfClient(null), mRequest.getReqId(),
				id, mRequest.getType(), mSsfListener, mRequest.getUserData(), null);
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

				GetGroupsByGuidResponse resp = new GetGroupsByGuidResponse();
				GroupGuidInfoResponse r = (GroupGuidInfoResponse) response;
				resp.setReqId(reqId);
				resp.setUserData(userData);
				resp.setMemberCount(r.members_count);
				// The outer list is built whenever all_groups is non-null. An empty all_groups
				// therefore yields an empty groups list rather than none.
				if (r.all_groups != null && r.all_groups.size() >= 0) {
					List<GroupsGuidResponse> groupsGuidResponseList = new ArrayList<GroupsGuidResponse>();
					for(GroupUserInfoResponse details : r.all_groups) {
						GroupsGuidResponse groupsGuidResponse = new GroupsGuidResponse();
						groupsGuidResponse.setId(details.id);
						groupsGuidResponse.setCount(details.groups_count);
						// Inner groups are read only when groups_count is positive. With a count
						// of 0, the entry keeps its id and count but gets no groups list.
						if (details.groups_count > 0) {
							List<GroupUserResponse> groupUserResponseList = new ArrayList<GroupUserResponse>();
							for(GroupUserInfoDetails groupsDeatils : details.groups) {
								// Each GroupUserInfoDetails field read here, status included, is
								// copied unchanged into the matching setter.
								GroupUserResponse groupUserResponse = new GroupUserResponse();
								groupUserResponse.setId(groupsDeatils.id);
								groupUserResponse.setGroupName(groupsDeatils.group_name);
								groupUserResponse.setAppId(groupsDeatils.app_id);
								groupUserResponse.setOwnerId(groupsDeatils.owner_id);
								groupUserResponse.setSid(groupsDeatils.sid);
								groupUserResponse.setOption(groupsDeatils.option);
								groupUserResponse.setCreatedAt(groupsDeatils.created_at);
								groupUserResponse.setMembersCount(groupsDeatils.members_count);
								groupUserResponse.setStatus(groupsDeatils.status);
								groupUserResponse.setType(groupsDeatils.type);
								groupUserResponseList.add(groupUserResponse);
							}
							groupsGuidResponse.setGroups(groupUserResponseList);
						}
						groupsGuidResponseList.add(groupsGuidResponse);
					}
					resp.setGroups(groupsGuidResponseList);
				}

				// onSuccess is reached even when all_groups is null. In that case only the request
				// id, user data and member count are set.
				mListener.onSuccess(resp);
			}
		}

		@Override
		public void onProgress(int reqId, int progress, Object userData) {
		}
	};
}
