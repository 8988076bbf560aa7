/*
 * Fetches the share policy from the server through ShareManager.getPolicy and delivers it to a
 * GetSharePolicyListener. start() sends the single request. mSsfListener either wraps the returned
 * Bundle in a SharePolicyResponse or maps the failure to an error code and calls stop(), which
 * builds the error with Utils.getError. Both outcomes reach the listener through
 * CommonApplication.post.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShareErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.GetSharePolicyListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.SharePolicyResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Pref;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.share.ShareManager;

public class GetSharePolicyTransaction extends Transaction {

    private static final String            TAG                     = GetSharePolicyTransaction.class.getSimpleName();
    private static final int               TOKEN_GET_POLICY        = 101;
    private GetSharePolicyListener         mGetSharePolicyListener = null;
    private Pref                           mPref                   = Pref.getInstance();
    /**
     * Checked when a no-connection result arrives, so that the error is only logged instead of
     * reported.
     */
    private boolean                        mStopped                = false;

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(int actionId, int progress, Object userData) {
        }

        @Override
        public void onResponse(int actionId, Object response, SsfResult result, Object userData) {

            // Any status other than 200 runs the error mapping and returns at its end, so a
            // failure never reaches the success switch.
            if (result.httpStatusCode != 200) {
                StringBuilder sb = new StringBuilder();
                sb.append("Http status code = ");
                sb.append(result.httpStatusCode);
                RLog.i(sb.toString(), TAG);

                int status = EnhancedShareErrorCodes.RESULT_ERROR;

                // A zero result code with a non-200 status carries no detail and becomes a generic
                // error with status 401.
                if (result.resultCode == 0) {
                    stopByError(EnhancedShareErrorCodes.RESULT_ERROR, "Error but VolleyError is null");
                    return;
                }

                // Result code 10006 is logged and dropped; the listener hears nothing.
                if (result.resultCode == 10006) {
                    RLog.e("consume cancel error, this is just for release thread", TAG);
                    return;
                }

                if (result.resultCode == 11001) {
                    status = EnhancedShareErrorCodes.RESULT_NETWORK_TIMEOUT;
                    stopByError(status, "Network timeout occurs.");
                } else if (result.resultCode == 11002) { // NoConnectionError
                    // When mStopped is set, the lost connection is only logged. Otherwise stop()
                    // reports RESULT_NO_NETWORK_CONNECTION with summary status 300.
                    if (mStopped) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("NoConnectionError but it has already been paused");
                        RLog.i(sb2.toString(), TAG);
                    } else {
                        Throwable ex = new Throwable(result.serverErrorMsg);
                        RLog.e(ex, TAG);
                        status = EnhancedShareErrorCodes.RESULT_NO_NETWORK_CONNECTION;
                        stop(300, status, "No network connection");
                    }
                } else {

                    // The result code gives a first guess (12000 server error, 11000 network
                    // error, otherwise RESULT_ERROR), and the server error code overrides it. For
                    // example, serverErrorCode 12001 gives RESULT_BAD_ACCESS_TOKEN, and -2 is
                    // reported as -2.
                    if (result.resultCode == 12000) {
                        status = EnhancedShareErrorCodes.RESULT_SERVER_ERROR;
                    } else if (result.resultCode == 11000) {
                        status = EnhancedShareErrorCodes.RESULT_NETWORK_ERROR;
                    }

                    if (result.serverErrorCode == 12001) {
                        status = EnhancedShareErrorCodes.RESULT_BAD_ACCESS_TOKEN;
                    } else if (result.serverErrorCode < 0) {
                        status = (int) result.serverErrorCode;
                    }

                    StringBuilder sb3 = new StringBuilder();
                    sb3.append("HTTP ERROR [");
                    sb3.append(result.httpStatusCode);
                    sb3.append(" : ");
                    sb3.append(result.serverErrorMsg);
                    sb3.append("]");
                    RLog.e(sb3.toString(), TAG);
                    stop(401, status, result.serverErrorMsg);
                }
                return;
            }

            switch (actionId) {
                case GetSharePolicyTransaction.TOKEN_GET_POLICY:
                    // The whole Bundle is handed to SharePolicyResponse. The listener is checked
                    // for null only when the posted runnable runs.
                    final Bundle res = (Bundle) response;
                    CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mGetSharePolicyListener != null) {
                                    mGetSharePolicyListener.onSuccess(new SharePolicyResponse(res));
                                }
                            }
                    });
                    break;
                default:
                    return;
            }
        }
    };

    /**
     * Stores the share CID and app id in the base-class fields. Unlike the ORS and timestamp
     * transactions, no content-provider lookup is needed.
     */
    public GetSharePolicyTransaction(Context context, String mShareCID, String mShareAPPID, GetSharePolicyListener mListener) {
        super(context);
        this.mShareCid = mShareCID;
        this.mShareAppid = mShareAPPID;
        this.mGetSharePolicyListener = mListener;
    }

    /**
     * Always uses 401 as the summary status; result becomes the error code.
     */
    private void stopByError(Integer result, String msg) {
        stop(401, result.intValue(), msg);
    }

    @Override
    public void start() {
        // Sends one request, whose outcome arrives in mSsfListener.onResponse with
        // TOKEN_GET_POLICY as the action id.
        ShareManager.getPolicy(CommonApplication.getSsfClient(null), TOKEN_GET_POLICY, mSsfListener);
    }

    @Override
    public void cancel(int st) {
        RLog.i("GetPolicyTransaction Cancel ", TAG);

    }

    @Override
    public void pause(int st) {
        RLog.i("GetPolicyTransaction paused ", TAG);
    }

    private void stop(int status, int result, String msg) {
        // For example, stop(401, RESULT_BAD_ACCESS_TOKEN, msg) gives "Fail to show ORS policy,
        // st=401 r=" followed by that code. Utils.getError combines result, msg and summary into
        // the response given to onError. The summary is then logged under the Pref.getOrcaDuid()
        // tag and the class tag.
        String summary = String.format("Fail to show ORS policy, st=%d r=%d ", status, result);
        final EnhancedShareErrorResponse error = Utils.getError(result, msg, summary);
        if (mGetSharePolicyListener != null) {
            CommonApplication.post(new Runnable() {

                @Override
                public void run() {
                    mGetSharePolicyListener.onError(error);
                }

            });
        }
        RLog.i(summary, mPref.getOrcaDuid());
        RLog.i(summary, TAG);
    }

}
