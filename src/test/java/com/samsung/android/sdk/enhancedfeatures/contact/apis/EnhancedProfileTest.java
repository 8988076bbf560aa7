/*
 * Calls the profile SDK the way another app would, against StubServer with two users. One is the
 * phone's own user and the other is Bob, whose profile has a name and PHOTO and whose number is in
 * the phone book. Results implements every listener the calls take and queues each callback's
 * argument. await waits on the harness until an answer is queued, then removes the oldest and
 * checks its type, so each test reads answers in the order its calls were made.
 * withBobInThePhoneBook runs first in each test, since it signs both users up and fills the
 * contacts the SDK works on.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.coreapps.contact.ContactHarness;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.ContactSyncListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.DownloadImageListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.GetProfileListner;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.SearchResponseListner;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.DownloadImageResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileBaseResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.SearchResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import server.StubServer;

/** The profile SDK as another app on the phone calls it. */
@RunWith(RobolectricTestRunner.class)
public class EnhancedProfileTest {

    /**
     * Bob's stored photo; every image answer is compared with it byte for byte.
     */
    private static final byte[] PHOTO = {(byte) 0xff, (byte) 0xd8, 7, 7, (byte) 0xff, (byte) 0xd9};

    /** Results of the SDK's listeners, in the order they come. */
    private static class Results implements ContactSyncListener, DownloadImageListener, GetProfileListner, SearchResponseListner {
        /**
         * One queue serves all listener kinds, so an error or an answer of the wrong kind surfaces
         * as a type mismatch in await.
         */
        final List<Object> all = new ArrayList<>();

        @Override
        public void onSuccess(ProfileBaseResponse r) {
            all.add(r);
        }

        @Override
        public void onSuccess(DownloadImageResponse r) {
            all.add(r);
        }

        @Override
        public void onSuccess(ProfileDetails r) {
            all.add(r);
        }

        @Override
        public void onSuccess(SearchResponse r) {
            all.add(r);
        }

        @Override
        public void onError(ProfileErrorResponse e) {
            all.add(e);
        }

        <T> T await(ContactHarness h, Class<T> type) {
            h.await(() -> !all.isEmpty());
            Object r = all.remove(0);
            // An answer of the wrong kind fails here with the object in the message, instead of as
            // a ClassCastException at the caller.
            if (!type.isInstance(r)) throw new AssertionError("got " + r);
            return type.cast(r);
        }
    }

    private StubServer.User bob;

    private ContactHarness withBobInThePhoneBook() {
        ContactHarness h = new ContactHarness();
        // Bob signs up with the second IMSI and number and gets his profile before the phone's own
        // user signs up; the phone book stores him as Bobby with a plus-prefixed number, while his
        // profile name is Bob.
        bob = TestSetup.signUp(TestSetup.IMSI_2, TestSetup.MSISDN_2);
        h.putProfile(bob, "Bob", PHOTO);
        h.signUp(TestSetup.IMSI, TestSetup.MSISDN);
        h.contacts.addContact("Bobby", "+" + TestSetup.MSISDN_2);
        return h;
    }

    @Test
    public void syncAndLocalQueries() {
        ContactHarness h = withBobInThePhoneBook();
        EnhancedProfile profile = SDKInterface.getEnhancedProfile();
        Results sync = new Results();
        Results images = new Results();
        // Sync answers and image answers go to separate Results, so each await reads only its own
        // kind.
        profile.syncLocalContact(sync, images);
        sync.await(h, ProfileBaseResponse.class);
        assertArrayEquals(PHOTO, images.await(h, DownloadImageResponse.class).getImageContent());

        String bobsNumber = "+" + TestSetup.MSISDN_2;
        assertTrue(profile.isCoreAppsUser(bobsNumber));
        assertEquals(1, profile.getProfileImageNumberByMsisdn(bobsNumber));
        assertEquals(1, ContactHarness.agentContacts());
    }

    @Test
    public void profileReadsAndSearch() throws Exception {
        ContactHarness h = withBobInThePhoneBook();
        EnhancedProfile profile = SDKInterface.getEnhancedProfile();
        Results r = new Results();
        profile.setContacts(r, new Results());
        // Awaited first, so the reads below run only after setContacts has answered; its image
        // answers go to a Results that nothing reads.
        r.await(h, ProfileBaseResponse.class);

        String bobsNumber = "+" + TestSetup.MSISDN_2;
        // r serves every call from here on, so each await comes before the next call to keep
        // answers paired with their calls.
        profile.getUserProfile(bobsNumber, 0, r);
        ProfileDetails details = r.await(h, ProfileDetails.class);
        assertEquals("Bob", details.getName());

        profile.getProfile4Call(null, bobsNumber, TestSetup.MSISDN_2, r);
        assertArrayEquals(PHOTO, r.await(h, DownloadImageResponse.class).getImageContent());

        // The duid for searchContact comes from StubServer: Bob looks up the phone's own number
        // through the profile API, and the duid is taken from the JSON answer.
        profile.searchContact(h.call(bob, "GET", "/uc/v1/profile?APIID=1", null, "msisdn", TestSetup.MSISDN).getAsJsonObject()
                .get("duid").getAsString(), "Bob", r);
        assertEquals(1, r.await(h, SearchResponse.class).getResult_count());
        profile.searchProfile("Bo", r);
        // The search result holds the number without its leading plus, hence substring(1).
        assertEquals(bobsNumber.substring(1), r.await(h, SearchResponse.class).getResult().get(0).getMsisdn());

        AtomicReference<byte[]> image = new AtomicReference<>();
        // downLoadProfileImage returns its bytes directly, so it runs on its own thread, and the
        // AtomicReference carries the bytes back to the test thread.
        Thread t = new Thread(() -> image.set(profile.downLoadProfileImage(details.getImage())));
        t.start();
        // the answer comes back through the main looper, which keeps running meanwhile
        h.await(() -> !t.isAlive());
        assertArrayEquals(PHOTO, image.get());
    }

    @Test
    public void serviceOnAndOffRunTheSync() throws Exception {
        ContactHarness h = withBobInThePhoneBook();
        // The sync is run until Bob's photo is among the app's contact rows, so the service-off
        // sync later has a photo to remove.
        h.syncContacts(() -> photos(h) == 1);

        h.app.sendBroadcast(new Intent("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT")
                .putExtra("service_id", 0).putExtra("extra_service_on_result", 0));
        h.pump();
        assertTrue(h.requestedSync().getBoolean("extra_action_service_on"));
        // Cleared so that the next requestedSync reads only the sync the off result asks for.
        h.forgetRequestedSync();

        h.app.sendBroadcast(new Intent("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF_RESULT")
                .putExtra("service_id", 0).putExtra("extra_service_off_result", 0));
        h.pump();
        assertTrue(h.requestedSync().getBoolean("extra_action_service_off"));
        // with the service off, the sync takes the profile details off the app's contacts
        h.runRequestedSync();
        h.await(() -> photos(h) == 0);
    }

    private static int photos(ContactHarness h) {
        // Counts photo rows of the app's account type in view_data; try-with-resources closes the
        // cursor.
        try (android.database.Cursor c = h.contacts.rows("view_data", "account_type = 'com.samsung.android.coreapps'"
                + " AND mimetype = 'vnd.android.cursor.item/photo'")) {
            return c.getCount();
        }
    }
}
