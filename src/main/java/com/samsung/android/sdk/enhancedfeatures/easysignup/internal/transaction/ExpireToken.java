/*
 * Asks the server to expire the access token of one SIM account and reports the outcome to an
 * EnhancedAccountListener. The IMSI comes from the Intent or, if that is empty, from the current
 * SIM; without a stored access token the call fails at once. Otherwise EasySignUpTokenManager
 * sends the request, and HttpRespHandler, on the context's main looper, maps the reply to
 * onSuccess or onError.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpTokenManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfResult;

public class ExpireToken {

    private final String TAG = ExpireToken.class.getSimpleName();

    HttpRespHandler httpRespHandler = null;

    /**
     * Serves as the request token the reply handler switches on, and as the error code when no
     * access token is stored.
     */
    public static final int TOKEN_EXPIRE_TOKEN = 100;

    private EnhancedAccountListener mListener;

    private String mImsi = null;

    private int mResultCode = -1;

    public void expireToken(Context context, Intent intent, final EnhancedAccountListener listener) {
        mListener = listener;
        if (intent != null) {
            mImsi = intent.getStringExtra("imsi");
        }

        // An empty or missing imsi extra falls back to the IMSI read from the SIM.
        if (TextUtils.isEmpty(mImsi)) {
            mImsi = SimUtil.getIMSI();
        }

        if (AccountDBMgr.getAccessToken(mImsi) == null) {

            // The error is posted rather than called directly, so the listener is invoked only
            // after expireToken returns.
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null)
                        listener.onError(new EnhancedAccountErrorResponse(TOKEN_EXPIRE_TOKEN, null));
                }
            });

        } else {

            // The type extra is optional and is passed to the manager as null when absent.
            String type = null;

            if (intent != null) {
                type = intent.getStringExtra("type");
            }

            httpRespHandler = new HttpRespHandler(context.getMainLooper());

            EasySignUpTokenManager manager = new EasySignUpTokenManager(context);

            manager.expireToken(mImsi, TOKEN_EXPIRE_TOKEN, type, httpRespHandler);
        }

    }

    private class HttpRespHandler extends Handler {

        public HttpRespHandler(Looper looper) {
            super(looper);
        }

        /**
         * Replies with any other what value are ignored.
         */
        @Override
        public void handleMessage(Message message) {

            switch (message.what) {

                case TOKEN_EXPIRE_TOKEN:
                    ELog.i("Token is expired", TAG);
                    if (mListener != null)
                        mListener.onSuccess(null);
                    // After a successful expiry the stored last refresh time is reset to 0.
                    EPref.putLong("last_access_token_refresh_time", 0L);
                    break;
                case TokenValue.TOKEN_ERROR:
                    // The failure reply carries an SsfResult whose resultCode becomes the
                    // listener's error code.
                    SsfResult expireTokenAPIResponse = (SsfResult) message.obj;
                    if (mListener != null)
                        mListener.onError(new EnhancedAccountErrorResponse(
                                expireTokenAPIResponse.resultCode, null));
                    break;
                default:
                    break;
            }
        }
    }

}
