/*
 * Acknowledges push notifications to the push client service by running each ack request through a
 * small state machine on its own handler thread. onStartCommand posts the notification id together
 * with its start id. IdleState acks directly when a binder is held; otherwise it defers the
 * request and switches to BindState, whose enter() binds to the push service. The connection
 * callback posts the binder back as a message, so its arrival is seen in order with the pending
 * requests; BindState stores it and returns to IdleState. After each ack attempt the service stops
 * itself with that request's start id.
 */
package com.samsung.android.coreapps.common.transaction;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.samsung.android.coreapps.common.util.CommonLog;
import com.sec.spp.push.IPushClientService;

public class SppAckService extends Service {

    private static final String TAG = SppAckService.class.getSimpleName();
    private static final String SPP_SERVICE_INTENT = "com.sec.spp.push.PUSH_CLIENT_SERVICE_ACTION";
    private static final String SPP_PUSH_REQUEST_SERVICE =
            "com.sec.spp.push.RequestService";

    /**
     * Message codes carried in Message.what; token2str maps them to names for the logs.
     */
    private static final int TOKEN_IND_SVC_CONNECTED = 0;
    private static final int TOKEN_REQ_ACK = TOKEN_IND_SVC_CONNECTED + 1;

    public static final String EXTRA_NOTI_ID = "notificationId";
    public static final String EXTRA_ACK = "ack";
    public static final String EXTRA_SESSION_INFO = "sessionInfo";
    public static final String EXTRA_TIMESTMP = "timeStamp";
    
    private OrderedStateHandler mStHandler;
    private HandlerThread mHandlerThread;
    private HandlerState mIdleState = new IdleState();
    private HandlerState mBindState = new BindState();
    /**
     * Written on the main thread by the connection callbacks and read on the handler thread, hence
     * volatile; null means there is no usable connection and makes IdleState rebind.
     */
    private volatile IPushClientService mServiceBinder;
    /**
     * Set only when bindService succeeds, so onDestroy unbinds only a binding that exists.
     */
    private boolean mBound;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            Message message;
            // Notification ACK handling
            String nId = intent.getStringExtra(EXTRA_NOTI_ID);
            // The start id travels in arg2 so the handling state can pass it to stopSelf after the
            // ack; obj holds the id string, or null if the extra is absent.
            message = mStHandler.obtainMessage(TOKEN_REQ_ACK, nId);
            message.arg2 = startId;
            mStHandler.sendMessage(message);
        }

        // Not sticky: if the process is killed, the system doesn't restart the service with a null
        // intent just to resume it.
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A separate looper keeps binding and the remote ack call off the main thread; the handler
        // starts in IdleState.
        mHandlerThread = new HandlerThread("SppAckService");
        mHandlerThread.start();
        mStHandler = new OrderedStateHandler(mHandlerThread.getLooper());
        mStHandler.setInitialState(mIdleState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        CommonLog.i("SERVICE DESTROYED", TAG);
        
        if (mBound && mConnection != null) {
            unbindService(mConnection);
            mBound = false;
        }
        // Quitting the looper drops any ack requests still queued.
        mHandlerThread.quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * stopSelf(int) stops only if startId is the latest start id, so an ack that finishes while
     * newer requests are queued leaves the service running; -1, used on bind failures, is what
     * stopSelf() passes and stops it regardless.
     */
    private void stopService(int startId) {
        CommonLog.d("STOP SERVICE startId=" + startId, TAG);
        stopSelf(startId);
    }

    private String token2str(int token) {
        String s = "";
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

    /**
     * On failure no connection callback will come, so there is nothing to wait for and the service
     * is stopped outright.
     */
    private void bind() {
        Intent intent = new Intent(SPP_SERVICE_INTENT);
        intent.setClassName("com.sec.spp.push", SPP_PUSH_REQUEST_SERVICE);
        boolean ret = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        CommonLog.i("bind spp service result = " + ret, TAG);
        if (ret) {
            mBound = true;
        } else {
            CommonLog.e("Failed to bind spp service. Stop self()", TAG);
            stopService(-1);
        }
    }

    /**
     * Waits for the connection: bind() runs on entry, every request arriving meanwhile is
     * deferred, and the connected message ends the wait.
     */
    private class BindState extends HandlerState {
        @Override
        protected void enter(Message message) {
            bind();
        }

        @Override
        protected void processMessage(Message message) {
            int token = message.what;
            int startId = message.arg2;

            CommonLog.d(String.format("[%s] Process %s startId=%d", mName, token2str(token),
                    startId), TAG);

            if (message.what != TOKEN_IND_SVC_CONNECTED) {
                mStHandler.deferMessage(message);
            } else {
                // obj is null when asInterface got no binder; the service is then told to stop,
                // yet the state still returns to IdleState.
                mServiceBinder = (IPushClientService) message.obj;
                if (mServiceBinder == null) {
                    CommonLog.e("Failed to connect spp service. Stop self()", TAG);
                    stopService(startId);
                }
                mStHandler.transTo(mIdleState);
            }
        }
    }

    /**
     * Handles ack requests once a binder exists; without one it defers the request and switches to
     * BindState so the request is seen again after binding.
     */
    private class IdleState extends HandlerState {

        @Override
        protected void processMessage(Message message) {
            IPushClientService binder = mServiceBinder;
            if (binder == null) {
                mStHandler.deferMessage(message);
                mStHandler.transTo(mBindState);
            } else {
                if (message.what == TOKEN_REQ_ACK) {
                    String nid = message.obj.toString();
                    try {
                        binder.ackNotification(nid);
                        CommonLog.i("SPP ACKED, nid = " + nid, TAG);
                    } catch (RemoteException e) {
                        CommonLog.i("Failed to SPP ack nid = " + nid, TAG);
                        e.printStackTrace();
                        CommonLog.e(e, TAG);
                    }
                }
                // Stops with the request's own start id whether or not the ack succeeded; messages
                // other than TOKEN_REQ_ACK also reach this stop call.
                stopService(message.arg2);
            }
        };
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is handed over as a message rather than stored here, so BindState on the
            // handler thread records it and changes state; arg2 of -1 marks that no start id comes
            // with it.
            IPushClientService pushService = IPushClientService.Stub.asInterface(service);
            Message noti = Message.obtain();
            noti.what = TOKEN_IND_SVC_CONNECTED;
            noti.obj = pushService;
            noti.arg2 = -1;

            mStHandler.sendMessage(noti);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the binder sends the next request back through BindState.
            mServiceBinder = null;
        }
    };
}
