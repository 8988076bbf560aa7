/*
 * Reacts to emergency-mode state changes while an account is authenticated. Entering the mode
 * cancels the heart-beat and policy transactions; leaving it reschedules the heart beat and starts
 * the policy fetch again. Nothing happens unless the action matches, EnhancedFeatures is available
 * and EasySignUpInterface.isAuth returns true.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.GetPolicyTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.HeartBeatTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl.EmergencyConstantsRef;

public class EmEventListener extends BroadcastReceiver {

    private final static String TAG = "EmEventListener";

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent != null) {

            ELog.i("action : " + intent.getAction(), TAG);

            if(EmergencyConstantsRef.EMERGENCY_STATE_CHANGED.equals(intent.getAction())) {


                // A missing reason extra yields -1. Any state other than the two modes checked
                // below is only logged.
                int state = intent.getIntExtra("reason", -1);
                ELog.i("reason = " + state, TAG);


                EnhancedFeatures enhancedFeatures = EnhancedFeatures.getInstance(context);
                if (enhancedFeatures != null) {
                    ELog.i("enhancedFeatures was not null", TAG);

                    if(EasySignUpInterface.isAuth(context)) {
                        // On entering the mode, both transactions are cancelled so that neither
                        // the heart beat nor the policy request stays scheduled.
                        if (state == EmergencyConstantsRef.MODE_ENABLING) {
                            HeartBeatTransaction.cancel();
                            GetPolicyTransaction.cancel();
                            ELog.d("Cancel alarms for HeartBeat and Policy", TAG);
                        } else if (state == EmergencyConstantsRef.MODE_DISABLED) {
                            // Uses the same catch-up rule as at boot: a zero last time or a due
                            // time (last plus interval) already passed starts the heart beat now,
                            // while a future due time sets an alarm for it. For example, last 5000
                            // and interval 1000 at time 5500 set an alarm for 6000.
                            long currentTime = System.currentTimeMillis();
                            long lastHeartBeatTime = EPref.getLong("last_heart_beat_time", 0L);
                            long heartBeatInterval = EPref.getLong("heart_beat_interval", 0L);

                            if (lastHeartBeatTime == 0
                                    || currentTime > (lastHeartBeatTime + heartBeatInterval)) {
                                Intent i = new Intent(CommonApplication.getContext(), HeartBeatTransaction.class);
                                CommonApplication.getContext().startService(i);
                            } else {
                                HeartBeatTransaction.registerAlarm(lastHeartBeatTime + heartBeatInterval);
                            }

                            // The policy service is started in either heart-beat case.
                            Intent i = new Intent(CommonApplication.getContext(), GetPolicyTransaction.class);
                            CommonApplication.getContext().startService(i);
                        }
                    }
                }

            }
        }
    }

}
