/*
 * Whenever the quota feature is enabled, sets the stored quota from a marker file on external
 * storage and resets the enhanced-share quota. Then, if the service is enabled, the SIM is ready
 * and poll notifications are on, it schedules a one-shot alarm that starts RShareService with the
 * incoming-media request after a random delay. The intent's action is only logged, so every
 * broadcast takes the same path.
 */
package com.samsung.android.coreapps.rshare.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.rshare.Feature;
import com.samsung.android.coreapps.rshare.RQuota;
import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.transaction.RShareService;
import com.samsung.android.coreapps.rshare.util.Pref;
import com.samsung.android.coreapps.rshare.util.RLog;
import com.samsung.android.coreapps.rshare.wrapper.EnhancedShareWrapper;

import java.io.File;
import java.util.Random;

public class QuotaChangeReceiver extends BroadcastReceiver {

    private static final String TAG = QuotaChangeReceiver.class.getSimpleName();

    private static final String HIDDEN_RS_CONFIG_100G = ".rs_config_100g";

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        RLog.i("Triggered by action : " + action, TAG);
        if (Feature.getEnabledQuota()) {
            CommonApplication.getContext().getContentResolver();

            // A hidden file on external storage switches the quota to 100 GB
            File f = new File(Environment.getExternalStorageDirectory() , HIDDEN_RS_CONFIG_100G);
            if(f.exists()) {
                RLog.i("### RS_CONFIG_100G ", TAG);
                RQuota.putQuota(107374182400L);
                EnhancedShareWrapper.resetQuota(context);
            } else {
                // Without the marker file the quota is 2147483648, one fiftieth of the 100 GB
                // value. The quota is set and reset even when the service is disabled.
                RQuota.putQuota(2147483648L);
                EnhancedShareWrapper.resetQuota(context);
            }

            boolean serviceEnabled = Pref.getInstance().getServiceEnabled();
            if(!serviceEnabled) { return ; }

            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            int st = tm.getSimState();
            RLog.i("This is Sim state, st=" + st, TAG);
            if(st == TelephonyManager.SIM_STATE_READY) {
                AlarmManager am = (AlarmManager)context.getSystemService(context.ALARM_SERVICE);
                if (Feature.getEnabledPollNoti()) {
                    Intent svc = new Intent(context, RShareService.class);
                    svc.putExtra("extra_req", RShare.TOKEN_IND_INCOMING_MEDIA);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent, so a
                    // later broadcast replaces the pending alarm instead of adding another.
                    PendingIntent pendingIntent = PendingIntent.getService(context, 0, svc, PendingIntent.FLAG_UPDATE_CURRENT);

                    long rand = randomOffset(System.nanoTime());
                    RLog.d(String.format("Schedule polling noti with offset %.2f sec", rand / 1000.0), TAG);
                    am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + rand, pendingIntent);
                }
            }
        }
    }

    // Random delay between one and four hours
    private long randomOffset(long seed) {
        Random rand = new Random(seed);
        // The result lies between 3600000 and 14399999 ms, and each call seeds a new Random from
        // the nanoTime it is given. Example: if nextInt returns 5400000, the offset is 9000000 ms,
        // logged as 9000.00 sec.
        return 1000 * 60 * 60 + rand.nextInt(1000 * 60 * 60 * 3);
    }
}
