/*
 * Reacts to the sign-up service reporting that the contact service was switched on or off, and in
 * both cases asks ContactAccountManager for a forced contact sync, with flags describing the
 * change. Like the other receivers, it ignores events tagged with a different service id but
 * accepts untagged ones. A switch-on sync is requested only when CPref.isFirstUpload returns
 * false, and it asks to fetch contacts from the server and to poll. A switch-off sync carries only
 * the off flag.
 */
package com.samsung.android.coreapps.contact.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.coreapps.contact.account.ContactAccountManager;
import com.samsung.android.coreapps.contact.util.CLog;
import com.samsung.android.coreapps.contact.util.CPref;
import com.samsung.android.coreapps.local.EasySignUpInterface;

public class ServiceRegisterReceiver extends BroadcastReceiver {
    private static final String TAG = ServiceRegisterReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context ctx, Intent intent) {
        CLog.i("ServiceRegisterReceiver onReceive", TAG);

        int serviceId = intent.getIntExtra("service_id", -1);
        if (serviceId != -1 && serviceId != EasySignUpInterface.SERVICE_ID_CONTACT) {
            CLog.e("This event is not for me. Discard it. serviceId = " + serviceId, TAG);
            return;
        }

        String action = intent.getAction();
        if (TextUtils.equals(action, "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT")) {
            if (intent.getIntExtra("extra_service_on_result", -1) == EasySignUpInterface.RESULT_SUCCESS) {

                // While the first upload is still pending, a switch-on event does nothing here.
                if (!CPref.isFirstUpload()) {
                    // Contact service On
                    CLog.i("contact service status is changed OFF -> ON", TAG);

                    // request contact sync with polling
                    CLog.i("start request polling API", TAG);

                    // These extras reach the sync adapter through requestSync, and
                    // startContactSync adds the force flag to the same bundle.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extra_action_service_on", true);
                    bundle.putBoolean("extra_get_contact_from_server", true);
                    bundle.putBoolean("extra_get_polling", true);

                    ContactAccountManager.startContactSync(ctx, bundle);
                }
            }
        } else if (TextUtils.equals(action, "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF_RESULT")) {
            if (intent.getIntExtra("extra_service_off_result", -1) == EasySignUpInterface.RESULT_SUCCESS) {
                // Contact service Off
                CLog.i("contact service status is changed ON -> OFF", TAG);

                // Start contact sync
                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_action_service_off", true);
                // Because ctx is this receiver's context, startContactSync may open the permission
                // screen as a new task before it requests the sync.
                ContactAccountManager.startContactSync(ctx, bundle);
            }
        }
    }
}
