/*
 * Walks a sign-up started from settings through RelayActivity, which starts the greeting and terms
 * screens for a result and finishes once registration is done. The test plays the system's part:
 * it builds each launched activity from the intent the relay started, hands its result back with
 * receiveResult, and waits wherever the relay talks to the server. At the end it checks the stored
 * token, the single account added under the SIM's number, and an auth result broadcast of 0. Along
 * the way it checks the terms page URLs and the notice's default link.
 */
package com.samsung.android.coreapps.easysignup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.TextView;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.common.util.CscUtil;
import com.samsung.android.coreapps.easysignup.ui.AcceptDisclaimerActivity;
import com.samsung.android.coreapps.easysignup.ui.GreetingDialogActivity;
import com.samsung.android.coreapps.easysignup.ui.RelayActivity;
import com.samsung.android.coreapps.easysignup.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemProperties;

import server.StubServer;

/** Registering from the UI, greeting and terms included. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFromUiTest extends EasySignUpAppTestBase {

    @Test
    public void requestAuthRegistersThroughGreetingAndTerms() {
        phoneInService();
        Intent request = new Intent(PKG + ".ACTION_REQ_AUTH").putExtra("AuthRequestFrom", "setting");
        // Only create is run. The relay's first step is starting the greeting for a result, which
        // the test reads from the shadow.
        RelayActivity relay = Robolectric.buildActivity(RelayActivity.class, request).create().get();
        ShadowActivity shadowRelay = shadowOf(relay);

        ShadowActivity.IntentForResult greeting = shadowRelay.getNextStartedActivityForResult();
        assertEquals(GreetingDialogActivity.class.getName(), greeting.intent.getComponent().getClassName());
        GreetingDialogActivity greetingActivity = Robolectric.buildActivity(GreetingDialogActivity.class,
                greeting.intent).create().get();
        TestSetup.idle();
        // After idling, the greeting finishes by itself with RESULT_OK. The next line hands that
        // result back to the relay.
        assertEquals(Activity.RESULT_OK, shadowOf(greetingActivity).getResultCode());
        shadowRelay.receiveResult(greeting.intent, Activity.RESULT_OK, null);

        // the number is not known yet, so the terms come next
        TestSetup.waitFor(() -> shadowRelay.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult terms = shadowRelay.getNextStartedActivityForResult();
        assertEquals(AcceptDisclaimerActivity.class.getName(), terms.intent.getComponent().getClassName());
        // the terms pages that the screen links were found on the server, for the SIM's country (one
        // look-up at a time, the terms page's before the privacy page's: none is left to store it again)
        String pages = StubServer.get().url() + "/contents/legal/450/";
        // The terms and privacy URLs are stored in EPref under tnc_url and pp_url. The test polls
        // until both start with StubServer's legal path.
        TestSetup.waitFor(() -> EPref.getString("tnc_url", "").startsWith(pages) && EPref.getString("pp_url", "").startsWith(pages));
        // before the terms page is found, the notice of an Australian model sold by TEL links the default one, on the server's host too
        EPref.remove("tnc_url");
        ShadowSystemProperties.override("ro.product.model", "SM-G920I");
        ShadowSystemProperties.override("persist.omc.sales_code", "TEL");
        // setCSCs runs after both overrides so that the values the screen reads include them.
        CscUtil.setCSCs();
        AcceptDisclaimerActivity termsActivity = Robolectric.buildActivity(AcceptDisclaimerActivity.class,
                terms.intent).create().start().resume().get();
        // The model is restored right after the screen is built, so the override only affects its
        // creation and later steps see Build.MODEL.
        ShadowSystemProperties.override("ro.product.model", Build.MODEL);
        // getUrls()[1] is the second link in the privacy notice, expected to point at the default
        // notice on StubServer's host.
        assertEquals(StubServer.get().url() + "/contents/legal/global/default/general_esu.html",
                ((TextView) termsActivity.findViewById(R.id.notice_privacy)).getUrls()[1].getURL());
        ((CheckBox) termsActivity.findViewById(R.id.check_accept_terms)).setChecked(true);
        // The checkbox must be ticked before the click. The click then goes on with registration,
        // and the screen finishes with RESULT_OK.
        termsActivity.findViewById(R.id.button_right).performClick();
        TestSetup.waitFor(termsActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(termsActivity).getResultCode());

        TestSetup.waitFor(relay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowRelay.getResultCode());
        assertNotNull(AccountDBMgr.getAccessToken(TestSetup.IMSI));
        Account[] accounts = AccountManager.get(app()).getAccountsByType("com.samsung.android.coreapps");
        assertEquals(1, accounts.length);
        // Only the digits of the account name are compared, so any formatting around the number
        // does not matter.
        assertEquals(TestSetup.MSISDN, accounts[0].name.replaceAll("[^0-9]", ""));
        assertTrue(broadcasts(PKG + ".ACTION_AUTH_RESULT").size() > 0);
        assertEquals(0, broadcasts(PKG + ".ACTION_AUTH_RESULT").get(0).getIntExtra("extra_auth_result", -1));
    }
}
