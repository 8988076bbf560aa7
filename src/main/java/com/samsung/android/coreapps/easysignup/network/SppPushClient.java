/*
 * Registers and deregisters this app with an external push service by starting that service's
 * request component with an explicit intent, and receives the broadcast that reports the outcome.
 * register and deregister both build the same base intent through newSppIntent and differ only in
 * the reqType extra. Their boolean result only tells whether startService found the service, not
 * whether registration worked. The real outcome arrives later through SppRegReceiver, which must
 * be registered with the filter from createIntentFilter; it stores the registration ID on success
 * and calls the listener for any outcome addressed to this app ID.
 */
package com.samsung.android.coreapps.easysignup.network;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.util.CommonPref;
import com.samsung.android.coreapps.easysignup.util.ELog;

public class SppPushClient {
    private static final String TAG = SppPushClient.class.getSimpleName();
    /**
     * Values sent in the reqType extra: register sends 1 and deregister sends 2.
     */
    private static final int PUSH_REQ_TYPE_REGISTRATION = 1;
    private static final int PUSH_REQ_TYPE_DEREGISTRATION = 2;

    private static final String ACTION_SPP_REG_CHANGED = "com.sec.spp.RegistrationChangedAction";

    private static final String APP_ID = "YOUR_SPP_APP_ID";

    /**
     * SppRegReceiver checks only the appId extra, not the action, so this filter is what limits it
     * to registration-changed broadcasts.
     */
    public static IntentFilter createIntentFilter() {
        return new IntentFilter(ACTION_SPP_REG_CHANGED);
    }

    public static class SppRegReceiver extends BroadcastReceiver {

        private static final int PUSH_REGISTRATION_SUCCESS = 0;
        private static final String EXTRA_APP_ID = "appId";
        private static final String EXTRA_PUSH_STATUS = "com.sec.spp.Status";
        private static final String EXTRA_REGID = "RegistrationID";
        private static final String EXTRA_ERROR = "Error";
        /**
         * May be null; onReceive then still stores the ID but skips the callback.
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

            // A broadcast for another app ID, or with no appId extra, is ignored entirely, so
            // neither preferences nor the listener are touched.
            if (TextUtils.equals(APP_ID, appId)) {

                // A missing status defaults to -1 and so counts as a failure; only exactly 0 is
                // success.
                int pushStatus = intent.getIntExtra(EXTRA_PUSH_STATUS, -1);
                if (pushStatus == PUSH_REGISTRATION_SUCCESS) {

                    String regId = intent.getStringExtra(EXTRA_REGID);
                    ELog.d("Registration Success : " + regId, TAG);
                    // The ID is written only on success, so a failed result leaves whatever value
                    // was stored before.
                    CommonPref.setSppRegId(regId);

                } else {
                    int errorCode = intent.getIntExtra(EXTRA_ERROR, 0);
                    ELog.e("Registration Error : " + errorCode + ", status = " + pushStatus, TAG);

                }

                // Reached for both success and failure; the callback has no arguments, so it only
                // signals that a result for this app arrived.
                ELog.i("callback onRegistrationChanged : " + mListener, TAG);
                if (mListener != null) {
                    mListener.onRegistrationChanged();
                }
            }

        }
    }

    public static interface ISppRegChangedListener {
        void onRegistrationChanged();
    }

    public static boolean register(Context context) {

        Intent it = newSppIntent(context);
        it.putExtra("reqType", PUSH_REQ_TYPE_REGISTRATION);
        ComponentName svc = context.startService(it);

        ELog.i("Register SPP Service " + svc, TAG);

        // Non-null means the request service was found and started; registration itself completes
        // later and is reported through SppRegReceiver.
        return svc != null;
    }

    public static boolean deregister(Context context) {

        Intent it = newSppIntent(context);
        it.putExtra("reqType", PUSH_REQ_TYPE_DEREGISTRATION);

        ComponentName svc = context.startService(it);

        ELog.i("deregister SPP Service " + svc, TAG);

        return svc != null;
    }

    private static final String SPP_ACTION = "com.sec.spp.push.PUSH_CLIENT_SERVICE_ACTION";
    private static final String SPP_PACKAGE = "com.sec.spp.push";
    private static final String SPP_REQ_SERVICE = "com.sec.spp.push.RequestService";

    private static final String EXTRA_REQTYPE = "reqType";
    private static final String EXTRA_APPID = "appId";
    private static final String EXTRA_USERDATA = "userdata";

    /**
     * Targets the push service explicitly by package and class, and tags the request with this
     * app's ID and its package name as user data; callers add reqType afterwards.
     */
    private static Intent newSppIntent(Context context) {
        Intent it = new Intent(SPP_ACTION);
        it.setComponent(new ComponentName(SPP_PACKAGE, SPP_REQ_SERVICE));
        it.putExtra(EXTRA_APPID, APP_ID);
        it.putExtra(EXTRA_USERDATA, context.getPackageName());
        return it;
    }

}
