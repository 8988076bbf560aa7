/*
 * Base for the group transactions. It holds the Context and the shared fields, declares start, and
 * turns a failed login into an ErrorResponse sent to mListener. Subclasses must set mListener
 * before onFailLogin runs.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroupErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GroupListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.group.internal.util.GLog;

public abstract class Transaction {

    /**
     * Built from the runtime class, so log lines carry the subclass name.
     */
    protected final String TAG = this.getClass().getSimpleName();
    /**
     * Package-private so subclasses in this package can set it; onFailLogin calls it directly, so
     * it must be set first.
     */
    GroupListener mListener;
    String mAppId;
    String mOptionalId;
    String mId;
    int mReqId;
    Object mUserData;
    Context mContext;

    /**
     * Instantiates a new Transaction.
     *
     * @param context the context
     */
    public Transaction(Context context) {
        mContext = context;
    }

    /**
     * Reports a login failure to the listener as an error response.
     */
    public void onFailLogin() {
        GLog.i("Error occurred when trying login", TAG);

        ErrorResponse errorResponse = new ErrorResponse();
        errorResponse.setResultCode(EnhancedGroupErrorCodes.ResultCode.SERVER_ERROR);
        // A fixed server error code and message; reqId and userData come from this base class's
        // mReqId and mUserData fields.
        errorResponse.setServerErrorCode(12100L);
        errorResponse.setServerErrorMessage("fail on login");
        errorResponse.setReqId(mReqId);
        errorResponse.setUserData(mUserData);
        mListener.onError(errorResponse);
    }

    /**
     * Start action.
     */
    public abstract void start();
}
