package com.samsung.android.coreapps.contact.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.JsonArray;
import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.coreapps.contact.ContactHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    private static int count(ContactHarness h, String view, String selection, String... args) {
        try (Cursor c = h.contacts.rows(view, selection, args)) {
            return c.getCount();
        }
    }

    @Test
    public void contactSyncFindsOtherUsersAndTheirImages() throws Exception {
        ContactHarness h = new ContactHarness();
        byte[] photo = {(byte) 0xff, (byte) 0xd8, 9, 8, 7, (byte) 0xff, (byte) 0xd9};
        StubServer.User bob = TestSetup.signUp(TestSetup.IMSI_2, TestSetup.MSISDN_2);
        h.putProfile(bob, "Bob", photo);
        StubServer.User me = h.signUp(TestSetup.IMSI, TestSetup.MSISDN);
        h.contacts.addContact("Bobby", "+" + TestSetup.MSISDN_2);
        h.contacts.addContact("Carol", "+821055550000");

        h.start(ContactHarness.action("ACTION_CONTACT_START_CONTACT_SYNC"));
        h.pump();
        h.runRequestedSync();
        String account = "account_type = 'com.samsung.android.coreapps'";
        h.await(() -> count(h, "view_data", account + " AND mimetype = 'vnd.android.cursor.item/photo'") > 0
                && !ContactHarness.agentBusy());

        // both numbers went up; the server knows Bob as this user's contact
        JsonArray found = h.call(me, "GET", "/uc/v1/contact/poll?tt=0", null).getAsJsonObject().getAsJsonArray("cts");
        assertEquals(1, found.size());
        assertEquals(bob.duid, found.get(0).getAsJsonObject().get("duid").getAsString());
        // Bob is written as the account's contact with his number and duid
        assertEquals(1, count(h, "view_data", account + " AND mimetype = 'vnd.sec.cursor.item/samsung_easysignup'"
                + " AND data1 = ? AND data4 = ?", "+" + TestSetup.MSISDN_2, bob.duid));
        assertTrue(SDKInterface.getEnhancedProfile().isCoreAppsUser("+" + TestSetup.MSISDN_2));

        // a contact added later is seen by the observer (after its quiet time) and synced
        h.contacts.addContact("Dave", "+821066660000");
        for (int i = 0; i < 3 && !h.syncRequested(); i++) {
            ShadowLooper.idleMainLooper(61, TimeUnit.MINUTES);
            h.pump();
            ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
            h.pump();
        }
        h.runRequestedSync();
        h.await(() -> {
            try (Cursor c = SDKInterface.getEnhancedProfile().readAgentContactTable(null, null, null, null)) {
                return c.getCount() == 3;
            }
        });
    }

    @Test
    public void chatReportsAContactsServiceChange() throws Exception {
        ContactHarness h = new ContactHarness();
        StubServer.User bob = TestSetup.signUp(TestSetup.IMSI_2, TestSetup.MSISDN_2);
        StubServer.User me = h.signUp(TestSetup.IMSI, TestSetup.MSISDN);
        h.contacts.addContact("Bobby", "+" + TestSetup.MSISDN_2);
        String bobsRow = "account_type = 'com.samsung.android.coreapps' AND mimetype = 'vnd.sec.cursor.item/samsung_easysignup'"
                + " AND data4 = ? AND data2 = ?";
        // Bob signed up with services 0, 1 and 2
        h.syncContacts(() -> count(h, "view_data", bobsRow, bob.duid, "7") == 1);

        // Bob turns services 1 and 2 off; the read on his next profile push has service 0 alone
        h.call(bob, "POST", "/dp/v1/off?sid=1,2", null);
        h.call(bob, "POST", "/uc/v1/profile", "{\"nm\":\"Bob\"}");
        assertTrue(h.deliverPushes(me) > 0);
        h.await(() -> count(h, "view_data", bobsRow, bob.duid, "1") == 1);

        // chat learns that Bob turned its service (id 1) on; the agent marks it on his contact
        h.start(ContactHarness.action("ACTION_REVISE_CONTACT")
                .putExtra("users_list", "{\"users\":[{\"duid\":\"" + bob.duid + "\",\"serviceID\":1,\"serviceStatus\":1}]}"));
        h.pump();
        h.runRequestedSync();
        h.await(() -> count(h, "view_data", bobsRow, bob.duid, "3") == 1);
    }

    @Test
    public void aDeletedNumberLeavesTheOthersInTheAgent() throws Exception {
        ContactHarness h = new ContactHarness();
        h.signUp(TestSetup.IMSI, TestSetup.MSISDN);
        // numbers until the ids of their rows reach two digits, as 8 and 10
        int n = 0;
        long last = 0, before = 0;
        while (last < 10) {
            before = last;
            last = h.contacts.addContact("C" + n, "+82105555" + (1000 + n++));
        }
        final int added = n;
        h.syncContacts(() -> ContactHarness.agentContacts() == added);

        // the one before the last goes; the last stays in the agent's table
        h.contacts.delete(android.provider.ContactsContract.Data.CONTENT_URI, "_id = " + before, null);
        h.syncContacts(() -> ContactHarness.agentContacts() < added);
        assertEquals(added - 1, ContactHarness.agentContacts());
    }

    @Test
    public void aPrivateProfileSetInTheContactsAppGoesUpWithTheFirstSync() throws Exception {
        ContactHarness h = new ContactHarness();
        StubServer.User me = h.signUp(TestSetup.IMSI, TestSetup.MSISDN);
        // the phone's contacts app shows this user's profile to no one (level 1, private)
        h.app.createPackageContext("com.android.contacts", 0).getSharedPreferences("SharedItem", Context.MODE_PRIVATE)
                .edit().putString("showMyProfile_index", "1").commit();
        h.contacts.addContact("Carol", "+821055550000");
        h.syncContacts(() -> ContactHarness.agentContacts() == 1);
        assertEquals("1", h.call(me, "GET", "/uc/v1/profile/privacy", null).getAsJsonObject().get("lvl").getAsString());
    }
}
