package com.samsung.android.coreapps.rshare.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.RShareTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StubServer;

/** A share push leads to the poll, the inbox rows, the broadcast and the download. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveShareTest extends RShareTestBase {

    @Test
    public void receiveAndDownloadSharedFiles() throws Exception {
        StubServer.User me = signUp();
        File sent = file("trip.jpg", 40000);
        shareTo(me.msisdn, sent);

        // The server pushes the new share to its recipient; the push schedules a poll; the poll
        // lists the share, stores it in the inbox and tells the sharing app.
        assertEquals(1, TestSetup.deliverSharePushes(me.duid));
        waitFor(() -> alarm(null, 1004) != null);
        start(RShareService.class, alarm(null, 1004));
        waitFor(() -> broadcast(RShare.ACTION_INCOMING_SHARE_MEDIA) != null);
        long inboxId = broadcast(RShare.ACTION_INCOMING_SHARE_MEDIA).getLongExtra("media_id", -1);
        assertEquals(1, media(inboxId).getAsInteger("media_box").intValue());
        assertEquals(1, media(inboxId).getAsInteger("content_cnt").intValue());

        Replies download = new Replies();
        start(RShareService.class, request(2001, inboxId, download));
        waitFor(() -> download.find(2001, 0) != null);
        waitFor(() -> row(RShare.Media.Content.getInboxContentUri(inboxId)).getAsString("local_file") != null);
        File got = new File(java.net.URI.create(row(RShare.Media.Content.getInboxContentUri(inboxId)).getAsString("local_file")));
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(sent.toPath()),
                java.nio.file.Files.readAllBytes(got.toPath())));
    }
}
