/*
 * Reacts to the setup wizard's device agreement broadcast by registering an automatic
 * authentication job and then starting the authentication service right away. Any other action is
 * ignored; a null intent or action is only logged.
 */
package com.samsung.android.coreapps.easysignup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.coreapps.common.jobscheduler.JobManager;
import com.samsung.android.coreapps.easysignup.service.AutoMOAuthService;
import com.samsung.android.coreapps.easysignup.util.ELog;

public class EULAAgreeReceiver extends BroadcastReceiver {
    private static final String TAG = EULAAgreeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if ("com.sec.android.app.SecSetupWizard.DEVICE_EULA_TC_PP_AGREEMENTS".equals(action)) {
                ELog.i("action : " + action, TAG);

                // The interval is one hour (60 * 60 * 1000 = 3,600,000 ms) and 3 is passed as the
                // last argument; how JobManager uses both is defined there.
                JobManager.getInstance(context).register("com.samsung.android.coreapps.easysignup.ACTION_AUTO_MO_AUTH", 60 * 60 * 1000L, 3);

                Intent it = new Intent(context, AutoMOAuthService.class);
                // Copies the agreement action onto the service intent so the service sees the same
                // action as the broadcast.
                it.setAction(intent.getAction());
                context.startService(it);
            }
        } else {
            ELog.e("intent is null or intent.getAction() is null", TAG);
        }
    }

}
