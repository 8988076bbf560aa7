/*
 * Explains runtime permissions the app still lacks, driven by extras on the starting intent, and
 * finishes itself on every exit path. With the "noti" flag set it shows no dialog: it opens the
 * system App info screen for the coreapps package, clears the permission notification and
 * finishes. Otherwise it checks each named permission group and joins the localized labels of the
 * ungranted ones. It then shows a dialog whose Settings button opens the same screen, and whose
 * cancel, Back and Settings all lead to finish().
 */
package com.samsung.android.coreapps.common.alertdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;

import com.samsung.android.coreapps.common.R;
import com.samsung.android.coreapps.common.notification.PermissionNotification;
import com.samsung.android.coreapps.common.util.CommonLog;

public class PermissionDialogActivity extends Activity {
    public static final String TAG = PermissionDialogActivity.class.getSimpleName();

    /**
     * Assigned only when at least one group is missing; the noti path and the all-granted path
     * never create it.
     */
    private AlertDialog mPermissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonLog.i("onCreate.", TAG);
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // "permission" holds group names (EXTERNAL_STORAGE, CONTACTS or SMS), "functionname" names
        // the feature in the message, and "noti" defaults to false when absent.
        String[] permission = getIntent().getStringArrayExtra("permission");
        String functionName = getIntent().getStringExtra("functionname");
        boolean noti = getIntent().getBooleanExtra("noti", false);
        // Collects framework labels of ungranted groups in array order, e.g. storage and SMS both
        // missing gives "<storage label>, <sms label>".
        String permission_list = "";

        // Notification path: goes straight to App info without checking any permission.
        if(noti){
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:com.samsung.android.coreapps"));
            // If no activity handles the settings intent, the failure is only logged, so the
            // notification is still cancelled and the activity still finishes.
            try {
                startActivity(intent);
            }catch(ActivityNotFoundException e){
                CommonLog.i(TAG, "Activity Not Found");
                e.printStackTrace();
            }
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // Tag and id must match the values the notification was posted with, or it stays
            // visible.
            notificationManager.cancel(PermissionNotification.NOTIFICATION_TAG, PermissionNotification.NOTIFICATION_ID);
            finish();
        } else {
            // No group names were passed, so there is nothing to check or explain.
            if(permission == null) {
                finish();
            } else {
                for(int i = 0; i < permission.length; i++) {
                    // Unknown names match no case and are skipped; a repeated name appends its
                    // label again; a null entry makes the string switch throw
                    // NullPointerException.
                    switch(permission[i]) {
                        case "EXTERNAL_STORAGE":
                            // A group counts as granted only when both of its permissions are
                            // granted.
                            if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
                                CommonLog.i("STORAGE PERMISSION ALREADY GRANTED", TAG);
                            } else {
                                // Looks the label up by name in the framework's own resources; if
                                // the name is absent there, the id is 0 and getString throws
                                // Resources.NotFoundException.
                                int id_storage =  Resources.getSystem().getIdentifier("permgrouplab_storage", "string", "android");
                                // The separator goes in only once a label is already present, so
                                // the list never starts with a comma.
                                if(!permission_list.isEmpty()) permission_list += ", ";
                                permission_list += getString(id_storage);
                                CommonLog.i("STORAGE PERMISSION DENIED", TAG);
                            }
                            break;

                        case "CONTACTS":
                            if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_DENIED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_DENIED) {
                                CommonLog.i("CONTACTS PERMISSION ALREADY GRANTED", TAG);
                            } else {
                                int id_contacts =  Resources.getSystem().getIdentifier("permgrouplab_contacts", "string", "android");
                                if(!permission_list.isEmpty()) permission_list += ", ";
                                permission_list += getString(id_contacts);
                                CommonLog.i("CONTACTS PERMISSION DENIED", TAG);
                            }
                            break;

                        case "SMS":
                            // The SMS group is judged by SEND_SMS and READ_SMS only.
                            if(ActivityCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_DENIED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_SMS) != PackageManager.PERMISSION_DENIED) {
                                CommonLog.i("SMS PERMISSION ALREADY GRANTED", TAG);
                            } else {
                                int id_sms =  Resources.getSystem().getIdentifier("permgrouplab_sms", "string", "android");
                                if(!permission_list.isEmpty()) permission_list += ", ";
                                permission_list += getString(id_sms);
                                CommonLog.i("SMS PERMISSION DENIED",TAG);
                            }
                            break;
                    }
                }

                // Also reached when no name was recognised, since nothing was appended.
                if(permission_list.isEmpty()) {
                    finish();
                } else {
                    // The description string is a format pattern taking one argument: the app name
                    // when no function name was given, otherwise that name; the group list follows
                    // after a blank line.
                    if(functionName == null) {
                        builder.setMessage(
                                String.format(
                                        getString(R.string.dialog_permission_app_desc) + "\n\n" + permission_list,
                                        getString(R.string.app_name)
                                )
                        );
                    } else {
                        builder.setMessage(
                                String.format(
                                        getString(R.string.dialog_permission_function_desc) + "\n\n" + permission_list,
                                        functionName
                                )
                        );
                    }

                    // Back is consumed by the key listener below and outside touches are turned
                    // off after show(), so the cancel listener covers any other cancel.
                    builder.setCancelable(true);
                    // Finishes whether or not the settings screen could be started.
                    builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:com.samsung.android.coreapps"));
                            try {
                                startActivity(intent);
                            }catch(ActivityNotFoundException e){
                                CommonLog.i(TAG, "Activity Not Found");
                                e.printStackTrace();
                            }
                            finish();
                        }
                    });
                    // Dismiss comes first, so the dialog window is closed before its activity goes
                    // away.
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    // Only KEYCODE_BACK is handled, and returning true consumes it; other keys
                    // return false and get the dialog's default handling.
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                            boolean result = false;
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                    dialogInterface.dismiss();
                                    finish();
                                    result = true;
                                    break;
                            }
                            return result;
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    mPermissionDialog = builder.create();
                    mPermissionDialog.show();
                    // Setting this after show() still applies, because the flag is read each time
                    // a touch arrives.
                    mPermissionDialog.setCanceledOnTouchOutside(false);
                }
            }
        }
    }

    /**
     * Adds nothing to the superclass; closing the dialog is left to its button, key and cancel
     * handlers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
