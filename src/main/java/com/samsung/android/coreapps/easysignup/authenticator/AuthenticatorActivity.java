/*
 * Acts as the account authenticator's entry screen. On creation it forwards the request to
 * whichever activity handles the easy-signup auth-request action, tags the request as coming from
 * settings, and closes itself at once.
 */
package com.samsung.android.coreapps.easysignup.authenticator;

import android.accounts.AccountAuthenticatorActivity;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.coreapps.easysignup.util.ELog;

public class AuthenticatorActivity extends AccountAuthenticatorActivity {
    private final String TAG = AuthenticatorActivity.class.getSimpleName();

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        ELog.i("onCreate", TAG);
        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_REQ_AUTH");
        intent.putExtra("AuthRequestFrom", "setting");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ELog.e("ActivityNotFoundException", TAG);
        }
        // Finishing whether or not the launch succeeded keeps this empty screen from staying on
        // top.
        finish();
    }

    private void doCancel() {
        setResult(Activity.RESULT_CANCELED);
        finish();

    }

}
