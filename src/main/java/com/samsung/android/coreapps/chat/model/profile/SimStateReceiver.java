package com.samsung.android.coreapps.chat.model.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.coreapps.chat.db.DBHandler;
import com.samsung.android.coreapps.chat.db.DBHelper;
import com.samsung.android.coreapps.chat.model.chat.DecodingServerMessage;
import com.samsung.android.coreapps.chat.model.chat.TcpChannelManager;
import com.samsung.android.coreapps.chat.transaction.FileTransactionManager;
import com.samsung.android.coreapps.chat.transaction.FreeMessageService;
import com.samsung.android.coreapps.chat.util.Pref;
import com.samsung.android.coreapps.common.util.FLog;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.local.EasySignUpInterface;

public class SimStateReceiver extends BroadcastReceiver {

    private static final String TAG = SimStateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A negative feature result ends handling before the intent is looked at.
        if (EasySignUpInterface.getSupportedFeatures(context, 1) < 0) {
            return;
        }

        if (intent == null) {
            return;
        }

        FLog.i(intent.getAction(), TAG);
        String simState = intent.getStringExtra("ss");
        // Only a SIM change counts: the account's SIM is gone (absent) or another one is loaded.
        // The other states, and the same SIM loaded again at each boot, leave everything in place.
        if (intent.getAction().equals("android.intent.action.SIM_STATE_CHANGED")
                && ("ABSENT".equals(simState) || "LOADED".equals(simState))
                && !TextUtils.equals(SimUtil.getIMSI(), SimUtil.getAccountIMSI(context))) {
            // A SIM change wipes cached profiles, connections, preferences, the user table and
            // pending transfers. Profiles are rebuilt only on the next lookup through setAuthInfo.
            ProfileManager.clearAuthInfo();
            TcpChannelManager.getInstance().closeAll();
            TcpChannelManager.getInstance().destory();
            DecodingServerMessage.getInstance().destroy();

            Pref.clearAllPreference();
            // Both helper instances are closed before a new handler is opened to clear the user
            // table.
            DBHelper.getInstance(context, 1).close();
            DBHelper.getInstance(context, 0).close();
            DBHandler dbHandler = DBHandler.open(context);
            dbHandler.clearUserTable();
            dbHandler.close();
            FileTransactionManager.getInstance().cancelAll();

            FLog.i("onReceive. finish FreeMessageService", TAG);
            // The service is stopped last, after all state it uses has been cleared.
            Intent serviceIntent = new Intent(context, FreeMessageService.class);
            context.stopService(serviceIntent);
        }
    }
}
