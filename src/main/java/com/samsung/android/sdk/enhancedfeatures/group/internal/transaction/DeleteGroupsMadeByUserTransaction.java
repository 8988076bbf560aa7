/*
 * Deletes the groups made by the current user and reports which groups were affected. The typed
 * start stores the listener, the request and the EnhancedGroup's id. The no-argument start passes
 * that id and the request's type to GroupManager with the callback field. A 200 reply is mapped
 * into a DeleteGroupsMadeByUserResponse with a count and per-group deletion flags, and any other
 * status is mapped into an ErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.DeleteGroupsMadeByUserListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.DeleteGroupsMadeByUserRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.DeleteGroupsMadeByUserResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.DeletedGroupInfo;
import com.samsung.android.sdk.ssf.group.io.GroupDeleteResponse;

import java.util.ArrayList;
import java.util.List;

public class DeleteGroupsMadeByUserTransaction extends Transaction {
    private DeleteGroupsMadeByUserRequest mRequest;
    private DeleteGroupsMadeByUserListener mListener;

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onResponse(int reqId, Object response, SsfResult result, Object tag) {
            // Any status other than exactly 200 is treated as a failure, and the payload is
            // ignored on that path.
            if (result.httpStatusCode != 200) {

                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setReqId(reqId);
                errorResponse.setResultCode(result.resultCode);
                errorResponse.setServerErrorCode(result.serverErrorCode);
                errorResponse.setServerErrorMessage(result.serverErrorMsg);
                errorResponse.setUserData(tag);
                mListener.onError(errorResponse);

            } else {
                DeleteGroupsMadeByUserResponse resp = new DeleteGroupsMadeByUserResponse();
				// On success the payload is expected to be a GroupDeleteResponse.
				GroupDeleteResponse r = (GroupDeleteResponse) response;

                // The count reported by the server is copied first, and the next step decides from
                // it whether to read the group list.
                resp.setGroupsCount((r.getGroups_count()));

                // A count of zero leaves the groups on the response unset, and the server's group
                // list is not read.
                if (resp.getGroupsCount() == 0) {
                    // nothing was deleted
                } else {
                    List<DeleteGroupsMadeByUserResponse.Group> group = new ArrayList<DeleteGroupsMadeByUserResponse.Group>();
                    DeleteGroupsMadeByUserResponse.Group groups;

                    // The entries built here follow getGroups, not the reported count, and each
                    // one keeps the group id and its deleted flag.
                    for (DeletedGroupInfo details : r.getGroups()) {
                        groups = new DeleteGroupsMadeByUserResponse.Group();
                        groups.setId(details.getId());
                        groups.setDeleted(details.getDeleted());
                        group.add(groups);
                    }
                    resp.setGroups(group);
                }
                // The reqId and tag are attached in both the zero and the non-zero case.
                resp.setReqId(reqId);
                resp.setUserData(tag);
                mListener.onSuccess(resp);
            }
        }

        @Override
        public void onProgress(int what, int responseCount, Object tag) {
        }
    };

    public DeleteGroupsMadeByUserTransaction(Context context) {
        super(context);
    }

    /**
     * The group's id is stored in mId because start uses it to name whose groups are deleted.
     */
    public void start(EnhancedGroup group, DeleteGroupsMadeByUserRequest request, DeleteGroupsMadeByUserListener listener) {
        super.mListener = listener;
        mListener = listener;
        this.mRequest = request;
        this.mId = group.getId();
        start();
    }

    @Override
    public void start() {
        // The stored user id and the request's type select which groups the server deletes.
        GroupManager.deleteMyGroups(CommonApplication.getSsfClient(null), mRequest.getReqId(), mId,
                mRequest.getType(), mSsfListener, mRequest.getUserData(), null);
    }

}
