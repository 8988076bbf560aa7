/*
 * Static helpers that turn Intent-driven requests into calls on the account SDK objects that
 * SDKInterface supplies. Most methods build a listener from the Intent, and sometimes the Context,
 * so the SDK's reply can be matched to the request. They then fetch the current EnhancedAccount
 * and forward the call. If that account is null they only log an error, so the listener is never
 * invoked. Value getters return a fallback instead: false, null or 0L. The class holds no state
 * besides TAG and fetches the SDK objects again on every call, so it needs no setup order of its
 * own.
 */
package com.samsung.android.coreapps.easysignup.wrapper;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.util.EPref;
import com.samsung.android.coreapps.easysignup.wrapper.Listener.AccountPushListener;
import com.samsung.android.coreapps.easysignup.wrapper.Listener.DisableServiceListener;
import com.samsung.android.coreapps.easysignup.wrapper.Listener.EnableServiceListener;
import com.samsung.android.coreapps.easysignup.wrapper.Listener.Get2FARequestsListener;
import com.samsung.android.coreapps.easysignup.wrapper.Listener.IsAuthenticatedListener;
import com.samsung.android.coreapps.easysignup.wrapper.Listener.IsValidListener;
import com.samsung.android.coreapps.easysignup.wrapper.Listener.LoginListener;
import com.samsung.android.coreapps.easysignup.wrapper.Listener.RecoveryAuthListener;
import com.samsung.android.coreapps.easysignup.wrapper.Listener.RecoveryAuthRegisterListener;
import com.samsung.android.coreapps.easysignup.wrapper.Listener.RegisterListener;
import com.samsung.android.coreapps.easysignup.wrapper.Listener.Request2FAListener;
import com.samsung.android.coreapps.easysignup.wrapper.Listener.SamsungAccountServiceListener;
import com.samsung.android.coreapps.easysignup.wrapper.Listener.StubCheckListener;
import com.samsung.android.coreapps.easysignup.wrapper.Listener.TNCVerifyListener;
import com.samsung.android.coreapps.easysignup.wrapper.Listener.UnregisterListener;
import com.samsung.android.coreapps.easysignup.wrapper.Listener.UpdateServiceListener;
import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccount;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccountEx;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountMessageListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccountMessageRequest;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountMessageResponse;

import java.util.ArrayList;

public class EnhancedAccountWrapper {
	
	/**
	 * Passed as the second argument of every ELog call, so all log lines from these helpers share
	 * one tag.
	 */
	private static final String TAG = EnhancedAccountWrapper.class.getSimpleName();

	/**
	 * Each call creates a new listener and hands it to the SDK without keeping a reference, so
	 * this class has no way to remove it later.
	 */
	public static void addAccountPushListener(Context context) {
		AccountPushListener accountPushListener = new AccountPushListener(context);
		EnhancedAccount ea = SDKInterface.getEnhancedAccount();
		if(ea != null) {
			ea.addAccountPushListener(accountPushListener);
		} else {
			ELog.e("addAccountPushListener : EnhancedAccount is null!", TAG);
		}
	}

	/**
	 * The Intent goes into the listener rather than the SDK call, so the reply can carry whatever
	 * the requester put in the Intent.
	 */
	public static void isAuthenticated(Context context, Intent intent) {
		IsAuthenticatedListener listener = new IsAuthenticatedListener(context, intent);
		EnhancedAccount ea = SDKInterface.getEnhancedAccount();
		if(ea != null) {
			ea.isAuthenticated(listener);
		} else {
			ELog.e("isAuthenticated : EnhancedAccount is null!", TAG);
		}
	}

	/**
	 * Unlike most methods here, the manager result is used directly with no null check, and no
	 * error is logged.
	 */
	public static void login(Context context, Intent intent) {
		LoginListener listener = new LoginListener(intent);
		SDKInterface.getEnhancedAccountManager().login(context, listener);
	}

