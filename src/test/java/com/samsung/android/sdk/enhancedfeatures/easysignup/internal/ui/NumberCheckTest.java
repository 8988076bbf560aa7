/*
 * Drives one sign-up from start to finish: register starts SmsAuthenticatorActivity, the test
 * builds each screen the app asks for from the intent it started, and it hands results back by
 * hand between screens. The listener's one-slot array is the shared state that every later wait
 * checks. It must stay empty after the wrong voice code and be filled only once the SMS code
 * arrives in a broadcast built by deliverPdu. The final asserts read the stored number and token
 * back from AccountDBMgr under the same IMSI.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.internal.telephony.GsmAlphabet;
import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.sdk.enhancedfeatures.R;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import server.AccountService;

/**
 * A number with no MO check is checked by a code: the country is picked in CountryActivity,
 * a voice code typed wrong in AcsAuthenticatorActivity is rejected, then the SMS code completes the
 * check and the sign-up.
 */
@RunWith(RobolectricTestRunner.class)
public class NumberCheckTest {

    /**
     * The closing asserts look up the stored account under this IMSI and expect this MSISDN to be
     * stored with it.
     */
    private static final String IMSI = "450059990000001", MSISDN = "821099990001";

    @Test
    public void countryVoiceCodeWrongThenSmsCodeSignsUp() throws Exception {
        // The server is prepared before the phone identity, and both are prepared before register
        // is called.
        TestSetup.server();
        TestSetup.phone(IMSI, MSISDN);
        // A one-element array, because the anonymous listener cannot assign a local; null means no
        // callback yet, which is what the final wait polls.
        final Object[] result = new Object[1];
        Intent join = new Intent();
        ArrayList<Integer> sids = new ArrayList<>();
        sids.add(1);
        // The service ids go in as an Integer ArrayList under this key; here the list holds the
        // single id 1.
        join.putIntegerArrayListExtra("service_id_list", sids);
        SDKInterface.getEnhancedAccount().register(join, new EnhancedAccountListener() {
            public void onSuccess(EnhancedAccountResponseInfo info) { result[0] = info; }
            public void onError(EnhancedAccountErrorResponse error) { result[0] = error; }
        });
        final Intent[] started = new Intent[1];
        // getNextStartedActivity consumes each started intent, so the lambda keeps the one it
        // finds in started[0] instead of asking twice.
        TestSetup.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(SmsAuthenticatorActivity.class.getName(), started[0].getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist for the
        // clicks below.
        SmsAuthenticatorActivity sms = Robolectric.buildActivity(SmsAuthenticatorActivity.class, started[0]).setup().get();

        // country by search in the country list
        sms.findViewById(R.id.conutry_calling_code).performClick();
        // The country list is started for a result; its intent is reused below to route that
        // result back through receiveResult.
        Intent countryIntent = shadowOf(sms).getNextStartedActivityForResult().intent;
        CountryActivity country = Robolectric.buildActivity(CountryActivity.class, countryIntent).setup().get();
        ((SearchView) country.findViewById(R.id.editCountrySearch)).setQuery("South Korea", false);
        ListView list = country.findViewById(R.id.list);
        shadowOf(list).populateItems();
        // After the search filter, item 0 is taken as the match; the list must be populated first,
        // or getChildAt(0) would be null.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(country.isFinishing());
        // Robolectric does not pass results between activities that were built separately, so the
        // country screen's result code and intent are delivered by hand.
        shadowOf(sms).receiveResult(countryIntent, shadowOf(country).getResultCode(), shadowOf(country).getResultIntent());
        assertEquals("South Korea (+82)", ((TextView) sms.findViewById(R.id.conutry_calling_code)).getText().toString());

        // voice code, typed wrong
        sms.findViewById(R.id.radio_acs_layout).performClick();
        sms.findViewById(R.id.button_right).performClick();
        final Intent[] acsIntent = new Intent[1];
        // The voice screen starts only after a server round trip, so the test polls for it rather
        // than reading the intent once.
        TestSetup.waitFor(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(sms).getNextStartedActivityForResult();
            return r != null && (acsIntent[0] = r.intent) != null;
        });
        // The server keeps the last message sent to the number; once the fixed prefix is cut off,
        // the rest is the code that was issued.
        String code = AccountService.lastSms(MSISDN).substring("ChatON : ".length());
        AcsAuthenticatorActivity acs = Robolectric.buildActivity(AcsAuthenticatorActivity.class, acsIntent[0]).setup().get();
        ((EditText) acs.findViewById(R.id.acs_code)).setText(code.equals("0000") ? "1111" : "0000");
        acs.findViewById(R.id.button_right).performClick();
        // The voice screen returns RESULT_OK even for the wrong code; the rejection shows up only
        // after its result reaches the SMS screen.
        assertEquals(Activity.RESULT_OK, shadowOf(acs).getResultCode());
        // Called directly with the ACS request code, so the SMS screen runs the path it uses for a
        // returning voice screen.
        sms.onActivityResult(SmsAuthenticatorActivity.REQUEST_CODE_ACS, Activity.RESULT_OK, shadowOf(acs).getResultIntent());
        // While the server call runs, the latest dialog is a progress dialog; once something else
        // replaces it, the answer has come.
        TestSetup.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(sms.getString(R.string.you_have_entered_incorrect_code), shadowOf(alert).getMessage().toString());
        // A wrong code shows the error but leaves register unanswered, so the flow can go on with
        // the SMS method.
        assertEquals(null, result[0]);

        // SMS code, caught from the incoming message
        sms.findViewById(R.id.radio_sms_layout).performClick();
        sms.findViewById(R.id.button_right).performClick();
        // Waits for a new message whose text no longer ends with the voice code, which means the
        // SMS code has been issued.
        TestSetup.waitFor(() -> AccountService.lastSms(MSISDN) != null && !AccountService.lastSms(MSISDN).endsWith(code));
        Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The whole message, prefix included, goes into the PDU, so the app has to pull the code
        // out of the text itself.
        received.putExtra("pdus", new Object[] {deliverPdu("15550100", AccountService.lastSms(MSISDN))});
        RuntimeEnvironment.getApplication().sendBroadcast(received);
        // The wait ends when either listener callback fires; the next assert tells success from
        // error.
        TestSetup.waitFor(() -> result[0] != null);

        // result[0] doubles as the failure message, so an error response is printed if the assert
        // fails.
        assertTrue(String.valueOf(result[0]), result[0] instanceof EnhancedAccountResponseInfo);
        assertTrue(sms.isFinishing());
        assertEquals(MSISDN, AccountDBMgr.getMsisdn(IMSI));
        assertNotNull(AccountDBMgr.getAccessToken(IMSI));
    }

    /** An SMS-DELIVER PDU (GSM 7-bit) from the given number, as the radio hands it up. */
    private static byte[] deliverPdu(String from, String text) throws Exception {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0x00);                 // no SMSC address
        pdu.write(0x04);                 // SMS-DELIVER
        // The length byte counts digits, not bytes: it is 8 for 15550100, even though those digits
        // take 4 bytes.
        pdu.write(from.length());
        pdu.write(0x91);                 // international number
        // An odd digit count is padded with F so that the digits pair up into whole bytes.
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is written with its digits swapped: for 15550100 the pairs 15, 55, 01 and
            // 00 become bytes 0x51, 0x55, 0x10 and 0x00.
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);                 // protocol id
        pdu.write(0x00);                 // GSM 7-bit
        pdu.write(new byte[] {0x42, 0x10, 0x10, 0, 0, 0, 0}, 0, 7);   // time stamp 2024-01-01
        byte[] ud = GsmAlphabet.stringToGsm7BitPacked(text);   // septet count first
        pdu.write(ud, 0, ud.length);
        return pdu.toByteArray();
    }
}
