package com.samsung.android.coreapps.contact.transaction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonObject;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.contact.ContactHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ContactServiceTest {

    @Test
    public void myProfileIsUploadedWithItsImage() throws Exception {
        ContactHarness h = new ContactHarness();
        byte[] photo = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        h.contacts.setProfile("Alice", photo);
        // signing up adds the account; the agent uploads the profile once the account is there
        StubServer.User me = h.signUp(TestSetup.IMSI, TestSetup.MSISDN);
        h.await(() -> h.call(me, "GET", "/uc/v1/profile?APIID=1", null, "msisdn", me.msisdn).getAsJsonObject().has("nm"));
        JsonObject profile = h.call(me, "GET", "/uc/v1/profile?APIID=1", null, "msisdn", me.msisdn).getAsJsonObject();
        assertEquals("Alice", profile.get("nm").getAsString());
        String url = profile.getAsJsonArray("imgs").get(0).getAsJsonObject().get("img").getAsString();
        assertArrayEquals(photo, StubServer.readAll(new URL(url).openStream()));

        // a changed profile goes up again
        h.contacts.setProfile("Alice B", photo);
        h.start(ContactHarness.action("ACTION_CONTACT_CHANGED_ME_POFILE"));
        h.await(() -> "Alice B".equals(h.call(me, "GET", "/uc/v1/profile?APIID=1", null, "msisdn", me.msisdn)
                .getAsJsonObject().get("nm").getAsString()));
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
        assertEquals("1", h.call(me, "GET", "/uc/v1/profile/privacy", null).getAsJsonObject().get("lvl").getAsString());
    }
}
