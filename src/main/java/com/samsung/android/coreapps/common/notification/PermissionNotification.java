package com.samsung.android.coreapps.common.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.coreapps.common.R;
import com.samsung.android.coreapps.common.alertdialog.PermissionDialogActivity;
import com.samsung.android.coreapps.common.util.CommonLog;
import com.samsung.android.coreapps.common.util.PermissionUtils;

/**
 * Tells the user, from a background path, that permission groups a function needs are missing.
 * The notification opens PermissionDialogActivity, which cancels it by the same tag and id.
 */
public class PermissionNotification {
    private static final String TAG = PermissionNotification.class.getSimpleName();

    public static final String NOTIFICATION_TAG = "COREAPPS_PERMISSION_NOTI";
    public static final int NOTIFICATION_ID = 0;

    private static PermissionNotification sInstance;

    public static synchronized PermissionNotification getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionNotification();
        }
        return sInstance;
    }

    /**
     * Takes group names ("CONTACTS", "SMS", "EXTERNAL_STORAGE"). Returns true, after posting the
     * notification, when a permission of any group is denied; false when all are granted.
     */
    public boolean show_permission_notification(Context context, NotificationManager notificationManager,
            String[] permissionGroups) {
        if (!PermissionUtils.dialogCheckPermission(context, permissionGroups)) {
            return false;
        }
        CommonLog.i("show_permission_notification. denied", TAG);

        Intent intent = new Intent(context, PermissionDialogActivity.class);
        intent.putExtra("permission", permissionGroups);
        intent.putExtra("noti", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String appName = context.getString(R.string.app_name);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.stat_sys_warning);
        builder.setContentTitle(appName);
        builder.setContentText(String.format(context.getString(R.string.dialog_permission_app_desc), appName));
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, builder.build());
        return true;
    }
}
