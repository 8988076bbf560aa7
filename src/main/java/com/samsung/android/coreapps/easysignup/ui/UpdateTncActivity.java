/*
 * Activity that asks the user to re-accept updated terms, with a separate privacy-policy checkbox
 * when the SIM's MCC equals MCC_KOR. The Agree button is enabled only when the required boxes are
 * ticked. Agreeing sends a request through EnhancedAccountWrapper.createTNCInfoForEasySignup, with
 * a Messenger wrapping HttpRespHandler as the reply channel. On success the handler stores the
 * setting time, tells the caller's Messenger from the launch intent, and finishes with RESULT_OK.
 * An error shows a retry/cancel alert. Decline, back and Up all go through cancelAction.
 */
package com.samsung.android.coreapps.easysignup.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.CommonServerInterface;
import com.samsung.android.coreapps.common.ui.BaseActivity;
import com.samsung.android.coreapps.common.util.CommonLog;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.easysignup.Constant;
import com.samsung.android.coreapps.easysignup.R;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.util.EPref;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;

import java.util.Locale;

public class UpdateTncActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {
    private static final String TAG = "UpdateTncActivity";

    /**
     * Compared with the MCC parsed from the IMSI; a match splits terms and privacy policy into two
     * checkboxes and two links.
     */
    private static final String MCC_KOR = "450";

    private Context mContext = null;

    /**
     * Caller's reply channel, taken from the launch intent's "extra_cb_handler" extra; when it is
     * null the agreement result is simply not reported.
     */
    private Messenger mMessenger = null;

    /**
     * Set once in onCreate; selects the content descriptions, the link text, the visibility of the
     * PP row and the rule in checkIsReady.
     */
    private boolean isSeparatedTncPP = false;

    private CheckBox checkDisclaimer;

    private CheckBox checkPP;

    private TextView mButtonAgree;

    private TextView mButtonDecline;

    private String mImsi;

    /**
     * Sent as "token" with the request and matched against msg.what in HttpRespHandler to
     * recognise a successful reply.
     */
    private static final int TOKEN_CREATE_TNC_INFO = 32;

    ProgressDialog mProgressDialog;

    /**
     * Non-null while an alert is on screen; showAlert uses it to avoid stacking dialogs, and each
     * dialog button or cancel resets it.
     */
    AlertDialog mAlertDialog;

    /**
     * Created as a field on the thread that builds the activity, so replies delivered through its
     * Messenger run on that thread.
     */
    HttpRespHandler httpRespHandler = new HttpRespHandler();

    /**
     * Base passed to CommonServerInterface.getPageUrl when no terms or policy URL is stored in
     * preferences.
     */
    private static final String mDefaultURL = "http://static.legal.example/contents/legal/global/default/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ELog.i("onCreate", TAG);

