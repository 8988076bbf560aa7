/*
 * Acknowledges push notifications to the SPP push client service, binding to it on demand. Each
 * start command posts a request carrying the notification id and its startId to a state handler
 * running on a private HandlerThread. In the idle state a request with no binder is deferred and
 * the handler switches to the bind state, which binds and keeps deferring requests until the
 * connection message delivers the binder. Back in idle, requests are acknowledged and each calls
 * stopSelf with its own startId, so the service ends only once the latest start has been handled.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.transaction;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.ssf.common.transaction.HandlerState;
import com.samsung.android.sdk.ssf.common.transaction.StateHandler;
import com.sec.spp.push.IPushClientService;

public class SppAckService extends Service {
    private static final String TAG = SppAckService.class.getSimpleName();

    public static final String EXTRA_NOTI_ID = "notificationId";
    public static final String EXTRA_SESSION_INFO = "sessionInfo";
    public static final String EXTRA_ACK = "ack";
    public static final String EXTRA_TIMESTMP = "timeStamp";

    private static final String SPP_SERVICE_INTENT = "com.sec.spp.push.PUSH_CLIENT_SERVICE_ACTION";
    private static final String SPP_PUSH_REQUEST_SERVICE = "com.sec.spp.push.RequestService";
    private static final int TOKEN_IND_SVC_CONNECTED = 0;
    private static final int TOKEN_REQ_ACK = 1;


    /**
     * Written on the handler thread when the connection message is processed and cleared on
     * disconnect; the idle state decides from it whether to bind first.
     */
    private IPushClientService mServiceBinder;

    private HandlerThread mHandlerThread;
    private StateHandler mStHandler;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String notiId = intent.getStringExtra(EXTRA_NOTI_ID);
            // A missing extra still posts a request. arg2 carries startId so that stopSelf can
            // later be called for exactly this request.
            Message message = mStHandler.obtainMessage(TOKEN_REQ_ACK, notiId);
            message.arg2 = startId;
            mStHandler.sendMessage(message);
        }
        // Not sticky: if the process is killed, the service is not recreated unless new start
        // commands arrive.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandlerThread = new HandlerThread("SppAckService");
        mHandlerThread.start();
        mStHandler = new StateHandler(mHandlerThread.getLooper(), TAG);
        // The handler must exist before any request is posted, which holds because the platform
        // calls onStartCommand only after onCreate.
        mStHandler.setInitialState(mIdleState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKLog.i("SERVICE DESTROYED", TAG);

        // Unbinds only when a binder has been delivered and not since reported as disconnected.
        if (mServiceBinder != null && mConnection != null) {
            unbindService(mConnection);
        }

        // Quitting the thread drops any request still queued, so such notifications are not
        // acknowledged.
        mHandlerThread.quit();
    }

    private void stopService(int startId) {
        SDKLog.d("STOP SERVICE startId=" + startId, TAG);
        stopSelf(startId);
    }

    /**
     * Gives readable names for log lines; unknown tokens show their number.
     */
    private String token2str(int token) {
        String s;
        switch (token) {
            case TOKEN_IND_SVC_CONNECTED:
                s = "TOKEN_IND_SVC_CONNECTED";
                break;
            case TOKEN_REQ_ACK:
                s = "TOKEN_REQ_ACK";
                break;
            default:
                s = String.format("UNKNOWN TOKEN(%d)", token);
        }

        return s;
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // Connection callbacks run on the main thread, so the binder is handed to the handler
            // thread as a message instead of being written directly; arg2 of -1 marks that no
            // startId belongs to it.
            IPushClientService serviceBinder = IPushClientService.Stub.asInterface(binder);
            Message noti = Message.obtain();
            noti.what = TOKEN_IND_SVC_CONNECTED;
            noti.obj = serviceBinder;
            noti.arg2 = -1;
            mStHandler.sendMessage(noti);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mServiceBinder = null;
        }
    };

    private HandlerState mIdleState = new IdleState();
    private HandlerState mBindState = new BindState();

    private class IdleState extends HandlerState {
        @Override
        protected void processMessage(Message message) {
            if (mServiceBinder == null) {
                // SPP service is not connected
                mStHandler.deferMessage(message);
                // Entering the bind state calls bind(); the deferred request is held until the
                // binder arrives.
                mStHandler.transTo(mBindState);
                return;
            }

            // Process remaining messages in the handler msg queue here
            if (message.what == TOKEN_REQ_ACK) {
                // The cast holds because onStartCommand posts the notification id as obj.
                String notiId = (String) message.obj;
                try {
                    mServiceBinder.ackNotification(notiId);
                    SDKLog.i("SPP ACKED, nid = " + notiId, TAG);
                } catch (RemoteException e) {
                    SDKLog.e("Failed to SPP ack nid = " + notiId, TAG);
                    e.printStackTrace();
                    SDKLog.e(e, TAG);
                }
            }
            // A failed ack is not retried: stopSelf runs for this startId whether or not
            // ackNotification threw.
            stopService(message.arg2);
        }
    }

    private class BindState extends HandlerState {
        @Override
        protected void enter(Message message) {
            // Binding starts on each entry into this state, and the result returns through
            // mConnection as a TOKEN_IND_SVC_CONNECTED message.
            bind();
        }

        @Override
        protected void processMessage(Message message) {
            int token = message.what;
            int startId = message.arg2;
            SDKLog.d(String.format("[%s] Process BindState startId=%d", token2str(token), startId), TAG);

            switch (message.what) {
                case TOKEN_IND_SVC_CONNECTED:
                    mServiceBinder = (IPushClientService) message.obj;
                    if (mServiceBinder == null) {
                        SDKLog.e("Failed to connect spp service. Stop self()", TAG);
                        stopService(startId);
                    }
                    // Idle is re-entered whether or not a binder arrived; with a null binder the
                    // next request sends the handler back to binding.
                    mStHandler.transTo(mIdleState);
                    break;
                default:
                    // Requests that arrive before the connection are held rather than dropped.
                    mStHandler.deferMessage(message);
            }
        }
    }

    private void bind() {
        Intent intent = new Intent(SPP_SERVICE_INTENT);
        // The intent names the push client's request service explicitly; when bindService returns
        // false no connection callback follows.
        intent.setClassName("com.sec.spp.push", SPP_PUSH_REQUEST_SERVICE);
        boolean ret = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        SDKLog.i("bind spp service result = " + ret, TAG);
    }
}
