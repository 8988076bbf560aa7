/*
 * Runs one automatic mobile-originated authentication attempt per start and counts how many
 * attempts remain. onStartCommand calls requestAuthentication, which checks the stored retry
 * count, the SIM and network state, and whether the app is already authenticated. It then sends a
 * join request that carries a Messenger for resultHandler, and it decrements the count. The reply
 * arrives later on resultHandler. The handler either leaves the job registered or clears the retry
 * preferences and unregisters the ACTION_AUTO_MO_AUTH job from JobManager. The count is kept in
 * EPref under PREF_LEFT_RETRIES rather than in a field, so each fresh start reads it back.
 */
package com.samsung.android.coreapps.easysignup.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.provider.Telephony;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.jobscheduler.JobManager;
import com.samsung.android.coreapps.common.util.CommonPref;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.common.util.sdl.FloatingFeatureRef;
import com.samsung.android.coreapps.easysignup.network.NetState;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.util.EPref;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;
import com.samsung.android.coreapps.local.EasySignUpInterface;

import java.util.ArrayList;

public class AutoMOAuthService extends Service {

	public static final String ACTION_AUTO_MO_AUTH = "com.samsung.android.coreapps.easysignup.ACTION_AUTO_MO_AUTH";
	public static final int TOKEN_AUTO_MO_AUTH = 900;
	public static final String EXTRA_AUTO_HANDLER = "auto_mo_handler";

	public static final String PREF_FROM_EULA = "key_mo_from_eula";
	public static final String PREF_LEFT_RETRIES = "key_left_retries";

	private static final int NO_OF_RETRIES = 3;
	
	private static final String TAG = AutoMOAuthService.class.getSimpleName();
	
	/**
	 * Receives the join result through the Messenger that register put into the request. A missing
	 * support flag defaults to true, so a failure without that extra counts as retryable and the
	 * job stays registered. Only success or an explicit unsupported flag stops further attempts.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == TOKEN_AUTO_MO_AUTH) {
				Bundle bundle = msg.getData();
				boolean result = bundle.getBoolean(
						"extra_auth_result", false);
				
				ELog.d("MO AUTH Result: "+ result, TAG);
				
				if (result) {
					ELog.d("Result sucess...", TAG);
					unregisterJobAndResetRetry();
				} else {
					boolean isMOSupport = bundle.getBoolean("extra_is_mo_support", true);
					if (isMOSupport) {
						ELog.d("MOAuth is supported but result was fail. Retry", TAG);	
					} else {
						ELog.d("MOAuth was not supported for this device/sim", TAG);
						unregisterJobAndResetRetry();
					}
				}
			}
			// Stops the service for every message, including messages whose what is not
			// TOKEN_AUTO_MO_AUTH.
			AutoMOAuthService.this.stopSelf();
		}
	};

	public void unregisterJobAndResetRetry() {
		resetRetry();
		
		JobManager jobMgr = JobManager.getInstance(getApplicationContext());
		jobMgr.unregister(AutoMOAuthService.ACTION_AUTO_MO_AUTH);
	
	}

	private void resetRetry() {
		EPref.remove(PREF_FROM_EULA);
		EPref.remove(PREF_LEFT_RETRIES);
		ELog.d("No More Retries...", TAG);
	}

	/**
	 * Counts down from NO_OF_RETRIES when the preference is absent. The first call stores 2, the
	 * second stores 1 and the third stores 0, which unregisters the job and removes the
	 * preference, so at most three join requests go out per cycle.
	 */
	private void setRetry() {
		int remain = EPref.getInt(PREF_LEFT_RETRIES, NO_OF_RETRIES);
		remain--;
		EPref.putInt(PREF_LEFT_RETRIES, remain);
		
		ELog.d("Retries left: "+ remain, TAG);
		
		if (remain <= 0) {
			unregisterJobAndResetRetry();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ELog.i("onCreate", TAG);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		requestAuthentication();
		
		stopSelf();
		
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private boolean checkNetwork() {
		// 1. check sim absent
		if (SimUtil.isSimAbsent()) {
			ELog.d("Check your sim card", TAG);
			return false;
		}

		// 2. Error network connection
		int netState = NetState.getNetState(CommonApplication.getContext());

		TelephonyManager tm = ((TelephonyManager) CommonApplication
				.getContext().getSystemService(Context.TELEPHONY_SERVICE));

		// Only the states -3 and -2 are rejected here; any other value from NetState goes on to
		// the service-state check.
		if (-3 == netState || -2 == netState) {
			ELog.d("Unable to connect to the network", TAG);
			return false;
		}

		// Require in-service state unless force-auth mode is on
		if (!CommonPref.getBoolean("is_forceauth_mode", false)
				&& ServiceState.STATE_IN_SERVICE != tm.getServiceState().getState()) {
			ELog.d("Unable to connect to the network", TAG);
			return false;
		}

		return true;
	}
	
	private void requestAuthentication() {

		// A stored count of zero or less ends the cycle before any network check. When the
		// preference is absent, this is the first attempt and the default in setRetry applies.
		if (EPref.contains(PREF_LEFT_RETRIES)) {
			int noOfRetries = EPref.getInt(PREF_LEFT_RETRIES, -1);
			if (noOfRetries <= 0) {
				ELog.d("No more retries...", TAG);
				unregisterJobAndResetRetry();
				return;
			}
		}

		if (!checkNetwork()) {
			ELog.d("sim or network isn't available", TAG);
			return;
		}
		
		if (EasySignUpInterface.isAuth(getApplicationContext())) {
			ELog.d("Application is already authenticated.", TAG);
			unregisterJobAndResetRetry();
			return;
		}
		
		// The attempt is counted as soon as the request is sent, before any result, so a run whose
		// reply never arrives still uses up one attempt.
		register();
		setRetry();
	}

	private void register() {
		Intent it = new Intent();
		it.setAction("com.samsung.android.coreapps.easysignup.ACTION_JOIN");
		it.putExtra("imsi", SimUtil.getIMSI());
		it.putExtra("AuthRequestFrom", "EULA");
		it.putExtra(EXTRA_AUTO_HANDLER, new Messenger(resultHandler));
		ArrayList<Integer> serviceIdList = new ArrayList<Integer>();
		
		// Service 1 is requested only when feature 1 is supported and the default SMS app is the
		// message package named by FloatingFeatureRef. Service 2 needs only its feature check, so
		// the list can be empty.
		if (EasySignUpInterface.getSupportedFeatures(getApplicationContext(), 1) >= 0) {
			if (FloatingFeatureRef.getMessagePackageName().equals(Telephony.Sms.getDefaultSmsPackage(getApplicationContext()))) {
				serviceIdList.add(1);
			}
		}
		if (EasySignUpInterface.getSupportedFeatures(getApplicationContext(), 2) >= 0) {
			serviceIdList.add(2);
		}
		it.putIntegerArrayListExtra("service_id_list", serviceIdList);
		EnhancedAccountWrapper.register(getApplicationContext(), it);
		ELog.d("Start JoinTransaction "+ serviceIdList.size(), TAG);
	}

}
