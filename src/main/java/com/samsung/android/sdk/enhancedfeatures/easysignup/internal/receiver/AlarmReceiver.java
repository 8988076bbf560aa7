/*
 * Receives broadcasts that carry an action and, for the heart-beat action, starts the
 * HeartBeatTransaction service once the EnhancedFeatures and EnhancedAccount singletons are in
 * place; any other action is only logged.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccount;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.HeartBeatTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;

public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = AlarmReceiver.class.getSimpleName();
    public AlarmReceiver() {
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or null action is logged as an error, and nothing else happens.
        if (intent != null && intent.getAction() != null) {

            // The application context is used for the singleton lookup; if no EnhancedFeatures
            // instance comes back, the broadcast is dropped without a log.
            EnhancedFeatures enhancedFeatures = EnhancedFeatures.getInstance(context.getApplicationContext());
            if (enhancedFeatures != null) {
                // makes sure the account instance exists
                EnhancedAccount.getInstance(enhancedFeatures);
                String action = intent.getAction();
                ELog.i("action : " + action, TAG);

                // The action is compared as a literal string, and only this value leads to any
                // work.
                if ("com.samsung.android.sdk.enhancedfeatures.easysignup.ACTION_HEART_BEAT".equals(action)) {
                    Intent i = new Intent(context, HeartBeatTransaction.class);
                    i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    context.startService(i);

                }
            }
        } else {
            ELog.e("intent is null or intent.getAction() is null", TAG);
        }
    }
}
