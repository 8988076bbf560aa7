/*
 * Drives the contact agent's service actions through ContactHarness against StubServer, checking
 * what reaches the server or comes back to the caller. It covers profile and image upload, the
 * privacy level, cleanup on account removal, image and profile lookups, presence, re-login after
 * an expired token, and fetches driven by pushes. Each test starts from a new harness and signs up
 * the device user. Because the agent works asynchronously, tests wait with await on results they
 * can observe, and use syncContacts when the phone book must be in the agent first. Replies come
 * back either as Messages through a Messenger or as broadcasts the harness was given in its
 * constructor.
 */
package com.samsung.android.coreapps.contact.transaction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.Message;

import com.google.gson.JsonObject;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.contact.ContactHarness;
import com.samsung.android.coreapps.contact.util.CPref;
import com.samsung.android.coreapps.easysignup.authenticator.RemoveAccountCallback;
import com.samsung.android.coreapps.easysignup.setting.SettingAccount;
import com.samsung.android.coreapps.local.EasySignUpInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContactServiceTest {

    @Test
    public void myProfileIsUploadedWithItsImage() throws Exception {
        ContactHarness h = new ContactHarness();
        byte[] photo = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        // The profile is set before sign-up, so the upload checked below is the one caused by the
        // account appearing, not by an explicit action.
        h.contacts.setProfile("Alice", photo);
        // signing up adds the account; the agent uploads the profile once the account is there
        StubServer.User me = h.signUp(TestSetup.IMSI, TestSetup.MSISDN);
        // Waits until the server profile has a name and agentBusy reports false, so the image
        // upload is done before its URL is read.
        h.await(() -> h.call(me, "GET", "/uc/v1/profile?APIID=1", null, "msisdn", me.msisdn).getAsJsonObject().has("nm")
                && !ContactHarness.agentBusy());
        JsonObject profile = h.call(me, "GET", "/uc/v1/profile?APIID=1", null, "msisdn", me.msisdn).getAsJsonObject();
        assertEquals("Alice", profile.get("nm").getAsString());
        // The first image entry's URL is fetched, and its bytes must equal the photo set on the
        // phone.
        String url = profile.getAsJsonArray("imgs").get(0).getAsJsonObject().get("img").getAsString();
        assertArrayEquals(photo, StubServer.readAll(new URL(url).openStream()));

        // a changed profile goes up again (and the upload reports before the phone goes)
        h.contacts.setProfile("Alice B", photo);
        // The action string is used exactly as spelled, POFILE included. The await then waits for
        // the server name to become the new value while the agent is idle.
        h.start(ContactHarness.action("ACTION_CONTACT_CHANGED_ME_POFILE"));
        h.await(() -> "Alice B".equals(h.call(me, "GET", "/uc/v1/profile?APIID=1", null, "msisdn", me.msisdn)
                .getAsJsonObject().get("nm").getAsString()) && !ContactHarness.agentBusy());
    }

    @Test
    public void privacySettingReachesTheServer() {
        ContactHarness h = new ContactHarness();
        StubServer.User me = h.signUp(TestSetup.IMSI, TestSetup.MSISDN);
        Intent privacy = ContactHarness.action("ACTION_CONTACT_UPDATE_ME_PRIVACY");
        privacy.putExtra("extra_me_privacy", "1");
        h.start(privacy);
        h.await(() -> "1".equals(h.call(me, "GET", "/uc/v1/profile/privacy", null)
                .getAsJsonObject().get("lvl").getAsString()));
        // Repeats the read after the await, which already saw level 1, so the test fails with an
        // assertion message rather than a timeout if the value changes back.
        assertEquals("1", h.call(me, "GET", "/uc/v1/profile/privacy", null).getAsJsonObject().get("lvl").getAsString());
    }

    @Test
    public void contactDataIsClearedWhenTheAccountGoes() throws Exception {
        ContactHarness h = new ContactHarness();
        h.signUp(TestSetup.IMSI, TestSetup.MSISDN);
        h.contacts.addContact("Carol", "+821055550000");
        h.syncContacts(() -> ContactHarness.agentContacts() == 1);

        // Removing the account must empty the agent's contact table and leave CPref.isFirstUpload
        // true.
        SettingAccount.removeAccount(new RemoveAccountCallback(h.app));
        h.await(() -> ContactHarness.agentContacts() == 0);
        assertTrue(CPref.isFirstUpload());
    }

    @Test
    public void originalImageOfACallerIsBroadcast() {
        // The harness is given the result action so that awaitBroadcast can return that broadcast.
        ContactHarness h = new ContactHarness("com.samsung.android.coreapps.contact.ACTION_CONTACT_ORIGINAL_IMAGE_RESULT");
        byte[] photo = {(byte) 0xff, (byte) 0xd8, 4, 4, (byte) 0xff, (byte) 0xd9};
        StubServer.User bob = TestSetup.signUp(TestSetup.IMSI_2, TestSetup.MSISDN_2);
        h.putProfile(bob, "Bob", photo);
        h.signUp(TestSetup.IMSI, TestSetup.MSISDN);

        // The lookup is keyed by the number with '+'. The result must return the image bytes, the
        // profile name and the same number.
        h.start(ContactHarness.action("ACTION_CONTACT_ORIGINAL_IMAGE").putExtra("PHONENUMBER", "+" + TestSetup.MSISDN_2));
        Intent result = h.awaitBroadcast("com.samsung.android.coreapps.contact.ACTION_CONTACT_ORIGINAL_IMAGE_RESULT");
        assertArrayEquals(photo, result.getByteArrayExtra("extra_contact_image"));
        assertEquals("Bob", result.getStringExtra("extra_contact_name"));
        assertEquals("+" + TestSetup.MSISDN_2, result.getStringExtra("PHONENUMBER"));
    }

    @Test
    public void profilePushFetchesTheChanges() throws Exception {
        ContactHarness h = new ContactHarness();
        byte[] photo = {(byte) 0xff, (byte) 0xd8, 5, (byte) 0xff, (byte) 0xd9};
        StubServer.User bob = TestSetup.signUp(TestSetup.IMSI_2, TestSetup.MSISDN_2);
        h.putProfile(bob, "Bob", photo);
        StubServer.User me = h.signUp(TestSetup.IMSI, TestSetup.MSISDN);
        h.contacts.addContact("Bobby", "+" + TestSetup.MSISDN_2);
        // Waits until the synced photo row holds the first photo, so a later match with newPhoto
        // can only come from the push.
        h.syncContacts(() -> Arrays.equals(photo, bobsPhoto(h)));

        // Bob sets another photo on his phone; the server pushes, and this phone fetches the change
        byte[] newPhoto = {(byte) 0xff, (byte) 0xd8, 6, 6, (byte) 0xff, (byte) 0xd9};
        h.putProfile(bob, "Bob", newPhoto);
        assertTrue(h.deliverPushes(me) > 0);
        h.await(() -> Arrays.equals(newPhoto, bobsPhoto(h)));
    }

    /**
     * Returns data15 of the first photo row under the account, or null when there is none. With
     * one synced app user, that row is that user's photo.
     */
    private static byte[] bobsPhoto(ContactHarness h) {
        try (Cursor c = h.contacts.rows("view_data", "account_type = 'com.samsung.android.coreapps'"
                + " AND mimetype = 'vnd.android.cursor.item/photo'")) {
            return c.moveToFirst() ? c.getBlob(c.getColumnIndex("data15")) : null;
        }
    }

    @Test
    public void serviceAndGroupProfilesAreLookedUp() {
        // The harness captures PHONE_NUMBER_GET broadcasts, which is how the group lookup below
        // answers.
        ContactHarness h = new ContactHarness("com.samsung.android.coreapps.contact.PHONE_NUMBER_GET");
        StubServer.User bob = TestSetup.signUp(TestSetup.IMSI_2, TestSetup.MSISDN_2);
        h.signUp(TestSetup.IMSI, TestSetup.MSISDN);

        // Replies arrive as Messages through the Messenger and fill this list asynchronously,
        // hence the await on it.
        List<Message> replies = new ArrayList<>();
        ArrayList<String> numbers = new ArrayList<>();
        numbers.add("+" + TestSetup.MSISDN_2);
        h.start(ContactHarness.action("ACTION_CONTACT_GET_POFILE_SERVICE")
                .putStringArrayListExtra("extra_contact_msisdn_list", numbers)
                .putExtra("extra_client_callback", ContactHarness.messenger(replies)));
        h.await(() -> !replies.isEmpty());
        // The first reply must carry what code 2009 and, as the first duid, the duid of the user
        // behind the queried number.
        assertEquals(2009, replies.get(0).what);
        assertEquals(bob.duid, replies.get(0).getData().getStringArrayList("extra_contact_duid_list").get(0));

        h.start(ContactHarness.action("ACTION_CONTACT_GET_POFILE_GROUP").putExtra("contact_duid", bob.duid));
        Intent number = h.awaitBroadcast("com.samsung.android.coreapps.contact.PHONE_NUMBER_GET");
        assertEquals(TestSetup.MSISDN_2, number.getStringExtra("contact_msisdn"));
    }

    @Test
    public void presenceIsSetAndRead() {
        ContactHarness h = new ContactHarness();
        StubServer.User me = h.signUp(TestSetup.IMSI, TestSetup.MSISDN);
        List<Message> replies = new ArrayList<>();
        // Sets presence for service id 1 with one 'mood' entry whose expr_hh is 3. The reply is
        // expected with what 2012 and arg1 1000.
        Intent set = ContactHarness.action("ACTION_SET_CONTACT_PRESENCE")
                .putExtra("extra_contact_presence_sid", 1)
                .putExtra("extra_contact_presence_list_request", "{\"sid\":1,\"prsc\":[{\"id\":\"mood\",\"val\":\"busy\",\"expr_hh\":3}]}")
                .putExtra("extra_client_callback", ContactHarness.messenger(replies));
        h.start(set);
        h.await(() -> !replies.isEmpty());
        assertEquals(2012, replies.get(0).what);
        assertEquals(1000, replies.get(0).arg1);

        // the device's language goes out as presence too
        h.app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // A locale change should send the device language as presence. The test polls this user's
        // presence on the server until the response mentions 'lang'.
        h.await(() -> h.call(me, "POST", "/prsc/v1/presence", "{\"duidList\":[\"" + me.duid + "\"]}").toString().contains("lang"));

        // Cleared so that the await below waits for the reply to GET and does not accept the
        // earlier SET reply.
        replies.clear();
        ArrayList<String> duids = new ArrayList<>();
        duids.add(me.duid);
        h.start(ContactHarness.action("ACTION_GET_CONTACT_PRESENCE")
                .putStringArrayListExtra("extra_contact_duid_list", duids)
                .putExtra("extra_client_callback", ContactHarness.messenger(replies)));
        h.await(() -> !replies.isEmpty());
        assertEquals(2011, replies.get(0).what);
        String presence = replies.get(0).getData().getString("extra_contact_presence_list_result");
        // The read must return the mood value, its expr_hh and the language entry together. The
        // presence string is the assertion message, so the JSON shows on failure.
        assertTrue(presence, presence.contains("busy") && presence.contains("\"expr_hh\":3") && presence.contains("lang"));
    }

    @Test
    public void badTokenLeadsToReLogin() throws Exception {
        ContactHarness h = new ContactHarness();
        StubServer.User bob = TestSetup.signUp(TestSetup.IMSI_2, TestSetup.MSISDN_2);
        StubServer.User me = h.signUp(TestSetup.IMSI, TestSetup.MSISDN);
        h.contacts.addContact("Carol", "+821055550000");
        h.syncContacts(() -> ContactHarness.agentContacts() == 1);
        // Saved so the test can show below that the agent obtained a new token rather than reusing
        // this one.
        String oldToken = me.accessToken;
        // the server lets the access token lapse; a privacy level chosen meanwhile fails to go up
        h.call(bob, "POST", "/debugtool/temp/token/force-expire?token_type=access_token", "{\"duid\":\"" + me.duid + "\"}");
        h.start(ContactHarness.action("ACTION_CONTACT_UPDATE_ME_PRIVACY").putExtra("extra_me_privacy", "4"));
        // The test does not start the sync until CPref.mePrivacySync is true after the privacy
        // action.
        h.await(() -> CPref.mePrivacySync);

        // the sync meets the bad token; the agent logs in again and the next sync goes through
        h.contacts.addContact("Bobby", "+" + TestSetup.MSISDN_2);
        h.start(ContactHarness.action("ACTION_CONTACT_START_CONTACT_SYNC"));
        h.pump();
        h.runRequestedSync();
        // Passes only when the server's token for this user has changed and the app's stored token
        // matches it, meaning the re-login finished.
        h.await(() -> !oldToken.equals(me.accessToken) && me.accessToken.equals(EasySignUpInterface.getAccessToken(h.app)));
        h.syncContacts(() -> ContactHarness.agentContacts() == 2);
        // Only the second number belongs to a signed-up user, so the server lists exactly one
        // contact.
        assertEquals(1, h.call(me, "GET", "/uc/v1/contact/poll?tt=0", null).getAsJsonObject().getAsJsonArray("cts").size());

        // the next profile push sends the chosen level again
        h.call(bob, "POST", "/uc/v1/profile", "{\"nm\":\"Bob\"}");
        assertTrue(h.deliverPushes(me) > 0);
        // After the push, the server must end up with level 4, the level chosen while the token
        // had expired.
        h.await(() -> "4".equals(h.call(me, "GET", "/uc/v1/profile/privacy", null).getAsJsonObject().get("lvl").getAsString()));
    }

    /**
     * Counts the view_data rows that match selection and args.
     */
    private static int count(ContactHarness h, String selection, String... args) {
        try (Cursor c = h.contacts.rows("view_data", selection, args)) {
            return c.getCount();
        }
    }

    @Test
    public void pushFetchesChangesAfterANumberThatLeftThePhoneBook() throws Exception {
        ContactHarness h = new ContactHarness();
        TestSetup.signUp(TestSetup.IMSI_2, TestSetup.MSISDN_2);
        StubServer.User carol = TestSetup.signUp("450050000000003", "821033330000");
        StubServer.User me = h.signUp(TestSetup.IMSI, TestSetup.MSISDN);
        // addContact returns the data row's id, which the delete below uses to remove exactly this
        // number.
        long bobsNumber = h.contacts.addContact("Bobby", "+" + TestSetup.MSISDN_2);
        h.contacts.addContact("Carol", "+821033330000");
        String users = "account_type = 'com.samsung.android.coreapps' AND mimetype = 'vnd.sec.cursor.item/samsung_easysignup'";
        // Both contacts are app users, so two easysignup rows under the account mark a finished
        // sync.
        h.syncContacts(() -> count(h, users) == 2);

        // Bob's number leaves the phone book before the next sync; Carol sets a photo meanwhile
        h.contacts.delete(android.provider.ContactsContract.Data.CONTENT_URI, "_id = " + bobsNumber, null);
        h.putProfile(carol, "Carol", new byte[] {(byte) 0xff, (byte) 0xd8, 3, (byte) 0xff, (byte) 0xd9});
        assertTrue(h.deliverPushes(me) > 0);
        // Exactly one photo row under the account must appear, CAROL's, even though the deleted
        // number was part of the earlier sync.
        h.await(() -> count(h, "account_type = 'com.samsung.android.coreapps' AND mimetype = 'vnd.android.cursor.item/photo'") == 1);
    }
}