	/**
	 * The listener is built before the early-return check, so on the skipped path it is created
	 * but never passed on.
	 */
	public static void enableService(Context context, Intent intent) {
		EnableServiceListener listener = new EnableServiceListener(context, intent);

		int serviceId = intent.getIntExtra("service_id", -1);
		boolean bFromSettingDefaultSms = intent.getBooleanExtra(
				"from_setting_default_sms", false);
		ELog.i("bFromSettingDefaultSms : " + bFromSettingDefaultSms, TAG);

		// The skip applies only when all of these hold: the request came from the default-SMS
		// setting, the service id is 1, the action is ACTION_SERVICE_ON, and the stored
		// free-message status is 0.
		if (bFromSettingDefaultSms) {
			if (serviceId == 1
					&& intent
							.getAction()
							.equals("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON")) {
				// A missing preference defaults to 1, which lets the request through. For example,
				// flag true, service_id 1, action ACTION_SERVICE_ON and a stored 0 returns here
				// without enabling anything, while the same Intent with no stored value reaches
				// enableService.
				int lastFreeMessageStatus = EPref.getInt("last_free_message_status", 1);
				ELog.i("lastFreeMessageStatus : " + lastFreeMessageStatus, TAG);
				
				if(lastFreeMessageStatus  == 0) {
					return;
				}
			}
		}
		
		EnhancedAccount ea = SDKInterface.getEnhancedAccount();
		if(ea != null) {
			ea.enableService(intent, listener);
		} else {
			ELog.e("enableService : EnhancedAccount is null!", TAG);
		} 
	}

	public static void disableService(Context context, Intent intent) {
		DisableServiceListener listener = new DisableServiceListener(context, intent);
		EnhancedAccount ea = SDKInterface.getEnhancedAccount();
		if(ea != null) {
			ea.disableService(intent, listener);
		} else {
			ELog.e("disableService : EnhancedAccount is null!", TAG);
		} 
	}

	public static void startHeartBeat(Context context) {
		SDKInterface.getEnhancedAccountManager().startHeartBeat(context);
	}

	/**
	 * No listener is involved and nothing is reported back here; the Intent parameter is not read.
	 */
	public static void getPolicy(Context context, Intent intent) {
		EnhancedAccount ea = SDKInterface.getEnhancedAccount();
		if(ea != null) {
			ea.getPolicy(context);
		} else {
			ELog.e("getPolicy : EnhancedAccount is null!", TAG);
		} 
	}

	/**
	 * The guid extra is passed as read, so it is null when the Intent lacks it.
	 */
	public static void getUserV2(Intent intent) {
		SamsungAccountServiceListener listener = new SamsungAccountServiceListener(intent);
		EnhancedAccountEx eaex = SDKInterface.getEnhancedAccountEx();
		EnhancedFeatures ef = SDKInterface.getEnhancedFeatures();
		String guid = intent.getStringExtra("guid");
		// Both SDK objects must be present, although the call itself is static and receives only
		// the EnhancedFeatures instance.
		if(eaex != null && ef != null) {
			EnhancedAccountEx.getPreviousDeviceInfo(ef, guid, listener);
		} else {
			ELog.e("getUserV2 : EnhancedAccount is null!", TAG);
		} 
	}

	/**
	 * A missing account also yields false, so callers cannot tell "not registered" from "SDK
	 * unavailable".
	 */
	public static boolean isRegistered() {
		EnhancedAccount ea = SDKInterface.getEnhancedAccount();
		if(ea != null) {
			return ea.isRegistered();
		} else {
			ELog.e("isRegistered : EnhancedAccount is null!", TAG);
			return false;
		}
	}

	/**
	 * The cc and national_phone_number extras must be string array lists with at least one
	 * element. Only index 0 of each is used, so lists of two countries and two numbers still send
	 * a single request for the first pair. A missing or empty list makes get(0) throw.
	 */
	public static void request2FA(Intent intent, boolean is2FAVer3) {
		Request2FAListener listener = new Request2FAListener(intent);
		ArrayList<String> cccList = intent.getStringArrayListExtra("cc");
		ArrayList<String> nationalPhoneNumberList = intent.getStringArrayListExtra("national_phone_number");
		EnhancedAccount ea = SDKInterface.getEnhancedAccount();
		if(ea != null) {
			// The version-3 path also sends the service_id extra (default -1) and a fixed false
			// flag; the older path sends only the number pair.
			if(is2FAVer3) {
				int serviceId = intent.getIntExtra("service_id", -1);
				ea.request2FAVer3(cccList.get(0), nationalPhoneNumberList.get(0), false, serviceId, listener);
			} else {
				ea.request2FA(cccList.get(0), nationalPhoneNumberList.get(0), listener);
			}
		} else {
			ELog.e("request2FA : EnhancedAccount is null!", TAG);
		}
	}

