/*
 * Sends registration and deregistration requests to the push service as explicit service intents
 * and handles the broadcast that reports the result. Both requests are built by newSppIntent,
 * which attaches the app id stored under PREFS_SPPID and this package name. SppRegReceiver,
 * registered with the filter from createIntentFilter, ignores results for other app ids, stores
 * the registration id on success and then calls its listener.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.network;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;

/**
 * Register to SPP and receive registration result
 *
 */
public class SppPushClient {
    private static final String TAG = SppPushClient.class.getSimpleName();

    private static final String SPP_PACKAGE         = "com.sec.spp.push";
    private static final String SPP_ACTION          = "com.sec.spp.push.PUSH_CLIENT_SERVICE_ACTION";
    private static final String SPP_REQ_SERVICE     = "com.sec.spp.push.RequestService";

    private static final String ACTION_SPP_REG_CHANGED = "com.sec.spp.RegistrationChangedAction";

    private static final String EXTRA_REQTYPE   = "reqType";
    private static final String EXTRA_APPID     = "appId";
    private static final String EXTRA_USERDATA  = "userdata";

    /** SPP Push Request Types */
    private static final int PUSH_REQ_TYPE_REGISTRATION  = 1;
    private static final int PUSH_REQ_TYPE_DEREGISTRATION = 2;

    public static IntentFilter createIntentFilter() {
        return new IntentFilter(ACTION_SPP_REG_CHANGED);
    }

    public static boolean register(Context context) {
        Intent it = newSppIntent(context);
        it.putExtra(EXTRA_REQTYPE, PUSH_REQ_TYPE_REGISTRATION);
        // The return value only says whether startService found the push service component; the
        // registration id itself is stored only by SppRegReceiver.
        ComponentName svc = context.startService(it);
        ELog.i("Register SPP Service " + svc, TAG);
        return svc != null;
    }

    public static boolean deregister(Context context) {
        Intent it = newSppIntent(context);
        it.putExtra(EXTRA_REQTYPE, PUSH_REQ_TYPE_DEREGISTRATION);
        ComponentName svc = context.startService(it);
        ELog.i("deregister SPP Service " + svc, TAG);
        return svc != null;
    }

    private static Intent newSppIntent(Context context) {
        Intent it = new Intent(SPP_ACTION);
        // The explicit component sends the request straight to RequestService in the push package.
        it.setComponent(new ComponentName(SPP_PACKAGE, SPP_REQ_SERVICE));
        ELog.d("pref value of SPP ID is " + EPref.getString("PREFS_SPPID",""),TAG);
        // With no stored id the appId extra is the empty string, not null.
        it.putExtra(EXTRA_APPID, EPref.getString("PREFS_SPPID", ""));
        // The package name travels as the userdata extra.
        it.putExtra(EXTRA_USERDATA, context.getPackageName());

        return it;
    }

    public interface ISppRegChangedListener {
        public void onRegistrationChanged();
    }

    public static class SppRegReceiver extends BroadcastReceiver {
        private static final String EXTRA_PUSH_STATUS = "com.sec.spp.Status";
        private static final String EXTRA_APP_ID      = "appId";
        private static final String EXTRA_REGID       = "RegistrationID";
        private static final String EXTRA_ERROR       = "Error";

        private static final int PUSH_REGISTRATION_SUCCESS = 0;

        /**
         * May be null; results are then still stored but no callback is made.
         */
        private ISppRegChangedListener mListener;

        public SppRegReceiver(ISppRegChangedListener listener) {
            mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ELog.i("SPP Reg Changed = " + action, TAG);

            String appId = intent.getStringExtra(EXTRA_APP_ID);
            String sppAppID = EPref.getString("PREFS_SPPID", "");
            ELog.d("pref value of SPP ID is " + sppAppID, TAG);
            // Only broadcasts whose appId matches the stored id are handled; TextUtils.equals
            // treats a null extra as different from an empty stored id, so such a broadcast is
            // ignored entirely.
            if (TextUtils.equals(sppAppID, appId)) {
                // A missing status defaults to -1 and is treated as an error, not success.
                int pushStatus = intent.getIntExtra(EXTRA_PUSH_STATUS, -1);
                if (pushStatus == PUSH_REGISTRATION_SUCCESS) {
                    String regId = intent.getStringExtra(EXTRA_REGID);
                    ELog.d("Registration Success : " + regId, TAG);

                    // Store the spp reg-id
                    CommonPref.setSppRegId(regId);
                } else {
                    // A missing error code is logged as 0.
                    int errorCode = intent.getIntExtra(EXTRA_ERROR, 0);
                    ELog.e("Registration Error : " + errorCode + ", status = " + pushStatus, TAG);
                }

                ELog.i("callback onRegistrationChanged : " + mListener, TAG);

                // The listener runs after success and after failure alike, so the call alone does
                // not tell the two apart.
                if (mListener != null) {
                    mListener.onRegistrationChanged();
                }
            }
        }
    }
}
