/*
 * Stand-in for the vendor account app's RequestService (package com.osp.app.signin), which the
 * sign-up agent binds to read the GUID of the signed-in vendor account. It answers a token request
 * with the name of the first account of type com.osp.app.signin as user_id, or a failure when
 * there is none. Tests hand its binder to the bind call.
 */
package com.msc.sa.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.msc.sa.aidl.ISACallback;
import com.msc.sa.aidl.ISAService;

import java.util.HashMap;
import java.util.Map;

public class RequestService extends Service {

    private final Map<String, ISACallback> mCallbacks = new HashMap<>();

    private final ISAService.Stub mBinder = new ISAService.Stub() {
        @Override
        public String registerCallback(String clientId, String clientSecret, String packageName, ISACallback callback) {
            String code = packageName + "#" + mCallbacks.size();
            mCallbacks.put(code, callback);
            return code;
        }

        @Override
        public boolean unregisterCallback(String registrationCode) {
            return mCallbacks.remove(registrationCode) != null;
        }

        @Override
        public boolean requestAccessToken(int requestId, String registrationCode, Bundle data) throws RemoteException {
            ISACallback callback = mCallbacks.get(registrationCode);
            if (callback == null) {
                return false;
            }
            Account[] accounts = AccountManager.get(RequestService.this).getAccountsByType("com.osp.app.signin");
            Bundle result = new Bundle();
            if (accounts.length > 0) {
                result.putString("user_id", accounts[0].name);
            }
            callback.onReceiveAccessToken(requestId, accounts.length > 0, result);
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
