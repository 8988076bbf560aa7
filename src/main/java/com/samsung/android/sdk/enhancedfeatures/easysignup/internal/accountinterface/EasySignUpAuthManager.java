/*
 * Wraps the SSF SDK's account authentication calls for the phone identity chosen by IMSI through
 * CommonApplication.getSsfClient. These calls are authentication checks, SMS and 2FA requests,
 * cancelling, confirming and refusing. Each public method first stores the caller's token and
 * Handler in shared fields and builds any request object. It then starts the AuthManager call with
 * the one shared listener, and keeps the returned boolean in isSuccess, where it is logged and,
 * for the isAuth and is2FAReq methods, returned. The server's reply arrives later in
 * ESUAuthListener, which posts it to whichever Handler and token the most recent call stored.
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
import com.samsung.android.sdk.ssf.account.AuthManager;
import com.samsung.android.sdk.ssf.account.io.AuthReqInfo;
import com.samsung.android.sdk.ssf.account.io.Cancel2FAParams;
import com.samsung.android.sdk.ssf.account.io.MtAuthReqInfo;
import com.samsung.android.sdk.ssf.account.io.PushInfo;
import com.samsung.android.sdk.ssf.account.io.ReceiverInfo;
import com.samsung.android.sdk.ssf.account.io.Req2FAuthParams;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;

public class EasySignUpAuthManager {
    private static final String TAG = EasySignUpAuthManager.class.getSimpleName();

    private ESUAuthListener listener;
    /**
     * Becomes Message.what for a successful reply; every request method overwrites it, so it
     * reflects the latest call.
     */
    int mToken;
    /**
     * Receives every reply built by the listener; a call must have set it before its response
     * arrives.
     */
    Handler mHandler;
    Context mContext;

    /**
     * Shared timeout policy handed to every AuthManager call except the confirmAuth2FA call in
     * req2FAuthConfirm, which omits it.
     */
    private ConnectTimeout commonRetryPolicy = new ConnectTimeout(20000, 0, 1F);
    /**
     * Holds only the boolean returned by the last AuthManager call; the server's answer reaches
     * the Handler separately.
     */
    boolean isSuccess;

    public EasySignUpAuthManager(Context context){
        mContext = context;
        listener = new ESUAuthListener();
    }

    /**
     * Returns the SDK's boolean at once, while the server reply is posted to aHandler; the fourth
     * argument is sent as null.
     */
    public boolean isAuth(String imsi, int token, Handler aHandler){
        mToken = token;
        mHandler = aHandler;

        SsfClient ssfClient = CommonApplication.getSsfClient(imsi);

        isSuccess = AuthManager.isAuthenticated(ssfClient, imsi, null, mToken, listener, commonRetryPolicy);

        ELog.i("isAuth:"+isSuccess, TAG);
        return isSuccess;
    }

    /**
     * Same check, but passes the message format version in the slot the first overload leaves
     * null.
     */
    public boolean isAuth(String imsi, int mo_msg_fmt_ver, int token, Handler aHandler){
        mToken = token;
        mHandler = aHandler;

        SsfClient ssfClient = CommonApplication.getSsfClient(imsi);

        isSuccess = AuthManager.isAuthenticated(ssfClient, imsi, mo_msg_fmt_ver, mToken, listener, commonRetryPolicy);

        ELog.i("isAuth:"+isSuccess, TAG);
        return isSuccess;
    }

    /**
     * Adds type and device id; note that isAuthenticated takes type before imsi here, unlike the
     * other overloads.
     */
    public boolean isAuth(String imsi, String type, String deviceid,int token, Handler aHandler){
        mToken = token;
        mHandler = aHandler;

        SsfClient ssfClient = CommonApplication.getSsfClient(imsi);

        isSuccess = AuthManager.isAuthenticated(ssfClient, type, imsi, deviceid, null, mToken, listener, commonRetryPolicy);

        ELog.i("isAuth:"+isSuccess, TAG);
        return isSuccess;
    }


    /**
     * The imsi only selects the client; the request itself gets nothing else from the caller but
     * the token.
     */
    public boolean is2FAReq(String imsi, int token, Handler aHandler){
        mToken = token;
        mHandler = aHandler;

        SsfClient ssfClient = CommonApplication.getSsfClient(imsi);

        isSuccess = AuthManager.isReq2FAuth(ssfClient, mToken, listener, commonRetryPolicy);

        ELog.i("is2FAReq:"+isSuccess, TAG);
        return isSuccess;
    }


    /**
     * Unlike isAuth, the boolean from requestAuth is only logged, so the caller learns the outcome
     * solely through aHandler.
     */
    public void reqAuth(String imsi,
                        String deviceId,
                        String ccc, String phoneNumber, String language, String type, int token, Handler aHandler){

        mToken = token;
        mHandler = aHandler;

        MtAuthReqInfo info = new MtAuthReqInfo(deviceId, imsi,ccc, phoneNumber, language);

        SsfClient ssfClient = CommonApplication.getSsfClient(imsi);

        isSuccess = AuthManager.requestAuth(ssfClient, info, type, mToken, listener, commonRetryPolicy);

        ELog.i("reqAuth:"+isSuccess, TAG);
    }

    public void req2FAuth(String imsi, String ccc, String phoneNumber, String language, String authType, PushInfo[] pushInfoArray, int token, Handler aHandler){
        mToken = token;
        mHandler = aHandler;

        // Exactly one receiver is sent, built from the country code and phone number.
        ReceiverInfo[] receiverInfoArray = new ReceiverInfo[1];
        ReceiverInfo receiverInfo = new ReceiverInfo(ccc, phoneNumber);
        receiverInfoArray[0] = receiverInfo;

        // The device id comes from the client, not the caller, so a client must exist for imsi or
        // getDeviceId throws NullPointerException.
        Req2FAuthParams info = new Req2FAuthParams(CommonApplication.getSsfClient(imsi).getDeviceId(), "0000000000000000", pushInfoArray, receiverInfoArray, language);

        SsfClient ssfClient = CommonApplication.getSsfClient(imsi);

        isSuccess = AuthManager.request2FAuth(ssfClient, authType, info, mToken, listener, commonRetryPolicy);

        ELog.i("reqAuth:"+isSuccess, TAG);
    }

    /**
     * The language argument is not sent: the request info is built with null for it, and genDuid
     * is turned into the string "1" or "0".
     */
    public void req2FAuthV3(String imsi, String ccc, String phoneNumber, String language, String authType, PushInfo[] pushInfoArray, String sid, boolean genDuid,int token, Handler aHandler){
        mToken = token;
        mHandler = aHandler;

        ReceiverInfo[] receiverInfoArray = new ReceiverInfo[1];
        ReceiverInfo receiverInfo = new ReceiverInfo(ccc, phoneNumber);
        receiverInfoArray[0] = receiverInfo;

        // If no client exists for imsi, info and tempGenduid stay null and are still passed, with
        // the null client, to request2FAuthV3.
        Req2FAuthParams info = null;
        String tempGenduid = null;
        SsfClient ssfClient = CommonApplication.getSsfClient(imsi);
        if (ssfClient != null){
            info = new Req2FAuthParams(ssfClient.getDeviceId(), "0000000000000000", pushInfoArray, receiverInfoArray, null);
            // Whenever a client exists, the genduid value sent follows the caller's flag.
            tempGenduid = genDuid ? "1" : "0";
        }
        isSuccess = AuthManager.request2FAuthV3(ssfClient, authType, sid, tempGenduid, info, mToken, listener, commonRetryPolicy);

        ELog.i("reqAuth:"+isSuccess, TAG);
    }

    /**
     * Passes the token argument straight to cancel2FA; it equals mToken, which was just set from
     * it.
     */
    public void cancel2FAReq(String imsi, String ccc, String phoneNumber, String language, int token, Handler aHandler){
        mToken = token;
        mHandler = aHandler;

        ReceiverInfo[] receiverInfoArray = new ReceiverInfo[1];
        ReceiverInfo receiverInfo = new ReceiverInfo(ccc, phoneNumber);
        receiverInfoArray[0] = receiverInfo;

        SsfClient ssfClient = CommonApplication.getSsfClient(imsi);
        // Needs a client for imsi, since getDeviceId is called on it directly.
        Cancel2FAParams info = new Cancel2FAParams(ssfClient.getDeviceId(), imsi, receiverInfoArray);

        isSuccess = AuthManager.cancel2FA(ssfClient,info, token, listener, commonRetryPolicy);

        ELog.i("cancel2FAReq:"+isSuccess, TAG);
    }

    /**
     * For "SMS_2FA" the device id and IMSI are taken from the client; any other type sends only
     * the type and code.
     */
    public void req2FAuthConfirm(String imsi, String authType, boolean gendDUID, String authCode, int token, Handler aHandler){
        mToken = token;
        mHandler = aHandler;

        AuthReqInfo info;
        SsfClient ssfClient = CommonApplication.getSsfClient(imsi);
        // The constant is on the left, so a null authType falls through to the else branch instead
        // of throwing.
        if ("SMS_2FA".equals(authType)){
            info = new AuthReqInfo(ssfClient.getDeviceId(), ssfClient.getImsi(), authType, authCode);
        } else {
            info = new AuthReqInfo(null, null, authType, authCode);
        }

        isSuccess = AuthManager.confirmAuth2FA(ssfClient, info, null, gendDUID, token, listener);

        ELog.i("reqAuth:"+isSuccess, TAG);
    }

    public void refuse2FAuthConfirm(String imsi, String authCode, int token, Handler aHandler){
        mToken = token;
        mHandler = aHandler;

        // Refusal always uses the fixed type "2FA", the "refuse" argument and false for the
        // genduid flag.
        AuthReqInfo info = new AuthReqInfo(null, null, "2FA", authCode);

        SsfClient ssfClient = CommonApplication.getSsfClient(imsi);

        isSuccess = AuthManager.confirmAuth2FA(ssfClient, info,"refuse", false, token, listener, commonRetryPolicy);

        ELog.i("reqAuth:"+isSuccess, TAG);

    }

    /**
     * Delegates with null format version and null device MSISDN.
     */
    public void authenticate(String imsi, String deviceId, String authType, String authCode, int token, Handler aHandler){
        authenticate(imsi, deviceId, authType, authCode, null, null, token, aHandler);
    }

    public void authenticate(String imsi, String deviceId, String authType, String authCode, Integer mo_msg_fmt_ver,String devicemsisdn, int token, Handler aHandler){
        mToken = token;
        mHandler = aHandler;

        AuthReqInfo info = new AuthReqInfo(deviceId, imsi, authType,authCode, mo_msg_fmt_ver, devicemsisdn);

        SsfClient ssfClient = CommonApplication.getSsfClient(imsi);

        isSuccess = AuthManager.confirmAuth(ssfClient, info, mToken, listener, commonRetryPolicy);

        ELog.i("authenticate:"+isSuccess, TAG);
    }

    private class ESUAuthListener extends SsfListener {
        @Override
        public void onResponse(int token, Object response, SsfResult result, Object userData) {
            Message msg;
            // Only status 200 counts as success; for example a 201 or 204 reply is still routed to
            // the error branch.
            if (result.httpStatusCode == 200) {
                // Uses the stored mToken, not the callback's token parameter, so what equals the
                // token of the most recent request.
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
            // Sent in both branches.
            mHandler.sendMessage(msg);
            ELog.i("OnResponse:msg "+msg, TAG);
        }

        @Override
        public void onProgress(int progressWhat, int bytes, Object userData) {
        }
    }
}
