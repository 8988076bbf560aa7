/*
 * On a broadcast, starts the sharing app's trigger service with trigger 19, but only when the SIM
 * is ready and the reason extra equals the emergency-mode enabling value. In every other case it
 * does nothing.
 */
package com.samsung.android.coreapps.rshare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.samsung.android.coreapps.common.util.sdl.EmergencyConstantsRef;
import com.samsung.android.coreapps.rshare.util.RLog;

public class EmergencyStateReceiver extends BroadcastReceiver {

    private static final String TAG = EmergencyStateReceiver.class.getSimpleName();

    public void onReceive(Context context, Intent intent) {

        // The SIM state comes from TelephonyManager at delivery time, not from the intent.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int st = tm.getSimState();
        RLog.i("Sim state changed , st=" + st, TAG);
        if (st == TelephonyManager.SIM_STATE_READY) {
            // A missing reason extra reads as 0.
            int reason = intent.getIntExtra("reason", 0);
            RLog.i("Emergency st=" + reason, TAG);
            if (EmergencyConstantsRef.MODE_ENABLING == reason) {

                Intent svc = new Intent("com.samsung.android.coreapps.rshare.simpleshare.ActionTriggerService");
                svc.setPackage("com.samsung.android.app.simplesharing");

                svc.putExtra("extra_trigger", 19);
                // A SecurityException from the start is logged and swallowed, so the receiver
                // returns normally.
                try {
                    context.startService(svc);
                }catch(SecurityException e) {
                    RLog.e("SecurityException is occured!", TAG);
                }
            }
        }
    }
}
