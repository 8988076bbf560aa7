/*
 * Schedules the sticker list poll through StickerListUpdateManager for three broadcast actions. It
 * does so only when the shop feature is supported, the free message service is not off, and
 * NetState reports a non-negative state; other actions are logged and ignored.
 */
package com.samsung.android.coreapps.shop.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.local.EasySignUpInterface;
import com.samsung.android.coreapps.shop.manager.StickerListUpdateManager;
import com.samsung.android.coreapps.easysignup.network.NetState;
import com.samsung.android.coreapps.shop.utils.ShopLog;

public class InitStickerListReciever extends BroadcastReceiver {

    private static final String TAG = InitStickerListReciever.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            ShopLog.e("intent is null", TAG);
            return;
        }

        String action = intent.getAction();
        ShopLog.d("Action : " + action, TAG);

        if ("com.sec.orca.shopagent.getitemlist".equals(action) ||
                "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT".equals(action) ||
                "com.samsung.android.coreapps.easysignup.ACTION_POLICY_CHANGED".equals(action)) {

            // Either condition alone ends the work. StickerListUpdateService repeats this check
            // but also accepts the circle service being on.
            if (EasySignUpInterface.getSupportedFeatures(context, EasySignUpInterface.SERVICE_ID_SHOP) < 0 ||
                    EasySignUpInterface.getServiceStatus(context, EasySignUpInterface.SERVICE_ID_FREE_MESSAGE) == EasySignUpInterface.SERVICE_OFF) {

                ShopLog.e("Shop agent is OFF", TAG);
                return;
            }

            // With a negative network state nothing is scheduled, and no retry is set up here.
            if (NetState.getNetState(context) >= 0) {
                ShopLog.d("Network Available", TAG);
                StickerListUpdateManager manager = StickerListUpdateManager.build();
                manager.firePollingAlarm(CommonApplication.getContext());
            }
        }
    }
}
