/*
 * Acknowledges push notifications to the external SPP push client service. onCreate binds to that
 * service. onHandleIntent runs on the IntentService worker thread, waits up to two seconds for the
 * binding to deliver its binder, and then passes the notificationId to ackNotification. The binder
 * is set by the connection callback and cleared on disconnect or destroy.
 */
package com.samsung.android.coreapps.chat.transaction;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.samsung.android.coreapps.common.util.FLog;
import com.sec.spp.push.IPushClientService;

public class PushAckService extends IntentService {
    private static final String TAG = PushAckService.class.getSimpleName();

    private IPushClientService mBinder;
    /**
     * Static, so all instances share it; it guards handing the binder from onServiceConnected to
     * onHandleIntent.
     */
    private static final Object mLock = new Object();

    public PushAckService() {
        super(PushAckService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        Intent intent = new Intent("com.sec.spp.push.PUSH_CLIENT_SERVICE_ACTION");
        intent.setClassName("com.sec.spp.push", "com.sec.spp.push.RequestService");
        boolean ret = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // If binding fails, stopSelf is requested; any intent still handled then finds mBinder
        // null after the wait.
        if (!ret) {
            FLog.e("onCreate. Failed to bind SPP service.", TAG);
            stopSelf();
        }
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String notiId = intent.getStringExtra("notificationId");
        try {
            synchronized (mLock) {
                // A single wait returns on notifyAll or after 2000 ms, so the null check below
                // must follow it.
                if(mBinder == null) {
                    FLog.i("onHandleIntent. Wait lock", TAG);
                    mLock.wait(2000);
                }
            }
            if (mBinder == null) {
                FLog.e("onHandleIntent. mBinder is null", TAG);
            } else {
                FLog.i("onHandleIntent. Ack for SPP notification. notiId: " + notiId, TAG);
                mBinder.ackNotification(notiId);
            }
        } catch (Exception e) {
            // Any failure, such as an interrupted wait or a failed remote call, stops the service
            // after logging the intent and id.
            stopSelf();
            FLog.e("onHandleIntent. Failed to ack for SPP notification. intent : " + intent
                    + " notiID : " + notiId, TAG);
            FLog.e(e, TAG);
        }
    }

    @Override
    public void onDestroy() {
        unbindService(mConnection);
        mBinder = null;
        super.onDestroy();
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            synchronized (mLock) {
                mBinder = IPushClientService.Stub.asInterface(service);
                mLock.notifyAll();
            }
        }
    };
}
