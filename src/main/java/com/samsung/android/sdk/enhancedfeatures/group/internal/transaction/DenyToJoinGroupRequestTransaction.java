/*
 * Sends the server a refusal of one member's request to join a group and reports the result to a
 * listener. The three-argument start stores the request and listener and then calls start. That
 * start copies the member id, requester id and message into a DenyJoinGroupRequest and passes it,
 * with the group id, to GroupManager.denyRequestToJoinGroup. mSsfListener receives the reply and
 * calls either onError with the server's codes or onSuccess with a BaseResponse that holds only
 * the request id and user data.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.DenyGroupRequestListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.DenyToGroupRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.DenyJoinGroupRequest;

public class DenyToJoinGroupRequestTransaction extends Transaction {

	private DenyGroupRequestListener mListener;
	private DenyToGroupRequest mRequest;

	public DenyToJoinGroupRequestTransaction(Context context) {
		super(context);
	}

	public void start(EnhancedGroup item, DenyToGroupRequest request,
			DenyGroupRequestListener listener) {
		// Both the inherited field and the typed field that hides it are given the same listener.
		super.mListener = listener;

		mListener = listener;
		mRequest = request;
		this.start();
	}

	public void start() {

		// A fresh request object is built from mRequest on each call. The group id travels as a
		// separate argument, not inside this object.
		DenyJoinGroupRequest denyJoinGroupRequest = new DenyJoinGroupRequest();
		denyJoinGroupRequest.member_id = mRequest.getMember_id();
		denyJoinGroupRequest.requester_id = mRequest.getRequester_id();
		denyJoinGroupRequest.message = mRequest.getMessage();
		GroupManager.denyRequestToJoinGroup(CommonApplication.getSsfClient(null),
				mRequest.getReqId(), mRequest.getGroupId(), denyJoinGroupRequest, mSsfListener,
				mRequest.getUserData(), null);
	}

	private SsfListener mSsfListener = new SsfListener() {
		@Override
		public void onResponse(int reqId, Object response, SsfResult ssfResult,
				Object userData) {
			// Only status 200 is treated as success. Every other status becomes an ErrorResponse
			// that carries the server error code and message.
			if (ssfResult.httpStatusCode != 200) {
				ErrorResponse errorResponse = new ErrorResponse();
				errorResponse.setReqId(reqId);
				errorResponse.setResultCode(ssfResult.resultCode);
				errorResponse.setServerErrorCode(ssfResult.serverErrorCode);
				errorResponse.setServerErrorMessage(ssfResult.serverErrorMsg);
				errorResponse.setUserData(userData);
				mListener.onError(errorResponse);
			} else {

				// The response argument is never read on this path, so success carries no server
				// data beyond request id and user data.
				BaseResponse resp = new BaseResponse();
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
