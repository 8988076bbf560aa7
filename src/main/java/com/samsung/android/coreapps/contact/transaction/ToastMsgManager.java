/*
 * Shows toasts from a dedicated background Looper. The lazily created singleton starts a
 * HandlerThread and installs a ToastHandler on its looper, storing that handler in a static field.
 * The handler turns a message type, and for the performance-test type a ToastMessage payload, into
 * text and shows it with the application context.
 */
package com.samsung.android.coreapps.contact.transaction;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.samsung.android.coreapps.contact.ContactApplication;
import com.samsung.android.coreapps.contact.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ToastMsgManager {
    public static final String  TAG = "ToastMsgManager";

    public static final int TOAST_TYPE_NETWORK_ERROR    = 0;
    public static final int TOAST_TYPE_SERVER_ERROR     = 1;
    public static final int TOAST_TYPE_PERFORMANCE_TEST = 2;

    /**
     * Static but assigned in the constructor, so it stays null until getInstance is first called.
     * It also stays null if the looper was unavailable.
     */
    private static Handler mToastHandler = null;
    private static ToastMsgManager instance = null;

    private Looper looper;

    private HandlerThread mHandlerThread = new HandlerThread("ToastMsgManager");

    /**
     * Synchronized so that concurrent first calls create only one instance and one HandlerThread.
     */
    public static synchronized ToastMsgManager getInstance(){
        if(instance == null)
            instance = new ToastMsgManager();

        return instance;
    }

    private ToastMsgManager(){
        mHandlerThread.start();
        // getLooper blocks until the thread has prepared its looper. It returns null only if the
        // thread is not alive.
        looper = mHandlerThread.getLooper();

        if(looper != null){
            mToastHandler = new ToastHandler(looper);
        }
    }

    public static class ToastHandler extends Handler{

        public ToastHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)  {
            super.handleMessage(msg);

            String message = null;
            final Context ctx = ContactApplication.getContext();

            // The network-error and server-error types both show the same network_error string.
            if(msg.what == TOAST_TYPE_NETWORK_ERROR) {
                message = ctx.getResources().getString(R.string.network_error);
            }
            else if(msg.what == TOAST_TYPE_SERVER_ERROR) {
                message = ctx.getResources().getString(R.string.network_error);
            }
            else if(msg.what == TOAST_TYPE_PERFORMANCE_TEST) {
                // For this type, obj must be a ToastMessage with a non-null timestamp in epoch
                // milliseconds. For example, message "Sync" gives "Sync  :\n" followed by a time
                // such as 09:05:03.120.
                final ToastMessage tm = (ToastMessage)msg.obj;

                final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS", Locale.KOREA);
                final Date currentTime = new Date(tm.timestamp);

                message = tm.message + "  :\n" + formatter.format(currentTime);
            }

            if(message != null) {
                // The same long toast is queued twice, so the text stays up for two long durations
                // back to back.
                if(msg.what == TOAST_TYPE_PERFORMANCE_TEST) {
                    Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
                    Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Payload for TOAST_TYPE_PERFORMANCE_TEST. The fields are package-private and read directly by
     * ToastHandler.
     */
    public static class ToastMessage {
        String message;
        Long timestamp;

        public ToastMessage(String message, Long timestamp) {
            this.message = message;
            this.timestamp = timestamp;
        }
    }

    public void showToastMsg(int toast_type, String message, Long timestamp) {
    }
}
