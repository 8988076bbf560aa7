/*
 * Tells the user that their phone number was deregistered, either as a notification or as a
 * dialog, depending on EXTRA_ESU_IS_FOREGROUND. When launched with that extra false, it posts a
 * maximum-priority, auto-cancelling notification and finishes. Tapping that notification
 * relaunches this same activity with the extra true. With the extra true, it shows a dialog: OK
 * starts the authentication request activity, while cancel, back and outside touches just finish.
 * Every launch also broadcasts ACTION_HIDE_NOTIFICATION. Without the extra, that broadcast is the
 * only action taken.
 */
package com.samsung.android.coreapps.easysignup.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.samsung.android.coreapps.common.util.CommonLog;
import com.samsung.android.coreapps.easysignup.R;
import com.samsung.android.coreapps.easysignup.util.ELog;

public class DeregisteredActivity extends Activity {
    private static final String TAG = "DeregisteredActivity";
    /**
     * Request code for the PendingIntent; with FLAG_UPDATE_CURRENT, posting again updates the
     * extras of the existing pending intent instead of creating another one.
     */
    public static final int REQ_ID = 50000;
    /**
     * The notification id is fixed, so posting again replaces the earlier notification rather than
     * adding a second one.
     */
    public static final int DEREGISTERED_NOTI_ID = 819265;
    public static final String EXTRA_ESU_IS_FOREGROUND = "extra_esu_is_foreground";
    private static final String ACTION_HIDE_NOTIFICATION = "com.samsung.android.coreapps.easysignup.ACTION_HIDE_NOTIFICATION";
    private AlertDialog mRelayDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // hasExtra is tested first so that a missing extra is told apart from an explicit false.
        if (intent.hasExtra(EXTRA_ESU_IS_FOREGROUND)) {
            boolean isForeground = intent.getBooleanExtra(EXTRA_ESU_IS_FOREGROUND, false);
            if (isForeground) {
                showRelayPopup();
            } else {
                try {
                    // The target class is looked up by name; if the lookup throws, the
                    // notification is skipped and only the log entry remains.
                    Intent i = new Intent(this, Class
                            .forName("com.samsung.android.coreapps.easysignup.ui.DeregisteredActivity"));
                    // CLEAR_TOP with SINGLE_TOP reuses an instance already at the top of the task
                    // instead of stacking a second one.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.putExtra(EXTRA_ESU_IS_FOREGROUND, true);
                    Notification.Builder builder = new Notification.Builder(getApplicationContext());
                    builder.setContentIntent(PendingIntent.getActivity(
                            getApplicationContext(), REQ_ID, i,
                            PendingIntent.FLAG_UPDATE_CURRENT));
                    builder.setPriority(Notification.PRIORITY_MAX);
                    builder.setTicker(getString(R.string.app_name));
                    builder.setSmallIcon(R.drawable.stat_notify_share_contact);
                    builder.setContentTitle(getString(R.string.app_name));
                    builder.setContentText(getString(R.string.your_phone_number_deregistered));
                    // Auto-cancel removes the notification once it is tapped, so tapping it leads
                    // to the dialog only once.
                    builder.setAutoCancel(true);
                    // setVisibility exists only from Lollipop on; the guard avoids calling it on
                    // older platforms.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                    }
                    // BigTextStyle shows the full deregistration text when the notification is
                    // expanded.
                    Notification.BigTextStyle style = new Notification.BigTextStyle(builder);
                    style.setBigContentTitle(getString(R.string.app_name));
                    style.bigText(getString(R.string.your_phone_number_deregistered));
                    builder.setStyle(style);
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                               .notify(DEREGISTERED_NOTI_ID, builder.build());
                } catch (ClassNotFoundException e) {
                    ELog.e("class not found here :" + e, TAG);
                } finally {
                    // The finally block makes the background path finish in every case, whether
                    // posting succeeded or the class lookup failed.
                    finish();
                }
            }
        }
        // This runs on every launch path, including the background one that has just called
        // finish.
        getApplicationContext().sendBroadcast(new Intent(ACTION_HIDE_NOTIFICATION));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonLog.e("DeregisteredActivity onDestroy", TAG);
        // The null check covers background launches, where no dialog was ever created.
        if (mRelayDialog != null && mRelayDialog.isShowing()) {
            mRelayDialog.dismiss();
        }
    }

    private void showRelayPopup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DeregisteredActivity.this);
        builder.setTitle(getString(R.string.esu_information));
        builder.setMessage(R.string.verify_your_phone_number_again);
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Implicit action tagged with AuthRequestFrom "notification"; if no activity
                // resolves, the exception is swallowed and the dialog still closes.
                Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_REQ_AUTH");
                intent.putExtra("AuthRequestFrom", "notification");
                try {
                    DeregisteredActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
                dialog.dismiss();
                DeregisteredActivity.this.finish();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DeregisteredActivity.this.finish();
            }
        });
        // Back is consumed on any key event for it and finishes the activity; other keys return
        // false and keep their default handling.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean isKeyDown = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    DeregisteredActivity.this.finish();
                    isKeyDown = true;
                }
                return isKeyDown;
            }
        });
        // Any other cancellation, such as an outside touch, also finishes, so no empty activity is
        // left behind.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                DeregisteredActivity.this.finish();
            }
        });
        mRelayDialog = builder.create();
        mRelayDialog.show();
    }
}
