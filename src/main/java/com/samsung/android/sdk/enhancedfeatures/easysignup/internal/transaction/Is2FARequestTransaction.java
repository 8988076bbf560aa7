/*
 * Asks the server for this device's pending two-factor requests and hands the result to a
 * listener. is2FAReq looks up the SIM's IMSI and its stored access token, then starts the request
 * through EasySignUpAuthManager, with HttpRespHandler receiving the reply on the main looper.
 * HttpRespHandler turns a success reply into a list of EnhancedAccount2FARequestInfo and an error
 * reply into an error response. Both methods read the shared mListener field, which each is2FAReq
 * call replaces.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccountErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccount2FARequestListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccount2FARequestInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpAuthManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.io.Request2FInfo;
import com.samsung.android.sdk.ssf.account.io.TwoFAReqInfo;

import java.util.ArrayList;

/**
 * 2FA Request Helper.
 */
public class Is2FARequestTransaction {
    /**
     * Passed as the request token and compared with msg.what, so a reply carrying this value is
     * read as the 2FA list; it has to differ from TokenValue.TOKEN_ERROR or error replies would
     * land in the success branch.
     */
    public static final int TOKEN_IS_2FA_REQ = 1000;
    /**
     * TAG.
     */
    private final String TAG = Is2FARequestTransaction.class.getSimpleName();
    /**
     * HttpRespHandler Object.
     */
    HttpRespHandler httpRespHandler = null;
    /**
     * Read when the reply arrives, not when the request starts, so a reply to an earlier call goes
     * to the listener of the latest call.
     */
    private EnhancedAccount2FARequestListener mListener = null;

    /**
     * Method to request is 2FA.
     *
     * @param context  Context
     * @param listener Called when the operation is complete and notifies the result by onSuccess/onError method.
     */
    public void is2FAReq(Context context, EnhancedAccount2FARequestListener listener) {
        mListener = listener;
        final String imsi = SimUtil.getIMSI();
        // An empty access token for the current IMSI means the device has not authenticated, so no
        // request is sent and DEVICE_NOT_AUTHENTICATE is reported instead.
        String token = AccountDBMgr.getAccessToken(imsi);
        if (TextUtils.isEmpty(token)) {
            // The error goes through CommonApplication.post rather than being called inline; the
            // null check runs when the Runnable runs, against the listener held at that time.
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null)
                        mListener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_NOT_AUTHENTICATE, null));
                }
            });
        } else {
            // Tied to the main looper, so handleMessage and every listener callback it makes run
            // on the main thread.
            httpRespHandler = new HttpRespHandler(context.getMainLooper());
            EasySignUpAuthManager mgr = new EasySignUpAuthManager(context);
            boolean result = mgr.is2FAReq(imsi, TOKEN_IS_2FA_REQ, httpRespHandler);
            // A false result means the request could not be started; it is reported as error -1
            // right away, on the calling thread.
            if (!result) {
                ELog.d("Its seems SSF SDK error", TAG);
                mListener.onError(new EnhancedAccountErrorResponse(-1, null));
            }
        }
    }

    /**
     * HTTP Response Handler.
     */
    private class HttpRespHandler extends Handler {

        public HttpRespHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == TOKEN_IS_2FA_REQ) {
                ELog.d("Success response...", TAG);
                // On success, msg.obj holds the TwoFAReqInfo built from the server reply.
                TwoFAReqInfo resp = (TwoFAReqInfo) msg.obj;
                ArrayList<EnhancedAccount2FARequestInfo> requestInfos = new ArrayList<EnhancedAccount2FARequestInfo>();

                // A null or empty list still ends in onSuccess with an empty list; three entries
                // become three request infos, in the same order.
                if (resp.list != null && resp.list.length > 0) {
                    for (int i = 0; i < resp.list.length; i++) {
                        Request2FInfo item = resp.list[i];
                        requestInfos.add(new EnhancedAccount2FARequestInfo(item.auth_code, item.mn, item.request_time, item.device_type_value));
                    }
                }
                mListener.onSuccess(requestInfos);

            } else if (msg.what == TokenValue.TOKEN_ERROR) {
                ELog.d("Error response...", TAG);
                SsfResult errorResp = (SsfResult) msg.obj;
                // The server's result code is passed through when an SsfResult is attached; if
                // none is attached, the generic -1 is posted instead.
                if (errorResp != null) {
                    mListener.onError(new EnhancedAccountErrorResponse(errorResp.resultCode, null));
                } else {
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null)
                                mListener.onError(new EnhancedAccountErrorResponse(-1, null));
                        }
                    });
                }
            } else {
                // Any other message code also ends in the generic -1 error, so the listener always
                // gets exactly one callback.
                ELog.d("Unknown response...", TAG);
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null)
                            mListener.onError(new EnhancedAccountErrorResponse(-1, null));
                    }
                });
            }
        }

    }


}
