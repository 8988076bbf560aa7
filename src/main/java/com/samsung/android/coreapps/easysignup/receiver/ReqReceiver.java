package com.samsung.android.coreapps.easysignup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;
import com.samsung.android.coreapps.local.EasySignUpInterface;

/**
 * Dispatches requests by action: an authentication query and a login go straight to
 * EnhancedAccountWrapper, while service on and off requests go through only when the device is
 * authenticated. The whole intent is handed on, so the wrapper methods read the caller's extras
 * themselves. A null intent or action is only logged.
 */
public class ReqReceiver extends BroadcastReceiver {

    private static final String TAG = ReqReceiver.class.getSimpleName();

    /**
     * Stays -1 unless an intent carries a service_id extra; it then takes that value, or -1 if the
     * extra is not an int.
     */
    private int serviceId = -1;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null && intent.getAction() != null) {

            String action = intent.getAction();

            ELog.i("action : " + action, TAG);

            if (intent.hasExtra("service_id")) {
                serviceId = intent.getIntExtra("service_id", -1);

                ELog.i("serviceId : " + serviceId, TAG);

            }

            if ("com.samsung.android.coreapps.easysignup.ACTION_IS_AUTH".equals(intent.getAction())) {
                EnhancedAccountWrapper.isAuthenticated(CommonApplication.getContext(), intent);

            } else if ("com.samsung.android.coreapps.easysignup.ACTION_STOP_REQ".equals(action)) {

            } else if ("com.samsung.android.coreapps.easysignup.ACTION_LOGIN".equals(action)) {
                EnhancedAccountWrapper.login(CommonApplication.getContext(), intent);

            } else if ("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON".equals(action)
                    || "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF".equals(action)) {
                // One authentication check covers both actions; requests from an unauthenticated
                // device are logged and dropped.
                if (EasySignUpInterface.isAuth(context)) {

                    if ("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON".equals(action)) {
                        // The caller's intent is passed on unchanged, so any service_id and other
                        // extras reach the wrapper.
                        EnhancedAccountWrapper.enableService(CommonApplication.getContext(), intent);
                    } else {
                        EnhancedAccountWrapper.disableService(CommonApplication.getContext(), intent);
                    }
                } else {
                    ELog.i("The device is not authenticated", TAG);
                }
            }

        } else {
            ELog.e("intent is null or intent.getAction() is null", TAG);
        }
    }
}
