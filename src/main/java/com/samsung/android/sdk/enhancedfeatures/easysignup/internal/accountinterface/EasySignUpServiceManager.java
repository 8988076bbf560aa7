/*
 * Performs service-level SSF account calls: reading policy for a sales code and model, heart-beat,
 * switching services on or off, sending push messages and activation. Each method stores the token
 * and Handler, calls ServiceManager with the shared listener and logs the returned boolean; only
 * readPolicy returns it. All calls but activate use the client looked up with a null key, while
 * activate picks it by IMSI. Replies reach the Handler through ESUAuthListener as in the other
 * managers, with the stored token as what on status 200 and TOKEN_ERROR otherwise.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.TokenValue;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.ServiceManager;
import com.samsung.android.sdk.ssf.account.io.AliveReqInfo;
import com.samsung.android.sdk.ssf.account.io.PushMessageRequest;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;

import java.util.ArrayList;
import java.util.List;

public class EasySignUpServiceManager {
    private static final String TAG = EasySignUpServiceManager.class.getSimpleName();

    private ESUAuthListener listener;
    int mToken;
    Handler mHandler;
    Context mContext;

    /**
     * Only SendMessage passes this policy; the other ServiceManager calls here are made without
     * it.
     */
    private ConnectTimeout commonRetryPolicy = new ConnectTimeout(20000, 0, 1F);

    public EasySignUpServiceManager(Context context){
        mContext = context;
        listener = new ESUAuthListener();
    }

    /**
     * Sales code and model are set on the client object before readPolicy is called with it; a
     * missing default client would throw on setSalesCode.
     */
    public boolean readPolicy(String csc, String model,int token, Handler sHandler){
        mToken = token;
        mHandler = sHandler;

        SsfClient apiMgr = CommonApplication.getSsfClient(null);

        apiMgr.setSalesCode(csc);
        apiMgr.setModelNumber(model);

        boolean result = ServiceManager.readPolicy(apiMgr, mToken, listener);

        ELog.i("readPolicy:"+result, TAG);
        return result;
    }

    /**
     * The caller's parameter list is wrapped unchanged in a single AliveReqInfo.
     */
    public void heartBeat(int token, Handler sHandler, ArrayList<AliveReqInfo.AliveParam> params){
        mToken = token;
        mHandler = sHandler;

        AliveReqInfo info = new AliveReqInfo(params);

        boolean result = ServiceManager.updateAlive(CommonApplication.getSsfClient(null), info, mToken, listener);

        ELog.i("heartBeat:"+result, TAG);
    }

    /**
     * The service id list and the on/off flag are forwarded as given.
     */
    public void serviceOnOff(List<Integer> sidList, boolean isOn, int token, Handler sHandler){
        mToken = token;
        mHandler = sHandler;

        boolean result = ServiceManager.updateService(CommonApplication.getSsfClient(null), sidList, isOn, mToken, listener);

        ELog.i("serviceOnOff:"+result, TAG);
    }

    public void SendMessage(String message_type, PushMessageRequest ssfPushMessage, int token, Handler sHandler){
        mToken = token;
        mHandler = sHandler;

        boolean result = ServiceManager.sendPushMessage(CommonApplication.getSsfClient(null), message_type, ssfPushMessage, mToken, listener, commonRetryPolicy);

        ELog.i("sendPushMessage:"+result, TAG);
    }

    /**
     * The deactivate flag is forwarded unchanged as the second updateActivate argument.
     */
    public void activate(String imsi,boolean deactivate, int token, Handler sHandler) {
        mToken = token;
        mHandler = sHandler;

        boolean result = ServiceManager.updateActivate(CommonApplication.getSsfClient(imsi), deactivate, mToken, listener);

        ELog.i("activate:"+result, TAG);
    }

    private class ESUAuthListener extends SsfListener {
        @Override
        public void onResponse(int token, Object response, SsfResult result, Object userData) {
            Message msg;
            // Any status other than 200 is reported as TOKEN_ERROR with the SsfResult as the
            // message object.
            if (result.httpStatusCode == 200) {
                // what is the stored mToken, so overlapping calls report under the most recent
                // token.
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
            // Posts to the Handler stored by the last call, which must be non-null by then.
            mHandler.sendMessage(msg);
            ELog.i("OnResponse:msg "+msg, TAG);
        }

        @Override
        public void onProgress(int progressWhat, int bytes, Object userData) {
        }
    }
}
