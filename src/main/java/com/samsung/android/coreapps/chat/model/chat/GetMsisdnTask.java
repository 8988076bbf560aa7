/*
 * Fetches the phone numbers for a list of duids and reports to a StateHandler. start() checks for
 * an active network and sends the request with the handler, ChatEvent.EVENT_GET_MSISDN and
 * mErrorListener. Every failure first sends EVENT_NET_ERROR to the handler. A 400 carrying either
 * invalid-token fragment also starts a login, and a successful login in mLoginHandler repeats the
 * request. The handler can therefore get EVENT_NET_ERROR and later a reply for the same task.
 */
package com.samsung.android.coreapps.chat.model.chat;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.samsung.android.coreapps.chat.model.profile.ProfileManager;
import com.samsung.android.coreapps.chat.model.provision.LoginManager;
import com.samsung.android.coreapps.chat.server.service.ServiceRestApi;
import com.samsung.android.coreapps.chat.transaction.FreeMessageBroadcaster;
import com.samsung.android.coreapps.chat.util.Pref;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.transaction.StateHandler;
import com.samsung.android.coreapps.common.util.FLog;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Get phone numbers for the duids from the server.
 */
public class GetMsisdnTask {
    /**
     * Duids to look up, sent as given; no field is changed after construction, so start() and the
     * login retry build the same request.
     */
    private final ArrayList<Long> mDuid;
    private String mMyDuid;
    private Handler mHandler;
    private Context mContext;
    private int mSvcId;

    private static final String TAG = GetMsisdnTask.class.getSimpleName();

    public GetMsisdnTask(Context context, ArrayList<Long> uid, String myDuid, StateHandler curSt, int svcId) {
        mDuid = uid;
        mHandler = curSt;

        mMyDuid = myDuid;
        mContext = context;
        mSvcId = svcId;
    }

    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            NetworkResponse resp = error.networkResponse;
            mHandler.sendEmptyMessage(ChatEvent.EVENT_NET_ERROR);
            if (resp == null) {
                FLog.e("Net error resp == null", TAG);
            } else {
                int status = resp.statusCode;
                byte[] data = resp.data;
                String responseString = "";
                if (data != null) {
                    responseString = new String(data, Charset.defaultCharset());
                }
                if (resp.statusCode == 400 
                        && (responseString.contains("rcode\":4000400112")
                        || responseString.contains("rmsg\":\"Invalid access_token."))) {
                	// The token is looked up by mMyDuid here, while the retry below looks it up by
                	// the imsi from the login result.
                	String curAccessToken = ProfileManager.getAccessToken(mMyDuid, mContext, mSvcId);
                    LoginManager.loginRequest(curAccessToken, mLoginHandler);
                    FLog.i("bad access token api.login", TAG);
                }

                FLog.e("Get Msisdn task Net error status=" + status + "[" + responseString + "]", TAG);
            }
        }
    };

    public void start() {
        ConnectivityManager cm = (ConnectivityManager) 
    			CommonApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
        // With no active network no request is made, and the StateHandler gets EVENT_NET_ERROR
        // directly.
        if (ni == null) {
            FLog.i("NetworkInfo not available!", TAG);
            mHandler.sendEmptyMessage(ChatEvent.EVENT_NET_ERROR);
        } else {
            ServiceRestApi.getMsisdn(ChatEvent.EVENT_GET_MSISDN, mHandler, mErrorListener, mDuid,
                    Pref.getOrcaProxyServer(),
                    mMyDuid,
                    ProfileManager.getAccessToken(mMyDuid, mContext, mSvcId),
                    mSvcId);
        }
    }

	/**
	 * The no-argument Handler constructor binds it to the Looper of the thread constructing the
	 * task; only what 1103 is acted on.
	 */
	private final Handler mLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {            
                case 1103:
                    {
                        Bundle bundle = msg.getData();
                        int resultCode = bundle.getInt("extra_login_result");
                        // Results 1 and 2 only log, and 2 also broadcasts
                        // ACTION_NOT_AUTHENTICATED. Nothing more is sent to mHandler, which
                        // already received EVENT_NET_ERROR.
                        if (resultCode == 1) {
                            FLog.i("EasySignUp login result fail", TAG);
                        } 
                        else if (resultCode == 2) {
                            Intent intentNotAuth = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_NOT_AUTHENTICATED");
                            FreeMessageBroadcaster.sendBroadcast(-1, intentNotAuth);
                            FLog.e("EasySignUp login result. You're not authenticated user.", TAG);
                        } 
                        else {
                            String imsi = bundle.getString("extra_imsi");

							ProfileManager.setAuthInfo(mContext, mSvcId);

							// The retry keeps mMyDuid as the own duid but takes the token for the
							// login's imsi after setAuthInfo. It reuses mErrorListener, so a
							// repeated token error starts another login.
							ServiceRestApi.getMsisdn(ChatEvent.EVENT_GET_MSISDN, mHandler,
									mErrorListener, mDuid, Pref.getOrcaProxyServer(), mMyDuid,
									ProfileManager.getAccessToken(mContext, imsi, mSvcId), mSvcId);
                        }
                    }
                    break;
            }
        }
	};
}
