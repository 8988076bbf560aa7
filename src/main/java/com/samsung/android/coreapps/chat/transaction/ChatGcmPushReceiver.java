/*
 * Receives GCM push broadcasts and, when every gate passes, forwards the payload to
 * FreeMessageService as an ACTION_NOTI start. The checks run in this order: the permission
 * notification, GMS being installed with a matching signature, a non-empty sessionInfo, the
 * chat-agent and service-status checks, a non-empty appData, and a ready SIM. Any failing check
 * only logs and drops the message.
 */
package com.samsung.android.coreapps.chat.transaction;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.samsung.android.coreapps.chat.util.UserUtils;
import com.samsung.android.coreapps.common.notification.PermissionNotification;
import com.samsung.android.coreapps.common.util.DeviceUtils;
import com.samsung.android.coreapps.common.util.FLog;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.local.EasySignUpInterface;

public class ChatGcmPushReceiver extends BroadcastReceiver {
    private static final String TAG = ChatGcmPushReceiver.class.getSimpleName();

    public void onReceive(Context context, Intent intent) {
        FLog.i("onReceive.", TAG);

        // limitFeature: Handle Messaging permission
        String[] checkPermission = {"CONTACTS" , "EXTERNAL_STORAGE"};
        PermissionNotification permissionNotification = PermissionNotification.getInstance();
        NotificationManager notiManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // If show_permission_notification returns true, handling stops and the push is not
        // processed.
        if(permissionNotification.show_permission_notification( context, notiManager, checkPermission) == true ) {
            FLog.i("onReceive. PERMISSION_DENIED ", TAG);
        } else {
            FLog.i("onReceive. PERMISSION_GRANTED ", TAG);
            // Both GMS checks must pass; otherwise the message is logged as unsupported and
            // ignored.
            if (DeviceUtils.GMSInstalled() && DeviceUtils.GMSSignatureMatch()) {
                FLog.i("onReceive. I've got GCM message!", TAG);
                String sessionInfo = intent.getStringExtra("sessionInfo");
                String appData = intent.getStringExtra("appData");
                FLog.d("appData: " + appData, TAG);

                FLog.i("SINA intent :"+ intent.getAction(), TAG);
                FLog.i("SINA sessionInfo :"+ sessionInfo, TAG);
                FLog.d("SINA appData: " + appData, TAG);
                FLog.d("SINA intent getDataSting: " + intent.getDataString(), TAG);

                if (TextUtils.isEmpty(sessionInfo)) {
                    FLog.i("onReceive. Invalid sessionInfo", TAG);
                } else {
                    // sessionInfo is parsed as a decimal int; a non-numeric value throws
                    // NumberFormatException out of onReceive.
                    int sessionInfoInt = Integer.valueOf(sessionInfo);
                    // appData is passed to isUsingChatAgent before its emptiness is checked below,
                    // so that call also receives null or empty values. A service status of 0 ends
                    // handling silently.
                    if (UserUtils.isUsingChatAgent(appData)
                            && EasySignUpInterface.getServiceStatus(context, sessionInfoInt) != 0) {
                        if (TextUtils.isEmpty(appData)) {
                            FLog.i("onReceive. Invalid appData", TAG);
                        } else if (!SimUtil.isReady()) {
                            FLog.i("onReceive. Sim card is not ready.", TAG);
                        } else {
                            // The service gets the raw appData string and the parsed session
                            // number as the int extra service_id.
                            Intent serviceIntent = new Intent(context, FreeMessageService.class);
                            serviceIntent.setAction("com.sec.orca.common.intent.ACTION_NOTI");
                            serviceIntent.putExtra("appData", appData);
                            serviceIntent.putExtra("service_id", sessionInfoInt);
                            context.startService(serviceIntent);
                        }
                    }//service status
                }//session info
            } else {
                FLog.i("onReceive. Gcm is not supported on this device.", TAG);
            }
        }
    }
}
