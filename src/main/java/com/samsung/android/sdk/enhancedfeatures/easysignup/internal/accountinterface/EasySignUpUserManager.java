/*
 * Wraps the SSF account UserManager calls for Easy Signup (join, user lookup, delete, update,
 * validity check, terms-and-conditions and stub update checks) and turns their asynchronous
 * replies into Android Handler messages. Each request method first stores the caller's token and
 * Handler in instance fields, then dispatches through a shared SsfListener that posts the reply to
 * that Handler when it arrives. Because the listener reads those fields only at reply time, a
 * request started before an earlier reply comes back changes where, and under which what-code,
 * that earlier reply is posted. The terms-and-conditions methods use a Volley error listener for
 * failures, and the stub update check bypasses the shared fields entirely.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.TokenValue;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.UserManager;
import com.samsung.android.sdk.ssf.account.io.JoinReqInfo;
import com.samsung.android.sdk.ssf.account.io.PushInfo;
import com.samsung.android.sdk.ssf.account.io.UpdateReqInfo;

import java.util.List;

public class EasySignUpUserManager {
    private static final String TAG = EasySignUpUserManager.class.getSimpleName();

    /**
     * Becomes the Message what-code for a successful reply; each request method overwrites it.
     */
    int mToken;
    /**
     * Target for every message posted by the shared listener and by the terms-and-conditions error
     * listeners; it must be set before any reply arrives.
     */
    Handler mHandler;
    Context mContext;

    /**
     * Holds only whether the latest dispatch was accepted by UserManager; it says nothing about
     * the server outcome and is used here only for logging.
     */
    boolean isSuccess;
    /**
     * A single instance serves every request made through this object, so replies are told apart
     * only by the current mToken.
     */
    private ESUAuthListener listener = null;

    public EasySignUpUserManager(Context context) {
        mContext = context;
        listener = new ESUAuthListener();
    }

    public void join(String deviceId, String mImsi, String language, PushInfo[] pushInfo, int[] mServiceIdList, int token, Handler uHandler) {
        mToken = token;
        mHandler = uHandler;

        // The CSC is read from the same IMSI-keyed client that sends the request, so the sales
        // code always matches the client used.
        JoinReqInfo info = new JoinReqInfo(deviceId, mImsi, language, pushInfo, mServiceIdList);
        info.setPkg(CommonApplication.getPackageInfo());
        info.setCsc(CommonApplication.getSsfClient(mImsi).getSalesCode());
        isSuccess = UserManager.create(CommonApplication.getSsfClient(mImsi), info, mToken, listener);
        ELog.i("join:" + isSuccess, TAG);
    }

    public void join(String deviceId, String mImsi, String language, int push_status, PushInfo[] pushInfo, int[] mServiceIdList, int token, Handler uHandler) {
        mToken = token;
        mHandler = uHandler;

        JoinReqInfo info = new JoinReqInfo(deviceId, mImsi, language, pushInfo, mServiceIdList);
        info.setPkg(CommonApplication.getPackageInfo());
        // This overload differs from the one above only by also setting push_muid from
        // push_status.
        info.setPush_muid(push_status);
        info.setCsc(CommonApplication.getSsfClient(mImsi).getSalesCode());
        isSuccess = UserManager.create(CommonApplication.getSsfClient(mImsi), info, mToken, listener);
        ELog.i("join:" + isSuccess, TAG);
    }

    public void getUsers(String deviceId, List<String> imsi_list, int token, Handler uHandler) {
        mToken = token;
        mHandler = uHandler;
        // Looks up the client with a null key rather than an IMSI, as do the delete, update and
        // validity calls.
        isSuccess = UserManager.read(CommonApplication.getSsfClient(null), imsi_list, mToken, listener);
        ELog.i("getUsers:" + isSuccess, TAG);
    }

    public void getUser(String imsi, int token, Handler uHandler) {
        mToken = token;
        mHandler = uHandler;
        // The second argument is always null here; getUserV2 passes a guid in that position
        // instead.
        isSuccess = UserManager.getUser(CommonApplication.getSsfClient(imsi), null, mToken, listener);
        ELog.i("getUser:" + isSuccess, TAG);
    }

    public void getUserV2(String imsi, String guid, int exce_msisdn_yn, int token, Handler uHandler) {
        mToken = token;
        mHandler = uHandler;
        // Unlike its siblings, this call does not log the dispatch result.
        isSuccess = UserManager.getUserV2(CommonApplication.getSsfClient(imsi), guid, exce_msisdn_yn, mToken, listener);
    }

    public void deleteUser(List<String> duid_list, int token, Handler uHandler) {
        mToken = token;
        mHandler = uHandler;
        isSuccess = UserManager.delete(CommonApplication.getSsfClient(null), duid_list, mToken, listener);
        ELog.i("deleteUser:" + isSuccess, TAG);
    }

    public void deleteService(int agent, int serviceID, int token, Handler uHandler) {
        mToken = token;
        mHandler = uHandler;
        isSuccess = UserManager.deleteService(CommonApplication.getSsfClient(null), agent, serviceID, mToken, listener);
        ELog.i("deleteService:" + isSuccess, TAG);
    }

    public void updateUser(PushInfo[] pushInfo, int token, Handler uHandler) {
        mToken = token;
        mHandler = uHandler;
        UpdateReqInfo info = new UpdateReqInfo(pushInfo);
        info.setPkg(CommonApplication.getPackageInfo());
        isSuccess = UserManager.update(CommonApplication.getSsfClient(null), info, mToken, listener);
        ELog.i("deleteUser:" + isSuccess, TAG);
    }

    public void updateUser(PushInfo[] pushInfo, int[] mServiceIdList, int token, Handler uHandler) {
        mToken = token;
        mHandler = uHandler;
        UpdateReqInfo info = new UpdateReqInfo(pushInfo);
        // Attaches the service IDs but does not set package info, which the other updateUser
        // overload does.
        info.putSidsArray(mServiceIdList);
        isSuccess = UserManager.update(CommonApplication.getSsfClient(null), info, mToken, listener);
        ELog.i("deleteUser:" + isSuccess, TAG);
    }

    public void isValid(String msisdn, int sid, int token, Handler uHandler) {
        mToken = token;
        mHandler = uHandler;
        // The sid argument is not used; the request always passes -1 as service id.
        isSuccess = UserManager.isValid(CommonApplication.getSsfClient(null), msisdn, 1, 1, -1, mToken, listener);
        ELog.i("isValid:" + isSuccess, TAG);
    }

    public void getVerifyTNCForEasySignup(String imsi, int token, String appVersionName, String countryCode, Handler uHandler) {
        mToken = token;
        mHandler = uHandler;

        // On a Volley failure it posts TOKEN_ERROR with a null obj, unlike the SsfListener path,
        // which attaches an SsfResult, so receivers must handle both shapes.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Message msg = mHandler.obtainMessage(TokenValue.TOKEN_ERROR, null);
                mHandler.sendMessage(msg);
            }
        };

        // The Handler and token go straight to UserManager rather than through the shared
        // listener, so that call decides how a successful reply is delivered.
        isSuccess = UserManager.getVerifyTNCForEasySignup(CommonApplication.getSsfClient(imsi), mHandler, token, appVersionName, imsi, countryCode, errorListener);
        ELog.i("getVerifyTNCforEasySignup:" + isSuccess, TAG);
    }

    public void createTNCInfoForEasySignup(String imsi, int token, String appVersionName, String countryCode, String convertMCC2CountryCode, boolean bAgreeMarketing, Handler uHandler) {
        mToken = token;
        mHandler = uHandler;

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Message msg = mHandler.obtainMessage(TokenValue.TOKEN_ERROR, null);
                mHandler.sendMessage(msg);
            }
        };

        isSuccess = UserManager.createTNCInfoForEasySignup(CommonApplication.getSsfClient(imsi), mHandler, token, appVersionName, imsi, countryCode, convertMCC2CountryCode, bAgreeMarketing, errorListener);
        ELog.i("createTNCInfoForEasySignup:" + isSuccess, TAG);
    }


    public void stubUpdateCheck(String imsi, int token, String packageName, String deviceId, String versionCode, String mcc, String mnc, String csc, String pd, Handler uHandler, Response.ErrorListener errorListener) {
        // Leaves mToken and mHandler unchanged, so pending SsfListener replies keep their routing;
        // failures reach only the caller-supplied error listener.
        isSuccess = UserManager.stubUpdateCheck(CommonApplication.getSsfClient(imsi), uHandler, token, packageName, deviceId, versionCode, mcc, mnc, csc, pd, errorListener);
        ELog.i("stubUpdateCheck:" + isSuccess, TAG);
    }

    /**
     * Converts each SSF reply into exactly one Handler message; progress callbacks are ignored.
     */
    private class ESUAuthListener extends SsfListener {
        @Override
        public void onProgress(int progressWhat, int bytes, Object userData) {
        }

        @Override
        public void onResponse(int token, Object response,
                               SsfResult result, Object userData) {

            Message msg;
            // Only status 200 counts as success, so a 201 or 204 reply takes the error branch even
            // when it carries a body.
            if (result.httpStatusCode == 200) {
                // With mToken 5, a successful reply becomes a message with what 5 and obj set to
                // the response object.
                msg = mHandler.obtainMessage(mToken, response);
            } else {
                // The whole SsfResult is attached so the receiver can read the HTTP status, result
                // code and server error fields that are logged below.
                msg = mHandler.obtainMessage(TokenValue.TOKEN_ERROR, result);
                ELog.i("OnResponse:error " +msg, TAG);
                ELog.i("OnResponse:error " +result.httpStatusCode, TAG);
                ELog.i("OnResponse:error " +result.resultCode, TAG);
                ELog.i("OnResponse:error " +result.serverErrorCode, TAG);
                ELog.i("OnResponse:error " +result.serverErrorMsg, TAG);

            }

            // A message is sent in both branches, so every reply produces exactly one message on
            // the most recently stored Handler.
            mHandler.sendMessage(msg);
            ELog.i("OnResponse:msg " + msg, TAG);
        }
    }
}
