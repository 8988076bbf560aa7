/*
 * Sends an item-list request broadcast and then schedules the self-upgrade alarm. onReceive does
 * not check the action, so any intent delivered to this receiver triggers both steps.
 */
package com.samsung.android.coreapps.easysignup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.util.SelfUpgradeUtils;

public class BootReceiver extends BroadcastReceiver {

    private Context mContext;

    private static final String TAG = "BootReceiver";

    public BootReceiver() {
        mContext = CommonApplication.getContext();
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
 
        ELog.i(" ######## onReceive ######## ", TAG);
 
        // The intent sets only an action and no package, so any receiver registered for that
        // action can get it.
        Intent bIntent = new Intent();
        bIntent.setAction("com.sec.orca.shopagent.getitemlist");
        context.sendBroadcast(bIntent);
 
        ELog.i("onReceive. sendBroadcast to InitStickerListReceiver", TAG);

        SelfUpgradeUtils.registerSelfUpgradeAlarm();
    }

}
