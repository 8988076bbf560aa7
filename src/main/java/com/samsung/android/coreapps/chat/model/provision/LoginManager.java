/*
 * Requests a fresh login through EasySignUpInterface after an access token is rejected, either at
 * once or after a timer, and records each caller's Handler in a shared static list. As a broadcast
 * receiver it waits for the login-result action. If handlers are waiting, each one gets message
 * 1103 with the result extras and the list is emptied. Otherwise the result is handled here and
 * passed on to FreeMessageService. Every access to the list is synchronized on the class object,
 * so the request methods and onReceive can run on different threads.
 */
package com.samsung.android.coreapps.chat.model.provision;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.android.coreapps.chat.model.profile.ProfileManager;
import com.samsung.android.coreapps.chat.transaction.FreeMessageBroadcaster;
import com.samsung.android.coreapps.chat.transaction.FreeMessageService;
import com.samsung.android.coreapps.chat.util.CheckDefaultSmsApp;
import com.samsung.android.coreapps.chat.util.TimerUtils;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.FLog;
import com.samsung.android.coreapps.local.EasySignUpInterface;

import java.util.ArrayList;

public class LoginManager extends BroadcastReceiver {
    private static final String TAG = LoginManager.class.getSimpleName();

    /**
     * Handlers waiting for the next login result, with one entry per request call, so a handler
     * added twice is messaged twice.
     */
    private static ArrayList<Handler> sHandlerList = new ArrayList<Handler>();
    private static LoginManager sInstance = null;

    /**
     * Drops the stored auth info for the rejected token, starts the login with service id 1, then
     * queues the handler for the result.
     */
    public static void loginRequest(String accessToken, Handler handler) {
        synchronized (LoginManager.class) {
            if (sHandlerList == null) {
                sHandlerList = new ArrayList<Handler>();
            }
        }

        ProfileManager.removeAuthInfo(accessToken);

        EasySignUpInterface.login(CommonApplication.getContext(), 1, accessToken);

        synchronized (LoginManager.class) {
            sHandlerList.add(handler);
        }
        FLog.i("bad access token loginRequest", TAG);
    }

    /**
     * Works like loginRequest, except that the login is not started directly: a timer with timerId
     * fires the login action after milliSeconds, carrying the service id and token in its extras.
     */
    public static void loginDelayRequest(String accessToken, Handler handler, long timerId, long milliSeconds) {
        synchronized (LoginManager.class) {
            if (sHandlerList == null) {
                sHandlerList = new ArrayList<Handler>();
            }
        }

        ProfileManager.removeAuthInfo(accessToken);

        Bundle bundle = new Bundle();
        bundle.putInt("service_id", 1);
        bundle.putString("accessToken", accessToken);
        TimerUtils.setTimer("com.samsung.android.coreapps.easysignup.ACTION_LOGIN", bundle, timerId, milliSeconds);

        synchronized (LoginManager.class) {
            sHandlerList.add(handler);
        }
        FLog.i("bad access token loginDelayRequest", TAG);
    }

    @Override
    public void onReceive(Context context, Intent aIntent) {
        if (EasySignUpInterface.getSupportedFeatures(context, 1) < 0) {
            // If EasySignup doesn't support this case,
            // then we don't need to process it.
            return;
        }
        String action = aIntent.getAction();

        if (TextUtils.isEmpty(action)) {
            FLog.e("onReceive. Invalid Action.", TAG);
            return;
        }
        FLog.i("onReceive. Action: " + action, TAG);

        Bundle bundle = aIntent.getExtras();
        if (bundle == null) {
            FLog.e("onReceive. Invalid Bundle.", TAG);
            return;
        }

        if (TextUtils.equals(action, "com.samsung.android.coreapps.easysignup.ACTION_LOGIN_RESULT")) {
            // When this app is not the default SMS app, its service is turned off before the
            // result is handled.
            if (!CheckDefaultSmsApp.getInstance(context).isDefaultSmsApp()) {
                CheckDefaultSmsApp.serviceOff(context);
            }

            synchronized (LoginManager.class) {
                // No caller is waiting, so the result is acted on here. A missing result extra
                // defaults to 1, which falls through to starting the service.
                if (sHandlerList == null || sHandlerList.size() == 0) {
                    int result = aIntent.getIntExtra("extra_login_result", 1);
                    FLog.i("onReceive. result: " + result + ", startService", TAG);

                    // Result 0 clears the stored auth info and still starts the service. Result 2
                    // broadcasts the not-authenticated intent and returns without starting it.
                    if (result == 0) {
                        FLog.i("onReceive. Clear duid and accessToken to refresh them ASAP.", TAG);
                        ProfileManager.clearAuthInfo();
                    } else if (result == 2) {
                        Intent notAuthenticatedIntent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_NOT_AUTHENTICATED");
                        FreeMessageBroadcaster.sendBroadcast(-1, notAuthenticatedIntent);
                        FLog.e("EasySignUp login result. You're not authenticated user.", TAG);
                        return;
                    }

                    // The service gets the same action and all the original extras, so it can read
                    // the result itself.
                    Intent intent = new Intent(context, FreeMessageService.class);
                    intent.setAction(action);
                    intent.putExtras(bundle);
                    context.startService(intent);
                } else {
                    Bundle data = aIntent.getExtras();
                    // Every waiting handler receives the same extras. Clearing the list afterwards
                    // means a later result reaches only handlers registered after this one.
                    for (Handler handler : sHandlerList) {
                        FLog.i("ACTION_LOGIN_RESULT onReceive. broadcast", TAG);
                        Message msg = Message.obtain(handler, 1103);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                    sHandlerList.clear();
                }
            }
        }
    }

}
