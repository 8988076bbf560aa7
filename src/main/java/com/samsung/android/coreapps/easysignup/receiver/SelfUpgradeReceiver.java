package com.samsung.android.coreapps.easysignup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.util.CommonLog;

/**
 * This class implements {@link BroadcastReceiver BroadcastReceiver}
 * This class receive the {@link Intent Intent} as below.<br/>
 * <li>{@link Intent#ACTION_BOOT_COMPLETED Intent.ACTION_BOOT_COMPLETED}</li>
 * <li>com.samsung.contacts.action.COREAPP_INSTALLED</li>
 * <br/>
 * Only the received action is logged.<br/>
 */
public class SelfUpgradeReceiver extends BroadcastReceiver {
	public static final String TAG = SelfUpgradeReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null)
			return;

		String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			CommonLog.e("intent.action is null", TAG);
		} else {
			CommonLog.v("action : " + action, TAG);
			if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {

			} else if ("com.samsung.contacts.action.COREAPP_INSTALLED".equals(action)) {
				CommonLog.d("GET coreapp_installed", TAG);
			}
		}
	}
}
