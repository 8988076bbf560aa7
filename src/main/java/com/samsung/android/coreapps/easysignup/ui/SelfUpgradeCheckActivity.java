/*
 * Checks the server for a newer app version while a progress dialog is shown, then finishes with a
 * result the caller can read. If neither mobile data nor Wi-Fi is available, it shows a toast and
 * finishes at once with RESULT_CANCELED. Otherwise it sends a check request through
 * EnhancedAccountWrapper.stubUpdateCheck, passing a Messenger that wraps SelfUpgradeHandler, and
 * the reply arrives as a Message on that handler. A reply with arg1 0 sends an upgrade broadcast
 * and returns RESULT_OK. Any other arg1 replaces the progress dialog with an "already installed"
 * popup, and an error reply shows a toast. onDestroy dismisses both dialogs and cancels queued
 * server-check requests.
 */
package com.samsung.android.coreapps.easysignup.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.samsung.android.coreapps.common.model.RequestManager;
import com.samsung.android.coreapps.common.util.ConnectivityUtils;
import com.samsung.android.coreapps.easysignup.Constant;
import com.samsung.android.coreapps.easysignup.R;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.util.EPref;
import com.samsung.android.coreapps.easysignup.util.SelfUpgradeUtils;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;

public class SelfUpgradeCheckActivity extends Activity {
    private static final String TAG = SelfUpgradeCheckActivity.class.getSimpleName();

    private AlertDialog mProgressDialog;
    private AlertDialog mExitDialog;

    /**
     * Set when the user cancels the progress dialog. SelfUpgradeHandler checks it so that a reply
     * arriving afterwards neither records a check time nor starts an upgrade.
     */
    private boolean mCanceled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the window's content is set up, which is why
        // this comes ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // Runs on create and again on every configuration change, so full-screen mode follows the
        // current orientation.
        showNotiForConfig();

        // The check is aborted only when both are down; mobile data or Wi-Fi alone is enough to
        // proceed.
        if (!ConnectivityUtils.isMobileNetworkConnected() && !ConnectivityUtils.isWifiAvailable()) {
            Toast.makeText(this, getString(R.string.esu_check_your_connection), Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        showProgressDialog();

        Intent intent = new Intent();
        // The Handler is created on the main thread, so replies sent to this Messenger run there
        // and can touch dialogs directly.
        Messenger outMessenger = new Messenger(new SelfUpgradeHandler());
        // SelfUpgradeHandler treats a message whose what equals this token as the check result.
        intent.putExtra("token", Constant.TOKEN_STUB_CHECK);
        intent.putExtra("extra_cb_handler", outMessenger);

        EnhancedAccountWrapper.stubUpdateCheck(intent);
        ELog.i("SamsungAppsApiManager.stupUpdateCheck", TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ELog.e("SelfUpgradeCheckActivity onDestroy", TAG);
        // Open dialogs are dismissed here so they do not outlive the destroyed activity's window.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        if (mExitDialog != null && mExitDialog.isShowing())
            mExitDialog.dismiss();
        // Stops pending server-check requests, since nobody is left to show their result.
        cancelAll();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showNotiForConfig();
    }

    private void showProgressDialog() {
        // It is stored into the field below so onDestroy and showExitPopup can dismiss it.
        ProgressDialog progressDialog = new ProgressDialog(this);

        progressDialog.setTitle(getString(R.string.update_check));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgress(0);
        progressDialog.setMessage(getString(R.string.connect_to_server));

        // When cancel key is pressed, finish activity with RESULT_CANCELED
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
             @Override
             public void onCancel(DialogInterface dialog) {
                 dialog.dismiss();
                 setResult(Activity.RESULT_CANCELED);
                 finish();
                 // finish() does not stop a reply from being delivered later, and this flag makes
                 // the handler drop it.
                 mCanceled = true;
             }
         });

        // When cancel button is pressed..., finish activity with RESULT_CANCELED
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                        mCanceled = true;
                    }
                });

        // Touching outside does not cancel; only Back or the Cancel button end the wait.
        progressDialog.setCanceledOnTouchOutside(false);
        this.mProgressDialog = progressDialog;
        progressDialog.show();
    }

    private void showExitPopup() {
        // The progress dialog is closed first, so the popup replaces it rather than stacking on
        // top.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        // A reply can arrive after the activity has started finishing. In that case no popup is
        // built and only a log line is written.
        if (isFinishing()) {
            ELog.e("This activity was already finished....", TAG);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.update_check));
            builder.setMessage(R.string.already_installed);
            builder.setCancelable(true);

            // OK button pressed..., finish activity with RESULT_CANCELED
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });

            // If back key is pressed, finish activity with RESULT_CANCELED
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes Back, so the dialog's own cancel handling does not
                    // run for that key.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                        return true;
                    }
                    return false;
                }
            });

            // When touch outside, finish activity with RESULT_CANCELED
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });

            mExitDialog = builder.create();
            mExitDialog.show();
        }
    }

    private void showNotiForConfig() {
        Window w = getWindow();
        // Landscape hides the status bar with FLAG_FULLSCREEN, and portrait clears the flag so the
        // bar shows again.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void cancelAll() {
        // Cancels requests on the shared request queue that carry the server-check tag, passed as
        // a Long.
        RequestManager.getRequestQueue().cancelAll(Long.valueOf(SelfUpgradeUtils.VOLLEY_SERVER_CHECK_TAG));
    }

    private class SelfUpgradeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            ELog.i("SelfUpgradeHandler called", TAG);

            // what separates a check result from an error; a message with any other what is only
            // logged.
            if (msg.what == Constant.TOKEN_STUB_CHECK) {
                if (!mCanceled && !isFinishing()) {
                    // The check time is saved only for a result the user is still waiting for,
                    // never for errors or canceled checks.
                    EPref.putLong("last_update_check_time", System.currentTimeMillis());

                    // arg1 0 means a newer version exists; any other value is treated as already
                    // up to date.
                    if (msg.arg1 == 0) { // there is a new version
                        SelfUpgradeUtils.sendBroadcastToUpgrade(SelfUpgradeCheckActivity.this);
                        ELog.d("setResult ok, finish()", TAG);
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        showExitPopup();
                    }
                } else {
                    ELog.i("get response but already canceled!", TAG);
                }
            } else if (msg.what == Constant.TOKEN_ERROR) {
                // isFinishing() alone is enough here, because a canceled dialog has already called
                // finish().
                if (isFinishing()) 
                    return;

                Toast.makeText(SelfUpgradeCheckActivity.this, R.string.esu_server_error_try_later, Toast.LENGTH_SHORT).show();
                ELog.i("onErrorResponse, (or timeout)", TAG);
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }
}
