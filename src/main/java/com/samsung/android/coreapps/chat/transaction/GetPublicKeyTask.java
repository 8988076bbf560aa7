/*
 * Fetches public and sign keys for a comma-separated list of duids from the server on a dedicated
 * HandlerThread, and reports the outcome to an EventListener under the request id. start launches
 * the thread, builds a handler on its looper and sends the request through ServiceRestApi. The
 * response arrives at that handler as an array of GetPublicKeyResp in msg.obj, and failures arrive
 * at mErrorListener. An invalid-token failure starts a login, and mLoginHandler reissues the same
 * request with a new token. Each terminal path calls onSuccess or onError and then quits the
 * thread, so a task is used for one request.
 */
package com.samsung.android.coreapps.chat.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.samsung.android.coreapps.chat.GetPublicKeyData;
import com.samsung.android.coreapps.chat.db.DBHandler;
import com.samsung.android.coreapps.chat.json.GetPublicKeyResp;
import com.samsung.android.coreapps.chat.model.profile.ProfileManager;
import com.samsung.android.coreapps.chat.model.provision.LoginManager;
import com.samsung.android.coreapps.chat.server.service.ServiceRestApi;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.transaction.EventListener;
import com.samsung.android.coreapps.common.util.FLog;

import java.nio.charset.Charset;
import java.util.ArrayList;

public class GetPublicKeyTask {
    private static final String TAG = GetPublicKeyTask.class.getSimpleName();
    /**
     * Comma-separated duids sent to the server as given; they are split only when the server
     * returns no keys.
     */
    private String mDuids;
    private int mReqId;
    private EventListener mResultCb;
    private Context mContext = CommonApplication.getContext();
    /**
     * Assigned in cbHandler and reused by the login retry, so a retried request answers to the
     * same thread and handler.
     */
    private Handler mCbHandler;
    private HandlerThread mThread;
    /**
     * Scopes the DB msisdn lookups and duid deletions; the login retry uses the service id from
     * the login result instead.
     */
    private int mServiceID;

    private String mMyDuid;
    private String mSvrAddr;
    private DBHandler mDBHandler = DBHandler
            .open(CommonApplication.getContext());



    /**
     * Fetches the public keys of the given duids.
     *
     */
    public GetPublicKeyTask(int reqId, String duids, String svrAddr,
            String myDuid, EventListener cb, int svcID) {
        // The thread is only created here; start() starts it, so no looper exists before that.
        mThread = new HandlerThread(TAG);
        mDuids = duids;
        mReqId = reqId;
        mResultCb = cb;
        mMyDuid = myDuid;
        mSvrAddr = svrAddr;
        mServiceID = svcID;
    }

    /**
     * getLooper waits until the started thread has a looper, so the handler exists before the
     * request is sent. Calling start a second time would start the same HandlerThread again.
     */
    public void start(String accToken) {
        mThread.start();
        Looper curlooper = mThread.getLooper();
        mCbHandler = cbHandler(curlooper);
        ServiceRestApi.getPublicKey(mReqId, mCbHandler, mErrorListener, mDuids,
                mSvrAddr, mMyDuid, accToken);
    }

