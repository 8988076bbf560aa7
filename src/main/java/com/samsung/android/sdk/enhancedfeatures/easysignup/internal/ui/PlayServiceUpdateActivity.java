/*
 * Checks whether Google Play services is usable and reports the outcome to the caller through the
 * Messenger passed in the launching intent. onCreate decides at once for success, a missing
 * service or an error the user cannot fix. For other errors it shows the library's error dialog,
 * and the answer arrives later through the dialog's cancel listener or onActivityResult. Every
 * report goes through notifyGCMUpdateResult, which sends one message and then finishes the
 * activity.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.TokenValue;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;

public class PlayServiceUpdateActivity extends Activity {

    private final String TAG = PlayServiceUpdateActivity.class.getSimpleName();

    private final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 999;

    /**
     * Values written to arg1 of the reply message: 0 for success, 1 for failure.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = 1;
    
    /**
     * Reply channel read from the extra_cb_handler extra; when it is absent this stays null, and
     * results are only logged and applied to CommonFeature.
     */
    private Messenger mMessenger = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mMessenger = (Messenger) intent.getParcelableExtra("extra_cb_handler");
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        ELog.e("Play service status: " + resultCode, TAG);

        // SERVICE_MISSING is excluded here, so a device without Play services fails straight away
        // through the else branch below instead of getting a recovery dialog.
        if (resultCode != ConnectionResult.SUCCESS && resultCode != ConnectionResult.SERVICE_MISSING) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Dialog errordialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        REQUEST_CODE_RECOVER_PLAY_SERVICES, new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    notifyGCMUpdateResult(false);
                                }
                            });
              
                // If the library gives no dialog for this code, failure is reported now; otherwise
                // nothing would ever answer the caller or close the activity.
                if (errordialog != null) {
                    errordialog.show();
                } else {
                    notifyGCMUpdateResult(false);
                }
            } else {
                ELog.d("Play service status: " + resultCode
                        + " Its not userRecoverable error...", TAG);
                notifyGCMUpdateResult(false);
            }
        } else {
            // Here resultCode is either SUCCESS or SERVICE_MISSING, so this reports true only for
            // SUCCESS.
            notifyGCMUpdateResult((resultCode == ConnectionResult.SUCCESS) ? true : false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result does not mean failure: availability is checked again, so a service that
        // became usable anyway still counts as success.
        if (resultCode == RESULT_OK) {
            ELog.d("Activity result ok", TAG);
            notifyGCMUpdateResult(true);
        } else {
            ELog.d("User didn't perform action ...", TAG);
            int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            ELog.d("Play service status : " + result, TAG);
            notifyGCMUpdateResult((result == ConnectionResult.SUCCESS) ? true : false);
        }
    }

    @Override
    public void onBackPressed() {
        ELog.i("onBackPressed", TAG);
        super.onBackPressed();
        notifyGCMUpdateResult(false);
    }

    /**
     * Sends a TOKEN_GCM_UPDATE message with arg1 set to RESULT_SUCCESS (0) or RESULT_FAILED (1).
     * On success it also sets CommonFeature.SUPPORT_GCM to true, which is never cleared here. The
     * send happens only if a Messenger was supplied, and the activity is always finished, even
     * when the send throws RemoteException.
     */
    private void notifyGCMUpdateResult(boolean result) {
        ELog.i("notifyGCMUpdateResult , result = " + result, TAG);
        Message msg = Message.obtain();
        msg.what = TokenValue.TOKEN_GCM_UPDATE;
        if (result) {
            msg.arg1 = RESULT_SUCCESS;
            CommonFeature.SUPPORT_GCM = true;
        } else {
            msg.arg1 = RESULT_FAILED;
        }

        try {
            if (mMessenger != null) {
                mMessenger.send(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        finish();
    }
}
