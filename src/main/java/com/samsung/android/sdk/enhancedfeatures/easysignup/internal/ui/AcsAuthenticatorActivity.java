/*
 * Shows a screen for entering a four-character code, with a one-minute countdown, and returns the
 * outcome to the activity that launched it. Typing re-runs checkIsReady, which enables OK only at
 * exactly four characters. OK puts the typed text on the launching intent under EXTRA_ACS_CODE and
 * finishes with RESULT_OK. Cancel finishes without setting a result, and the resend button
 * finishes with result code 4. When the countdown ends, the resend button is enabled.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.android.sdk.enhancedfeatures.R;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ui.BaseActivity;

import java.util.Locale;

public class AcsAuthenticatorActivity extends BaseActivity  implements View.OnClickListener {

    protected static final String TAG = AcsAuthenticatorActivity.class.getSimpleName();


    /**
     * Extra key under which onClick returns the entered code on the launching intent.
     */
    public static final String EXTRA_ACS_CODE = "acs_code";

    private Context mContext;

    /**
     * Held so runCountDown can cancel a running countdown before starting another, and so
     * onDestroy can stop ticks once the views are gone.
     */
    private CountDownTimer mTimer;

    private Button mButtonReSend;

    private TextView mButtonOK;
    private TextView mButtonCancel;

    private TextView mTextTimeCount;

    private EditText mEditTextAuthCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ELog.i("onCreate", TAG);

        hideStatusbarInLandscape();
        mContext = this;

        setContentView(R.layout.layout_acs_authenticator);

        mEditTextAuthCode = (EditText) findViewById(R.id.acs_code);

        mEditTextAuthCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skips the button update once the activity is finishing.
                if (!validateActivity()) {
                    return;
                }

                checkIsReady();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        mButtonReSend = (Button) findViewById(R.id.resend_acs);
        mButtonReSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // result code 4 asks the caller to send a new code
                setResult(4);
                finish();
            }
        });

        mButtonOK = (TextView) findViewById(R.id.button_right);
        mButtonCancel = (TextView) findViewById(R.id.button_left);

        // Upper-cases with a fixed English locale, so the result does not change with the device
        // locale.
        mButtonOK.setText(getString(R.string.ok).toUpperCase(Locale.ENGLISH));
        mButtonCancel.setText(getString(R.string.cancel).toUpperCase(Locale.ENGLISH));

        mButtonOK.setOnClickListener(this);
        mButtonCancel.setOnClickListener(this);

        // Runs after mButtonOK is assigned because checkIsReady writes to it; this sets the
        // starting disabled state for the empty field.
        checkIsReady();
        mTextTimeCount = (TextView) findViewById(R.id.regi_countdown);

        // mTextTimeCount is assigned first because onTick writes to it.
        runCountDown();
    }

    /**
     * mContext is this activity, so this returns false while it is finishing.
     */
    public boolean validateActivity() {
        return !(mContext == null || ((Activity) mContext).isFinishing());
    }

    public void runCountDown() {
        int TIMEOUT = 1 * 60 * 1000;
        int INTERVAL = 1 * 1000;

        if (mTimer != null) {
            mTimer.cancel();
        }

        // 60000 ms in steps of 1000 ms; each tick writes the remaining time as mm:ss.
        mTimer = new CountDownTimer(TIMEOUT,INTERVAL) {
            public void onTick(long millisUntilFinished) {
                mTextTimeCount.setText(getRemainingTime(millisUntilFinished));
            }

            // Writes "00:00" and enables resend so the user can ask for a new code.
            public void onFinish() {
                cancelTimer();
                mTextTimeCount.setText(getRemainingTime(0));
                mButtonReSend.setEnabled(true);
            }
        }.start();
    }

    /**
     * Splits milliseconds into whole minutes and leftover seconds; e.g. 75000 gives 1 minute,
     * 15000 ms left, 15 seconds, so "01:15", and 59500 gives "00:59".
     */
    protected static String getRemainingTime(long remainTime) {
        int minutes = (int) remainTime / (60 * 1000);
        int seconds = (int) remainTime - minutes * 60 * 1000;
        seconds = seconds / 1000;
        return String.format("%02d:%02d", minutes, seconds);
    }

    protected void cancelTimer() {
        if(mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        cancelTimer();
        super.onDestroy();
    }



    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.button_right) {
            Intent intent = getIntent();
            intent.putExtra(EXTRA_ACS_CODE, mEditTextAuthCode.getText().toString());
            setResult(Activity.RESULT_OK, intent);

            finish();
        } else if (id == R.id.button_left) {
            finish();
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        hideStatusbarInLandscape();
    }

    private void checkIsReady() {
        // A null field or any length other than 4, including empty, disables OK and greys its
        // text.
        if (mEditTextAuthCode == null || mEditTextAuthCode.length() != 4) {
            mButtonOK.setEnabled(false);
            mButtonOK.setTextColor(getResources().getColor(R.color.bottom_button_disable_color));
        } else {
            mButtonOK.setEnabled(true);
            mButtonOK.setTextColor(getResources().getColor(R.color.bottom_button_enable_color));
        }
    }

    /**
     * Fullscreen in landscape, cleared in other orientations; called from onCreate and again from
     * onConfigurationChanged so the flag follows rotation.
     */
    private void hideStatusbarInLandscape() {

        Window window = getWindow();

        Configuration config = getResources().getConfiguration();

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
