/*
 * Turns sign-up service broadcasts into actions on the contact database and ContactService. Events
 * tagged with a different service id are dropped, while untagged events are accepted. A successful
 * deauth clears the database, and so does a login that is not authenticated or fails; the
 * not-authenticated case also broadcasts ACTION_NOT_AUTHENTICATED, and other failures start the
 * service's auth-failed action. A successful login either recovers the agent database or, like an
 * account restore, passes the original extras to ContactAgent as the auth-done action.
 * Account-added and account-removed events are forwarded to the service under its own action
 * names.
 */
package com.samsung.android.coreapps.contact.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.coreapps.contact.ContactAgent;
import com.samsung.android.coreapps.contact.ContactApplication;
import com.samsung.android.coreapps.contact.transaction.ContactService;
import com.samsung.android.coreapps.contact.util.CLog;
import com.samsung.android.coreapps.contact.wrapper.EnhancedProfileWrapper;
import com.samsung.android.coreapps.local.EasySignUpInterface;

public class EasySignUpRegReceiver extends BroadcastReceiver {
    private static final String TAG = EasySignUpRegReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context ctx, Intent intent) {
        CLog.i("EasySignUpRegReceiver onReceive", TAG);

        // -1 means the broadcast carries no service id, and such broadcasts are treated as meant
        // for contacts.
        int serviceId = intent.getIntExtra("service_id", -1);
        if (serviceId != -1 && serviceId != EasySignUpInterface.SERVICE_ID_CONTACT) {
            CLog.e("This event is not for me. Discard it. serviceId = " + serviceId, TAG);
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            CLog.e("action is null", TAG);
        } else if (action.equals("com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT")) {
            // When the extra is missing, RESULT_FAILED is assumed, so the database is cleared only
            // on an explicit success.
            int result = intent.getIntExtra("extra_deauth_result", EasySignUpInterface.RESULT_FAILED);

            if (result == EasySignUpInterface.RESULT_SUCCESS) {
                // Clear contact DB on deauth
                EnhancedProfileWrapper.clearDB();
            }
        } else if (action.equals("com.samsung.android.coreapps.easysignup.ACTION_ACCOUNT_RESTORE_RESULT")) {
            CLog.i("ACTION_ACCOUNT_RESTORE_RESULT", TAG);
            ContactAgent.startServiceWithAction(ctx, "com.samsung.android.coreapps.contact.intent.ACTION_ESU_AUTH_DONE", intent.getExtras());
        } else if (action.equals("com.samsung.android.coreapps.easysignup.ACTION_LOGIN_RESULT")) {

            int result = intent.getIntExtra("extra_login_result", EasySignUpInterface.RESULT_FAILED);
            CLog.i("onReceive. EXTRA_LOGIN_RESULT:" + result, TAG);

            if (result == EasySignUpInterface.RESULT_NOT_AUTHENTICATED) { // not authenticated
                CLog.i("ESU_RESULT_NOT_AUTHENTICATED", TAG);
                EnhancedProfileWrapper.clearDB();
                {
                    // Agent should notify NOT_AUTH to UI part.
                    Intent intentNotAuth = new Intent("com.samsung.android.coreapps.contact.ACTION_NOT_AUTHENTICATED");
                    ContactApplication.getContext().sendBroadcast(intentNotAuth);
                }
            } else if (result != EasySignUpInterface.RESULT_SUCCESS) {
                CLog.i("ESU auth canceled", TAG);
                EnhancedProfileWrapper.clearDB();
                Intent svc = new Intent(ctx, ContactService.class);
                svc.setAction("com.samsung.android.coreapps.contact.intent.ACTION_ESU_AUTH_FAILED");
                ctx.startService(svc);
            } else {
                // A recovery login rebuilds the local database instead of running the auth-done
                // flow; only one of the two runs.
                boolean recoveryResult = intent.getBooleanExtra("recovery", false);
                if (recoveryResult) {
                    CLog.i("ACTION_LOGIN_RESULT - EXTRA_RECOVERY : true", TAG);
                    EnhancedProfileWrapper.recoveryContactAgentDb(ContactApplication.getContext());
                } else {
                    // The whole extras bundle is passed on, so the auth-done handler sees the same
                    // values the sign-up service sent.
                    ContactAgent.startServiceWithAction(ctx, "com.samsung.android.coreapps.contact.intent.ACTION_ESU_AUTH_DONE", intent.getExtras());
                }
            }
        } else if (action.equals("com.samsung.android.coreapps.easysignup.ACTION_ESU_ADDED_ACCOUNT")) {
            CLog.i("ACTION_ESU_ADDED_ACCOUNT", TAG);
            Intent svc = new Intent(ctx, ContactService.class);
            svc.setAction("com.samsung.android.coreapps.contact.ACTION_ESU_ADDED_ACCOUNT");
            ctx.startService(svc);
        } else if (action.equals("com.samsung.android.coreapps.easysignup.ACTION_ESU_REMOVED_ACCOUNT")) {
            CLog.i("ACTION_REMOVED_ACCOUNT", TAG);
            Intent svc = new Intent(ctx, ContactService.class);
            svc.setAction("com.samsung.android.coreapps.contact.ACTION_ESU_REMOVED_ACCOUNT");
            ctx.startService(svc);
        }
    }
}
