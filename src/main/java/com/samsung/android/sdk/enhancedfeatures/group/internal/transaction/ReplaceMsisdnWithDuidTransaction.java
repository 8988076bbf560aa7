/*
 * Sends a GroupMemberRequest built from the device's MSISDN to GroupManager.replaceMsisdnWithDuid
 * and reports the outcome to a ReplaceMsisdnWithDuidListener. The public start stores the listener
 * and the request. The no-argument start fills the member id from EasySignUpInterface and the type
 * from the request. On a 200 reply, the duid and groups_count of the MemberResponse are forwarded
 * in a ReplaceMsisdnWithDuidResponse; any other status yields an ErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.ReplaceMsisdnWithDuidListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.ReplaceMsisdnWithDuidRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ReplaceMsisdnWithDuidResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupMemberRequest;
import com.samsung.android.sdk.ssf.group.io.MemberResponse;

public class ReplaceMsisdnWithDuidTransaction extends Transaction {

    private ReplaceMsisdnWithDuidListener mListener;
    private ReplaceMsisdnWithDuidRequest mRequest;

    /**
     * Instantiates a new Replace msisdn with duid.
     *
     * @param context the context
     */
    public ReplaceMsisdnWithDuidTransaction(Context context) {
        super(context);
    }

    /**
     * Start action.
     *
     * @param enhancedGroup the enhanced group
     * @param request       the request
     * @param listener      the listener
     */
    public void start(EnhancedGroup enhancedGroup, ReplaceMsisdnWithDuidRequest request,
                      ReplaceMsisdnWithDuidListener listener) {
        mListener = listener;
        // Set in the base class as well because the private field hides it, and
        // Transaction.onFailLogin reads the inherited one.
        super.mListener = listener;
        mRequest = request;
        start();
    }

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onResponse(int reqId, Object objResponse,
                               SsfResult ssfResult, Object userData) {
            // Any status other than 200 is reported as an error, carrying the server's result
            // code, error code and message along with reqId and userData.
            if (ssfResult.httpStatusCode != 200) {
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setReqId(reqId);
                errorResponse.setResultCode(ssfResult.resultCode);
                errorResponse.setServerErrorCode(ssfResult.serverErrorCode);
                errorResponse.setServerErrorMessage(ssfResult.serverErrorMsg);
                errorResponse.setUserData(userData);
                mListener.onError(errorResponse);
            } else {
                ReplaceMsisdnWithDuidResponse replaceMsisdnWithDuidResponse = new ReplaceMsisdnWithDuidResponse();
                // The reply is cast to MemberResponse; only its duid and groups_count are
                // forwarded, together with reqId and userData.
                MemberResponse response = (MemberResponse) objResponse;
                replaceMsisdnWithDuidResponse.setDuid(response.duid);
                replaceMsisdnWithDuidResponse.setGroupsCount(response.groups_count);
                replaceMsisdnWithDuidResponse.setReqId(reqId);
                replaceMsisdnWithDuidResponse.setUserData(userData);
                mListener.onSuccess(replaceMsisdnWithDuidResponse);

            }
        }

        public void onProgress(int reqId, int progress, Object userData) {
        }
    };

    @Override
    public void start() {
        GroupMemberRequest request = new GroupMemberRequest();
        // The member id does not come from the request: it comes from
        // EasySignUpInterface.getMsisdn using the Context given to the constructor. The request
        // only supplies the type, reqId and user data.
        request.member_id = EasySignUpInterface.getMsisdn(mContext);
        request.type = mRequest.getType();
        GroupManager.replaceMsisdnWithDuid(CommonApplication.getSsfClient(null),
                mRequest.getReqId(),
                request,
                mSsfListener,
                mRequest.getUserData(), null);
    }
}
