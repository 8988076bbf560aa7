/*
 * Stand-in for the vendor account app's RequestService (package com.osp.app.signin), which the
 * sign-up agent binds to read the GUID of the signed-in vendor account. It answers a token request
 * with the name of the first account of type com.osp.app.signin as user_id, or a failure when
 * there is none; like the app across processes, it answers after the request call has returned.
 * Tests hand its binder to the bind call.
 */
package com.msc.sa.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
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
        public boolean requestAccessToken(final int requestId, String registrationCode, Bundle data) {
            final ISACallback callback = mCallbacks.get(registrationCode);
            if (callback == null) {
                return false;
            }
            final Account[] accounts = AccountManager.get(RequestService.this).getAccountsByType("com.osp.app.signin");
            final Bundle result = new Bundle();
            if (accounts.length > 0) {
                result.putString("user_id", accounts[0].name);
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onReceiveAccessToken(requestId, accounts.length > 0, result);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