	/**
	 * Cancel uses the same first-element rule and the same listener type as request2FA, so the
	 * reply is handled the same way.
	 */
	public static void cancel2FARequest(Intent intent) {
		Request2FAListener listener = new Request2FAListener(intent);
		ArrayList<String> cccList = intent.getStringArrayListExtra("cc");
		ArrayList<String> nationalPhoneNumberList = intent.getStringArrayListExtra("national_phone_number");
		EnhancedAccount ea = SDKInterface.getEnhancedAccount();
		if(ea != null) {
			ea.cancel2FARequest(cccList.get(0), nationalPhoneNumberList.get(0), listener);
		} else {
			ELog.e("cancel2FARequest : EnhancedAccount is null!", TAG);
		}
	}

	/**
	 * auth_code is forwarded as read, so it is null when the Intent lacks it.
	 */
	public static void confirm2FA(Intent intent) {
		Request2FAListener listener = new Request2FAListener(intent);
		String authCode=intent.getStringExtra("auth_code");
		EnhancedAccount ea = SDKInterface.getEnhancedAccount();
		if(ea != null) {
			ea.confirm2FA(authCode, listener);
		} else {
			ELog.e("request2FAuth : EnhancedAccount is null!", TAG);
		}
	}

	public static void get2FARequests(Intent intent) {
		Get2FARequestsListener listener = new Get2FARequestsListener(intent);
		EnhancedAccount ea = SDKInterface.getEnhancedAccount();
		if(ea != null) {
			ea.get2FARequests(listener);
		} else {
			ELog.e("get2FARequests : EnhancedAccount is null!", TAG);
		}
	}

	/**
	 * The whole Intent is handed to the SDK, which reads its own extras from it.
	 */
	public static void register(Context context, Intent intent) {
		RegisterListener listener = new RegisterListener(context, intent);
		EnhancedAccount ea = SDKInterface.getEnhancedAccount();
		if(ea != null) {
			ea.register(intent, listener);
		} else {
			ELog.e("register : EnhancedAccount is null!", TAG);
		} 
	}

	public static void unregister(Intent intent) {
		UnregisterListener listener = new UnregisterListener(intent);
		EnhancedAccount ea = SDKInterface.getEnhancedAccount();
		if(ea != null) {
			ea.unregister(listener);
		} else {
			ELog.e("unregister : EnhancedAccount is null!", TAG);
		} 
	}

	/**
	 * Recovery reuses the plain authentication check; only RecoveryAuthListener differs, so the
	 * recovery behaviour depends on how that listener handles the result.
	 */
	public static void recoveryAuth(Context context, Intent intent) {
		RecoveryAuthListener listener = new RecoveryAuthListener(context, intent);
		EnhancedAccount ea = SDKInterface.getEnhancedAccount();
		if(ea != null) {
			ea.isAuthenticated(listener);
		} else {
			ELog.e("recoveryAuth : EnhancedAccount is null!", TAG);
		} 
	}

	/**
	 * Same SDK register call as register(), so the recovery flow differs only by its listener.
	 */
	public static void recoveryAuthRegister(Context context, Intent intent) {
		RecoveryAuthRegisterListener listener = new RecoveryAuthRegisterListener(context, intent);
		EnhancedAccount ea = SDKInterface.getEnhancedAccount();
		if(ea != null) {
			ea.register(intent, listener);
		} else {
			ELog.e("recoveryAuthRegister : EnhancedAccount is null!", TAG);
		} 
	}

