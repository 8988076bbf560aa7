/*
 * Exercises both number-change flows end to end against StubServer. In the first, broadcasting a
 * former registration's duid posts a notification; its share view opens the contacts picker, and
 * the new number goes to the picked app users. In the second, a contact's pushed number change
 * raises a notification whose save view opens the contact editor with that new number. Both tests
 * first sync the phone book so the contact has an easysignup row under the account, which
 * coreAppsContactId finds.
 */
package com.samsung.android.coreapps.contact.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.gson.JsonElement;
import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.contact.ContactHarness;
import com.samsung.android.coreapps.contact.view.NotificationViewForPush;
import com.samsung.android.coreapps.contact.view.NotificationViewForSave;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChangePhoneNoReceiverTest {

    /**
     * IMSI and MSISDN for a third signed-up user. The MSISDN has no '+', so the provider lookups
     * below add it.
     */
    private static final String CAROL_IMSI = "450050000000003", CAROL = "821033334444";

    /**
     * Returns the contact_id of the account's easysignup data row whose data1 equals number, or
     * null when there is no such row. Callers pass '+' plus the MSISDN because that is how the
     * contact was added.
     */
    private static String coreAppsContactId(ContactHarness h, String number) {
        try (Cursor c = h.contacts.rows("view_data", "account_type = 'com.samsung.android.coreapps'"
                + " AND mimetype = 'vnd.sec.cursor.item/samsung_easysignup' AND data1 = ?", number)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex("contact_id")) : null;
        }
    }

    private static NotificationManager notifications(ContactHarness h) {
        return (NotificationManager) h.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void myNewNumberIsSharedWithTheContactsIPick() throws Exception {
        ContactHarness h = new ContactHarness();
        StubServer.User former = TestSetup.signUp(TestSetup.IMSI_2, TestSetup.MSISDN_2);
        StubServer.User carol = TestSetup.signUp(CAROL_IMSI, CAROL);
        h.signUp(TestSetup.IMSI, TestSetup.MSISDN);
        h.contacts.addContact("Carol", "+" + CAROL);
        // The sync must write CAROL's account row first, because the picker result and the editor
        // check both need its contact_id.
        h.syncContacts(() -> coreAppsContactId(h, "+" + CAROL) != null);

        // the account reports this user's former registration: the agent looks up its number and asks
        h.app.sendBroadcast(new Intent("com.samsung.android.coreapps.contact.PHONE_NUMBER_CHANGE")
                .putExtra("contact_duid", former.duid));
        // The notification is posted asynchronously, so the test waits until id 0 exists before
        // reading it.
        h.await(() -> shadowOf(notifications(h)).getNotification(0) != null);
        Notification notification = shadowOf(notifications(h)).getNotification(0);

        // share: the contacts app's picker comes up, and the picked app users hear of the new number
        Intent share = shadowOf(notification.contentIntent).getSavedIntent();
        Activity view = Robolectric.buildActivity(NotificationViewForPush.class, share).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(view).getNextStartedActivityForResult();
        assertEquals("intent.action.INTERACTION_TOPMENU", picker.intent.getAction());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(coreAppsContactId(h, "+" + CAROL));
        // Returns the picker's result with the list of picked contact_ids under the 'result'
        // extra.
        shadowOf(view).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("result", picked));
        // Polls CAROL's contact changes on the server until one has type 'U' and an 'old' value
        // equal to the former registration's MSISDN, which shows the update reached the picked
        // user.
        h.await(() -> {
            for (JsonElement e : h.call(carol, "GET", "/uc/v1/contact/poll?tt=0", null).getAsJsonObject().getAsJsonArray("cts")) {
                if ("U".equals(e.getAsJsonObject().get("ty").getAsString())
                        && TestSetup.MSISDN_2.equals(e.getAsJsonObject().get("old").getAsString())) return true;
            }
            return false;
        });
    }

    @Test
    public void aContactsNewNumberCanBeSaved() throws Exception {
        ContactHarness h = new ContactHarness();
        StubServer.User carol = TestSetup.signUp(CAROL_IMSI, CAROL);
        StubServer.User me = h.signUp(TestSetup.IMSI, TestSetup.MSISDN);
        h.contacts.addContact("Carol", "+" + CAROL);
        h.syncContacts(() -> coreAppsContactId(h, "+" + CAROL) != null);

        // Carol, now on a new number, tells this user; the server pushes, and the read brings it
        carol.msisdn = "821077778888";
        // carol.msisdn was changed just before this call, so the request goes out under the new
        // number. The body's msisdn field carries the old number, and duidList names this device's
        // user as the recipient.
        h.call(carol, "POST", "/uc/v1/profile/number", "{\"msisdn\":\"" + CAROL + "\",\"duidList\":[\"" + me.duid + "\"]}");
        // This single change must produce exactly one push to deliver.
        assertEquals(1, h.deliverPushes(me));
        h.await(() -> shadowOf(notifications(h)).getNotification(8888) != null);

        Intent save = shadowOf(shadowOf(notifications(h)).getNotification(8888).contentIntent).getSavedIntent();
        Activity view = Robolectric.buildActivity(NotificationViewForSave.class, save).setup().get();
        Intent editor = shadowOf(view).getNextStartedActivity();
        // the contacts app's editor on Carol's contact, with the new number as the default phone
        assertEquals(Intent.ACTION_EDIT, editor.getAction());
        // The editor's data URI must end in the same contact_id that the sync wrote for CAROL.
        assertEquals(coreAppsContactId(h, "+" + CAROL), editor.getData().getLastPathSegment());
        assertEquals("+821077778888", editor.getStringExtra("phone"));
        assertEquals(true, editor.getBooleanExtra("markasdefault", false));
    }
}
