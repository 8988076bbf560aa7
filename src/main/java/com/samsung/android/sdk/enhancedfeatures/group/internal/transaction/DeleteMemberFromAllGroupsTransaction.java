/*
 * Asks the server to remove one member, picked by the id and type in the request, from every
 * group, and reports the outcome to a listener the caller supplies. The three-argument start
 * stores the request and listener and then calls the no-argument start. That start hands the
 * request to GroupManager.deleteMemberFromAllGroups, with mSsfListener as the callback. When the
 * reply arrives, mSsfListener turns it into either an ErrorResponse or a
 * DeleteMemberFromAllGroupsResponse, and each carries the request id and user data back to the
 * caller.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.DeleteMemberFromAllGroupsListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.DeleteMemberFromAllGroupsRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.DeleteMemberFromAllGroupsResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.DeleteMemberResponse;
import com.samsung.android.sdk.ssf.group.io.MemberId;

import java.util.ArrayList;
import java.util.List;

public class DeleteMemberFromAllGroupsTransaction extends Transaction{

	private DeleteMemberFromAllGroupsListener mListener;
	private DeleteMemberFromAllGroupsRequest mRequest;

	public DeleteMemberFromAllGroupsTransaction(Context context) {
		super(context);
	}

	public void start(EnhancedGroup item, DeleteMemberFromAllGroupsRequest request,
			DeleteMemberFromAllGroupsListener listener) {
		// The listener is stored both in the inherited base-class field and in this class's typed
		// field, which hides the inherited one. The callback below calls through the typed field.
		super.mListener = listener;

		mListener = listener;
		mRequest = request;
		this.start();
	}

	/**
	 * Reads mRequest, so it must run after the three-argument start. Called first, it would
	 * dereference a null request.
	 */
	public void start() {
		GroupManager.deleteMemberFromAllGroups(CommonApplication.getSsfClient(null),
				mRequest.getReqId(), mRequest.getId(), mRequest.getType(), mSsfListener, mRequest.getUserData(), null);
	}

	private SsfListener mSsfListener = new SsfListener() {
		@Override
		public void onResponse(int reqId, Object response, SsfResult ssfResult,
				Object userData) {
			// Only status 200 counts as success. Any other status, including other 2xx codes such
			// as 204, is reported through onError.
			if (ssfResult.httpStatusCode != 200) {
				ErrorResponse errorResponse = new ErrorResponse();
				errorResponse.setReqId(reqId);
				errorResponse.setResultCode(ssfResult.resultCode);
				errorResponse.setServerErrorCode(ssfResult.serverErrorCode);
				errorResponse.setServerErrorMessage(ssfResult.serverErrorMsg);
				errorResponse.setUserData(userData);
				mListener.onError(errorResponse);
			} else {
				DeleteMemberFromAllGroupsResponse resp = new DeleteMemberFromAllGroupsResponse();
				DeleteMemberResponse r = (DeleteMemberResponse) response;
				resp.setGroupsCount(r.groups_count);
				// Deleted-group ids are copied only when the count is non-zero. With a count of 0,
				// no list is set on the response.
				if(resp.getGroupsCount() != 0) {
					List<String> deleted_groups = new ArrayList<String>();
					for(MemberId id : r.deleted_groups) {
						deleted_groups.add(id.id);
					}
					resp.setDeletedGroups(deleted_groups);
				}
				resp.setReqId(reqId);
				resp.setUserData(userData);
				mListener.onSuccess(resp);
			}
		}

		@Override
		public void onProgress(int reqId, int progress, Object userData) {
		}
	};
}
