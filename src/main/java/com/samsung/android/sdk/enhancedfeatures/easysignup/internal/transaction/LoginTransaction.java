/*
 * Gets a current access token for the SIM's account and reports a numeric result, either through a
 * Messenger passed in the intent or through an EnhancedAccountListener. login creates a
 * StateHandler on the main looper that starts in IdleState and posts the intent extras to it.
 * IdleState sends the message straight to ResultState when there is no SIM or DUID, or when the
 * stored token differs from the caller's; otherwise LoginState asks EasySignUpTokenManager for a
 * new token. ResultState reports 0, 1 or 2. updateAccessToken and updateRefreshToken are separate
 * synchronous paths that write tokens to AccountDBMgr and start the heartbeat service.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.accountinterface.EasySignUpTokenManager;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.GldDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.account.AccountServerResultCode;
import com.samsung.android.sdk.ssf.account.TokenManager;
import com.samsung.android.sdk.ssf.account.io.JoinReqInfo;
import com.samsung.android.sdk.ssf.account.io.JoinResponse;
import com.samsung.android.sdk.ssf.account.io.LoginResponse;
import com.samsung.android.sdk.ssf.account.io.PushInfo;
import com.samsung.android.sdk.ssf.common.transaction.HandlerState;
import com.samsung.android.sdk.ssf.common.transaction.StateHandler;
import com.samsung.android.sdk.ssf.contact.server.ContactException;

import java.util.ArrayList;
import java.util.Locale;

public class LoginTransaction implements TokenValue{
	private final String TAG = "LoginTransaction";
	private StateHandler mStHandler;
	private Context mContext;
	private EnhancedAccountListener mListener;
	private HandlerState mIdleState		= new IdleState();
	private HandlerState mLoginState	= new LoginState();
	private HandlerState mResultState	= new ResultState();
	/**
	 * Reply channel taken from the "extra_cb_handler" extra; when set, it is used instead of
	 * mListener.
	 */
	private Messenger mMessenger 		= null;
	private String mImsi				= null;
	private String mNewAccessToken		= null;
	/**
	 * Server result code of a login error other than a bad refresh token; -1 means none was
	 * recorded.
	 */
	private int mErrorCode				= -1;

	public void login(Context context, Intent intent) {
		mContext = context;
		ELog.i("SERVICE CREATED", TAG);// 1st entrance
		// Each call builds a fresh handler and replaces mStHandler, which all states use for
		// deferring, transitions and replies.
		mStHandler = new StateHandler(mContext.getMainLooper(), TAG);
		mStHandler.setInitialState(mIdleState);
		mErrorCode = -1;
		// Do normal work
		if (intent != null) {
			Message msg = obtainEventMessage(intent);
			mStHandler.sendMessage(msg);
		}

	}
	/**
	 * login transaction.
	 * The intent extras may carry the current "accessToken" string.
	 */
	public void login(Context context, Intent intent, EnhancedAccountListener esListener) {
		mListener = esListener;
		login(context, intent);
	}
	private Message obtainEventMessage(Intent intent) {
		Message msg = mStHandler.obtainMessage();
		// Cleared on each call so a Messenger from an earlier intent is not reused.
		mMessenger = null;

		if (intent != null) {
			msg.setData(intent.getExtras());

			if (intent.hasExtra("extra_cb_handler")) {
				mMessenger = intent.getParcelableExtra("extra_cb_handler");
			}
		}

		return msg;
	}
	private void notifyLoginResult(int serviceId, int result) {
		ELog.i("notifyLoginResult : serviceId = " + serviceId + " , result = " + result, TAG);
		
		// The Messenger takes priority over the listener; a RemoteException is only printed, and
		// no other callback is made.
		if (mMessenger != null) {
			Message msg = Message.obtain();
			msg.what = TOKEN_LOGIN;
			msg.arg1 = result;

			try {
				mMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else if(mListener != null){
			// Through the listener only 0 counts as success; 1 and 2 arrive through onError, with
			// that value as the error code.
			if(result == 0) {
				mListener.onSuccess(new EnhancedAccountResponseInfo(TOKEN_LOGIN, -1, serviceId));
			} else {
				mListener.onError(new EnhancedAccountErrorResponse(result, null));
			}
		}

	}

	/**
	 * Returns true only when the server answers HTTP 200: the new token is stored for the current
	 * IMSI and the heartbeat service is started; a null response or any other result code gives
	 * false.
	 */
	public boolean updateAccessToken() {
		try {
			mImsi = SimUtil.getIMSI();
			LoginResponse loginResponse = TokenManager.updateAccessTokenInSync(CommonApplication.getSsfClient(mImsi));
			ELog.d("Login response: " + loginResponse + ", IMSI: " + mImsi, TAG);
			if (loginResponse != null) {
				if (loginResponse.httpStatusCode == 200) {
					ELog.d("New access_token received, IMSI: " + mImsi, TAG);
					mNewAccessToken = loginResponse.getAccessToken();
					AccountDBMgr.setAccessToken(mImsi, mNewAccessToken);
					startHeartbeat();
					return true;
				}
				// A bad refresh token, whether as result code or as ContactException, hands over
				// to updateRefreshToken and returns its result.
				if (loginResponse.resultCode == AccountServerResultCode.BAD_REFRESH_TOKEN) {
					ELog.d("Invalid refresh token. Refresh 'Refresh_Token'.", TAG);
					return updateRefreshToken();
				}
				// An unauthenticated or deactivated device has its account removed and
				// deregistration notified, and the method still returns false.
				if (loginResponse.resultCode == AccountServerResultCode.DEVICE_NOT_AUTHUNTICATED || loginResponse.resultCode == AccountServerResultCode.DEACTIVATED_USER) {
					ELog.d("Device was not authenticated atlogin response. ", TAG);
					AccountDBMgr.removeAccount(mImsi);
					CommonApplication.getEnhancedFeaturesInstance().notifyDeregister();
				}
			}
		} catch (ContactException e) {
			e.printStackTrace();
			if (e.getErrorCode() == AccountServerResultCode.BAD_REFRESH_TOKEN) {
				ELog.d("Invalid refresh token. Refresh 'Refresh_Token'.", TAG);
				return updateRefreshToken();
			}
			if (e.getErrorCode() == AccountServerResultCode.DEVICE_NOT_AUTHUNTICATED || e.getErrorCode() == AccountServerResultCode.DEACTIVATED_USER) {
				ELog.d("Device was not authenticated.", TAG);
				AccountDBMgr.removeAccount(mImsi);
				CommonApplication.getEnhancedFeaturesInstance().notifyDeregister();
			}
		}
		return false;
	}

	public boolean updateRefreshToken() {
		mImsi = SimUtil.getIMSI();
		int[] sids = EasySignUpInterface.getSupportServices(mContext);
		ArrayList<PushInfo> pushInfoArrayList = new ArrayList<PushInfo>();
		// The push list holds 0, 1 or 2 entries: SPP when an SPP id is stored, GCM when a GCM id
		// is stored and GCM support is on.
		if (CommonPref.getSppRegId() != null) {
			PushInfo pushInfo = new PushInfo(CommonPref.getSppRegId(), "SPP");
			pushInfoArrayList.add(pushInfo);
		}
		if (CommonPref.getGcmRegId() != null && CommonFeature.SUPPORT_GCM) {
			PushInfo pushInfo = new PushInfo(CommonPref.getGcmRegId(), "GCM");
			pushInfoArrayList.add(pushInfo);
		}
		JoinReqInfo joinReqInfo = new JoinReqInfo(CommonPref.getDeviceId(), mImsi, Locale.getDefault().toString(),
				pushInfoArrayList.toArray(new PushInfo[0]), sids);
		try {
			JoinResponse resp = TokenManager.updateRefreshTokenInSync(CommonApplication.getSsfClient(mImsi), joinReqInfo);
			// On HTTP 200 the DUID, refresh and access tokens are all stored for the IMSI; any
			// other response returns false without changes.
			if (resp != null && resp.httpStatusCode == 200) {
				AccountDBMgr.setDuid(mImsi, resp.getDeviceUniqueId());
				AccountDBMgr.setRefreshToken(mImsi, resp.getRefreshToken());
				AccountDBMgr.setAccessToken(mImsi, resp.getAccessToken());
				SsfClient ssfClient = CommonApplication.getSsfClient(mImsi);
				// Server URLs are set and the heartbeat started only when a client exists for this
				// IMSI, but the GLD data is saved either way.
				if (ssfClient != null) {
					ssfClient.setServerURL(resp.getServerUrls());
					startHeartbeat();
				}
				GldDBMgr.setGldData(resp.getServerUrls());
				return true;
			}
		} catch (ContactException e) {
			ELog.e(e, TAG);
			// Unlike updateAccessToken, only DEVICE_NOT_AUTHUNTICATED removes the account here.
			if (e.getErrorCode() == AccountServerResultCode.DEVICE_NOT_AUTHUNTICATED) {
				ELog.d("Device was not authenticated.", TAG);
				AccountDBMgr.removeAccount(mImsi);
				CommonApplication.getEnhancedFeaturesInstance().notifyDeregister();
			}
		}
		return false;
	}

	private void startHeartbeat() {
		Intent it = new Intent(CommonApplication.getContext(), HeartBeatTransaction.class);
		// Lets the intent also match components in packages that are in the stopped state.
		it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		CommonApplication.getContext().startService(it);
	}

	public class LoginState extends HandlerState {
		@Override
		protected void enter(Message message) {
			// Cleared on entry, so a login that ends in an error other than a bad refresh token
			// leaves it null, which ResultState reports as 1.
			mNewAccessToken = null;
			EasySignUpTokenManager accountMgr = new EasySignUpTokenManager(CommonApplication.getContext());
			accountMgr.login(TOKEN_LOGIN, mStHandler);
		}

		@Override
		protected void processMessage(Message message) {
			switch (message.what) {
			case TOKEN_LOGIN: {
				LoginResponse resp = (LoginResponse) message.obj;
				mNewAccessToken = resp.getAccessToken();
				mStHandler.transTo(mResultState);
				break;
			}
			case TOKEN_GET_REFRESH_TOKEN: {
				Bundle data = message.getData();
				// A reply from the refresh-token path carries the token in its data bundle under
				// "accessToken", not in obj.
				mNewAccessToken = data.getString("accessToken");
				
				mStHandler.transTo(mResultState);
				break;
			}
			case TOKEN_ERROR: {
				SsfResult errorResp = (SsfResult) message.obj;
				// No transition here: the machine stays in LoginState and waits for
				// GetRefreshTokenTransaction to reply through the Messenger built on mStHandler.
				if(errorResp.resultCode == AccountServerResultCode.BAD_REFRESH_TOKEN) { //expired refresh token, get a new one
					GetRefreshTokenTransaction getRtk = new GetRefreshTokenTransaction();
					Intent it = new Intent();
					it.putExtra("extra_cb_handler", new Messenger(mStHandler));
					it.putExtra("imsi", mImsi);
					
					getRtk.getRefreshToken(mContext, it);
				} else {
					mErrorCode = errorResp.resultCode;
					mStHandler.transTo(mResultState);
				}
				break;
			}
			default: {
				mStHandler.deferMessage(message);
			}
			}
		}
	}
	public class ResultState extends HandlerState {
		@Override
		protected void processMessage(Message message) {
			// Reads the service id from the message this state processes; when it is absent, -1 is
			// reported.
			Bundle bundle = message.getData();
			int serviceId = -1;
			if(bundle.containsKey("service_id")) {
				serviceId = bundle.getInt("service_id");
			}
			// The order matters: a missing DUID reports 2 even when a token is known; otherwise a
			// null token reports 1, and a known token is stored and reported as 0.
			if (AccountDBMgr.getDuid(mImsi) == null) {
				notifyLoginResult(serviceId, 2);
				ELog.i("BR : com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT, result = 0", TAG);
			} else if (mNewAccessToken == null) {
				notifyLoginResult(serviceId, 1);
			} else {
				AccountDBMgr.setAccessToken(mImsi, mNewAccessToken);
				notifyLoginResult(serviceId, 0);
			}
		}
	}

	public class IdleState extends HandlerState {
		@Override
		protected void processMessage(Message message) {
			// Without an IMSI no server call is made, and ResultState decides the result.
			if(SimUtil.isImsiAvailable()) {
				mImsi = SimUtil.getIMSI();
				String inputAccessToken = message.getData().getString("accessToken");
				String curAccessToken= AccountDBMgr.getAccessToken(mImsi);
				
				ELog.d("inputAccessToken present : " + (inputAccessToken != null), TAG);
				ELog.d("curAccessToken present : " + (curAccessToken != null), TAG);
				
				// No DUID means ResultState reports 2 with no server call.
				if(AccountDBMgr.getDuid(mImsi) == null) {
					mStHandler.deferMessage(message);
					mStHandler.transTo(mResultState);
					//deauth
				} else if(curAccessToken != null && (inputAccessToken == null || !inputAccessToken.equals(curAccessToken))) {
					ELog.i("input AccessToken is different with ESU's. Just use ESU's.", TAG);
					mNewAccessToken = curAccessToken;
					mStHandler.deferMessage(message);
					mStHandler.transTo(mResultState);
				} else {
					mStHandler.deferMessage(message);
					mStHandler.transTo(mLoginState);
				}					
			} else {
				mStHandler.deferMessage(message);
				mStHandler.transTo(mResultState);	
			}
		}
		
	}
}
