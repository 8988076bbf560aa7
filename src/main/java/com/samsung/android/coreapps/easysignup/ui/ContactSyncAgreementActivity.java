/*
 * Asks the user once for consent to contact sync and reports the answer to the caller through the
 * activity result. onCreate returns RESULT_OK at once if consent is already stored. Otherwise it
 * reads two intent extras that decide what the OK button does. With extra_sync_now set, OK does
 * four things: it registers a receiver for the sync-end broadcast, shows a cancelable progress
 * dialog, turns the service on and sends a sync request to the contact service. The activity then
 * finishes with RESULT_OK when that broadcast arrives. Cancelling the dialog or pressing back
 * reports RESULT_CANCELED, and onDestroy releases the receiver and any open dialogs.
 */
package com.samsung.android.coreapps.easysignup.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.samsung.android.coreapps.easysignup.R;
import com.samsung.android.coreapps.easysignup.db.DataDbMgr;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.local.EasySignUpInterface;

public class ContactSyncAgreementActivity extends Activity {
    private final String TAG = ContactSyncAgreementActivity.class.getSimpleName();
    private Dialog mAlertDialog;
    private boolean mSyncNow;
    private boolean mServiceOn;
    private ProgressDialog mProgressDialog;
    private BroadcastReceiver mReciever = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored consent flag short-circuits the whole flow, so a caller can launch this
        // activity every time and still get RESULT_OK without a prompt.
        boolean isAlreadyShown = EasySignUpInterface.getContactSyncAgreement(this);
        if (isAlreadyShown) {
            ELog.i("contact sync is true", TAG);
            setResult(RESULT_OK);
            finish();
            return;
        }
        Intent intent = getIntent();
        // Both extras default to false; if both are set, extra_sync_now wins because the OK
        // handler tests it first.
        mSyncNow = intent.getBooleanExtra("extra_sync_now", false);
        mServiceOn = intent.getBooleanExtra("extra_service_on", false);
        // The description is formatted with the app name, and the second argument replaces the
        // information title that alert sets first.
        alert(String.format(getString(R.string.contact_sync_agreement_desc), getString(R.string.app_name)),
                getString(R.string.disclaimer));
    }

    @Override
    protected void onDestroy() {
        // The receiver exists only after OK was pressed with extra_sync_now, so null means nothing
        // was registered.
        if (null != mReciever) {
            unregisterReceiver(mReciever);
        }
        if (null != mAlertDialog) {
            mAlertDialog.dismiss();
        }
        dismissProgressBar();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        mAlertDialog.dismiss();
        dismissProgressBar();
        finish();
    }

    /**
     * The title is optional: when it is null the builder keeps the esu_information title set in
     * the chain.
     */
    private void alert(String message, String title) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.esu_information))
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Consent is stored before branching, so every OK path persists it and the
                        // next launch takes the shortcut in onCreate.
                        DataDbMgr.setContactSyncAgreement(true);

                        if (mSyncNow) {
                            // The receiver is kept in a field so that onDestroy can unregister it,
                            // including after the receiver itself calls finish.
                            mReciever = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    String action = intent.getAction();
                                    ELog.i("mReceiver - action : " + action, TAG);
                                    if (action.equals("com.samsung.android.coreapps.contact.CONTACT_SYNC_END")) {
                                        ELog.i("contact sync end", TAG);
                                        dismissProgressBar();
                                        ContactSyncAgreementActivity.this.setResult(RESULT_OK);
                                        finish();
                                    }
                                }
                            };
                            IntentFilter filter = new IntentFilter();
                            filter.addAction("com.samsung.android.coreapps.contact.CONTACT_SYNC_END");
                            // Registering before the sync request is sent means an end broadcast
                            // that arrives quickly is not missed.
                            registerReceiver(mReciever, filter);
                            showProgressBar(R.string.in_progress);
                            EasySignUpInterface.serviceOn(ContactSyncAgreementActivity.this, 0);
                            // The consent dialog closes only after the progress dialog is up, so
                            // the user never faces an empty activity while the sync runs.
                            dialog.dismiss();
                            requestContactSync(ContactSyncAgreementActivity.this);
                        } else if (mServiceOn) {
                            EasySignUpInterface.serviceOn(ContactSyncAgreementActivity.this, 0);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });

        if (title != null) {
            alertDialogBuilder.setTitle(title);
        }

        // Back or an outside touch on the dialog goes through onBackPressed, so it reports
        // RESULT_CANCELED exactly like the back key.
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onBackPressed();
            }
        });

        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();
    }

    private void requestContactSync(Context context) {
        ELog.i("requestContactSync", TAG);
        Intent intent = new Intent();
        // The service is addressed by explicit class name in this app's package, so only that
        // component receives the request.
        intent.setClassName(context,
                "com.samsung.android.coreapps.contact.transaction.ContactService");
        intent.setAction("com.samsung.android.coreapps.contact.ACTION_CONTACT_CHANGED_ME_POFILE");
        intent.putExtra("extra_contact_sync", true);
        context.startService(intent);
    }

    private void showProgressBar(int resId) {
        ELog.i("showProgressBar", TAG);
        // Dismissing first keeps at most one progress dialog in the field, and the isFinishing
        // check avoids showing a dialog on an activity being torn down.
        dismissProgressBar();
        if (isFinishing()) {
            return;
        }
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(resId));
        // Back on the progress dialog finishes with RESULT_CANCELED; outside touches are ignored
        // because of setCanceledOnTouchOutside(false) below.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    private void dismissProgressBar() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Nulling the field makes repeat calls harmless, so onBackPressed, onDestroy and the
            // receiver can all call this.
            mProgressDialog = null;
        }
    }
}
