/*
 * Performs token-related SSF account calls: refreshing the access token (login), updating the
 * refresh token with join information, and expiring a token. Each method stores the token and
 * Handler, calls TokenManager with the shared listener and logs the returned boolean in isSuccess.
 * The listener posts the stored token as what on status 200, and otherwise TOKEN_ERROR with the
 * SsfResult.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.TokenValue;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.TokenManager;
import com.samsung.android.sdk.ssf.account.io.JoinReqInfo;
import com.samsung.android.sdk.ssf.account.io.PushInfo;

import java.util.ArrayList;

public class EasySignUpTokenManager {
    private static final String TAG = EasySignUpTokenManager.class.getSimpleName();

    private ESUAuthListener listener;
    int mToken;
    Handler mHandler;
    Context mContext;

    boolean isSuccess;

    public EasySignUpTokenManager(Context context){
        mContext = context;
        listener = new ESUAuthListener();
    }

    public void login(int token, Handler tHandler){
        mToken = token;
        mHandler = tHandler;

        // Uses the client found with a null key, not one chosen by IMSI.
        isSuccess = TokenManager.updateAccessToken(CommonApplication.getSsfClient(null), mToken, listener);

        ELog.i("login:"+isSuccess, TAG);
    }

    /**
     * The list is copied into an array, so an empty list sends an empty array and a null list
     * throws NullPointerException.
     */
    public void updateRefreshToken(String deviceId,String mImsi,String language,ArrayList<PushInfo> pushInfoArrayList,int[] mServiceIdList,int token, Handler uHandler){
        mToken = token;
        mHandler = uHandler;
        PushInfo[] pInfo = pushInfoArrayList.toArray(new PushInfo[0]);
        JoinReqInfo info = new JoinReqInfo(deviceId, mImsi, language, pInfo, mServiceIdList);
        // Attaches the application's package info to the join request before sending.
        info.setPkg(CommonApplication.getPackageInfo());
        isSuccess = TokenManager.updateRefreshToken(CommonApplication.getSsfClient(mImsi), info, mToken, listener);
        ELog.i("updateRefreshToken:"+isSuccess, TAG);
    }

    public void expireToken(String mImsi, int token, String type, Handler tHandler){
        mToken = token;
        mHandler = tHandler;
        // The client is chosen by mImsi; the token argument is passed directly and equals mToken.
        isSuccess = TokenManager.expireToken(CommonApplication.getSsfClient(mImsi), type, token, listener);
        ELog.i("login:"+isSuccess, TAG);
    }

    private class ESUAuthListener extends SsfListener {
        @Override
        public void onResponse(int token, Object response, SsfResult result, Object userData) {
            Message msg;
            if (result.httpStatusCode == 200) {
                // Only status 200 counts as success, and what is the stored mToken rather than the
                // callback's token.
                msg = mHandler.obtainMessage(mToken, response);
            } else {
                // 10000 is the error message code delivered to the handler
                msg = mHandler.obtainMessage(TokenValue.TOKEN_ERROR, result);
                ELog.i("OnResponse:error "+msg, TAG);
                ELog.i("OnResponse:error "+result.httpStatusCode, TAG);
                ELog.i("OnResponse:error "+result.resultCode, TAG);
                ELog.i("OnResponse:error "+result.serverErrorCode, TAG);
                ELog.i("OnResponse:error "+result.serverErrorMsg, TAG);
            }
            // Posted to the Handler from the latest call.
            mHandler.sendMessage(msg);
            ELog.i("OnResponse:msg "+msg, TAG);
        }

        @Override
        public void onProgress(int progressWhat, int bytes, Object userData) {
        }
    }
}
