/*
 * Runs a one-shot chain on the main thread: once the device passes EasySignUpInterface.isAuth, it
 * checks that the account app com.osp.app.signin is installed and holds an account. It then binds
 * to that app's request service, obtains an access token that carries the user ID, and passes that
 * ID to EnhancedAccountWrapper.getUserV2. The steps are the states of one StateHandler (IdleState,
 * BindState, GetUserState, ResultState), switched with transTo and driven by messages whose what
 * codes are the TOKEN_ constants. The bind and token callbacks mostly post messages or switch
 * states, so the real work runs inside the current state, and onDestroy unbinds whatever
 * connection is left.
 */
package com.samsung.android.coreapps.easysignup.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.msc.sa.aidl.ISACallback;
import com.msc.sa.aidl.ISAService;
import com.samsung.android.coreapps.common.transaction.HandlerState;
import com.samsung.android.coreapps.common.transaction.StateHandler;
import com.samsung.android.coreapps.easysignup.Constant;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;
import com.samsung.android.coreapps.local.EasySignUpInterface;

public class SamsungAccountService extends Service {

    private final String TAG = "SamsungAccountService";
    private final String APP_ID = "YOUR_APP_ID";
    private final String APP_SECRET = "YOUR_APP_SECRET";
    private final String KEY_ADDITIONAL = "additional";
    private final String KEY_USER_ID = "user_id";
    /**
     * Request ID passed to requestAccessToken; onReceiveAccessToken acts on a result only when its
     * requestID equals this value, though it unregisters the callback either way.
     */
    private final int ID_REQUEST_ACCESSTOKEN = 112233;

    /**
     * Static, so one binder proxy is shared by every instance of this class in the process; set in
     * onServiceConnected and cleared on disconnect, rebind and onDestroy.
     */
    private static ISAService mSaService = null;
    private SamsungAccountConnection mSAConnection;

    private StateHandler mStHandler;
    private ISACallback mSACallback;
    /**
     * Code returned by registerCallback; it ties requestAccessToken to the registered callback and
     * is handed back to unregisterCallback once a token result arrives.
     */
    private String mCallbackCode;
    /**
     * Message what codes: 251 starts IdleState's checks, 252 tells BindState the binding is up,
     * and 253 carries the GUID into GetUserState.
     */
    private final int TOKEN_REQ_SA_USER_ID = 251;
    private final int TOKEN_SA_SERVICE_BOUNDED = 252;
    private final int TOKEN_GET_DUID_LIST = 253;


    private HandlerState mIdleState = new IdleState();
    private HandlerState mBindState = new BindState();
    private HandlerState mGetUserState = new GetUserState();
    private HandlerState mResultState = new ResultState();

