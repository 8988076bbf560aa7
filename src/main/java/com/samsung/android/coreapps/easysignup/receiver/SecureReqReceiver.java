/*
 * Routes secure account broadcasts by action string to static calls on EnhancedAccountWrapper,
 * passing the whole intent along. Both 2FA request actions go to the same call. Deauth
 * unregisters, and the 2FA-query action asks for pending requests. The invite action and any other
 * action are ignored.
 */
package com.samsung.android.coreapps.easysignup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;

/**
 * This class implements {@link BroadcastReceiver BroadcastReceiver}
 * It receives below intent actions which requested by app.<br/><br/>
 * com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_REQ<br/>
 * com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_REQ_V3<br/>
 * com.samsung.android.coreapps.easysignup.ACTION_REQ_DEAUTH<br/> 
 * com.samsung.android.coreapps.easysignup.ACTION_IS_REQ_2FA<br/>
 */
public class SecureReqReceiver extends BroadcastReceiver {
    private final static String TAG = SecureReqReceiver.class.getSimpleName();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        // A null intent or action is logged and dropped, so the string comparisons below never see
        // null.
        if(null == intent || null == intent.getAction()) {
            ELog.e("intent is null or intent.getAction() is null", TAG);
            return;
        }

        String action = intent.getAction();
        ELog.i("action : " + action, TAG);

        if("com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_REQ".equals(action)
                || "com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_REQ_V3".equals(action)) {
            // The flag is true only for the V3 action, so one wrapper method serves both request
            // versions.
            EnhancedAccountWrapper.request2FA(intent,
                    "com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_REQ_V3".equals(action));
        } else if("com.samsung.android.coreapps.easysignup.ACTION_REQ_DEAUTH".equals(action)) {
            EnhancedAccountWrapper.unregister(intent);
        } else if("com.samsung.android.coreapps.easysignup.ACTION_INVITE".equals(action)) {
            // nothing to do for invite
        } else if("com.samsung.android.coreapps.easysignup.ACTION_IS_REQ_2FA".equals(action)) {
            EnhancedAccountWrapper.get2FARequests(intent);
        }
    }
}
