/*
 * Starts SamsungAccountService after a sign-in completes or an authentication result arrives, but
 * only when at least one account of type com.osp.app.signin exists on the device. Other actions
 * are only logged.
 */
package com.samsung.android.coreapps.easysignup.receiver;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.coreapps.easysignup.service.SamsungAccountService;
import com.samsung.android.coreapps.easysignup.util.ELog;

public class SamsungAccountStateReceiver extends BroadcastReceiver {
    private static final String TAG = SamsungAccountStateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            ELog.d("onReceive action : " + action, TAG);

            if ("android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED".equals(action)
                    || "com.samsung.android.coreapps.easysignup.ACTION_AUTH_RESULT".equals(action)) {

                AccountManager manager = AccountManager.get(context);
                // If no manager is returned, the event is logged and no service is started.
                if (manager == null) {
                    ELog.e("AccountManager.get() is null", TAG);
                } else {
                    Account[] accountArr = manager.getAccountsByType("com.osp.app.signin");
                    // A null or empty array means no account of that type exists, so the service
                    // is not started.
                    if (accountArr != null && accountArr.length > 0) {
                        Intent i = new Intent(context, SamsungAccountService.class);
                        context.startService(i);
                    }
                }
            }
        }
    }
}
