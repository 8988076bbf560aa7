package com.samsung.android.coreapps.rshare.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.RShareTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StubServer;

/** Job 3: a share push leads to the poll, the inbox rows, the broadcast and the download. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveShareTest extends RShareTestBase {

    @Test
    public void receiveAndDownloadSharedFiles() throws Exception {
        StubServer.User me = signUp();
        File sent = file("trip.jpg", 40000);
        long outboxId = shareTo(me.msisdn, sent);

        // The share push schedules a poll; the poll lists the share, stores it in the inbox and
        // tells the sharing app.
        Intent push = new Intent("com.sec.orca.common.intent.ACTION_NOTI");
        push.setPackage(mApp.getPackageName());
        push.putExtra("sessionInfo", "2");
        push.putExtra("appData", "share");
        push.putExtra("msg", "{\"c0\":\"" + media(outboxId).getAsString("token") + "\",\"c1\":\"1\"}");
        mApp.sendBroadcast(push);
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
