package com.samsung.android.coreapps.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the pushes delivered to this app, from the push app (ACTION_NOTI) or from GCM
 * (ACTION_GCM_MESSAGE), and hands them to the SDK, which acks and routes them to the features.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SDKInterface.processReceivedPush(context, intent,
                CommonInterface.ACTION_GCM_MESSAGE.equals(intent.getAction())
                        ? CommonInterface.GCM_PUSH : CommonInterface.SPP_PUSH);
    }
}
