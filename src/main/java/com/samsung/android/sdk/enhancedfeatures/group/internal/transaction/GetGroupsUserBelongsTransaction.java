/*
 * Fetches the groups a user belongs to and hands them to a GetGroupsUserBelongsListener. The
 * public start stores the listener, the request and the EnhancedGroup id. The no-argument start
 * then picks the member id and calls GroupManager.getUserGroups with mSsfListener as the callback.
 * When the server answers, onResponse turns either the SsfResult into an ErrorResponse or the
 * GroupUserInfoResponse into a GetGroupsUserBelongsResponse with one GroupUserResponse per
 * returned group. The stored id and listener are shared state, so the three-argument start must
 * run before the plain start.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GetGroupsUserBelongsListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.GetGroupsUserBelongsRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GetGroupsUserBelongsResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.GroupUserResponse;
import com.samsung.android.sdk.enhancedfeatures.group.internal.util.GLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupUserInfoDetails;
import com.samsung.android.sdk.ssf.group.io.GroupUserInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class GetGroupsUserBelongsTransaction extends Transaction {

    /**
     * Typed listener for results; the same object is also stored in the base class field so that
     * onFailLogin can reach it.
     */
    private GetGroupsUserBelongsListener mListener;
    private GetGroupsUserBelongsRequest mRequest;

    /**
     * Instantiates a new Get groups user belongs.
     *
     * @param context the context
     */
    public GetGroupsUserBelongsTransaction(Context context) {
        super(context);
    }

    /**
     * Start action.
     *
     * @param enhancedGroup the enhanced group
     * @param request       the request
     * @param listener      the listener
     */
    public void start(EnhancedGroup enhancedGroup, GetGroupsUserBelongsRequest request,
                      GetGroupsUserBelongsListener listener) {
        mListener = listener;
        // This class's private mListener hides Transaction.mListener, and Transaction.onFailLogin
        // only sees the inherited one, so both must be set.
        super.mListener = listener;
        mRequest = request;
        // Kept as the fallback member id that start uses when the request carries none.
        mId = enhancedGroup.getId();
        start();
    }

    /**
     * Callback for getUserGroups; each reply goes to the listener through either onError or
     * onSuccess, never both.
     */
    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onResponse(int reqId, Object objResponse,
                               SsfResult ssfResult, Object userData) {
            // Any status other than 200, including other 2xx codes, counts as an error; the
            // server's result code, error code and message are copied along with reqId and
            // userData.
            if (ssfResult.httpStatusCode != 200) {
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setReqId(reqId);
                errorResponse.setResultCode(ssfResult.resultCode);
                errorResponse.setServerErrorCode(ssfResult.serverErrorCode);
                errorResponse.setServerErrorMessage(ssfResult.serverErrorMsg);
                errorResponse.setUserData(userData);
                mListener.onError(errorResponse);
            } else {
                GetGroupsUserBelongsResponse getGroupsUserBelongsResponse = new GetGroupsUserBelongsResponse();
                GroupUserInfoResponse response = (GroupUserInfoResponse) objResponse;
                getGroupsUserBelongsResponse.setReqId(reqId);
                getGroupsUserBelongsResponse.setUserData(userData);
                getGroupsUserBelongsResponse.setCount(response.groups_count);
                // With a count of zero the response goes out with no groups list set, and
                // response.groups is not read at all.
                if (getGroupsUserBelongsResponse.getCount() == 0) {
                    mListener.onSuccess(getGroupsUserBelongsResponse);
                    return;
                }
                List<GroupUserResponse> groupUserResponses = new ArrayList<GroupUserResponse>();
                // The list follows response.groups, not the count: a reply with groups_count 2 and
                // two entries gives two GroupUserResponse objects, each carrying the same ten
                // fields copied from its entry.
                for (GroupUserInfoDetails groupUserInfo : response.groups) {
                    GroupUserResponse groupUserResponse = new GroupUserResponse();
                    groupUserResponse.setId(groupUserInfo.id);
                    groupUserResponse.setGroupName(groupUserInfo.group_name);
                    groupUserResponse.setAppId(groupUserInfo.app_id);
                    groupUserResponse.setOwnerId(groupUserInfo.owner_id);
                    groupUserResponse.setSid(groupUserInfo.sid);
                    groupUserResponse.setOption(groupUserInfo.option);
                    groupUserResponse.setCreatedAt(groupUserInfo.created_at);
                    groupUserResponse.setMembersCount(groupUserInfo.members_count);
                    groupUserResponse.setStatus(groupUserInfo.status);
                    groupUserResponse.setType(groupUserInfo.type);
                    groupUserResponses.add(groupUserResponse);
                }
                getGroupsUserBelongsResponse.setGroups(groupUserResponses);
                mListener.onSuccess(getGroupsUserBelongsResponse);
            }
        }

        public void onProgress(int reqId, int progress, Object userData) {
        }
    };

    @Override
    public void start() {
        String senderID = mRequest.getId();

        // TextUtils.isEmpty is true for both null and an empty string, so either one falls back to
        // the EnhancedGroup id stored by the three-argument start.
        if (TextUtils.isEmpty(senderID)) {
            GLog.i("member id is empty. using my id", TAG);
            senderID = mId;
        }

        // The request id and user data are passed through here and come back as reqId and userData
        // in onResponse.
        GroupManager.getUserGroups(CommonApplication.getSsfClient(null),
                mRequest.getReqId(),
                senderID,
                mRequest.getType(),
                mSsfListener,
                mRequest.getUserData(), null);
    }
}