        if (getActionBar() != null) {
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mContext = this;

        mImsi = SimUtil.getIMSI();
        isSeparatedTncPP = SimUtil.getMCC(mImsi).equals(MCC_KOR);

        setContentView(R.layout.layout_update_tnc);
        Intent intent = this.getIntent();
        if (intent != null) {
            mMessenger = (Messenger) intent.getParcelableExtra("extra_cb_handler");
        }

        // setup button disclaimer
        checkDisclaimer = (CheckBox) findViewById(R.id.update_tnc_check_accept_terms);
        checkDisclaimer.setOnCheckedChangeListener(this);

        // Placeholders are filled with empty strings so accessibility services read the sentence
        // without anchor markup; the combined string takes four arguments, the terms-only one
        // takes two.
        checkDisclaimer.setContentDescription(isSeparatedTncPP ? String.format(this.getString(R.string.agree_tnc), "", "")
                : String.format(this.getString(R.string.agree_tnc_and_pp), "", "", "", ""));

        // setup button PP
        checkPP = (CheckBox) findViewById(R.id.update_tnc_check_accept_pp);
        checkPP.setOnCheckedChangeListener(this);

        checkPP.setContentDescription(String.format(this.getString(R.string.agree_pp), "", ""));

        mButtonAgree = (TextView) findViewById(R.id.button_right);
        mButtonDecline = (TextView) findViewById(R.id.button_left);

        // Locale.ENGLISH keeps upper-casing independent of the device locale's case rules.
        mButtonAgree.setText(getString(R.string.agree).toUpperCase(Locale.ENGLISH));
        mButtonDecline.setText(getString(R.string.decline).toUpperCase(Locale.ENGLISH));
        mButtonAgree.setContentDescription(mButtonAgree.getText() + ", " + getString(R.string.button));
        mButtonDecline.setContentDescription(mButtonDecline.getText() + ", " + getString(R.string.button));
        mButtonAgree.setOnClickListener(this);
        mButtonDecline.setOnClickListener(this);
        // Sets the initial Agree state; it must run after both checkboxes and mButtonAgree are
        // looked up, because it reads all three.
        checkIsReady();
        // Stored URLs win; an empty or missing value falls back to the default page, for example
        // base plus "general_esu.html".
        String tncUrl = EPref.getString("tnc_url", null);
        if (TextUtils.isEmpty(tncUrl)) {
            tncUrl = CommonServerInterface.getPageUrl(mDefaultURL) + "general_esu.html";
        }
        String ppUrl = EPref.getString("pp_url", null);
        if (TextUtils.isEmpty(ppUrl)) {
            ppUrl = CommonServerInterface.getPageUrl(mDefaultURL) + "pp_esu.html";
        }
        ELog.d("mTNCUrl : " + tncUrl + " mPPUrl : " + ppUrl, TAG);

        TextView textDisclaimer = (TextView) findViewById(R.id.update_tnc_text_accept_terms);
        // The format placeholders receive opening and closing anchor tags, and Html.fromHtml turns
        // them into clickable link spans.
        textDisclaimer.setText(Html.fromHtml(isSeparatedTncPP ? String.format(this.getString(R.string.agree_tnc) + " ",
                "<a href=\"" + tncUrl + "\">", "</a>") : String.format(this.getString(R.string.agree_tnc_and_pp) + " ",
                        "<a href=\"" + tncUrl + "\">", "</a>", "<a href=\"" + ppUrl + "\">", "</a>")));
        // Without LinkMovementMethod the spans render but do not react to taps.
        textDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());

        TextView textPP = (TextView) findViewById(R.id.update_tnc_text_accept_pp);
        textPP.setText(Html
                .fromHtml(String.format(this.getString(R.string.agree_pp) + " ", "<a href=\"" + ppUrl + "\">", "</a>")));
        textPP.setMovementMethod(LinkMovementMethod.getInstance());

        // show check PP only for Korean SIMs
        if (isSeparatedTncPP) {
            // The PP row is only ever made visible here, so without the separated case it keeps
            // its layout visibility.
            findViewById(R.id.update_tnc_layout_pp).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation is routed through onBackPressed, so it also ends in cancelAction.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open progress dialog along with the activity.
        dismissProgressBar();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        checkIsReady();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.button_left) {
            cancelAction();
        } else if (id == R.id.button_right) {
            // The marketing choice is read from preferences; this screen has no control for it.
            boolean checkMarket = EPref.getBoolean("marketing_agreement", false);
            Intent intent = new Intent();
            intent.putExtra("token", TOKEN_CREATE_TNC_INFO);
            intent.putExtra("extra_cb_handler", new Messenger(httpRespHandler));
            intent.putExtra("agreeMarketing", checkMarket);
            intent.putExtra("imsi", mImsi);
            // The reply arrives later at httpRespHandler, carrying either TOKEN_CREATE_TNC_INFO or
            // Constant.TOKEN_ERROR.
            EnhancedAccountWrapper.createTNCInfoForEasySignup(CommonApplication.getContext(), intent);
            showProgressBar();

        } else if (id == R.id.update_tnc_accept_terms) {
            // Toggling the checkbox fires onCheckedChanged, which re-evaluates the Agree button.
            checkDisclaimer.setChecked(!checkDisclaimer.isChecked());
        } else if (id == R.id.update_tnc_layout_pp) {
            checkPP.setChecked(!checkPP.isChecked());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getActionBar() != null) {
            // remove home upper icon
            getActionBar().setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // cancelAction runs after the default back handling and sets RESULT_CANCELED.
        cancelAction();
    }

