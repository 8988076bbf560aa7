/*
 * Drives the agent's notification and popup paths on a phone in service. A registered phone's
 * request for sign-up notification step 0 posts nothing. A deregistered popup launched in the
 * background turns into a notification whose content intent reopens the popup. The contact sync
 * agreement, once accepted, sets the flag, returns RESULT_OK and is not asked again. Each flow
 * clicks the dialog the activity shows, then idles through TestSetup before it asserts.
 */
package com.samsung.android.coreapps.easysignup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.easysignup.db.DataDbMgr;
import com.samsung.android.coreapps.easysignup.ui.ContactSyncAgreementActivity;
import com.samsung.android.coreapps.easysignup.ui.DeregisteredActivity;
import com.samsung.android.coreapps.local.EasySignUpInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The deregistered popup, the contact sync agreement and no sign-up guide once registered. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends EasySignUpAppTestBase {

    @Test
    public void registeredPhoneGetsNoSignUpNotification() {
        phoneInService();
        TestSetup.signUp();
        // With the SIM signed up, this broadcast must leave notification id 1 unposted.
        send(new Intent(PKG + ".ACTION_SHOW_NOTIFICATION").putExtra("NOTIFICATION_STEP", 0));
        assertNull(shadowOf(notifications()).getNotification(1));
    }

    @Test
    public void deregisteredInTheBackgroundNotifiesThenAsksToVerifyAgain() {
        phoneInService();
        // EXTRA_ESU_IS_FOREGROUND set to false makes the activity finish at once and post a
        // notification under DEREGISTERED_NOTI_ID instead of showing its dialog.
        DeregisteredActivity background = Robolectric.buildActivity(DeregisteredActivity.class,
                new Intent(PKG + ".ACTION_LAUNCH_EASY_SIGNUP_DEREGISTERED_POPUP")
                        .putExtra(DeregisteredActivity.EXTRA_ESU_IS_FOREGROUND, false)).create().get();
        assertTrue(background.isFinishing());
        Notification shown = shadowOf(notifications()).getNotification(DeregisteredActivity.DEREGISTERED_NOTI_ID);
        // The pending intent's saved intent is what a tap on the notification would launch, so
        // building the activity from it shows that the tap reaches the popup.
        Intent reopen = shadowOf(shown.contentIntent).getSavedIntent();

        DeregisteredActivity popup = Robolectric.buildActivity(DeregisteredActivity.class, reopen).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button asks to verify again. The popup finishes and starts ACTION_REQ_AUTH,
        // checked below.
        TestSetup.idle();
        assertTrue(popup.isFinishing());
        assertEquals(PKG + ".ACTION_REQ_AUTH", shadowOf(popup).getNextStartedActivity().getAction());
    }

    @Test
    public void contactSyncAgreementIsAskedOnceAndTurnsProfileSharingOn() {
        phoneInService();
        TestSetup.signUp();
        // Cleared first so the activity shows its dialog, instead of finishing at once as it does
        // further down once the agreement is stored.
        DataDbMgr.setContactSyncAgreement(false);
        // With extra_service_on true, accepting also leads to a service-on request, whose
        // ACTION_SERVICE_ON_RESULT broadcast the test waits for below.
        Intent ask = new Intent(PKG + ".ACTION_CONTACT_SYNC_AGREEMENT").putExtra("extra_service_on", true);
        ContactSyncAgreementActivity agreement = Robolectric.buildActivity(ContactSyncAgreementActivity.class, ask)
                .setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSetup.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(agreement).getResultCode());
        assertTrue(EasySignUpInterface.getContactSyncAgreement(app()));
        // The service-on request completes asynchronously, so the test polls for its result
        // broadcast.
        TestSetup.waitFor(() -> !broadcasts(PKG + ".ACTION_SERVICE_ON_RESULT").isEmpty());

        // Only create is run. With the agreement now true, the activity sets RESULT_OK and
        // finishes without a dialog.
        ContactSyncAgreementActivity again = Robolectric.buildActivity(ContactSyncAgreementActivity.class, ask)
                .create().get();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }
}
