/*
 * Shares a 2000-byte file and a 6 MiB file to two numbers through request 2000: the signed-up
 * user's own number and one that is not registered. Progress and completion replies must come, and
 * the row must reach status 200 with a token. An SMS start carrying a link must go only to the
 * unregistered number.
 */
package com.samsung.android.coreapps.rshare.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Message;

import com.samsung.android.coreapps.common.transaction.SmsSendService;
import com.samsung.android.coreapps.rshare.RShareTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import server.StubServer;

/** Files shared to contacts through RShareService (upload, small and multipart, then share). */
@RunWith(RobolectricTestRunner.class)
public class ShareToContactsTest extends RShareTestBase {

    @Test
    public void shareFilesToContacts() throws Exception {
        StubServer.User me = signUp();
        // With this set up, request 2000 shares as well as uploads. The upload-only test, which
        // lacks it, ends at status 101 with no token.
        newSimpleSharing();
        File small = file("small.jpg", 2000);
        File large = file("large.mp4", 6 * 1024 * 1024);
        String notRegistered = "821099990000";
        // Recipients are joined with ';'.
        long mediaId = outboxMedia(me.msisdn + ";" + notRegistered, small, large);

        Replies replies = new Replies();
        start(RShareService.class, request(2000, mediaId, replies));
        // Reply (2000, 7) is the last one waited for; (2000, 2) is checked below as a progress
        // reply.
        waitFor(() -> replies.find(2000, 7) != null);

        // Progress came on the way, and the share is stored with its token.
        assertNotNull(replies.find(2000, 2));
        Message done = replies.find(2000, 7);
        assertEquals(mediaId, done.getData().getLong("media_id"));
        waitFor(() -> media(mediaId).getAsInteger("status") == 200);
        String token = media(mediaId).getAsString("token");
        assertNotNull(token);

        // The recipient without the service gets the link by SMS.
        Intent sms = waitForStarted(SmsSendService.class);
        ArrayList<String> to = sms.getStringArrayListExtra("extra_recipients");
        // Only the unregistered number gets the SMS; the user's own number is left out.
        assertEquals(1, to.size());
        // Only the ending is compared, so a changed prefix does not fail the check.
        assertTrue(to.get(0), to.get(0).endsWith("99990000"));
        assertTrue(sms.getStringExtra("extra_message_body").contains("http"));
    }
}
