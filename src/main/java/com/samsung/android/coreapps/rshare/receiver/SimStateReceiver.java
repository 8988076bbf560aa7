/*
 * When a SIM-state broadcast finds the SIM absent while RShareService's static wake lock exists
 * and is held, starts the sharing app's trigger service with trigger 21.
 */
package com.samsung.android.coreapps.rshare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.samsung.android.coreapps.rshare.transaction.RShareService;
import com.samsung.android.coreapps.rshare.util.RLog;

public class SimStateReceiver extends BroadcastReceiver {

    private static final String TAG = SimStateReceiver.class.getSimpleName();

    public void onReceive(Context context, Intent intent) {
        // The state is read from TelephonyManager at delivery time, not from the intent.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int st = tm.getSimState();
        RLog.i("This is Sim state, st=" + st, TAG);
        if (st == TelephonyManager.SIM_STATE_ABSENT) {
            // A null lock sends nothing. A held lock is logged as a file transaction in progress
            // and is the only case that starts the trigger.
            if (RShareService.sWakeLock != null) {

                boolean wakeLock = RShareService.sWakeLock.isHeld();
                RLog.i("File transaction in progress = " + wakeLock, TAG);
                if (wakeLock) {
                    Intent svc = new Intent("com.samsung.android.coreapps.rshare.simpleshare.ActionTriggerService");
                    svc.setPackage("com.samsung.android.app.simplesharing");
                    svc.putExtra("extra_trigger", 21);
                    context.startService(svc);
                }
            }
        }
    }
}
