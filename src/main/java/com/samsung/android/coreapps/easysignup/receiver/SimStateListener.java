/*
 * Keeps the account in step with SIM state. A SIM state change gives a status string and slot, and
 * a hotswap gives a boolean reason, turned into "true" or "false", with its slot. Removal drops
 * the account unless, on a multi-SIM device, the account's IMSI is still found. A loaded SIM adds
 * or removes the account depending on whether it matches. Afterwards, a missing DUID for the
 * current IMSI triggers recovery auth.
 */
package com.samsung.android.coreapps.easysignup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.DeviceUtils;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.easysignup.EasySignUp;
import com.samsung.android.coreapps.easysignup.authenticator.RemoveAccountCallback;
import com.samsung.android.coreapps.easysignup.setting.SettingAccount;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;

/**
 * This class implements {@link BroadcastReceiver BroadcastReceiver}<br/>
 * <br/>
 * This receiver class listen the below intents.<br/>
 * android.intent.action.SIM_STATE_CHANGED<br/>
 * com.samsung.intent.action.QCOMHOTSWAP<br/>
 * <br/>
 * Depending on the SIM card state, it adds or removes the account.<br/>
 */
public class SimStateListener extends BroadcastReceiver {
	private static final String TAG = SimStateListener.class.getSimpleName();
	/**
	 * Extra key that carries the SIM status string.
	 */
	private static final String INTENT_KEY_ICC_STATE = "ss";
	private static final String EXTRA_REASON = "REASON";

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent == null) {
			ELog.i("intent is null", TAG);
			return;
		}

		int receiveSimSlot;
		String action = intent.getAction();
		// Empty defaults make sure the value not set by this action never matches its test below.
		String SIM_STATUS = "";
		String hotswap_reason = "";


		if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
			SIM_STATUS = intent.getStringExtra(INTENT_KEY_ICC_STATE);
			receiveSimSlot = intent.getIntExtra("slot", 0);

			ELog.i("android.intent.action.SIM_STATE_CHANGED - SIM_STATUS = " + SIM_STATUS, TAG);
		} else if ("com.samsung.intent.action.QCOMHOTSWAP".equals(action)) {
			// A missing extra defaults to true and is treated as an insertion.
			hotswap_reason = String.valueOf(intent.getBooleanExtra(EXTRA_REASON, true));
			receiveSimSlot = intent.getIntExtra("simslot", 0);

			ELog.i(action + " = " + hotswap_reason, TAG);
		} else {
			ELog.i("ignore intent" + action, TAG);
			return;
		}

		if("ABSENT".equals(SIM_STATUS) || "false".equalsIgnoreCase(hotswap_reason)) {
			if (DeviceUtils.isMultiSimDevice()) {
				// On multi-SIM devices the account stays as long as its IMSI is still found.
				if (!SimUtil.findAccountImsi(SimUtil.getAccountIMSI(context))) {

					ELog.i("ABSENT MultiSimDevice Remove Account ", TAG);
					SettingAccount.removeAccount(new RemoveAccountCallback(CommonApplication.getContext()));
				}
			} else {
				ELog.i("ABSENT SingleSimDevice Remove Account ", TAG);
				SettingAccount.removeAccount(new RemoveAccountCallback(CommonApplication.getContext()));
			}
		} else if ("LOADED".equals(SIM_STATUS) || "true".equalsIgnoreCase(hotswap_reason)) {
			// Serializes the add, remove and recovery steps with any other code holding the class
			// lock.
			synchronized (SimStateListener.class) {
				if (DeviceUtils.isMultiSimDevice()) {
					// The loaded slot holds the account's SIM, so the account is added for the
					// current IMSI.
					if (SimUtil.findAccountImsi(receiveSimSlot)) {
						ELog.i("LOADED MultiSimDevice Add Account ", TAG);
						SettingAccount.addAccount(SimUtil.getIMSI());
					} else if (!SimUtil.findAccountImsi(SimUtil.getAccountIMSI(context))) {
						ELog.i("LOADED MultiSimDevice Remove Account ", TAG);
						SettingAccount.removeAccount(new RemoveAccountCallback(CommonApplication.getContext()));
					}
				} else {
					// On a single-SIM device a non-empty DUID for the current IMSI counts as
					// registered.
					if (!TextUtils.isEmpty(EnhancedAccountWrapper.getDuid(SimUtil.getIMSI()))) {
						SettingAccount.addAccount(SimUtil.getIMSI());
					} else {
						ELog.i("LOADED SingleSimDevice Remove Account ", TAG);
						SettingAccount.removeAccount(new RemoveAccountCallback(CommonApplication.getContext()));
					}
				}

				// This runs after the add or remove above; if there is still no DUID,
				// authentication is recovered.
				if (TextUtils.isEmpty(EnhancedAccountWrapper.getDuid(SimUtil.getIMSI()))) {
					EasySignUp.recoveryAuth(CommonApplication.getContext());
				}
			}
		}
	}
}
