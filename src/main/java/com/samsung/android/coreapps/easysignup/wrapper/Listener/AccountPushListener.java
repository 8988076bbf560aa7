/*
 * Receives account push events from the SDK and turns them into app broadcasts or a status-bar
 * notification. Two-factor requests and their cancellations both go out as the same push-request
 * broadcast, carrying push type, auth type, model number and auth code. Confirmations go out as a
 * push-result broadcast, and a delete-auth event reports a deauth result for the current SIM. A
 * new message becomes one high-priority notification whose tap action depends on whether the
 * message names a package or an http URL. The only shared state is the Context given at
 * construction, which is used to build that notification.
 */
package com.samsung.android.coreapps.easysignup.wrapper.Listener;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.wrapper.Broadcaster;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountPushListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccount2FAConfirmInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccount2FARequestInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountNewMessage;

import java.util.ArrayList;

public class AccountPushListener implements EnhancedAccountPushListener {
    private final static String TAG = "AccountPushListener";
    /**
     * Fixed notification id: notify with the same id replaces a message still on screen instead of
     * adding a second one.
     */
    private final static int NOTI_ID = 1000;
    /**
     * Read only by onMessageReceived, which uses it to reach the notification service and this
     * app's icon.
     */
    private Context mContext;

    public AccountPushListener(Context context) {
        mContext = context;
    }

    @Override
    public void onAuthRequest(EnhancedAccount2FARequestInfo account2FARequestInfo) {
        Broadcaster.sendPushReqBroadcast(account2FARequestInfo.getPushType(),
                account2FARequestInfo.getAuthType(),
                account2FARequestInfo.getModelNumber(),
                account2FARequestInfo.getAuthCode());
    }

    @Override
    public void onAuthConfirm(EnhancedAccount2FAConfirmInfo account2FAConfirmInfo) {
        Broadcaster.sendPushResultBroadcast(account2FAConfirmInfo.getAuthType(),
                account2FAConfirmInfo.getAuthResult(),
                account2FAConfirmInfo.getAuthDevice());
    }

    @Override
    public void onDeleteAuth(EnhancedAccount2FARequestInfo account2FACancelInfo) {
        // The deauth result carries a one-element list holding the IMSI from SimUtil, and status 0
        // is sent unconditionally; the request info passed in is not read.
        ArrayList<String> imsiList = new ArrayList<String>();
        imsiList.add(SimUtil.getIMSI());
        Broadcaster.sendDeauthResult(0, imsiList);
    }

    @Override
    public void onCancelAuthRequest(EnhancedAccount2FARequestInfo account2FACancelInfo) {
        // A cancel goes through the same broadcast as a new request, so the push type in the info
        // is the only value that can tell the two apart.
        Broadcaster.sendPushReqBroadcast(account2FACancelInfo.getPushType(),
                account2FACancelInfo.getAuthType(),
                account2FACancelInfo.getModelNumber(),
                account2FACancelInfo.getAuthCode());
    }

    @Override
    public void onMessageReceived(EnhancedAccountNewMessage message) {
        showNotification(mContext, message);
    }

    private void showNotification(Context context, EnhancedAccountNewMessage notiMessage) {

        NotificationManager nm = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent();
        PendingIntent pi = null;

        String pkg = notiMessage.getPackage();
        String url = notiMessage.getUrl();

        // The package takes priority over the URL: when both are set, the notification opens a
        // fixed activity in another package with the package name as GUID, and the URL is ignored.
        if (!TextUtils.isEmpty(pkg)) {
            ELog.d("Package details:" + pkg, TAG);
            intent.setClassName("com.sec.android.app.samsungapps",
                    "com.sec.android.app.samsungapps.Main");
            intent.putExtra("directcall", true);
            intent.putExtra("CallerType", 1);
            intent.putExtra("GUID", pkg);
            // NEW_TASK is needed because the PendingIntent starts the activity from outside any
            // existing task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            pi = PendingIntent.getActivity(context, 0, intent, 0);
        } else if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            ELog.d("showNotification : URL - " + url, TAG);

            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            pi = PendingIntent.getActivity(context, 0, intent, 0);
        } else {
            // Unsupported messages are still posted; they simply have no tap action because pi
            // stays null.
            ELog.e("showNotification : not supported noti message", TAG);
        }

        Notification.Builder notifyBuilder = new Notification.Builder(context);
        // Auto-cancel removes the notification once it is tapped, and the small icon is this app's
        // own application icon.
        notifyBuilder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(notiMessage.getTitle())
                .setContentText(notiMessage.getDescription())
                .setShowWhen(false)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_HIGH);

        // When pi is null no content intent is set, so tapping the notification does nothing
        // except dismiss it.
        if (pi != null) {
            notifyBuilder.setContentIntent(pi);
        }

        notifyBuilder.setTicker(notiMessage.getTitle());

        // The style is bound to the builder and then attached by setStyle, so that long
        // descriptions are shown in full when the notification is expanded.
        Notification.BigTextStyle style = new Notification.BigTextStyle(notifyBuilder);
        style.setBigContentTitle(notiMessage.getTitle());
        style.bigText(notiMessage.getDescription());
        notifyBuilder.setStyle(style);

        nm.notify(NOTI_ID, notifyBuilder.build());
    }
}
