/*
 * On each connectivity broadcast that reports a connection, for the owner user and outside
 * emergency mode, brings account state up to date. If the current IMSI has a DUID, it adds the
 * account when the global coreapps setting is 0 and announces this with a broadcast to this
 * package. It then logs in again once the stored expiry time has passed and the device is still
 * authenticated. Without a DUID it runs auth recovery unless the key_mo_from_eula flag is set.
 */
package com.samsung.android.coreapps.easysignup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.CommonPref;
import com.samsung.android.coreapps.common.util.CommonUtils;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.common.util.sdl.EmergencyManagerRef;
import com.samsung.android.coreapps.easysignup.EasySignUp;
import com.samsung.android.coreapps.easysignup.setting.SettingAccount;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.util.EPref;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;
import com.samsung.android.coreapps.local.EasySignUpInterface;

public class NetworkStateListener extends BroadcastReceiver {
    private static final String TAG = "NetworkStateListener";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            String action_intent = intent.getAction();

            if (action_intent != null && action_intent.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // A missing extra counts as connected, so broadcasts without it still go on to the
                // checks below.
                boolean noConnect = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

                ELog.i("noConnect = " + noConnect, TAG);

                Context ctx = CommonApplication.getContext();

                // All three conditions must hold; a disconnection, a non-owner user or emergency
                // mode skips all account work.
                if (!noConnect && CommonUtils.isOwner(ctx) && !EmergencyManagerRef.isEmergencyMode(ctx)) {

                    // A non-empty DUID for the current IMSI is what selects the registered branch.
                    if (!TextUtils.isEmpty(EnhancedAccountWrapper.getDuid(SimUtil.getIMSI()))) {
                        ELog.i("[Registered][" + CommonPref.getDeviceId() + "][" + EnhancedAccountWrapper.getDuid(SimUtil.getIMSI()) + "]",
                                TAG);
                        // The setting reads as 0 when unset, so the account is added unless the
                        // setting holds a non-zero value.
                        if (Settings.Global.getInt(context.getContentResolver(), "coreapps", 0) == 0) {
                            SettingAccount.addAccount(SimUtil.getIMSI());

                            Intent addedIntent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_ESU_ADDED_ACCOUNT");
                            addedIntent.putExtra("imsi", SimUtil.getIMSI());
                            // Including stopped packages lets this app's receivers get the
                            // broadcast even in stopped state, while setPackage keeps it inside
                            // this app.
                            addedIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                            addedIntent.setPackage(context.getPackageName());

                            context.sendBroadcast(addedIntent);
                        }

                        // Defaults to Long.MAX_VALUE, so with no stored expiry the current time
                        // never reaches it and no login is started.
                        long expireAccountTime = EPref.getLong("expire_account_time", Long.MAX_VALUE);

                        if (System.currentTimeMillis() >= expireAccountTime && EasySignUpInterface.isAuth(context)) {
                            EnhancedAccountWrapper
                                    .login(CommonApplication.getContext(), new Intent());
                        }
                    } else {
                        ELog.i(
                                "[NotRegistered][" + CommonPref.getDeviceId() + "]",
                                TAG);
                        // The flag reads as false when unset, so recovery runs unless it has been
                        // set to true.
                        if (!EPref.getBoolean("key_mo_from_eula", false)) {
                            EasySignUp.recoveryAuth(CommonApplication.getContext());
                        }
                    }
                }

            }
        }
    }
}
