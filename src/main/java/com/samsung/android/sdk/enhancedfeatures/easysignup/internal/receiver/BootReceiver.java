/*
 * Whenever EnhancedFeatures can be obtained, reschedules the heart beat and starts the policy
 * fetch for any intent it receives, without checking the action. If a DUID is stored for the
 * current IMSI, a heart beat that is overdue or was never sent is started at once through
 * HeartBeatTransaction; otherwise an alarm is set for when it next falls due. GetPolicyTransaction
 * is started whether or not a DUID exists.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.GetPolicyTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.HeartBeatTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = BootReceiver.class.getSimpleName();
    @Override
    public void onReceive(Context context, Intent intent) {

        ELog.i(" ######## onReceive ######## ", TAG);
        EnhancedFeatures enhancedFeatures = EnhancedFeatures.getInstance(context);

        if (enhancedFeatures != null) {
            ELog.i("enhancedFeatures was not null", TAG);

            // A null or empty DUID for the SIM's IMSI skips the heart-beat handling entirely, but
            // the policy service below still starts.
            if(!TextUtils.isEmpty(AccountDBMgr.getDuid(SimUtil.getIMSI()))) {
                long currentTime = System.currentTimeMillis();
                long lastHeartBeatTime = EPref.getLong("last_heart_beat_time", 0L);
                long heartBeatInterval = EPref.getLong("heart_beat_interval", 0L);

                // A stored time of 0 means no heart beat has been recorded. For example, last 1000
                // and interval 600 give a due time of 1600: at 2000 the service starts now, and at
                // 1500 an alarm is set for 1600.
                if (lastHeartBeatTime == 0
                        || currentTime > (lastHeartBeatTime + heartBeatInterval)) {
                    Intent i = new Intent(CommonApplication.getContext(), HeartBeatTransaction.class);
                    CommonApplication.getContext().startService(i);
                } else {
                    HeartBeatTransaction.registerAlarm(lastHeartBeatTime + heartBeatInterval);
                }
            }

            Intent i = new Intent(CommonApplication.getContext(), GetPolicyTransaction.class);
            CommonApplication.getContext().startService(i);
        }
    }
}