	/**
	 * Builds one push message addressed to a single receiver. Here cc and national_phone_number
	 * are read as single strings, while request2FA reads the same keys as string lists, so an
	 * Intent must carry the type that matches the method it targets.
	 */
	public static void sendMessage(Context context, Intent intent) {
		EnhancedAccountMessageRequest request = new EnhancedAccountMessageRequest();
		// A missing service_id defaults to 0 here, not the -1 used elsewhere in this class.
		request.setTargetSid(intent.getIntExtra("service_id", 0));
		EnhancedAccountMessageRequest.PushMessage message = new EnhancedAccountMessageRequest.PushMessage(intent.getStringExtra("desc"));
		message.setTitle(intent.getStringExtra("title"));
		message.setPackage(intent.getStringExtra("pkg"));
		message.setUrl(intent.getStringExtra("url"));
		message.setImageUrl(intent.getStringExtra("imgae_url"));
		message.setExternalFields(intent.getStringExtra("ext_fields"));
		request.setPushMessage(message);
		request.setReciverInformation(new EnhancedAccountMessageRequest.ReceiverInfo[] {
				new EnhancedAccountMessageRequest.ReceiverInfo(intent.getStringExtra("cc"), intent.getStringExtra("national_phone_number"))});
		// The inline listener only logs the outcome; nothing is passed back to the requester.
		EnhancedAccountEx.sendMessage(context, request, new EnhancedAccountMessageListener() {
			@Override
			public void onSuccess(EnhancedAccountMessageResponse response) {
				ELog.i("sendMessage : " + response, TAG);
			}

			@Override
			public void onError(EnhancedAccountErrorResponse response) {
				// Only the error code is logged, so other fields of the error response are
				// dropped.
				ELog.e("sendMessage : error " + response.getErrorCode(), TAG);
			}
		});
	}

	/**
	 * service_id_list must be an integer array list; if it is absent, null is passed to the
	 * manager as is.
	 */
	public static void updateService(Context context, Intent intent) {
		UpdateServiceListener listener = new UpdateServiceListener(intent);
		ArrayList<Integer> joinServiceList = intent.getIntegerArrayListExtra("service_id_list");
		SDKInterface.getEnhancedAccountManager().updateService(context, joinServiceList, listener);
	}


	/**
	 * Reuses UpdateServiceListener, so GCM id updates report through the same reply path as
	 * service updates.
	 */
	public static void updateGcmId(Context context, Intent intent) {
		UpdateServiceListener listener = new UpdateServiceListener(intent);
		SDKInterface.getEnhancedAccountManager().updateGcmId(context,listener);
	}


	/**
	 * A missing token extra is sent as -1, and a missing imsi as null.
	 */
	public static void getVerifyTNCForEasySignup(Context context, Intent intent) {
		TNCVerifyListener listener = new TNCVerifyListener(context, intent);
		String imsi = intent.getStringExtra("imsi");
		EnhancedAccount ea = SDKInterface.getEnhancedAccount();
		if(ea != null) {
			ea.getVerifyTNCForEasySignup(context, imsi, intent.getIntExtra("token", -1), listener);
		} else {
			ELog.e("getVerifyTNCForEasySignup : EnhancedAccount is null!", TAG);
		}
	}

	/**
	 * Shares TNCVerifyListener with the verify call; marketing consent defaults to false when the
	 * extra is absent.
	 */
	public static void createTNCInfoForEasySignup(Context context, Intent intent) {
		TNCVerifyListener listener = new TNCVerifyListener(context, intent);
		String imsi = intent.getStringExtra("imsi");
		EnhancedAccount ea = SDKInterface.getEnhancedAccount();
		if(ea != null) {
			ea.createTNCInfoForEasySignup(context, imsi, intent.getIntExtra("token", -1), intent.getBooleanExtra("agreeMarketing", false), listener);
		} else {
			ELog.e("createTNCInfoForEasySignup : EnhancedAccount is null!", TAG);
		}
	}

	/**
	 * Same null-guard pattern as the other calls; the local name does not change which object is
	 * used.
	 */
	public static void stubUpdateCheck(Intent intent) {
		StubCheckListener listener = new StubCheckListener(intent);
		EnhancedAccount stub = SDKInterface.getEnhancedAccount();
		if(stub != null) {
			stub.stubUpdateCheck(listener);
		} else {
			ELog.e("stubUpdateCheck : EnhancedAccount is null!", TAG);
		}
	}

