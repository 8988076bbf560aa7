/*
 * Runs the start-up sequence for sign-up support. init prepares preferences and logging, then
 * registers the account push listener and the broadcaster. It then decides whether to restart or
 * recover authentication, logs whether a DUID exists for the current IMSI, and finally checks for
 * a package update. checkAppIsUpdated does nothing when both the device seed and the device ID are
 * empty. Otherwise an invalid server leads to launching the sign-up activity when the network
 * allows, and a valid one leads to recoveryAuth, which retries authentication only while a stored
 * counter is above zero and the SIM and network permit.
 */
package com.samsung.android.coreapps.easysignup;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.CommonServerInterface;
import com.samsung.android.coreapps.common.util.CommonPref;
import com.samsung.android.coreapps.common.util.ConnectivityUtils;
import com.samsung.android.coreapps.common.util.DeviceUtils;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.easysignup.network.NetState;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.util.PackageInstallationUtils;
import com.samsung.android.coreapps.easysignup.wrapper.Broadcaster;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;
import com.samsung.android.coreapps.local.EasySignUpInterface;

public class EasySignUp {
    private static final String TAG = "EasySignUp";

    public static void init(Application application) {
        Context context = application.getApplicationContext();

        // Init first
        EasySignUpLib.init(context);

        // Runs after EasySignUpLib.init has set up EPref and SLog.
        EnhancedAccountWrapper.addAccountPushListener(context);

        Broadcaster.init(context);

        checkAppIsUpdated(context);

        // getDuid is called with the same IMSI in the test and in the log line; the result only
        // decides which message is written.
        if (!TextUtils.isEmpty(EnhancedAccountWrapper.getDuid(SimUtil.getIMSI()))) {
            ELog.i("[Registered][" + EnhancedAccountWrapper.getDuid(SimUtil.getIMSI()) + "]", TAG);
        } else {
            ELog.i("[NotRegistered]", TAG);
        }

        checkOncircleUpdate(context);
    }

    private static void checkAppIsUpdated(Context context) {
        if (TextUtils.isEmpty(CommonPref.getPrefDeviceBasedSeed())
            && TextUtils.isEmpty(DeviceUtils.getDeviceId())) {
            return;
        }
        // if the server was marked invalid, start the auth flow again.
        if (CommonServerInterface.isInvalidServer()) {
            int netstate = NetState.getNetState(context);
            // Only netstate values other than -3 and -2 launch the activity; those two take the
            // branch that just logs.
            if (-3 != netstate
                && -2 != netstate) {
                Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_LAUNCH_EASY_SIGNUP_BY_SETTING");
                // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the
                // application context, not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                ELog.i("Server was invalid but Network was not avaliable....", TAG);
            }
        } else {
            recoveryAuth(context);
        }
    }

    private static void checkOncircleUpdate(Context context) {
        if (PackageInstallationUtils.checkNeedToUpdate(context)) {
            PackageInstallationUtils.startUpdate(context);
        }
    }

    public static void recoveryAuth(Context context) {
        if (EasySignUpInterface.isAuth(context)) {
            CommonPref.putInt("auth_recovery_retry_count", 0);
        } else {
            // When no counter is stored, the default of 3 allows a retry; once authenticated, the
            // branch above resets it to 0.
            if (CommonPref.getInt("auth_recovery_retry_count",
                3) > 0) {
                ELog.i("recoveryAuth", TAG);
                // SMS-capable devices need a SIM plus mobile data or Wi-Fi, while others need
                // Wi-Fi alone. For example, a device without SMS that has only mobile data returns
                // here.
                if (ConnectivityUtils.isSmsCapable()) {
                    if (SimUtil.isSimAbsent()
                        || (!ConnectivityUtils.isMobileNetworkConnected() && !ConnectivityUtils.isWifiAvailable())) {
                        // do nothing here.
                        ELog.i("sim or network isn't available.", TAG);
                        return;
                    }
                } else {
                    if (!ConnectivityUtils.isWifiAvailable()) {
                        // do nothing here.
                        ELog.i("wifi isn't available.", TAG);
                        return;
                    }
                }

                // The current IMSI goes into an otherwise empty intent under EXTRA_IMSI for
                // EnhancedAccountWrapper.recoveryAuth.
                Intent intent = new Intent();
                intent.putExtra(Constant.EXTRA_IMSI, SimUtil.getIMSI());
                EnhancedAccountWrapper.recoveryAuth(context, intent);
            }
        }
    }
}
