/*
 * Receives SPP push broadcasts, optionally starts PushAckService to acknowledge the notification,
 * and forwards the payload to FreeMessageService as an ACTION_NOTI start. All extras are read
 * before the permission check. After the permission notification, the checks require a non-empty
 * sessionInfo, the chat-agent and service-status checks, then a ready SIM and a non-zero local
 * preference status before forwarding.
 */
package com.samsung.android.coreapps.chat.transaction;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.coreapps.chat.util.Pref;
import com.samsung.android.coreapps.chat.util.UserUtils;
import com.samsung.android.coreapps.common.notification.PermissionNotification;
import com.samsung.android.coreapps.common.util.FLog;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.local.EasySignUpInterface;

public class ChatSppPushReceiver extends BroadcastReceiver {
    private static final String TAG = ChatSppPushReceiver.class.getSimpleName();

    public void onReceive(Context context, Intent intent) {
        String sessionInfo = intent.getStringExtra("sessionInfo");
        String appData = intent.getStringExtra("appData");
        String timeStamp = intent.getStringExtra("timestamp");
        String notiId = intent.getStringExtra("notificationId");
        // When the broadcast has no ack extra, ack is false and no acknowledgement is sent.
        boolean ack = intent.getBooleanExtra("ack", false);
        FLog.i("onReceive. I've got SPP message! timeStamp: " + timeStamp, TAG);
        FLog.d("appdata: " + appData, TAG);

        // limitFeature: Handle Messaging permission
        String[] checkPermission = {"CONTACTS" , "EXTERNAL_STORAGE"};
        PermissionNotification permissionNotification = PermissionNotification.getInstance();
        NotificationManager notiManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // If show_permission_notification returns true, handling stops after logging, so neither
        // the ack nor the forward happens.
        if(permissionNotification.show_permission_notification( context, notiManager, checkPermission) == true ) {
            FLog.i("onReceive. PERMISSION_DENIED ", TAG);
        } else {
            FLog.i("onReceive. PERMISSION_GRANTED ", TAG);

            if (TextUtils.isEmpty(sessionInfo)) {
                FLog.i("onReceive. Invalid sessionInfo", TAG);
            } else {
                // A non-numeric sessionInfo throws NumberFormatException here.
                int sessionInfoInt = Integer.valueOf(sessionInfo);
                if (UserUtils.isUsingChatAgent(appData)
                        && EasySignUpInterface.getServiceStatus(context, sessionInfoInt) != 0) {
                    // The acknowledgement is started before the SIM and preference checks, so it
                    // is sent even when those checks then drop the message.
                    if (ack) {
                        FLog.i("SPP ack", TAG);
                        Intent ackServiceIntent = new Intent(context, PushAckService.class);
                        ackServiceIntent.putExtra("notificationId", notiId);
                        context.startService(ackServiceIntent);
                    }
                    if (!SimUtil.isReady()) {
                        FLog.i("onReceive. Sim card is not ready.", TAG);
                    } else if (Pref.getServiceStatus(sessionInfoInt) == 0) {
                        FLog.e("onReceive. this Service is : " + sessionInfoInt + " OFF.", TAG);
                    } else {
                        // appData is forwarded without an emptiness check, together with the
                        // session number as service_id.
                        Intent serviceIntent = new Intent(context, FreeMessageService.class);
                        serviceIntent.setAction("com.sec.orca.common.intent.ACTION_NOTI");
                        serviceIntent.putExtra("appData", appData);
                        serviceIntent.putExtra("service_id", sessionInfoInt);
                        context.startService(serviceIntent);
                    }
                }//service status
            }//session info
        }
    }
}
