/*
 * Fetches one group's details by id and hands them to a listener as a GroupResponse. start(item,
 * request, listener) records the request and listener and calls start, which issues
 * GroupManager.getGroupInfo with the request's id and user data. The server reply comes back
 * through mSsfListener. On status 200, the reply is cast to GroupInfo and its fields are copied
 * one for one into the response.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GetGroupInfoListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.GetGroupInfoRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GroupResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupInfo;

public class GetGroupInfoTransaction extends Transaction {

	private GetGroupInfoListener mListener;
	private GetGroupInfoRequest mRequest;

	public GetGroupInfoTransaction(Context context) {
		super(context);
	}

	public void start(EnhancedGroup item, GetGroupInfoRequest request,
			GetGroupInfoListener listener) {
		super.mListener = listener;

		mListener = listener;
		mRequest = request;
		this.start();
	}

	/**
	 * Relies on mRequest having been set by the three-argument start.
	 */
	public void start() {
		GroupManager.getGroupInfo(CommonApplication.getSsfClient(null), mRequest.getReqId(), mRequest.getId(),
				mSsfListener, mRequest.getUserData(), null);
	}

	private SsfListener mSsfListener = new SsfListener() {
		@Override
		public void onResponse(int reqId, Object response, SsfResult ssfResult,
				Object userData) {
			// A status such as 404 or 500 goes to onError, carrying resultCode, serverErrorCode
			// and serverErrorMessage from the SsfResult.
			if (ssfResult.httpStatusCode != 200) {
				ErrorResponse errorResponse = new ErrorResponse();
				errorResponse.setReqId(reqId);
				errorResponse.setResultCode(ssfResult.resultCode);
				errorResponse.setServerErrorCode(ssfResult.serverErrorCode);
				errorResponse.setServerErrorMessage(ssfResult.serverErrorMsg);
				errorResponse.setUserData(userData);
				mListener.onError(errorResponse);
			} else {

				GroupResponse resp = new GroupResponse();
				// This cast expects the reply object for this call to be a GroupInfo. Any other
				// type would throw ClassCastException here.
				GroupInfo r = (GroupInfo) response;
				resp.setAppId(r.app_id);
				resp.setGroupName(r.group_name);
				resp.setId(r.id);
				resp.setOption(r.option);
				resp.setOwnerId(r.owner_id);
				resp.setSid(r.sid);
				resp.setType(r.type);
				resp.setCreatedAt(r.created_at);
				resp.setMembersCount(r.members_count);
				// Request id and user data come from the callback arguments, so the caller can
				// match this reply to the request it made.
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