    /**
     * Builds the response handler, storing it in mCbHandler as well as returning it. A null
     * response deletes each requested duid from the DB for this service and reports onError.
     * Otherwise each chatid is parsed as a decimal long and mapped to an msisdn. If the DB is
     * unavailable or the array is empty, the list stays empty and onError is reported instead of
     * onSuccess.
     */
    private Handler cbHandler(Looper looper) {
        mCbHandler = new Handler(looper) {
            public void handleMessage(Message msg) {
                GetPublicKeyResp[] resp = (GetPublicKeyResp[]) msg.obj;
                FLog.i("msg.what: " + msg.what + ", msg.arg1: " + msg.arg1
                        + ", msg.arg2: " + msg.arg2, TAG);
                if (resp == null)
                {
                    // no keys returned: remove the requested duids from DB
                    String[] duidArr = mDuids.split(",");

                    for (String duid : duidArr) {
                        if (mDBHandler.isAvailable()) {
                            mDBHandler.deleteDuid(duid, mServiceID);
                        } else {
                            FLog.e("DbHandler is not available", TAG);
                        }
                    }

                    mResultCb.onError(mReqId, null);
                } else {
                    ArrayList<GetPublicKeyData> getPublicKeyDataList = new ArrayList<GetPublicKeyData>();

                    if (mDBHandler.isAvailable()) {
                        for (GetPublicKeyResp getPublicKeyResp : resp) {
                            GetPublicKeyData getPublicKeyData = new GetPublicKeyData();
                            getPublicKeyData.msisdn = mDBHandler.getMsisdn(
                                    Long.valueOf(getPublicKeyResp.chatid)
                                            .longValue(), mServiceID);
                            getPublicKeyData.publickey = getPublicKeyResp.publickey;
                            getPublicKeyData.signkey = getPublicKeyResp.signkey;
                            FLog.d("getPublicKeyData msisdn: "
                                    + getPublicKeyData.msisdn, TAG);
                            getPublicKeyDataList.add(getPublicKeyData);
                        }
                    } else {
                        FLog.e("DbHandler is not available", TAG);
                    }

                    if (getPublicKeyDataList.size() == 0) {
                        FLog.i("Failed to get GetPublicKeyData.", TAG);
                        mResultCb.onError(mReqId, null);
                    } else {
                        Bundle data = new Bundle();
                        data.putParcelableArrayList(
                                "extra_get_public_key_data_list",
                                getPublicKeyDataList);
                        mResultCb.onSuccess(mReqId, data);
                    }
                }
                // Reached on both branches, so the thread ends after any server reply.
                mThread.quit();
            }
        };
        return mCbHandler;
    }

    /**
     * With no network response, reports onError and quits. An HTTP 400 whose body contains the
     * matched code or message below starts a login and keeps the thread alive for the retry. Any
     * other status reports onError with the status logged.
     */
    private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            NetworkResponse resp = error.networkResponse;
            if (resp == null) {
                FLog.e("Net error resp == null", TAG);
                mResultCb.onError(mReqId, null);
                mThread.quit();
            } else {
                int status = resp.statusCode;
                byte[] data = resp.data;
                String msg = "";
                if (data != null) {
                    // A body is decoded with the platform default charset; a null body stays "",
                    // so neither match below succeeds.
                    msg = new String(data, Charset.defaultCharset());
                }

                if (resp.statusCode == 400
                        && ((msg.contains("rcode\":4000400112")) || msg
                                .contains("rmsg\":\"Invalid access_token."))) {
                    // log in again for a new token, then retry
                    String token = ProfileManager.getAccessToken(mContext,
                            null, 1);
                    // The thread is not quit here; mLoginHandler decides whether to retry or give
                    // up.
                    LoginManager.loginRequest(token, mLoginHandler);
                    FLog.e("BadAccessToken try again", TAG);
                }
                else
                {
                    FLog.e("Net error status=" + status + "[" + msg + "]", TAG);
                    mResultCb.onError(mReqId, null);
                    mThread.quit();
                }
            }
        }
    };

    /**
     * Handles login result 1103. Result 1 reports an error. Result 2 also broadcasts
     * ACTION_NOT_AUTHENTICATED with id -1, so service_id is stripped and the action goes out with
     * and without "v2.". Any other result stores auth info and reissues the key request.
     */
    private final Handler mLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages other than 1103 are ignored, so the task waits for the login result.
            if (msg.what == 1103) {
                Bundle data = msg.getData();

                int result = data.getInt("extra_login_result");
                // A result without service_id is treated as service 1.
                int serviceId = data.getInt("service_id",
                        1);

                if (result == 1) {
                    FLog.i("EasySignUp login result fail", TAG);
                    mResultCb.onError(mReqId, null);
                    mThread.quit();
                } else if (result == 2) {
                    Intent intent = new Intent(
                            "com.samsung.android.coreapps.chat.intent.v2.ACTION_NOT_AUTHENTICATED");
                    FreeMessageBroadcaster.sendBroadcast(-1, intent);
                    FLog.e("EasySignUp login result. You're not authenticated user.",
                            TAG);
                    mResultCb.onError(mReqId, null);
                    mThread.quit();
                } else {
                    String imsi = data.getString("extra_imsi");
                    ProfileManager.setAuthInfo(mContext, serviceId);
                    // The retry uses the same response handler and error listener, so its outcome
                    // follows the same paths as the first request.
                    ServiceRestApi.getPublicKey(mReqId, mCbHandler,
                            mErrorListener, mDuids, mSvrAddr, mMyDuid,
                            ProfileManager.getAccessToken(mContext, imsi,
                                    serviceId));
                }
            }
        }
    };
}