    public void cancelAction() {

        // unregister when the TnC update is pending for more than 29 days
        if (EPref.getBoolean("is_tnc_updated", false)
                && System.currentTimeMillis() - EnhancedAccountWrapper.getTNCsettingTime(SimUtil.getIMSI()) > 2505600000L) {
            EnhancedAccountWrapper.unregister(null);
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Non-separated: Agree is enabled iff the terms box is checked; separated: both boxes must be
     * checked.
     */
    private void checkIsReady() {

        // Agree button is enabled once TnC (and PP, when separated) are checked
        boolean checkReady = false;
        if (checkDisclaimer.isChecked()) {
            if (isSeparatedTncPP) {
                checkReady = checkPP.isChecked();
            } else {
                checkReady = true;
            }
        }
        mButtonAgree.setEnabled(checkReady);
    }

    private void notifyAcceptDisclaimerResult(boolean result) {

        // The reply's arg1 is 0 for success and 1 for failure; the only call shown passes true.
        Message msg = Message.obtain();
        msg.what = 50;
        ELog.i("notifyAcceptDisclaimerResult : " + result, TAG);
        if (result) {
            ELog.i("mI = " + CommonLog.debugStr(mImsi), TAG);
            // Stores the time that cancelAction later measures against to decide on unregistering.
            EnhancedAccountWrapper.setTNCsettingTime(mImsi, System.currentTimeMillis());
            msg.arg1 = 0;
        } else {
            msg.arg1 = 1;
        }

        try {
            if (mMessenger != null) {
                mMessenger.send(msg);
            }
        } catch (RemoteException e) {
            // A failed send is only logged; the activity still proceeds to finish.
            e.printStackTrace();
        }

    }

    private class HttpRespHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Any other msg.what is ignored, and the progress dialog then stays up.
            if (msg.what == TOKEN_CREATE_TNC_INFO) {
                notifyAcceptDisclaimerResult(true);
                setResult(RESULT_OK);
                finish();
            } else if (msg.what == Constant.TOKEN_ERROR) {
                showAlert(getString(R.string.esu_information),
                        String.format(getString(R.string.the_verification_has_failed)));
            }
        }
    }

    protected void showAlert(CharSequence title, CharSequence message) {
        // Skipped while finishing or while another alert is open, so a second error during an open
        // alert is dropped.
        if (isFinishing() == false && mAlertDialog == null) {
            // Hides the spinner so it does not sit over the alert.
            dismissProgressBar();
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry repeats exactly the request built in onClick for the Agree
                            // button, with the same handler and extras.
                            boolean checkMarket = EPref.getBoolean("marketing_agreement", false);
                            Intent intent = new Intent();
                            intent.putExtra("token", TOKEN_CREATE_TNC_INFO);
                            intent.putExtra("extra_cb_handler", new Messenger(httpRespHandler));
                            intent.putExtra("agreeMarketing", checkMarket);
                            intent.putExtra("imsi", mImsi);
                            EnhancedAccountWrapper.createTNCInfoForEasySignup(CommonApplication.getContext(), intent);
                            showProgressBar();
                            dialog.dismiss();
                            mAlertDialog = null;
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mAlertDialog = null;
                            // Cancel abandons the update through the same path as Decline.
                            cancelAction();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the alert only clears the reference; no request is resent
                            // and the activity stays open.
                            mAlertDialog = null;
                        }
                    });
            mAlertDialog = builder.create();
            mAlertDialog.show();
        }
    }

    private void showProgressBar() {
        if (isFinishing() == false) {
            // A new dialog is created on every call; the reference to any earlier one is
            // overwritten.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(mContext.getString(R.string.in_progress));
            // Back can close the spinner, but the cancel listener does nothing, so the request
            // keeps running and its reply is still handled.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    private void dismissProgressBar() {
        // Safe to call repeatedly; nulling the field makes later calls no-ops until
        // showProgressBar runs again.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

}
