/*
 * Reacts to sign-up broadcasts about account removal, service on/off results, deauthorization and
 * login results. Each one becomes a start request for RShareService, a start of the sharing app's
 * trigger service, or a broadcast. Except for account removal, an event passes only when its
 * service_id extra is 2 or missing (-1), and the on and off results need exactly 2. The shared
 * Pref singleton supplies the service-enabled flag and, on login, loads server and auth data.
 * Every service start goes through startService, which logs and drops a SecurityException.
 */
package com.samsung.android.coreapps.rshare.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.transaction.RShareService;
import com.samsung.android.coreapps.rshare.util.Pref;
import com.samsung.android.coreapps.rshare.util.RLog;

public class EasySignUpRegReceiver extends BroadcastReceiver {

    private static final String TAG = EasySignUpRegReceiver.class.getSimpleName();
    private static Pref sPref = Pref.getInstance();

    public static final String EXTRA_SERVICE_ID = "service_id";

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = 1;
    public static final String EXTRA_AUTH_RESULT = "extra_login_result";

    @Override
    public void onReceive(Context ctx, Intent intent) {
        RLog.i("EasySignUpRegReceiver onReceive", TAG);
        boolean isSvcEnabled;
        String action = intent.getAction();
        Intent svc ;
        RLog.i("onReceive : action = "+ action, TAG);
        if (action == null) {
            RLog.e("action is null", TAG);
        } else if (action.equals("com.samsung.android.coreapps.easysignup.ACTION_ESU_REMOVED_ACCOUNT")) {
            RLog.i("onReceive : ACTION_ESU_REMOVED_ACCOUNT", TAG);
            isSvcEnabled = sPref.getServiceEnabled();
            if(isSvcEnabled) return;
            svc = new Intent("com.samsung.android.coreapps.rshare.simpleshare.ActionTriggerService");
            svc.setPackage("com.samsung.android.app.simplesharing");
            svc.putExtra("extra_trigger", 19);
            startService(ctx, svc);

        } else {
            int serviceId = intent.getIntExtra(EXTRA_SERVICE_ID, -1);
            // Example: service_id 5 is discarded here. A missing id (-1) passes this check but
            // still fails the stricter checks in the on and off branches.
            if(serviceId != -1 && serviceId != 2) {
                RLog.e("This event is not for me. Discard it. serviceId = "+ serviceId, TAG);
            }else if (action.equals("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT")) {
                if(serviceId != 2) {
                    RLog.v("This SERVICE_ON is not for me , sid="+serviceId, TAG);
                }else {
                    int result = intent.getIntExtra("extra_service_on_result", -1);
                    // A missing result extra reads as -1 and counts as a failure.
                    if(result != 0) {
                        RLog.v("SERVICE_ON failed, result="+result, TAG);
                    } else {
                        isSvcEnabled = sPref.getServiceEnabled();
                        // New media is announced only if the service is enabled after a successful
                        // switch-on.
                        if(isSvcEnabled) {
                            svc = new Intent("com.samsung.android.coreapps.rshare.intent.ACTION_INCOMING_NEW_MEDIA");
                            ctx.sendBroadcast(svc);
                        }
                    }
                }

            } else if (action.equals("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF_RESULT")){
                if(serviceId != 2) {
                    RLog.v("This SERVICE_OFF is not for me , sid="+serviceId, TAG);
                }else {
                    int result = intent.getIntExtra("extra_service_off_result", -1);
                    if(result != 0) {
                        RLog.v("SERVICE_ON failed, result="+result, TAG);
                    } else {
                        isSvcEnabled = sPref.getServiceEnabled();
                        // Mirrors the on branch: after a successful switch-off, the trigger starts
                        // only if the service now reads as disabled.
                        if(isSvcEnabled == false) {
                            svc = new Intent("com.samsung.android.coreapps.rshare.simpleshare.ActionTriggerService");
                            svc.setPackage("com.samsung.android.app.simplesharing");
                            svc.putExtra("extra_trigger", 19);
                            startService(ctx, svc);
                        }
                    }
                }

            } else if(action.equals("com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT")) {

                // Deauthorization checks no result. RShareService is told first, then the sharing
                // app gets trigger 20, and each start is guarded on its own.
                svc = new Intent(ctx, RShareService.class);
                svc.putExtra("extra_req", RShare.TOKEN_RESULT_ESU_DEAUTH);
                startService(ctx, svc);

                {
                    svc = new Intent("com.samsung.android.coreapps.rshare.simpleshare.ActionTriggerService");
                    svc.setPackage("com.samsung.android.app.simplesharing");
                    svc.putExtra("extra_trigger", 20);
                    startService(ctx, svc);
                }
            } else if (action.equals("com.samsung.android.coreapps.easysignup.ACTION_LOGIN_RESULT")) {
                // A missing result extra defaults to RESULT_FAILED, so an incomplete broadcast is
                // reported as an auth failure.
                int result = intent.getIntExtra(EXTRA_AUTH_RESULT, RESULT_FAILED);
                final int INTERNAL_ERROR_CODE = -15;
                int internalErrorCode;
                if(result != RESULT_SUCCESS) {
                    internalErrorCode = INTERNAL_ERROR_CODE;
                    RLog.e("ESU auth Failed", TAG);
                } else {
                    // Both setters run before the check, so auth info is loaded even when setting
                    // the server fails. Either failure yields -15.
                    boolean urlSet = sPref.setServer();
                    boolean authInfoSet = sPref.setAuthInfo();
                    if(authInfoSet && urlSet) {
                        internalErrorCode = 0;
                        RLog.e("ESU auth OK", TAG);
                    } else {
                        internalErrorCode = INTERNAL_ERROR_CODE;
                        RLog.e("Failed to get ESU auth info from esu provider",TAG);
                    }
                }
                // RShareService is told the outcome on every path, with error code 0 on success or
                // -15 otherwise.
                Intent in = new Intent(ctx, RShareService.class);
                in.putExtra("extra_error_code", internalErrorCode);
                in.putExtra("extra_req", RShare.TOKEN_RESULT_ESU_AUTH);
                startService(ctx, in);
            }
        }
    }

    /**
     * Only SecurityException is caught, so a refused start is logged and onReceive carries on.
     * Other exceptions still propagate.
     */
    private void startService(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch(SecurityException e) {
            RLog.w("SecurityException is occured when starting service!", TAG);
        }
    }
}
