/*
 * Keeps one ToastMsgManager with a background HandlerThread and a ToastHandler that turns message
 * codes into toasts. getInstance creates it lazily under the class lock. The constructor starts
 * the thread and builds the handler on its looper, keeping the handler in a static field.
 * ToastHandler maps the network and server error codes to the network_error string, and formats
 * performance-test messages, carried as ToastMessage, with their time.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.transaction;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.samsung.android.sdk.enhancedfeatures.R;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ToastMsgManager {

    public static final String TAG = "ToastMsgManager";

    public static final int TOAST_TYPE_NETWORK_ERROR = 0;
    public static final int TOAST_TYPE_SERVER_ERROR = 1;
    public static final int TOAST_TYPE_PERFORMANCE_TEST = 2;

    private static ToastMsgManager instance = null;

    private HandlerThread mHandlerThread = new HandlerThread(TAG);
    private Looper looper;
    private static Handler mToastHandler;

    public static synchronized ToastMsgManager getInstance() {

        if (instance == null) {
            instance = new ToastMsgManager();
        }
        return instance;
    }

    private ToastMsgManager() {
        mHandlerThread.start();
        // getLooper waits until the started thread has prepared its looper; a null looper leaves
        // mToastHandler unset.
        looper = mHandlerThread.getLooper();
        if (looper != null) {
            mToastHandler = new ToastHandler(looper);
        }
    }

    // Toasts are disabled: nothing is posted to the handler.
    public void showToastMsg(int toast_type, String msg, Long timestamp) {
    }

    public static class ToastHandler extends Handler {

        public ToastHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String toastMsg = null;
            Context context = CommonApplication.getContext();

            // Both error codes show the same network_error string as a short toast; an unknown
            // code leaves toastMsg null and shows nothing.
            if (msg.what == TOAST_TYPE_NETWORK_ERROR) {
                toastMsg = context.getResources().getString(
                        R.string.network_error);
            } else if (msg.what == TOAST_TYPE_SERVER_ERROR) {
                toastMsg = context.getResources().getString(
                        R.string.network_error);
            } else if (msg.what == TOAST_TYPE_PERFORMANCE_TEST) {
                // Performance-test messages need a ToastMessage in obj. Its millisecond timestamp
                // is formatted as hours, minutes, seconds and milliseconds and placed after the
                // text, two spaces, a colon and a line break.
                ToastMessage tastTestMsg = (ToastMessage) msg.obj;
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "HH:mm:ss.SSS", Locale.KOREA);
                Date date = new Date(tastTestMsg.timestamp);
                toastMsg = tastTestMsg.message + "  :\n"
                        + formatter.format(date);
            }

            if (toastMsg != null) {
                if (msg.what == TOAST_TYPE_PERFORMANCE_TEST) {
                    Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
                    Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    /**
     * Pairs a message with an epoch-millisecond timestamp; the timestamp is unboxed into new Date,
     * so it must not be null when sent as a performance-test message.
     */
    public static class ToastMessage {
        String message;
        Long timestamp;

        public ToastMessage(String message, Long timestamp) {
            this.message = message;
            this.timestamp = timestamp;
        }
    }
}
