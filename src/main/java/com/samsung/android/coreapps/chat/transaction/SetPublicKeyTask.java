/*
 * Sends the device's public key and signing key to the server through ServiceRestApi.setPublicKey
 * and reports the outcome to an EventListener under the request id. start() runs a private
 * HandlerThread, and a handler built on its looper receives the success message. Failures arrive
 * through the Volley error listener. A 400 response carrying the bad-token markers triggers a
 * login request, whose result comes back to mLoginHandler, which either retries with the new token
 * or reports failure. Each path that calls the callback also quits the thread.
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
import com.samsung.android.coreapps.chat.json.SetPublicKey;
import com.samsung.android.coreapps.chat.model.profile.ProfileManager;
import com.samsung.android.coreapps.chat.model.provision.LoginManager;
import com.samsung.android.coreapps.chat.server.service.ServiceRestApi;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.transaction.EventListener;
import com.samsung.android.coreapps.common.util.FLog;

import java.nio.charset.Charset;

public class SetPublicKeyTask {
    private static final String TAG = SetPublicKeyTask.class.getSimpleName();
    /**
     * Passed to every callback and to each REST call, so the caller can match results to this
     * task.
     */
    private int mReqId;

    private Context mContext = CommonApplication.getContext();
    private EventListener mResultCb;
	private String mMyDuid;
	private String mSvrAddr;

	private Handler mHandler;
	/**
	 * Started only in start(), where its looper hosts mHandler. A HandlerThread can be started
	 * once, so one task instance supports a single start() call.
	 */
	HandlerThread mThread = new HandlerThread("SetPublicKeyTask");
	
	private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			NetworkResponse resp = error.networkResponse;
			
			// No HTTP response at all, such as a timeout or no connection: this is logged and
			// the error goes to the result callback.
			if (resp == null) {			
				FLog.e("Net error resp == null", TAG);
				mResultCb.onError(mReqId, null);
				mThread.quit();
				return;
			}
			
			int stat = resp.statusCode;	
			byte[] data = resp.data;		
			String respStr = "";
			
			// The body is decoded with the platform default charset only when present; otherwise
			// respStr stays empty and the token checks below fail.
			if(data != null)
				respStr = new String(data, Charset.defaultCharset());

			// An expired or invalid access token triggers a re-login and retry
			if (resp.statusCode == 400 && (respStr.contains("rcode\":4000400112")||respStr.contains("rmsg\":\"Invalid access_token."))) {
				// The token is read with a null imsi and service id 1. The thread is deliberately
				// not quit here, because a retried request still delivers its success to mHandler
				// on that thread.
				String accessToken = ProfileManager.getAccessToken(mContext, null, 1);
				LoginManager.loginRequest(accessToken, mLoginHandler);
				FLog.e("BadAccessToken try again", TAG);
				return;
			}
			
			FLog.e("GetUidTask Net error status=" + stat + "[" + respStr + "]", TAG);
			mResultCb.onError(mReqId, null);
			mThread.quit();
		}
	};
	
	/**
	 * This uses the no-argument Handler constructor, so the thread that constructs the task must
	 * have a Looper. Only message 1103 is acted on. Result 1 reports an error, 2 also broadcasts
	 * not-authenticated, and any other value retries the request with the refreshed token.
	 */
	private final Handler mLoginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1103:
				Bundle data = msg.getData();
				int loginResult = data.getInt("extra_login_result");
				int serviceId = data.getInt("service_id", 1);
				if (loginResult == 1) {
					FLog.i("EasySignUp login result fail", TAG);
					mResultCb.onError(mReqId, null);
					mThread.quit();
				} else if(loginResult == 2) {
					Intent intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_NOT_AUTHENTICATED");
					FreeMessageBroadcaster.sendBroadcast(-1, intent);
					FLog.e("EasySignUp login result. You're not authenticated user.", TAG);
					mResultCb.onError(mReqId, null);
					mThread.quit();
				} else {
					String imsi = data.getString("extra_imsi");
					ProfileManager.setAuthInfo(mContext, serviceId);
					// The retry reuses the same handler, error listener and payload, so another
					// bad-token response would start this login cycle again.
					ServiceRestApi.setPublicKey(mReqId, mHandler, mErrorListener, mSetPublicKey, mSvrAddr, mMyDuid, ProfileManager.getAccessToken(mContext, imsi, serviceId));
				}
				break;
			default:
				break;
			}
		}
	};
	
	private SetPublicKey mSetPublicKey;
    
    public SetPublicKeyTask(int reqId, String myKey, String mySignKey, String apiAddr, String myDuid, EventListener resultCallback) {
        mSetPublicKey = new SetPublicKey(myKey, mySignKey);
        mReqId = reqId;
        mResultCb = resultCallback;
        mMyDuid = myDuid;
        mSvrAddr = apiAddr;
    }

    /**
     * getLooper() blocks until the thread is running, so mHandler exists before the request that
     * carries it is sent.
     */
    public void start(String accessToken) {    	
		mThread.start();
		Looper looper = mThread.getLooper();
		mainHandler(looper);		
		ServiceRestApi.setPublicKey(mReqId, mHandler, mErrorListener, mSetPublicKey, mSvrAddr, mMyDuid, accessToken);
    }
    
	/**
	 * Any message delivered to this handler is treated as success; msg.what and its contents are
	 * ignored.
	 */
	private Handler mainHandler(Looper looper) {
		mHandler = new Handler (looper) {
			@Override
            public void handleMessage(Message msg) {
                FLog.i("success", TAG);
                mResultCb.onSuccess(mReqId);
                mThread.quit();
            }
        };
		return mHandler;
	}
}
