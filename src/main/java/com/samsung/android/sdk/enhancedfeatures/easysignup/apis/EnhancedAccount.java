/*
 * Exposes the easy-signup account operations of the enhanced-features SDK through one shared
 * object obtained from getInstance, which stores the push IDs in preferences and registers a
 * callback interface with the supplied EnhancedFeatures. The request methods pack their arguments
 * into an Intent with a fixed action and named extras and hand it, with the caller's listener, to
 * a transaction object that reports back to that listener. A SecurityException thrown while doing
 * so is turned into a DEVICE_PERMISSIONS_DENIED error posted to the listener. Incoming push
 * messages arrive through the registered callback, are sorted by their JSON push_type and
 * forwarded to the push listener. Deregistration stops scheduled work and clears stored
 * identifiers and timing preferences, and the remaining methods read or write account and policy
 * data through the database managers.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccount2FAAuthConfirmListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccount2FARequestListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountAuthInfoListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountAuthListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountPushListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountStubCheckListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountTNCCheckListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccount2FAConfirmInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccount2FARequestInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountNewMessage;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountServiceInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.PolicyDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.network.SppPushClient;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.CheckTNCTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.DeleteAccountTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.GetPolicyTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.GetUserTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.HeartBeatTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.Is2FARequestTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.IsAuthTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.JoinTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.SamsungAppsStubTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.ServiceOnOffTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.TwoFATransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.UpdateTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.EnhancedFeatureInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CscUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.NumberUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PackageUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PermissionUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.account.io.MT2FAuthReqPush;
import com.samsung.android.sdk.ssf.account.io.MT2FAuthResultPush;
import com.samsung.android.sdk.ssf.account.io.NoticeMessage;

import java.io.File;
import java.util.ArrayList;

public class EnhancedAccount {

	private static final String TAG = "EnhancedAccount";

	/**
	 * Set once in the constructor and never null afterwards; supplies the context, this SDK's
	 * service id and the profile-sync flag used by nearly every request below.
	 */
	private EnhancedFeatures mEF;
	/**
	 * Null until addAccountPushListener is called; every branch of onPushReceive checks it before
	 * calling back.
	 */
	private EnhancedAccountPushListener mPushListener;	

	/**
	 * Static, so a listener added through one instance stays visible after getInstance replaces
	 * the singleton. In this class it is only stored and handed back by getAuthListener.
	 */
	private static EnhancedAccountAuthListener mAuthListener;
	private static final String TEST_CHECK_FILENAME = "Go_to_andromeda.test";

    private static EnhancedAccount sInstance;

    /**
     * Returns the shared instance, building a new one when none exists or when the given
     * EnhancedFeatures is not equal to the one the current instance holds. A null argument is
     * logged and yields null without touching the current instance. Each rebuild writes the SPP
     * and GCM IDs to preferences and registers this class's callback with the new
     * EnhancedFeatures. The constructor's IllegalArgumentException for a null ID is not caught
     * here and reaches the caller. Being synchronized, two concurrent calls with the same
     * EnhancedFeatures cannot both build an instance.
     */
    public static synchronized EnhancedAccount getInstance(@NonNull EnhancedFeatures ef){

        if(ef == null){
            ELog.d( "enhancedfeature instance was null", TAG);
            return null;
        }
        if(sInstance == null){

            sInstance = new Builder().enhancedFeatures(ef)
                    .addSppID(ef.getSppId())
                    .addGcmID(ef.getGcmId())
                    .build();
        }else{
            // Comparison uses equals, so passing an equal but different EnhancedFeatures object
            // keeps the existing instance and its listeners.
            if(!sInstance.getEnhancedFeatures().equals(ef)){
                sInstance = new Builder().enhancedFeatures(ef)
                        .addSppID(ef.getSppId())
                        .addGcmID(ef.getGcmId())
                        .build();
            }
        }
        return sInstance;
    }

    private EnhancedFeatures getEnhancedFeatures()
    {
        return mEF;
    }

    /**
     * Collects the EnhancedFeatures and the two push IDs for the private constructor; the ID
     * setters persist their value to preferences at the moment they are called, before build runs
     * the constructor's null check.
     */
    private static class Builder{
        EnhancedFeatures enhancedFeatures;
        String GCM_ID;
        String SPP_APP_ID;

        public Builder(){}

        public Builder enhancedFeatures(@NonNull EnhancedFeatures ef){
            enhancedFeatures = ef;
            return this;
        }

        public Builder addGcmID(@NonNull String gcmId){
            GCM_ID = gcmId;

            ELog.d("GCM_ID id is " + GCM_ID, TAG);
            // Written under PREFS_GCMID here rather than in the constructor, so the preference
            // holds the value from the latest getInstance rebuild.
            EPref.putString("PREFS_GCMID", GCM_ID);
            return this;
        }

        public Builder addSppID(@NonNull String sppId){
            SPP_APP_ID = sppId;
            ELog.d("SPP_APP_ID id is " + SPP_APP_ID, TAG);
            // Written under PREFS_SPPID; getInstance calls this setter before addGcmID.
            EPref.putString("PREFS_SPPID", SPP_APP_ID);
            return this;
        }

        public EnhancedAccount build(){
            return  new EnhancedAccount(this.enhancedFeatures, this.GCM_ID, this.SPP_APP_ID);
        }
    }

    /**
     * Rejects a missing EnhancedFeatures or push ID with IllegalArgumentException, then keeps the
     * EnhancedFeatures and registers the push and registration callback under the EnhacedAccount
     * feature key. The IDs are not kept as fields; they live only in the preferences the Builder
     * wrote.
     */
    private EnhancedAccount(EnhancedFeatures ef, String GCM_ID, String SPP_APP_ID) {

        if(GCM_ID == null || SPP_APP_ID == null || ef == null){
            throw new IllegalArgumentException("GCM_ID or SPP_APP_ID or EnhancedFeatures is null");
        }

        this.mEF = ef;
        ef.registerFeature(EnhancedFeatureInterface.EnhacedAccount, enhancedFeatureInterface);
    }

    /**
     * Add listeners for push events and auth result.
     * 
     * @param listener
     */
    public void addAccountPushListener(@NonNull EnhancedAccountPushListener listener) {
        // Replaces any earlier push listener. Pushes that arrive while no listener is set are
        // still processed, so side effects such as removing the account on a delete push still
        // happen, but nothing is reported.
        mPushListener = listener;
    }
    public void addAuthListener(@NonNull EnhancedAccountAuthListener listener) {
    	mAuthListener =  listener;
    }
    public EnhancedAccountAuthListener getAuthListener() {
    	return mAuthListener;
    }

    /**
     * Broadcasts a successful authentication result.
     */
    private void notifyAuthResult() {
    	// Called only from the Auth push branch when auth_result is 1. The broadcast extra carries
    	// 0, the value this code treats as success, so a push with auth_result 1 becomes
    	// extra_auth_result 0 in the broadcast.
    	ELog.e("notifyAuthResult : " + "com.samsung.android.coreapps.easysignup.ACTION_AUTH_RESULT", TAG);
    	Intent i = new Intent("com.samsung.android.coreapps.easysignup.ACTION_AUTH_RESULT");
    	int result = 0; //success
    	i.putExtra("extra_auth_result", result);

    	mEF.getContext().sendBroadcast(i);
    }
	/**
	 * Callback registered with EnhancedFeatures in the constructor, receiving push intents and the
	 * register and deregister notifications. It is an instance field, so each rebuilt instance
	 * registers its own copy, which reads that instance's mPushListener.
	 */
	private EnhancedFeatureInterface enhancedFeatureInterface = new EnhancedFeatureInterface() {

		public void onPushReceive(Context context, Intent intent, int msgType) {
			String msg;

			// Message type 0 carries the JSON under the msg extra; any other type carries it under
			// message.
			if (msgType == 0)
				msg = intent.getStringExtra("msg");
			else
				msg = intent.getStringExtra("message");

			Gson gson = new Gson();
			JsonParser parser = new JsonParser(); // create JsonParser
			// Only push_type is read at this stage. The branch chosen by it then binds the whole
			// message with Gson to the class matching that type.
			JsonElement pushTypeJson = parser.parse(msg).getAsJsonObject()
					.get("push_type");

			ELog.i("   push type : " + pushTypeJson, TAG);

			// A message without push_type is ignored, and a type that matches none of the strings
			// below falls through every branch with no effect.
			if (pushTypeJson != null) {
				// toString on a JSON string keeps its surrounding quote marks, so they are
				// stripped to get a bare value such as delete before the comparisons.
				String pushType = pushTypeJson.toString().replace("\"", "");
				if ("succession".equals(pushType
						.replace("\"", ""))) {
					GetUserTransaction getUserTransaction = new GetUserTransaction();
					// succession refreshes the user data for the current SIM's IMSI through
					// GetUserTransaction, passing no listener, so the push listener is not told.
					getUserTransaction.getUser(mEF.getContext(),SimUtil.getIMSI(), null);

				} else if ("delete".equals(pushType
						.replace("\"", ""))) {
					// delete removes the stored account for the current IMSI first, then asks the
					// SDK to deregister, and only then calls the push listener with null. By the
					// time the listener runs, the account row for that IMSI has already been
					// removed.
					AccountDBMgr.removeAccount(SimUtil.getIMSI());
					
					CommonApplication.getEnhancedFeaturesInstance().notifyDeregister();
					
					if (mPushListener != null) mPushListener.onDeleteAuth(null);

				} else if ("reqAuth".equals(pushType.replace("\"", ""))
						|| "reqAuthV3".equals(pushType.replace("\"", ""))) {
					// reqAuth and reqAuthV3 share one message format. The raw push type is passed
					// into the request info so the listener can tell them apart, with a constant 0
					// as the fifth constructor argument.
					MT2FAuthReqPush authReqPush = gson.fromJson(msg,
							MT2FAuthReqPush.class);
					ELog.d("Request Auth: model number: " + authReqPush.mn
							+ " auth code : " + authReqPush.auth_code, TAG);
					if (mPushListener != null) mPushListener.onAuthRequest(new EnhancedAccount2FARequestInfo(
							pushType, authReqPush.auth_type,
							authReqPush.auth_code, authReqPush.mn, 0,
							authReqPush.device_type));

				} else if ("Auth".equals(pushType.replace("\"", ""))) {
					MT2FAuthResultPush authReqPush = gson.fromJson(msg,
							MT2FAuthResultPush.class);
					ELog.i("auth_result " + authReqPush.auth_result, TAG);
					// A result of 1 also sends the ACTION_AUTH_RESULT broadcast before the
					// listener is told; any other value reaches only the listener.
					if (authReqPush.auth_result == 1) notifyAuthResult();
					if (mPushListener != null) mPushListener.onAuthConfirm(new EnhancedAccount2FAConfirmInfo(
							authReqPush.auth_type, authReqPush.auth_device,
							authReqPush.auth_result, authReqPush.device_type));

				} else if ("cancel".equals(pushType
						.replace("\"", ""))) {
					// cancel reuses the request format, so the listener gets the same info type as
					// for reqAuth, but through onCancelAuthRequest.
					MT2FAuthReqPush authReqPush = gson.fromJson(msg,
							MT2FAuthReqPush.class);
					ELog.d("Cancel: model number: " + authReqPush.mn
							+ " auth code : " + authReqPush.auth_code, TAG);
					if (mPushListener != null) mPushListener.onCancelAuthRequest(new EnhancedAccount2FARequestInfo(
							pushType, authReqPush.auth_type,
							authReqPush.auth_code, authReqPush.mn, 0,
							authReqPush.device_type));
				} else if ("noti".equals(pushType
						.replace("\"", ""))
						|| "popup".equals(pushType
								.replace("\"", ""))) {
					// noti and popup both become a NoticeMessage wrapped in
					// EnhancedAccountNewMessage; the listener is not told which of the two
					// arrived.
					NoticeMessage noticeMessage = gson.fromJson(msg,
							NoticeMessage.class);
					ELog.d("Message Info: " + noticeMessage, TAG);
					if (mPushListener != null) mPushListener.onMessageReceived(new EnhancedAccountNewMessage(
							noticeMessage));
				}
			}
		}
		public void onRegister() {
			ELog.d("onRegister", TAG);
			// The boot receiver component is switched only below API 21 (Lollipop); on newer
			// releases registration leaves it as it is.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) PackageUtils.enableBootReceiverComponent(CommonApplication.getContext());
		}
		public void onDeregister() {
			ELog.d("onDeregister", TAG);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) PackageUtils.disableBootReceiverComponent(CommonApplication.getContext());
			// Teardown order: the scheduled heartbeat and policy work is cancelled and the SSF
			// clients are dropped first. Then the GCM and SPP push registrations are removed and
			// their stored IDs cleared, so the periodic tasks stop before the identifiers they use
			// disappear.
			HeartBeatTransaction.cancel();
			GetPolicyTransaction.cancel();
			CommonApplication.removeAllSsfClient();
			JoinTransaction.unregisterGcm(CommonApplication.getContext());
			SppPushClient.deregister(CommonApplication.getContext());
			CommonPref.setSppRegId(null);
			
            CommonPref.setDeviceId(null);

            // Removing these timing keys means a later registration starts with no remembered
            // heartbeat, policy, token-refresh, expiry or update-check times and does not inherit
            // the old schedule.
            EPref.remove("last_heart_beat_time");
            EPref.remove("heart_beat_interval");
            EPref.remove("last_policy_check_time");
            EPref.remove("policy_set_time");
            EPref.remove("policy_check_interval");
            EPref.remove("last_access_token_refresh_time");
            EPref.remove("expire_account_time");
            EPref.remove("update_check_time_interval");
		}
	};

    /**
     * Unregister (opt-out) service account on application.
     * The people unsubscribe. <p>
     * @param listener
     */
    public void unregister(@NonNull final EnhancedAccountListener listener) {
		// An empty DUID for the current IMSI is treated as already unregistered and reported as
		// success with a null result, with no transaction sent. Otherwise a
		// DeleteAccountTransaction is sent for a one-element IMSI list plus this service id, and
		// that transaction reports to the listener itself.
		try {
			if (TextUtils.isEmpty(AccountDBMgr.getDuid(SimUtil.getIMSI()))) {
				SDKLog.d("Device already de registrered.", TAG);
				CommonApplication.post(new Runnable() {
					public void run() {
						if(listener != null) {
							listener.onSuccess(null);
						}
					}
				});
				
			} else {
				DeleteAccountTransaction deRegister = new DeleteAccountTransaction();

				Bundle extras = new Bundle();
				ArrayList<String> imsi_list = new ArrayList<>();
				imsi_list.add(SimUtil.getIMSI());

				extras.putStringArrayList("imsi_list", imsi_list);
				extras.putInt("service_id", mEF.getServiceId());
				deRegister.deleteAccount(mEF.getContext(), extras, listener);
			}
		} catch ( SecurityException se ) {
			// A SecurityException raised anywhere in the try is logged and reported as
			// DEVICE_PERMISSIONS_DENIED through CommonApplication.post, the same pattern the other
			// request methods use.
			SDKLog.e("security exception at unregister " + se.getMessage(), TAG);
			if(listener!=null) {
				CommonApplication.post(new Runnable() {
					public void run() {
						listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED,null));
					}
				});
			}
		}
    }

    /**
     * Register (opt-in) for this service, and the profile service if profile sync is on. <p>
     * @param listener
     */
    public void register(@NonNull final EnhancedAccountListener listener) {
        // Builds the service list from this SDK's own service id, plus 0 when profile sync is on.
        // For service id 7 with profile sync the list is [7, 0], without it [7]. The list travels
        // as the service_id_list extra of a JOIN intent that the Intent overload then copies.
        ArrayList<Integer> sIds = new ArrayList<Integer>();

        sIds.add(mEF.getServiceId());

        if(mEF.getIsProfileSync()){
        	sIds.add(0);
        }

        Intent it = new Intent();
        it.setAction("com.samsung.android.coreapps.easysignup.ACTION_JOIN");
        it.putIntegerArrayListExtra("service_id_list", sIds);

		register(it, listener);
    }

    /**
     * Register (opt-in) service account with the extras of the given intent. <p>
     * 
     * @param listener
     */
    public void register(final Intent origIntent, @NonNull final EnhancedAccountListener listener) {
    	// SMS read, send and receive permissions for the join. They are checked only on API 23 (M)
    	// and above, and only when CommonFeature reports no core-apps join support for this
    	// context.
    	String[] PERMISSIONS = {android.Manifest.permission.READ_SMS, android.Manifest.permission.SEND_SMS, android.Manifest.permission.RECEIVE_SMS};
    	try {
	    	// Checks run in order: a stored access token rejects with DEVICE_ALREADY_AUTHENTICATED
	    	// before any permission check, so an already registered device never reaches the join.
	    	if (isRegistered()) {
	    		SDKLog.d("User already authenticated", TAG);
	    		 if(listener!=null) {
						CommonApplication.post(new Runnable() {
							public void run() {
									listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_ALREADY_AUTHENTICATED, null));
								}
							});
				}

	    	} else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && 
	    		!CommonFeature.supportCoreAppsJoinAuth(mEF.getContext()) &&
	    		!PermissionUtils.checkPermission(mEF.getContext(), PERMISSIONS)) {

				SDKLog.d("security exception at register, SMS permissions are missing " , TAG);
				CommonApplication.post(new Runnable() {
					public void run() {
						if(listener!=null) listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED,null));
					}
				});
			} else {

                ArrayList<Integer> sIds = new ArrayList<Integer>();

                sIds.add(mEF.getServiceId());

                if(mEF.getIsProfileSync()){
                    sIds.add(0);
                }

				JoinTransaction joinTransaction = new JoinTransaction();

				// A fresh intent is built, and only the listed extras are copied from the caller's
				// one. Any other extra in origIntent is dropped, and a missing one arrives as
				// null, except agreeMarketing, which defaults to false.
				Intent it = new Intent();
				it.setAction("com.samsung.android.coreapps.easysignup.ACTION_JOIN");

				it.putExtra("auth_type", origIntent.getStringExtra("auth_type"));
				it.putExtra("imsi", origIntent.getStringExtra("imsi"));
				it.putExtra("agreeMarketing", origIntent.getBooleanExtra("agreeMarketing", false));
				it.putExtra("AuthRequestFrom", origIntent.getStringExtra("AuthRequestFrom"));
				// The joined services come from origIntent's service_id_list, so callers of this
				// overload decide which services are joined; without that extra the list arrives
				// as null.
				it.putIntegerArrayListExtra("service_id_list",  origIntent.getIntegerArrayListExtra("service_id_list"));
				it.putExtra("auto_mo_handler", (Parcelable) origIntent.getParcelableExtra("auto_mo_handler"));
				// JoinTransaction receives the listener and reports success or failure to it.
				joinTransaction.join(mEF.getContext(), it, listener);
			}
    	} catch ( SecurityException se ) {

			SDKLog.e("security exception at register " + se.getMessage(), TAG);
			if(listener!=null) {
				CommonApplication.post(new Runnable() {
					public void run() {
						listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED,null));
					}
				});
			}
		}
    }
    
    public void enableService(@NonNull final EnhancedAccountListener listener) {
    	// Passing null makes the Intent overload switch on only this SDK's own service id.
    	enableService(null, listener);
    }

    /**
     * enable service, if subscribed, set service on state.
     * 
     * @param listener
     */
	public void enableService(Intent origIntent,
			@NonNull final EnhancedAccountListener listener) {
		try {
			
			SDKLog.d("Device id: " + CommonPref.getDeviceId(), TAG);
			
			// With no DUID the device has no account yet, so the call becomes register(listener).
			// That joins this service, and profile service 0 when profile sync is on, instead of
			// switching it on, and the listener then receives register's result.
			if (TextUtils.isEmpty(AccountDBMgr.getDuid(SimUtil.getIMSI()))) {
                ELog.d("Duid is not there. Its might be first time authentication...", TAG);
				register(listener);
			} else {
				Intent it = new Intent();
				it.setAction("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON");
				// Service selection: a null intent uses this SDK's service id, an intent with
				// service_id_list uses that list, and otherwise its service_id int is used, or -1
				// when absent. For example, an intent carrying only service_id 5 sends 5, and an
				// empty intent sends -1.
				if (origIntent == null) it.putExtra("service_id",mEF.getServiceId());
				else if (origIntent.hasExtra("service_id_list")) it.putExtra("service_id_list",origIntent.getIntegerArrayListExtra("service_id_list"));
				else it.putExtra("service_id", origIntent.getIntExtra("service_id", -1));
				ServiceOnOffTransaction sTransaction = new ServiceOnOffTransaction();
				sTransaction.service(mEF.getContext(), it, listener);
			}
		} catch ( SecurityException se ) {
			SDKLog.e("security exception at enableService " + se.getMessage(), TAG);
			if(listener!=null) {
				CommonApplication.post(new Runnable() {
					public void run() {
						listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED,null));
					}
				});
			}
		}
	}
	
    public void disableService(@NonNull final EnhancedAccountListener listener) {
    	// Passing null makes the Intent overload switch off only this SDK's own service id.
    	disableService(null, listener);
    }
    /**
     * disable service, if subscribed, set service off state.
     * 
     * @param origIntent
     * @param listener
     */

    public void disableService(Intent origIntent, @NonNull final EnhancedAccountListener listener) {
    	// Unlike enableService there is no DUID check, so the OFF request is always sent. It uses
    	// the same service selection: the SDK's own id for a null intent, service_id_list if
    	// present, otherwise service_id, defaulting to -1.
    	try {
			SDKLog.d("Device id: " + CommonPref.getDeviceId(), TAG);
		
			Intent it = new Intent();
			it.setAction("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF");
			if (origIntent == null) {
				it.putExtra("service_id", mEF.getServiceId());
			} else {
				if (origIntent.hasExtra("service_id_list")) {
					it.putExtra("service_id_list", origIntent.getIntegerArrayListExtra("service_id_list"));
				}
				else {
					it.putExtra("service_id", origIntent.getIntExtra("service_id",-1));
				}
			}
			ServiceOnOffTransaction sTransaction = new ServiceOnOffTransaction();
			sTransaction.service(mEF.getContext(), it, listener);
		} catch ( SecurityException se ) {
			SDKLog.e("security exception at disableService " + se.getMessage(), TAG);
			if(listener!=null) {
				CommonApplication.post(new Runnable() {
					public void run() {
						listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED,null));
					}
				});
			}
		}		
	}

    /**
     * true/false
     * @return
     */
    public boolean isRegistered() {
		boolean result = false;
		try {
			SDKLog.d("Device id: " + CommonPref.getDeviceId(), TAG);
			// Registration here means a non-empty access token stored for the current IMSI. A
			// SecurityException leaves the result false, so callers cannot tell a permission
			// failure from an unregistered device.
			result = !TextUtils.isEmpty(AccountDBMgr
					.getAccessToken(SimUtil.getIMSI()));
		} catch (SecurityException se) {
			SDKLog.e("security exception at isRegistered " + se.getMessage(),
					TAG);
		}		
		return result;		
	}
	
	/**
	 * return whether service is enabled or not.
	 * @return
	 */
	public boolean isServiceEnable() {
		int result = 0;
		try {
			SDKLog.d("Device id: " + CommonPref.getDeviceId(), TAG);
			// Any non-zero status from EasySignUpInterface counts as enabled. A SecurityException
			// leaves the status at 0, which reads as disabled.
			result = EasySignUpInterface.getServiceStatus(mEF.getContext(),mEF.getServiceId());
		} catch (SecurityException se) {
			SDKLog.e("security exception at isServiceEnable " + se.getMessage(),TAG);
		}
		return result == 0 ? false : true;
	}
	
	public void requestSMSwith2FA(@NonNull String mcc, @NonNull String number,
			@NonNull final EnhancedAccountListener listener) {
		try {
			SDKLog.d("Device id: " + CommonPref.getDeviceId(), TAG);
			TwoFATransaction twoFATransaction = new TwoFATransaction();
			// Asks for a 2FA code for the given country code and national number with
			// auth_req_type SMS_2FA. The mcc parameter goes into the cc extra, and the listener is
			// handed to process2FA, which reports the outcome.
			Intent it = new Intent("com.samsung.android.coreapps.easysignup.ACTION_JOIN");
			it.putExtra("auth_type", "2FA_REQ");
			it.putExtra("auth_req_type", "SMS_2FA");
			it.putExtra("cc", mcc);
			it.putExtra("national_phone_number", number);
			twoFATransaction.process2FA(mEF.getContext(), it, listener);

		} catch (SecurityException se) {			
			SDKLog.e("security exception at request2FA " + se.getMessage(), TAG);
			if(listener!=null) {
				CommonApplication.post(new Runnable() {
					public void run() {
						listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED,null));
					}
				});
			}
		}
	}
    public void request2FA(@NonNull String mcc, @NonNull String number,
    		@NonNull final EnhancedAccountListener listener) {
       try {
    	   SDKLog.d("Device id: " + CommonPref.getDeviceId(), TAG);
           TwoFATransaction twoFATransaction = new TwoFATransaction();
           Intent it = new Intent("com.samsung.android.coreapps.easysignup.ACTION_JOIN");
           it.putExtra("auth_type", "2FA_REQ");
           // The only difference from requestSMSwith2FA is auth_req_type 2FA. No service id or
           // DUID flag is sent; request2FAVer3 adds those.
           it.putExtra("auth_req_type", "2FA");
           it.putExtra("cc", mcc);
           it.putExtra("national_phone_number", number);
           twoFATransaction.process2FA(mEF.getContext(), it, listener);

       }  catch ( SecurityException se ) {
			SDKLog.e("security exception at request2FA "+ se.getMessage(), TAG);
			if(listener!=null) {
				CommonApplication.post(new Runnable() {
					public void run() {
						listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED,null));
					}
				});
			}
    	}
    }
    public void request2FAVer3(@NonNull String mcc, @NonNull String number,
    		@NonNull final EnhancedAccountListener listener) {
        // Defaults genDuid to false.
        this.request2FAVer3(mcc, number, false, listener);
    }
    public void request2FAVer3(@NonNull String mcc, @NonNull String number,
                               final boolean genDuid,
    		@NonNull final EnhancedAccountListener listener) {
    	// Defaults the service id to this SDK's own.
    	this.request2FAVer3(mcc, number, genDuid,mEF.getServiceId() , listener);
    }
    public void request2FAVer3(@NonNull String mcc, @NonNull String number,
                               final boolean genDuid, int sid,
    		@NonNull final EnhancedAccountListener listener) {
       try {
    	   SDKLog.d("Device id: " + CommonPref.getDeviceId(), TAG);
           TwoFATransaction twoFATransaction = new TwoFATransaction();
           Intent it = new Intent("com.samsung.android.coreapps.easysignup.ACTION_JOIN");
           it.putExtra("auth_type", "2FA_REQ");
           it.putExtra("auth_req_type", "2FA");
           it.putExtra("cc", mcc);
           it.putExtra("national_phone_number", number);
           // sid and gen_duid_yn are the only extras added to the request2FA intent.
           it.putExtra("sid", sid);
           it.putExtra("gen_duid_yn", genDuid);
           twoFATransaction.process2FA(mEF.getContext(), it, listener);

       }  catch ( SecurityException se ) {
			SDKLog.e("security exception at request2FA "+ se.getMessage(), TAG);
			if(listener!=null) {
				CommonApplication.post(new Runnable() {
					public void run() {
						listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED,null));
					}
				});
			}
    	}
    }

    public void cancel2FARequest(@NonNull String mcc, @NonNull String number,
                         @NonNull final EnhancedAccountListener listener) {
       try {
    	   SDKLog.d("Device id: " + CommonPref.getDeviceId(), TAG);
           TwoFATransaction twoFATransaction = new TwoFATransaction();
           Intent it = new Intent("com.samsung.android.coreapps.easysignup.ACTION_JOIN");
           // auth_type cancel withdraws the request for the given country code and number; no
           // auth_req_type is set.
           it.putExtra("auth_type", "cancel");
           it.putExtra("cc", mcc);
           it.putExtra("national_phone_number", number);
           twoFATransaction.process2FA(mEF.getContext(), it, listener);
       }  catch ( SecurityException se ) {
			SDKLog.e("security exception at request2FA "+ se.getMessage(), TAG);
			if(listener!=null) {
				CommonApplication.post(new Runnable() {
					public void run() {
						listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED,null));
					}
				});
			}
    	}
    }

    public void confirm2FA(@NonNull String auth,@NonNull final EnhancedAccountListener listener) {
        try {
        	SDKLog.d("Device id: " + CommonPref.getDeviceId(), TAG);
            TwoFATransaction twoFATransaction = new TwoFATransaction();

            Intent it = new Intent("com.samsung.android.coreapps.easysignup.ACTION_JOIN");
            // Sends the received code with auth_type 2FA through process2FA. The overload below
            // adds gen_duid_yn and calls cofirm2FA, which reports to an
            // EnhancedAccount2FAAuthConfirmListener.
            it.putExtra("auth_type", "2FA");
            it.putExtra("auth_code", auth);
            twoFATransaction.process2FA(mEF.getContext(), it, listener);
        }  catch ( SecurityException se ) {
			SDKLog.e("security exception at confirm2FA " + se.getMessage(), TAG);
			if(listener!=null) {
				CommonApplication.post(new Runnable() {
					public void run() {
						listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED,null));
					}
				});
			}
    	}
    }

    public void confirm2FA(@NonNull String auth, final boolean genDuid,@NonNull final EnhancedAccount2FAAuthConfirmListener listener) {
        try {
            SDKLog.d("Device id: " + CommonPref.getDeviceId(), TAG);
            TwoFATransaction twoFATransaction = new TwoFATransaction();

            Intent it = new Intent("com.samsung.android.coreapps.easysignup.ACTION_JOIN");
            it.putExtra("auth_type", "2FA");
            it.putExtra("auth_code", auth);
            it.putExtra("gen_duid_yn", genDuid);
            twoFATransaction.cofirm2FA(mEF.getContext(), it, listener);
        }  catch ( SecurityException se ) {
            SDKLog.e("security exception at confirm2FA " + se.getMessage(), TAG);
            if(listener!=null) {
                CommonApplication.post(new Runnable() {
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED,null));
                    }
                });
            }
        }
    }

    public void confirm2FAwithSMS(@NonNull String auth, @NonNull final EnhancedAccountListener listener) {
        try {
        	// Like register, this rejects an already registered device first. Otherwise it sends
        	// the code with auth_type SMS_2FA and the same service list register builds: the SDK's
        	// own id, plus 0 with profile sync.
        	if (isRegistered()) {
	    		SDKLog.d("User already authenticated", TAG);
				CommonApplication.post(new Runnable() {
					public void run() {
					 if(listener!=null) listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_ALREADY_AUTHENTICATED, null));
					}
				});
	    	}	
        	else {
				SDKLog.d("Device id: " + CommonPref.getDeviceId(), TAG);
				TwoFATransaction twoFATransaction = new TwoFATransaction();

				Intent it = new Intent("com.samsung.android.coreapps.easysignup.ACTION_JOIN");
				it.putExtra("auth_type", "SMS_2FA");
				ArrayList<Integer> sIds = new ArrayList<Integer>();
				sIds.add(mEF.getServiceId());
				if (mEF.getIsProfileSync())
					sIds.add(0);
				it.putIntegerArrayListExtra("service_id_list",sIds);
				it.putExtra("auth_code", auth);
				twoFATransaction.process2FA(mEF.getContext(), it, listener);
        	}

        }  catch ( SecurityException se ) {
			SDKLog.e("security exception at confirm2FA " + se.getMessage(), TAG);
			if(listener!=null) {
				CommonApplication.post(new Runnable() {
					public void run() {
						listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED,null));
					}
				});
			}
    	}
    }

    public void refuse2FA(@NonNull String auth, @NonNull final EnhancedAccountListener listener) {
        try {
        	SDKLog.d("Device id: " + CommonPref.getDeviceId(), TAG);
            TwoFATransaction twoFATransaction = new TwoFATransaction();

            Intent it = new Intent("com.samsung.android.coreapps.easysignup.ACTION_JOIN");
            // The refusal is marked through the type extra, not auth_type, and carries the code
            // being refused.
            it.putExtra("type", "refuse");
            it.putExtra("auth_code", auth);
            twoFATransaction.process2FA(mEF.getContext(), it, listener);
        }  catch ( SecurityException se ) {
			SDKLog.e("security exception at refuse2FA " + se.getMessage(), TAG);
			if(listener!=null) {
				CommonApplication.post(new Runnable() {
					public void run() {
						listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED,null));
					}
				});
			}
    	}
    }

    /**
     * 2FA Authentication.
     *
     *  @param listener
     *
     *@deprecated
     */
    @Deprecated
    public void register2FA( @NonNull final EnhancedAccountListener listener) {
    	try {
			if (isRegistered()) {
	    		SDKLog.d("User already authenticated", TAG);
				CommonApplication.post(new Runnable() {
					public void run() {
					 if(listener!=null) listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_ALREADY_AUTHENTICATED, null));
					}
				});
	    	} else {
	    		SDKLog.d("Device id: " + CommonPref.getDeviceId(), TAG);
	    		ArrayList<Integer> sIds = new ArrayList<Integer>();
	    		sIds.add(mEF.getServiceId());
	    		// Service 0 is added unconditionally here, while the push_muid overload adds it
	    		// only with profile sync; for service id 7 this always sends [7, 0].
	    		sIds.add(0);
	    		TwoFATransaction twoFATransaction = new TwoFATransaction();
	    		Intent it = new Intent("com.samsung.android.coreapps.easysignup.ACTION_JOIN");
	    		it.putExtra("auth_type", "JOIN");
	    		it.putIntegerArrayListExtra("service_id_list", sIds);
	    		twoFATransaction.process2FA(mEF.getContext(), it, listener);
	    	}
		} catch ( SecurityException se ) {			
			SDKLog.e("security exception at register2FA " + se.getMessage(), TAG);
			if(listener!=null) {
				CommonApplication.post(new Runnable() {
					public void run() {
						listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED,null));
					}
				});
			}
		}
    }

    /**
     * 2FA Authentication.
     *
     *  @param listener
     */
    public void register2FA( @NonNull int push_muid, @NonNull final EnhancedAccountListener listener) {
        try {
            if (isRegistered()) {
                SDKLog.d("User already authenticated", TAG);
                CommonApplication.post(new Runnable() {
                    public void run() {
                        if(listener!=null) listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_ALREADY_AUTHENTICATED, null));
                    }
                });
            } else {
                SDKLog.d("Device id: " + CommonPref.getDeviceId(), TAG);

                ArrayList<Integer> sids = new ArrayList<Integer>();

                sids.add(mEF.getServiceId());

                if (mEF.getIsProfileSync()) {
                    sids.add(0);
                }

                TwoFATransaction twoFATransaction = new TwoFATransaction();
                Intent it = new Intent("com.samsung.android.coreapps.easysignup.ACTION_JOIN");
                it.putExtra("auth_type", "JOIN");
                // push_muid goes into the JOIN intent as an int extra, next to the service list
                // built from the profile-sync flag.
                it.putExtra("push_muid", push_muid);
                it.putIntegerArrayListExtra("service_id_list", sids);
                twoFATransaction.process2FA(mEF.getContext(), it, listener);

            }
        } catch ( SecurityException se ) {
            SDKLog.e("security exception at register2FA " + se.getMessage(), TAG);
            if(listener!=null) {
                CommonApplication.post(new Runnable() {
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED,null));
                    }
                });
            }
        }
    }
    
    
    /**
     * return duid value
     * @return
     */
    public String getDuid() {
    	// Reads the DUID for the current SIM's IMSI through the overload below.
    	return getDuid(SimUtil.getIMSI());
    }

    /**
     * return duid value in specified IMSI
     *
     * @param imsi
     * @return
     */
    public String getDuid(String imsi) {
    	String result = null;
		try {
			SDKLog.d("Device id: " + CommonPref.getDeviceId(), TAG);
			// A SecurityException during the read is logged and leaves the result null.
			result = AccountDBMgr.getDuid(imsi);
		} catch ( SecurityException se ) {			
			SDKLog.e("security exception at getDuid " + se.getMessage(), TAG);
		}
		return result;
    }
    
    public String getMsisdn() {
    	// Reads the MSISDN for the current SIM's IMSI through the overload below.
    	return getMsisdn(SimUtil.getIMSI());
    }
    /**
     * return msisdn
     * @return
     */
    public String getMsisdn(String imsi) {
    	String result = null;
		try {
			SDKLog.d("Device id: " + CommonPref.getDeviceId(), TAG);
			// Same pattern as getDuid: a SecurityException is logged and the result stays null.
			result = AccountDBMgr.getMsisdn(imsi);
		} catch ( SecurityException se ) {			
			SDKLog.e("security exception at getMsisdn " + se.getMessage(), TAG);
		}
		return result;
    }

    /**
     * return 2FA request info.
     * @param listener
     */
	public void get2FARequests(@NonNull final EnhancedAccount2FARequestListener listener) {
		try {
			SDKLog.d("Device id: " + CommonPref.getDeviceId(), TAG);
			Is2FARequestTransaction is2FARequestTransaction = new Is2FARequestTransaction();
			// The pending 2FA requests are not returned; Is2FARequestTransaction delivers them to
			// the listener.
			is2FARequestTransaction.is2FAReq(mEF.getContext(), listener);
		} catch ( SecurityException se ) {			
			SDKLog.e("security exception at getMsisdn " + se.getMessage(), TAG);
			if(listener!=null) {
				CommonApplication.post(new Runnable() {
					public void run() {
						listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED,null));
					}
				});
			}
		}
	}

    /**
     * Requests the user's authentication info.
     * 
     * @param listener
     */
	public void isAuthenticated(@NonNull final EnhancedAccountAuthInfoListener listener) {
		try {
			IsAuthTransaction isAuthTransaction = new IsAuthTransaction();
			// Unlike isRegistered, which only checks the locally stored access token, this asks
			// IsAuthTransaction and reports the auth info through the listener.
			isAuthTransaction.isAuth(mEF.getContext(), listener);
		} catch ( SecurityException se ) {
			SDKLog.e("security exception at isRegistered " + se.getMessage(), TAG);
			if(listener!=null) {
				CommonApplication.post(new Runnable() {
					public void run() {
						listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED,null));
					}
				});
			}
		}
	}

    public EnhancedAccountServiceInfo getServiceInfo(int serviceId) {
		IsAuthTransaction isAuthTransaction = new IsAuthTransaction();
		// Returns the info for one service id directly from IsAuthTransaction instead of through a
		// listener.
		return isAuthTransaction.getServiceInfo(mEF.getContext(), serviceId);
	}
	
	public void getPolicy(@NonNull Context context) {
        // Starts GetPolicyTransaction as an Android service with an explicit intent on the
        // caller's context. The policy fetch runs in that service, and nothing is reported back
        // through this method.
        Intent it = new Intent(context, GetPolicyTransaction.class);
        context.startService(it);
	}
    
	public void getVerifyTNCForEasySignup(@NonNull Context context, String imsi, int sid, @NonNull final EnhancedAccountTNCCheckListener listener ) {
		CheckTNCTransaction checkTNCTransaction = new CheckTNCTransaction();
		Intent intent = new Intent();
		intent.putExtra("imsi", imsi);
		// The service id travels under the token key, and country_code is the MCC taken from the
		// given IMSI, not from the current SIM.
		intent.putExtra("token", sid);
		intent.putExtra("app_version", PackageUtils.getAppVersionName());
		intent.putExtra("country_code", SimUtil.getMCC(imsi));

		checkTNCTransaction.getVerifyTNCForEasySignup(context, intent, listener);
	}

	public void createTNCInfoForEasySignup(@NonNull Context context, String imsi, int sid, boolean isAgreeMarketing, @NonNull final EnhancedAccountTNCCheckListener listener ) {
		CheckTNCTransaction checkTNCTransaction = new CheckTNCTransaction();
		Intent intent = new Intent();
		intent.putExtra("imsi", imsi);
		intent.putExtra("token", sid);
		intent.putExtra("app_version", PackageUtils.getAppVersionName());
		intent.putExtra("country_code", SimUtil.getMCC(imsi));
		// Unlike the verify call, creation also sends that MCC converted by NumberUtils under mcc,
		// and records the marketing consent flag.
		intent.putExtra("mcc", NumberUtils.convertMCC2CountryCode(SimUtil.getMCC(imsi)));
		intent.putExtra("agreeMarketing", isAgreeMarketing);

		checkTNCTransaction.createTNCInfoForEasySignup(context, intent, listener);
	}

    public void stubUpdateCheck(@NonNull EnhancedAccountStubCheckListener listener) {
    	// A null listener only logs; no request is built or sent.
    	if(listener != null) {
			SamsungAppsStubTransaction samsungAppsStubTransaction = new SamsungAppsStubTransaction();
			String mcc;
			int isUseTestServer = 0;

			// check A/B server check file
			File testFile = new File(Environment.getExternalStorageDirectory(), TEST_CHECK_FILENAME);
			// The presence of this file in the external storage root switches to test mode: mcc is
			// sent as 000 and pd as 1, instead of the device MCC and 0.
			if (testFile.exists()) isUseTestServer = 1;

			mcc = isUseTestServer == 1 ? "000": DeviceUtils.getMCC();


			ELog.i("requestSelfUpgrade " + isUseTestServer, TAG);
			
			Intent intent = new Intent();
			intent.putExtra("imsi", SimUtil.getIMSI());
			// Package name and version code are joined with @, for example com.example.app@42.
			intent.putExtra("app_package", PackageUtils.getAppPackageName()+"@"+PackageUtils.getAppVersionCode());
			intent.putExtra("device_id", DeviceUtils.getDeviceModel());
			intent.putExtra("mcc_samsung_apps_api", mcc);
			intent.putExtra("mnc_samsung_apps_api", DeviceUtils.getMNC());
			intent.putExtra("csc_samsung_apps_api", CscUtil.getCSC());
			intent.putExtra("pd_samsung_apps_api", String.valueOf(isUseTestServer));
			
			ELog.d("EnhancedAccountManager stubUpdateCheck  ", TAG);
			// SamsungAppsStubTransaction takes the intent and the listener and reports the result
			// to the listener.
			samsungAppsStubTransaction.stubUpdateCheck(intent, listener);
		} else {
			ELog.d("listener was null.", TAG);
		}
	}

	public void updateGcmId(@NonNull Context context, final @NonNull EnhancedAccountListener listener) {
		try {
			Intent it = new Intent();
			// Only the current IMSI is put in the intent; UpdateTransaction takes it from there
			// and reports to the listener.
			it.putExtra("imsi", SimUtil.getIMSI());
			UpdateTransaction updateTransaction = new UpdateTransaction();
			updateTransaction.updateGCMID(context, it, listener);
		} catch ( SecurityException se ) {
			SDKLog.e("security exception at updateGcmId " + se.getMessage(), TAG);
			if(listener!=null) {
				CommonApplication.post(new Runnable() {
					public void run() {
						listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED,null));
					}
				});
			}
		}
	}

	public boolean isGcmRegistered() {
		// Checks only that a GCM registration id is stored locally; an empty or missing id gives
		// false.
		String regGCM = CommonPref.getGcmRegId();
		if( TextUtils.isEmpty(regGCM)) {
			return false;
		}
		return true;
	}

	public int[] getJoinServices(@NonNull Context context) {
		// Delegates to EasySignUpInterface with the caller's context, not the one held by mEF.
		return EasySignUpInterface.getJoinServices(context);
	}

    /**
     * Returns the supported feature flags for the given service id.
     */
    public int getSupportedFeatures(@NonNull Context context, int sid) {
        // Looked up per service id through EasySignUpInterface with the caller's context.
        return EasySignUpInterface.getSupportedFeatures(context, sid);
    }

    /**
     * Returns the joined service ids for the given IMSI.
     */
    public String getJoinSIDs(String imsi) {
        // Read straight from the account database for the given IMSI.
        return AccountDBMgr.getJoinSIDs(imsi);
    }

	public String getImsi() {
		return AccountDBMgr.getImsi();
	}

	public String getRefreshToken(String imsi) {
    	return AccountDBMgr.getRefreshToken(imsi);
	}

	public void clearPolicyTable() {
		// Empties the whole policy table for every service, whereas removePolicy drops the entry
		// of a single service id.
		PolicyDBMgr.clearTable();
	}

	public void removePolicy(int serviceId) {
		PolicyDBMgr.removePolicy(serviceId);
	}

    public void updatePolicy(int sId) {
		// Delegates to PolicyDBMgr for one service id.
		PolicyDBMgr.updatePolicy(sId);
    }

    public String getSIDs(String imsi) {
		return AccountDBMgr.getSIDs(imsi);
	}

	//AccountDBMgr Impl
	public long getTncSettingTime(String imsi) {
		// The TNC setting time is a long stored per IMSI in the account database;
		// setTncSettingTime below overwrites it for the given IMSI.
		return AccountDBMgr.getTNCsettingTime(imsi);
	}
	public void setTncSettingTime(String imsi, long time) {
		AccountDBMgr.setTNCsettingTime(imsi, time);
	}

}
