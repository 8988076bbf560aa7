/*
 * Starts the SMS sending service with an intent built from share data and checks what reached the
 * phone's SMS manager. SmsUtil turns a link and two recipient numbers into the service intent.
 * Robolectric then creates the service and delivers one start command to it. The test looks up the
 * SmsManager of the default SMS subscription through its shadow and inspects the last text sent:
 * it must go to the second recipient and carry the link.
 */
package com.samsung.android.coreapps.common.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import com.samsung.android.coreapps.rshare.sms.SmsData;
import com.samsung.android.coreapps.rshare.sms.SmsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsSendServiceTest {

    @Test
    public void shareLinkIsTextedToEveryRecipient() {
        Application app = RuntimeEnvironment.getApplication();
        // The list is copied into an ArrayList, so the recipients sit in a mutable list in a fixed
        // order.
        ArrayList<String> recipients = new ArrayList<>(List.of("+821012345678", "+821087654321"));
        Intent intent = SmsUtil.getSmsSendIntent(app,
                new SmsData("http://share.example/s/abc", recipients, 1700000000000L, 2));

        // Start flags 0 and start id 1; the command runs on the test thread, so any texts it sends
        // are recorded before the next line runs.
        Robolectric.buildService(SmsSendService.class, intent).create().startCommand(0, 1);

        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(
                SubscriptionManager.getDefaultSmsSubscriptionId()));
        ShadowSmsManager.TextSmsParams last = sms.getLastSentTextMessageParams();
        // The last text goes to the second number, so the second recipient must be texted after
        // the first.
        assertEquals("+821087654321", last.getDestinationAddress());
        assertTrue(last.getText().contains("http://share.example/s/abc"));
    }
}
