/*
 * On every connectivity-change broadcast, starts both the HeartBeatTransaction and
 * GetPolicyTransaction services; other actions and null intents are ignored.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.GetPolicyTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.HeartBeatTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;

public class NetworkStateListener extends BroadcastReceiver {

    private final static String TAG = "NetworkStateListener";

    @Override
    public void onReceive(Context context, Intent intent) {


        if(intent != null) {

            String action_intent = intent.getAction();

            if(action_intent != null
                    && action_intent.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                // EXTRA_NO_CONNECTIVITY defaults to false when absent. Its value is only logged
                // and does not decide whether the services start.
                boolean noConnect = intent.getBooleanExtra
                        (ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

                ELog.i("noConnect = " + noConnect, TAG);

                // The heart-beat service is started before the policy service, and the same intent
                // variable is reused for the second one.
                Intent i = new Intent(context, HeartBeatTransaction.class);
                context.startService(i);

                i = new Intent(context, GetPolicyTransaction.class);
                context.startService(i);
            }
        }
    }

}
