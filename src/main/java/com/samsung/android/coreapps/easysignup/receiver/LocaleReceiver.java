/*
 * When a broadcast has a non-empty action, checks that a SIM is present and that the device is
 * authenticated, logging an error if either fails. A null intent is ignored without logging.
 */
package com.samsung.android.coreapps.easysignup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.local.EasySignUpInterface;

public class LocaleReceiver extends BroadcastReceiver {

    private final String TAG = "ESU.LocaleReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            String action = intent.getAction();

            if (TextUtils.isEmpty(action)) {
                ELog.e("action is empty", TAG);
            } else {
                // The SIM check runs first, so isAuth is not called at all when the SIM is absent.
                if (!SimUtil.isSimAbsent() && EasySignUpInterface.isAuth(context)) {
                    if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {}
                } else {
                    ELog.e("Sim is absent or Not authenticated", TAG);
                }
            }
        }
    }
}
