package com.samsung.android.coreapps.easysignup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.util.ServiceListManager;

/**
 * Keeps two stored service-ID lists in step with results reported by SDK clients. A deregister
 * result removes the ID from both the agreement list and the on list whatever the result flag
 * says. Service-on and service-off results add or remove the ID in the on list only when the
 * result flag is true.
 */
public class SDKReqReceiver extends BroadcastReceiver {

    private static final String TAG = SDKReqReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null && intent.getAction() != null) {

            String action = intent.getAction();

            // A missing service_id reads as -1 and a missing result as false, so on and off
            // messages without a result change nothing, while a deregister without an ID still
            // passes -1 to both removals.
            int sid = intent.getIntExtra("service_id", -1);
            boolean result = intent.getBooleanExtra("extra_result", false);
            ELog.i("SDKReqReceiver action : " + action + " " + sid + " " + result, TAG);

            if ("com.samsung.android.coreapps.easysignup.ACTION_SDK_DEREGISTER_RESULT".equals(action)) {

                ServiceListManager.removeService("tnc_agree_service_list", sid);

                ServiceListManager.removeService("sdk_service_on_list", sid);

            } else if ("com.samsung.android.coreapps.easysignup.ACTION_SDK_SERVICE_ON".equals(action)) {

                if (result) {
                    ServiceListManager.saveService("sdk_service_on_list", sid);
                }
            } else if ("com.samsung.android.coreapps.easysignup.ACTION_SDK_SERVICE_OFF".equals(action)) {

                if (result) {

                    ServiceListManager.removeService("sdk_service_on_list", sid);
                }
            }

        } else {
            ELog.e("intent is null or intent.getAction() is null", TAG);
        }
    }
}
