/*
 * Covers PermissionDialogActivity and PermissionNotification. Given permission group names, the
 * dialog lists only the groups whose permissions the app still lacks. The notification opens the
 * dialog, which clears the notification and sends the user to the app's details settings. Group
 * names in the message are matched against the platform's own labels, so the checks hold in any
 * language.
 */
package com.samsung.android.coreapps.common.alertdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;

import com.samsung.android.coreapps.common.notification.PermissionNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Looks up a framework string resource by name in the "android" package, e.g.
     * permgrouplab_sms.
     */
    private static String systemLabel(String name) {
        return Resources.getSystem().getString(
                Resources.getSystem().getIdentifier(name, "string", "android"));
    }

    @Test
    public void dialogListsOnlyTheMissingGroups() {
        // Both contacts permissions are granted, so only SMS should be missing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Intent intent = new Intent(app, PermissionDialogActivity.class)
                .putExtra("permission", new String[] {"CONTACTS", "SMS"});
        Robolectric.buildActivity(PermissionDialogActivity.class, intent).setup();

        // The latest dialog built during setup is the one the activity showed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message.contains(systemLabel("permgrouplab_sms")));
        assertFalse(message.contains(systemLabel("permgrouplab_contacts")));
    }

    @Test
    public void notificationOpensTheDialogWhichSendsTheUserToSettings() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The SMS permissions are not granted yet, so a notification is posted and true is
        // returned.
        assertTrue(PermissionNotification.getInstance().show_permission_notification(app, nm, new String[] {"SMS"}));
        Notification notification = shadowOf(nm).getNotification("COREAPPS_PERMISSION_NOTI", 0);

        // The saved intent behind the content PendingIntent is what tapping the notification would
        // start.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        PermissionDialogActivity activity = Robolectric.buildActivity(PermissionDialogActivity.class, opened)
                .setup().get();
        // Opening the dialog removes the notification.
        assertEquals(0, shadowOf(nm).size());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
        // With both SMS permissions granted nothing is missing, so no notification is posted and
        // false is returned.
        assertFalse(PermissionNotification.getInstance().show_permission_notification(app, nm, new String[] {"SMS"}));
        assertEquals(0, shadowOf(nm).size());
    }
}
