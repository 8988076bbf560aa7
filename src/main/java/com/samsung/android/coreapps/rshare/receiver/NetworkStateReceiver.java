/*
 * Handles connectivity changes while the share service is enabled. It either reports loss of
 * connectivity to the sharing app's trigger service or, when the active network type changes,
 * starts both resume-check tasks. The last seen type lives in a static field shared by all
 * receiver instances in the process, so repeated broadcasts for the same type start nothing new.
 */
package com.samsung.android.coreapps.rshare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.samsung.android.coreapps.rshare.message.NeedToResumeTask;
import com.samsung.android.coreapps.rshare.share.NeedToResumeShareTask;
import com.samsung.android.coreapps.rshare.util.Pref;
import com.samsung.android.coreapps.rshare.util.RLog;

public class NetworkStateReceiver extends BroadcastReceiver {

    public static final String TAG = NetworkStateReceiver.class.getSimpleName();

    /**
     * -1 is the start value, and it is restored on disconnect or when no network is active. The
     * next connection whose type is not -1 therefore counts as a change.
     */
    private static int sPreNetworkType = -1;
    /**
     * Lets other code set the remembered type directly, which decides whether the next
     * connectivity broadcast counts as a change.
     */
    public static void setNetworkState(int netState) {
        sPreNetworkType = netState;
    }

    public void onReceive(Context context, Intent intent) {
        String action_intent = intent.getAction();
        if (action_intent != null) {
            // This is checked before the action, so nothing happens while the service is disabled,
            // not even a reset of the remembered type.
            boolean serviceEnabled = Pref.getInstance().getServiceEnabled();
            if (!serviceEnabled) {
                RLog.i("Easy share is disabled", TAG);
                return;
            } else if (action_intent.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    RLog.e("onReceive. Invalid connectivityManager.", TAG);
                    return;
                }
                boolean noConnect = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                RLog.i("noConnect = " + noConnect, TAG);
                if (noConnect) {
                    Intent svc = new Intent("com.samsung.android.coreapps.rshare.simpleshare.ActionTriggerService");
                    svc.setPackage("com.samsung.android.app.simplesharing");
                    svc.putExtra("extra_trigger", 16);
                    context.startService(svc);
                    sPreNetworkType = -1;
                } else {
                    NetworkInfo activeDataNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeDataNetworkInfo == null) {
                        RLog.e("onReceive. No data network is active.", TAG);
                        sPreNetworkType = -1;
                        return;
                    }
                    int networkType = activeDataNetworkInfo.getType();
                    RLog.i("pre_networkType = " + sPreNetworkType + ", networkType = " + networkType, TAG);
                    // Example: with remembered type 1 and new type 0, both tasks start and 0 is
                    // stored. A later broadcast with type 0 starts nothing.
                    if (sPreNetworkType != networkType) {
                        NeedToResumeTask needToResumeTask = new NeedToResumeTask();
                        needToResumeTask.execute();

                        NeedToResumeShareTask needToResumeShareTask = new NeedToResumeShareTask();
                        needToResumeShareTask.execute();
                    }
                    sPreNetworkType = networkType;
                }
            }
        }
    }
}
