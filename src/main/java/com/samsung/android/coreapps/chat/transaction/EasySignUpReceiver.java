/*
 * Handles EasySignUp result broadcasts. A successful deauthorization wipes local chat state.
 * Service on and off results are only logged, and an off result also cancels file transfers. Every
 * other action, including any deauth result, is forwarded with its extras to FreeMessageService.
 * Processing stops first if the feature query returns a negative value, the action is empty, or
 * there are no extras.
 */
package com.samsung.android.coreapps.chat.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.coreapps.chat.db.DBHelper;
import com.samsung.android.coreapps.chat.model.chat.DecodingServerMessage;
import com.samsung.android.coreapps.chat.model.chat.TcpChannelManager;
import com.samsung.android.coreapps.chat.model.profile.KeyManager;
import com.samsung.android.coreapps.chat.model.profile.ProfileManager;
import com.samsung.android.coreapps.chat.util.Pref;
import com.samsung.android.coreapps.common.util.FLog;
import com.samsung.android.coreapps.local.EasySignUpInterface;

public class EasySignUpReceiver extends BroadcastReceiver {
    private static final String TAG = EasySignUpReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A negative result for feature query 1 means the broadcast is ignored completely.
        if (EasySignUpInterface.getSupportedFeatures(context, 1) < 0) {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            FLog.e("onReceive. Invalid Action.", TAG);
            return;
        }

        FLog.i("onReceive. " + action, TAG);

        Bundle bundle = intent.getExtras();
        if(bundle == null) {
            FLog.e("onReceive. Invalid Bundle.", TAG);
            return;
        }

        if (TextUtils.equals(action, "com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT")) {
            if (!bundle.containsKey("extra_deauth_result")) {
                FLog.e("onReceive. No extra_deauth_result", TAG);
                return;
            }
            // Only result 0 clears state. Channels are closed before their manager is destroyed,
            // and keys, preferences and auth info are cleared before the databases go.
            if (bundle.getInt("extra_deauth_result") == 0) {
                TcpChannelManager.getInstance().closeAll();
                TcpChannelManager.getInstance().destory();
                DecodingServerMessage.getInstance().destroy();
                KeyManager.removeKey();
                Pref.clearAllPreference();
                ProfileManager.clearAuthInfo();
                // Both helper instances, 1 and 0, are closed before their database files are
                // deleted, so no open handle refers to the removed files.
                DBHelper.getInstance(context, 1).close();
                DBHelper.getInstance(context, 0).close();
                boolean res = context.deleteDatabase("fm.db");
                context.deleteDatabase("message_profile");
                FLog.i("onReceive. DB is deleted: " + res, TAG);

                // Pending file transfers are cancelled last. Execution then falls through to
                // forward the deauth intent to the service whatever the result value was.
                FileTransactionManager.getInstance().cancelAll();
            }
        } else if (TextUtils.equals(action, "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT")) {
            // A missing result extra defaults to 1, which counts as not successful and is not
            // logged.
            int result = bundle.getInt("extra_service_on_result", 1);
            if (result == 0) {
                FLog.e("onReceive. FreeMessage becomes ON", TAG);
            }
            return;
        } else if (TextUtils.equals(action, "com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF_RESULT")) {
            // Only a successful off result (0) cancels file transfers. Both on and off results
            // return without reaching the service.
            int result = bundle.getInt("extra_service_off_result", 1);
            if (result == 0) {
                FLog.e("onReceive. FreeMessage becomes OFF", TAG);
                FileTransactionManager.getInstance().cancelAll();
            }
            return;
        }

        // This is reached for the deauth action and for any unlisted action. The service receives
        // the same action string and a copy of every extra.
        Intent serviceIntent = new Intent(context, FreeMessageService.class);
        serviceIntent.setAction(action);
        serviceIntent.putExtras(bundle);
        context.startService(serviceIntent);
    }
}