    @Override
    public void onCreate() {
        super.onCreate();
        ELog.i("onCreate", TAG);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ELog.i("onStartCommand", TAG);
        if (intent == null) {
            ELog.e("onStartCommand : intent is null", TAG);
            return START_NOT_STICKY;
        }

        // Unauthenticated devices stop with this start ID before any state handler is created.
        if (!EasySignUpInterface.isAuth(this)) {
            ELog.i("Device is not authenticated ", TAG);
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        // A fresh handler on the main looper for each start; it must exist before BindState binds,
        // because onServiceConnected posts to it.
        mStHandler = new StateHandler(getMainLooper(), TAG);
        mStHandler.setInitialState(mIdleState);

        Message message = mStHandler.obtainMessage();
        message.what = TOKEN_REQ_SA_USER_ID;
        // arg2 carries the start ID so IdleState can call stopSelf(startId) when no account is
        // found.
        message.arg2 = startId;

        // Sent after 2000 ms; this is the first message IdleState processes.
        mStHandler.sendMessageDelayed(message, 2000);
        return START_NOT_STICKY;
    }


    @Override
    public void onDestroy() {
        ELog.i("onDestroy", TAG);
        // Unbind while the connection is set; a dropped binding stays registered until it is
        // unbound, so onServiceDisconnected keeps the connection.
        if(mSAConnection != null) {
            ELog.d("unbindSAService(mSAConnection) requested.", TAG);
            unbindService(mSAConnection);
            mSAConnection = null;
            mSaService = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class SACallback extends ISACallback.Stub {
        public void onReceiveAccessToken(int requestID, boolean isSuccessful, Bundle args)

                throws RemoteException {
            if (requestID == ID_REQUEST_ACCESSTOKEN) {
                if (isSuccessful) {
                    // The GUID comes back under the same user_id key that BindState listed in the
                    // additional array of the request.
                    String guid = args.getString(KEY_USER_ID);
                    ELog.d("#### " + guid, TAG);

                    Message msg = new Message();
                    msg.what = TOKEN_GET_DUID_LIST;
                    msg.obj = guid;

                    // The state is switched before the message is sent, so GetUserState is already
                    // current when the TOKEN_GET_DUID_LIST message goes out.
                    mStHandler.transTo(mGetUserState);
                    mStHandler.sendMessage(msg);
                } else {
                    ELog.e("ISACallback : fail to get guid ", TAG);
                    mStHandler.transTo(mResultState);

                    // An empty message with what 0; ResultState stops the service on any message,
                    // so its content does not matter.
                    Message msg = new Message();
                    mStHandler.sendMessage(msg);
                }
            }
            // Runs for every request ID and outcome, releasing the code obtained from
            // registerCallback.
            if(mSaService != null) {
                mSaService.unregisterCallback(mCallbackCode);
            } else {
                ELog.d("Service was null. So not able to unregister...", TAG);
            }
        }
    }

    class SamsungAccountConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName name, IBinder service) {
            ELog.d("SamsungAccountConnection : onServiceConnected", TAG);
            mSaService = ISAService.Stub.asInterface(service);
            // A null proxy ends the flow in ResultState instead of notifying BindState.
            if (mSaService == null) {
                ELog.e("SamsungAccountConnection : onServiceConnected : service is null", TAG);
                mStHandler.transTo(mResultState);
                return;
            }

            // BindState.processMessage acts only on TOKEN_SA_SERVICE_BOUNDED, so this message is
            // what triggers the token request.
            Message noti = Message.obtain();
            noti.what = TOKEN_SA_SERVICE_BOUNDED;
            mStHandler.sendMessage(noti); // start to SA API operation
        }

        public void onServiceDisconnected(ComponentName name) {
            ELog.w("SamsungAccountConnection : onServiceDisconnected", TAG);
            mSaService = null;
        }
    }

    /**
     * Final state: stops the service on the next message.
     */
    private class ResultState extends HandlerState {
        @Override
        protected void processMessage(Message message) {
            super.processMessage(message);
            stopSelf();
        }
    }

    /**
     * Requests the user details for the GUID via getUserV2.
     */
    private class GetUserState extends HandlerState {
        @Override
        protected void enter(Message message) {
            super.enter(message);
            // enter proceeds only for the TOKEN_GET_DUID_LIST message whose obj is the GUID
            // string; any other message is deferred.
            if (message.what != TOKEN_GET_DUID_LIST) {
                mStHandler.deferMessage(message);
                return;
            }

            String guid = (String)message.obj;
            int exc_msisdn_yn= 0;
            ELog.d("Input params: [ GUID: " + guid + " , " +
                    "exc_msisdn_yn: " + exc_msisdn_yn + " ]", TAG);

            Intent intent = new Intent();
            intent.putExtra("guid", guid);
            // The Messenger wraps mStHandler, so replies sent through it land in this state
            // machine, where processMessage ends the flow on TOKEN_GET_USER_V2 or TOKEN_ERROR.
            intent.putExtra("extra_cb_handler", new Messenger(mStHandler));
            EnhancedAccountWrapper.getUserV2(intent);
        }

        @Override
        protected void processMessage(Message message) {
            switch(message.what){
                case Constant.TOKEN_GET_USER_V2:
                    ELog.d("Got success response....", TAG);
                    // Success and error both end in ResultState; the user details are not read
                    // here.
                    mStHandler.transTo(mResultState);
                    break;
                case Constant.TOKEN_ERROR:
                    ELog.d("Got error response....", TAG);
                    mStHandler.transTo(mResultState);
                    break;
                default:
                    mStHandler.deferMessage(message);
                    break;
            }
        }
    }

    /**
     * Binds to the Samsung Account service and requests an access token.
     */
    private class BindState extends HandlerState {
        @Override
        protected void enter(Message message) {
            super.enter(message);
            // Drops any earlier binding first, so at most one connection is registered at a time.
            if (mSAConnection != null) {
                unbindService(mSAConnection);
                mSaService = null;
            }
            mSAConnection = new SamsungAccountConnection();
            Intent intent = new Intent("com.msc.action.samsungaccount.REQUEST_SERVICE");
            // An explicit component, so the bind reaches only that package's RequestService.
            intent.setClassName("com.osp.app.signin", "com.msc.sa.service.RequestService");

            // BIND_AUTO_CREATE starts the remote service if needed; readiness is signalled later
            // through onServiceConnected, not by this return value.
            boolean result = bindService(intent, mSAConnection, Context.BIND_AUTO_CREATE);
            ELog.i("BindState : bindService result " + result, TAG);
        }


        @Override
        protected void processMessage(Message message) {
            super.processMessage(message);
            // Messages that arrive before the binding is up, such as the request deferred by
            // IdleState, are deferred again here.
            if (message.what != TOKEN_SA_SERVICE_BOUNDED) {
                mStHandler.deferMessage(message);
                return;
            }
            Bundle args = null;

            if (mSaService != null) {
                mSACallback = new SACallback();
                args = new Bundle();
                String[] additionals = {
                        KEY_USER_ID
                };
                // Asks for user_id as an additional field of the token result; SACallback reads it
                // by the same key.
                args.putStringArray(KEY_ADDITIONAL, additionals);
                try {
                    // registerCallback must come before requestAccessToken, because the request
                    // needs the returned callback code.
                    mCallbackCode = mSaService.registerCallback(APP_ID, APP_SECRET, "com.samsung.android.coreapps", mSACallback);

                    ELog.d("Callback code: " + mCallbackCode, TAG);
                    mSaService.requestAccessToken(ID_REQUEST_ACCESSTOKEN, mCallbackCode, args);

                    // Result arrives in SACallback.onReceiveAccessToken
                    return;
                } catch (RemoteException e) {
                    ELog.e("BindState : RemoteException", TAG);
                    e.printStackTrace();
                }
            } else {
                ELog.e("BindState : mSaService is null", TAG);
            }
            // Reached on RemoteException or a null proxy; the message is deferred and the flow
            // moves to ResultState.
            mStHandler.deferMessage(message);
            mStHandler.transTo(mResultState);
        }
    }

    /**
     * Checks that Samsung Account is installed and signed in before binding.
     */
    private class IdleState extends HandlerState {
        @Override
        protected void processMessage(Message message) {
            super.processMessage(message);
            int startId = message.arg2;
            // Any message other than the start request ends the flow.
            if (message.what != TOKEN_REQ_SA_USER_ID) {
                mStHandler.transTo(mResultState);
                return;
            }

            PackageManager pManager;
            PackageInfo info;
            try {
                pManager = SamsungAccountService.this.getPackageManager();
                // getPackageInfo throws when the package is not installed, and the catch then ends
                // the flow; the version is only logged.
                info = pManager.getPackageInfo("com.osp.app.signin",
                        PackageManager.GET_META_DATA);
                String version = info.versionName;
                ELog.i("SA version " + version, TAG);
            } catch (Exception e) {
                e.printStackTrace();
                mStHandler.deferMessage(message);
                mStHandler.transTo(mResultState);
                return;
            }

            AccountManager accountManager = AccountManager.get(SamsungAccountService.this);
            if(accountManager == null) {
                ELog.e("AccountManager.get() is null", TAG);
                mStHandler.transTo(mResultState);
                return;
            }

            // At least one account of type com.osp.app.signin is required before binding.
            Account[] saAccounts = accountManager.getAccountsByType("com.osp.app.signin");
            if (saAccounts != null && saAccounts.length > 0) {
                ELog.d("Samsung Account exists : " + saAccounts.length, TAG);
                mStHandler.deferMessage(message);
                mStHandler.transTo(mBindState);
            } else {
                ELog.i("There is no Samsung Account. stopself", TAG);
                // Stops with the start ID from onStartCommand, so a newer start request keeps the
                // service running.
                stopSelf(startId);
            }

        }
    }
}