	/**
	 * The lookup uses the key_msisdn extra and calls the static getUserInfo without any null
	 * guard.
	 */
	public static void isValid(Context context, Intent intent) {
		IsValidListener isValidListener = new IsValidListener(context, intent);
		SDKInterface.getEnhancedAccountEx();
		EnhancedAccountEx.getUserInfo(SDKInterface.getEnhancedFeatures(), intent.getStringExtra("key_msisdn"), isValidListener);
	}

	/**
	 * Delegates directly to a static SDK method, with no null check or logging.
	 */
	public static String getAccessToken(Context context, String imsi) {
		return EnhancedAccountEx.getAccessToken(context, imsi);
	}

	public static String getImsi() {
		EnhancedAccount ea = SDKInterface.getEnhancedAccount();
		if(ea != null) {
			return ea.getImsi();
		} else {
			ELog.e("getImsi : EnhancedAccount is null!", TAG);
			return null;
		}
	}
	
	/**
	 * Reduces the SDK's int result to a boolean: -1 gives false, and any other value, including 0,
	 * gives true. A missing account also gives false.
	 */
	public static boolean getSupportedFeatures(Context context, int serviceId) {
		EnhancedAccount ea = SDKInterface.getEnhancedAccount();
		if(ea != null) {
			return ea.getSupportedFeatures(context, serviceId) != -1;
		} else {
			ELog.e("getSupportedFeatures : EnhancedAccount is null!", TAG);
			return false;
		}
	}

	/**
	 * Returns null when the account is missing, the same fallback used by the other string getters
	 * below.
	 */
	public static String getSIDs(String imsi) {
		EnhancedAccount ea = SDKInterface.getEnhancedAccount();
		if(ea != null) {
			return ea.getSIDs(imsi);
		} else {
			ELog.e("getSIDs : EnhancedAccount is null!", TAG);
			return null;
		}
	}
	public static String getJoinSIDs(String imsi) {
		EnhancedAccount ea = SDKInterface.getEnhancedAccount();
		if(ea != null) {
			return ea.getJoinSIDs(imsi);
		} else {
			ELog.e("getJoinSIDs : EnhancedAccount is null!", TAG);
			return null;
		}
	}
	public static String getDuid(String imsi) {
		EnhancedAccount ea = SDKInterface.getEnhancedAccount();
		if(ea != null) {
			return ea.getDuid(imsi);
		} else {
			ELog.e("getDuid : EnhancedAccount is null!", TAG);
			return null;
		}
	}
	public static String getRefreshToken(String imsi) {
		EnhancedAccount ea = SDKInterface.getEnhancedAccount();
		if(ea != null) {
			return ea.getRefreshToken(imsi);
		} else {
			ELog.e("getRefreshToken : EnhancedAccount is null!", TAG);
			return null;
		}
	}
	public static String getMsisdn(String imsi) {
		EnhancedAccount ea = SDKInterface.getEnhancedAccount();
		if(ea != null) {
			return ea.getMsisdn(imsi);
		} else {
			ELog.e("getMsisdn : EnhancedAccount is null!", TAG);
			return null;
		}
	}

	/**
	 * 0L is returned when the account is missing, so callers cannot tell that case from a stored
	 * time of 0.
	 */
	public static long getTNCsettingTime(String imsi) {
		EnhancedAccount ea = SDKInterface.getEnhancedAccount();
		if(ea != null) {
			return ea.getTncSettingTime(imsi);
		} else {
			ELog.e("getTNCsettingTime : EnhancedAccount is null!", TAG);
			return 0L;
		}
	}
	  /**
	   * When the account is missing, the time is not stored anywhere; the call only logs an error.
	   */
	  public static void setTNCsettingTime(String imsi,long time){
		  EnhancedAccount ea = SDKInterface.getEnhancedAccount();
			if(ea != null) {
				ea.setTncSettingTime(imsi, time);
			} else {
				ELog.e("setTNCsettingTime : EnhancedAccount is null!", TAG);
			}
	  }
}
