/*
 * Listens for two broadcast actions. The secret-code action opens DeveloperModeActivity in a new
 * task, and the factory-reset action is only logged.
 */
package com.samsung.android.coreapps.ui.keystring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.coreapps.common.util.CommonLog;
import com.samsung.android.coreapps.ui.DeveloperModeActivity;

public class KeyStringReceiver extends BroadcastReceiver {
	private final static String TAG = KeyStringReceiver.class.getSimpleName();
	private static final String SECRET_CODE_ACTION = "android.provider.Telephony.SECRET_CODE";
	private static final String SEC_FACTORY_MODEM_RESET_ACTION = "android.intent.action.SEC_FACTORY_RESET_WITHOUT_FACTORY_UI";

	@Override
	public void onReceive(final Context context, final Intent intent) {
		CommonLog.i("###KeyStringReceiver", TAG);

		// Any other action falls through both branches and is only logged by the line above.
		if (intent.getAction().equals(SECRET_CODE_ACTION)) {
			CommonLog.i("FACTORY TEST MODE", TAG);

			Intent startIntent = new Intent(context, DeveloperModeActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
			startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The action set on the launch intent identifies the receiver that started the
			// activity.
			startIntent.setAction("com.samsung.android.coreapps.ui.keystring.KeyStringReceiver");
			context.startActivity(startIntent);
		}else if(intent.getAction().equals(SEC_FACTORY_MODEM_RESET_ACTION)){
			CommonLog.i("received = SEC_FACTORY_RESET_WITHOUT_FACTORY_UI", TAG);
		}
	}

}
