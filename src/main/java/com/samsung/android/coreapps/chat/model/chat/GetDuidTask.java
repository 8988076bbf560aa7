/*
 * Looks up server duids for a list of phone numbers and records which of those numbers are
 * subscribers. The constructor turns the numbers into msisdns and builds a result handler. run()
 * checks for an active network and calls ServiceRestApi.getUserId with mHandler for the reply and
 * mErrorListener for failures. The handler writes each msisdn's availability to the user DB and
 * reports the found duids to the EventListener. A 400 carrying either invalid-token fragment
 * starts a login, and a successful login in mLoginHandler repeats the same request. The second
 * constructor reports to a StateHandler instead, leaving mResultCb null and mReqId 0.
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
import com.samsung.android.coreapps.chat.db.DBHandler;
import com.samsung.android.coreapps.chat.db.UserEntry;
import com.samsung.android.coreapps.chat.json.MsisdnDuid;
import com.samsung.android.coreapps.chat.json.RequestDuidResp;
import com.samsung.android.coreapps.chat.model.profile.ProfileManager;
import com.samsung.android.coreapps.chat.model.provision.LoginManager;
import com.samsung.android.coreapps.chat.server.service.ServiceRestApi;
import com.samsung.android.coreapps.chat.transaction.FreeMessageBroadcaster;
import com.samsung.android.coreapps.chat.util.MsisdnBuilder;
import com.samsung.android.coreapps.chat.util.Pref;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.transaction.EventListener;
import com.samsung.android.coreapps.common.transaction.StateHandler;
import com.samsung.android.coreapps.common.util.FLog;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

public class GetDuidTask implements Runnable {
    private static final String TAG = GetDuidTask.class.getSimpleName();

    /**
     * Value of msg.arg1 that marks the response as taken from the DB; when set, the handler skips
     * every updateUserDB call but still sends its callbacks.
     */
    private static final int USERENTRY_FROM_DB = 1;

    /**
     * Phone numbers as given; this list, not the msisdn list, is what the request sends to the
     * server.
     */
    private final ArrayList<String> mPhonenumber;
    /**
     * Working set of msisdns that have no duid yet, consumed in place by the handler, so a second
     * response on the same task would see only the leftovers of the first.
     */
    private ArrayList<String> mMsisdnList;
    private final int mReqId;
    private int mSvcId;
    private Handler mHandler;
    private Context mContext;
    private final EventListener mResultCb;
	/**
	 * Opened once per task and checked with isAvailable() before each write; when it is not
	 * available the write is skipped and only logged.
	 */
	private DBHandler mDbHandler = null;

    /**
     * Requests Duid for the phone numbers. After the task is done, event
     * listener is notified.
     * 
     * @param phonenumber phone numbers
     * @param reqId request id
     * @param svcId service domain id
     * @param eventListener event listener
     */
    public GetDuidTask(ArrayList<String> phonenumber, int svcId, int reqId, EventListener eventListener) {
        mPhonenumber = phonenumber;
        mMsisdnList = MsisdnBuilder.buildMsisdnList(mPhonenumber);
        mReqId = reqId;
        mResultCb = eventListener;
        mContext = CommonApplication.getContext();
		mDbHandler = DBHandler.open(mContext);
        mSvcId = svcId;
        
        // Built with the no-argument Handler constructor, so it binds to the Looper of the thread
        // that creates the task, and that thread must have one. DB writes use the constructor
        // parameter svcId, not mSvcId.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                RequestDuidResp response = (RequestDuidResp) msg.obj;

                if (null == response) {
                    // No response data: mark every requested msisdn as unavailable
                    if (mMsisdnList != null && msg.arg1 != USERENTRY_FROM_DB) {
                    	for (String msisdn : mMsisdnList) {
                    		UserEntry userInfo = new UserEntry(msisdn, 0L, false);
							if (mDbHandler.isAvailable()) {
								mDbHandler.updateUserDB(userInfo, svcId);
							} else {
								FLog.e("DbHandler is not available", TAG);
							}
                    	}
                    }
                    
                    // Reported as plain success with no recipient bundle, even though the msisdns
                    // were just stored as unavailable.
                    mResultCb.onSuccess(mReqId);
                    FLog.i("handleMessage. success, " + mReqId, TAG);
                } else {
                    // Collect the msisdn/duid pairs returned by the server
                    boolean errorOccurred = false;
                    Bundle bundle = new Bundle();
                    ArrayList<String> duidList = new ArrayList<String>();

                    // Example: mMsisdnList [A, B, C] and a response {A→7, B→0}. A goes into
                    // duidList and is dropped from the list. B only sets errorOccurred and stays.
                    // The loop below then stores B and C as unavailable, and onError carries
                    // duidList with A's entry.
                    for (Iterator<MsisdnDuid> iter = response.chatidList.iterator(); iter.hasNext();) {
                        MsisdnDuid itemWrapper = iter.next();
                        if (itemWrapper.chatid == 0) {
                            // Not on the server means there is no subscriber on
                            // the server yet.
                            errorOccurred = true;
                        } else {
                            // Each entry is the MsisdnDuid's toString() form, which is what is
                            // sent under extra_recipients.
                            duidList.add(itemWrapper.toString());
                            UserEntry userInfo = new UserEntry(itemWrapper.msisdn, itemWrapper.chatid, true);
                        	if (USERENTRY_FROM_DB != msg.arg1) {
								if (mDbHandler.isAvailable()) {
									mDbHandler.updateUserDB(userInfo, svcId);
								} else {
									FLog.e("DbHandler is not available", TAG);
								}
                        	}
                        	// Only an exact string match with MsisdnBuilder's output is removed;
                        	// any msisdn not matched this way stays in the list and is handled by
                        	// the loop below.
                        	if (mMsisdnList != null) {
                        		mMsisdnList.remove(itemWrapper.msisdn);
                        	}
                        }
                    }
                    
                    // The server may not send (msisdn+duid) for unavailable
                    // msisdns. Mark the remaining msisdns as unavailable.
            		if (mMsisdnList != null && mMsisdnList.size() > 0) {
            			for (Iterator<String> it = mMsisdnList.iterator(); it
            					.hasNext();) {
            				String msisdn = it.next();
            				UserEntry userInfo = new UserEntry(msisdn, 0L, false);
            				if (USERENTRY_FROM_DB != msg.arg1) {
            					if (mDbHandler.isAvailable()) {
            						mDbHandler.updateUserDB(userInfo, svcId);
            					} else {
            						FLog.e("DbHandler is not available", TAG);
            					}
            					// errorOccurred is raised only inside the DB-write branch, so when
            					// arg1 equals USERENTRY_FROM_DB, leftover msisdns alone do not
            					// turn the result into onError.
            					errorOccurred = true;
            				}
            			}
            		}
            		
                    // Both branches put the same list in the bundle; only the callback differs, so
                    // a listener gets the found duids even on onError.
                    if (errorOccurred) {
                        bundle.putStringArrayList("extra_recipients", duidList);
                        FLog.i("some of those are not subscriber (server response), so send callback message as a onError", TAG);
                        mResultCb.onError(mReqId, bundle);
                    } else {
                        bundle.putStringArrayList("extra_recipients", duidList);
                        mResultCb.onSuccess(mReqId, bundle);
                        FLog.i("handleMessage. success with data, " + mReqId, TAG);
                    }
                }
            }
        };
        
        FLog.i("ServiceId:" + svcId + ", ReqId:" + mReqId, TAG);
    }

    /**
     * Requests duid for the phone numbers and reports the result to the
     * given state handler.
     * 
     * @param phonenumber
     * @param curSt
     * @param svcId
     */
    public GetDuidTask(ArrayList<String> phonenumber, StateHandler curSt, int svcId) {
        mPhonenumber = phonenumber;
        mSvcId = svcId;
        mMsisdnList = MsisdnBuilder.buildMsisdnList(mPhonenumber);
        mReqId = 0;
        // A null mResultCb is what run() and mErrorListener test to choose the StateHandler path
        // and send EVENT_NET_ERROR instead of onError.
        mResultCb = null;
        // The StateHandler takes the place of the internal handler, so the reply goes straight to
        // the caller and none of the DB bookkeeping above runs.
        mHandler = curSt;
        mContext = CommonApplication.getContext();
		mDbHandler = DBHandler.open(mContext);
        FLog.i("ServiceId:" + svcId, TAG);
    }

    /**
     * Serves both the first getUserId call and any retry from mLoginHandler, since both pass this
     * listener.
     */
    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            NetworkResponse resp = error.networkResponse;

            if (resp == null) {
                FLog.e("GetUidTask Net error resp == null", TAG);
                if (mResultCb == null) {
                    mHandler.sendEmptyMessage(ChatEvent.EVENT_NET_ERROR);
                } else {
                    mResultCb.onError(mReqId, new Bundle());
                }
            } else {
                // Without a callback only 10009 is sent, and no re-login is attempted. When resp
                // is null, the same failure is reported without status details.
                if (mResultCb == null) {
                    mHandler.sendEmptyMessage(ChatEvent.EVENT_NET_ERROR);
                } else {
                    Bundle bundle = new Bundle();
                    int status = resp.statusCode;
                    byte[] data = resp.data;
                    String responseString = "";
                    if (data != null) {
                        responseString = new String(data, Charset.defaultCharset());
                    }
                    // Either fragment on a 400 starts a login with the current token, and the
                    // request is repeated from mLoginHandler. onError is then left to the login
                    // result or the retried request.
                    boolean loginStarted = false;
                    if (resp.statusCode == 400 && 
                            (responseString.contains("rcode\":4000400112")
                            || responseString.contains("rmsg\":\"Invalid access_token."))) {
                        // The current token is looked up again and handed to LoginManager together
                        // with mLoginHandler, which acts on message 1103.
                        String curAccessToken = ProfileManager.getAccessToken(mContext, null, mSvcId);
                        LoginManager.loginRequest(curAccessToken, mLoginHandler);
                        loginStarted = true;
                    }
                    FLog.e("GetUidTask Net error status=" + status + "[" + responseString + "]", TAG);

                    // Any other failure, including a 400 without either fragment, ends with
                    // onError and an empty Bundle; status and body are only logged.
                    if (!loginStarted) {
                        mResultCb.onError(mReqId, bundle);
                    }
                }
            }
        }
    };

    @Override
    public void run() {
    	ConnectivityManager cm = (ConnectivityManager) 
    			CommonApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
        // Only a missing NetworkInfo stops the request here. A network that is present goes on to
        // getUserId without a further connectivity check.
        if (ni == null) {
            FLog.i("NetworkInfo not available!, can't request getUid", TAG);
            if (mResultCb == null) {
                mHandler.sendEmptyMessage(ChatEvent.EVENT_NET_ERROR);
            } else {
                Bundle bundle = new Bundle();
                mResultCb.onError(mReqId, bundle);
            }
        } else {
            // Sends the phone numbers with the own duid and the access token looked up for mSvcId;
            // mHandler and ChatEvent.EVENT_GET_DUID are passed for the reply.
            ServiceRestApi.getUserId(ChatEvent.EVENT_GET_DUID, mHandler, mErrorListener, mPhonenumber, 
                    Pref.getOrcaProxyServer(),
                    ProfileManager.getMyDuid(mContext,null),
                    ProfileManager.getAccessToken(mContext,null, mSvcId),
                    mSvcId);
            FLog.i("run. request uid", TAG);
        }
    }
    
	/**
	 * Also created with the no-argument constructor, as a field initializer, so it is tied to the
	 * constructing thread's Looper too. Only what 1103 is acted on; other messages are ignored.
	 */
	private final Handler mLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {            
                case 1103:
                    {
                        Bundle bundle = msg.getData();
                        int resultCode = bundle.getInt("extra_login_result");
                        // Result 1 reports onError. Result 2 also broadcasts ACTION_NOT_AUTHENTICATED.
                        // Any other value retries the request.
                        if (resultCode == 1) {
                            FLog.i("EasySignUp login result fail", TAG);
                            mResultCb.onError(mReqId, new Bundle());
                        } 
                        else if (resultCode == 2) {
                            Intent intentNotAuth = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_NOT_AUTHENTICATED");
                            FreeMessageBroadcaster.sendBroadcast(-1, intentNotAuth);    
                            FLog.e("EasySignUp login result. You're not authenticated user.", TAG);
                            mResultCb.onError(mReqId, new Bundle());
                        } 
                        else {
                            // The retry looks up the own duid and token with the imsi from the
                            // login result, after setAuthInfo. It reuses mHandler and
                            // mErrorListener, so another token error can start another login.
                            String imsi = bundle.getString("extra_imsi");

							ProfileManager.setAuthInfo(mContext, mSvcId);

							ServiceRestApi.getUserId(ChatEvent.EVENT_GET_DUID, mHandler, mErrorListener,
									mPhonenumber, Pref.getOrcaProxyServer(), ProfileManager.getMyDuid(mContext, imsi),
									ProfileManager.getAccessToken(mContext, imsi, mSvcId), mSvcId);
                        }
                    }
                    break;
            }
        }
	};

}
