package com.samsung.android.coreapps.rshare.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.samsung.android.coreapps.common.transaction.SmsSendService;
import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.RShareTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** Upload only, then sharing the uploaded items. */
@RunWith(RobolectricTestRunner.class)
public class UploadOnlyThenShareTest extends RShareTestBase {

    @Test
    public void uploadOnlyThenShareTheUploadedItems() throws Exception {
        StubServer.User me = signUp();
        // Without a SimpleSharing app that shares in one request, 2000 uploads only.
        long mediaId = outboxMedia(me.msisdn + ";821099990000", file("doc.pdf", 1500));
        Replies upload = new Replies();
        start(RShareService.class, request(2000, mediaId, upload));
        waitFor(() -> media(mediaId).getAsInteger("status") == 101
                && row(RShare.Media.Content.getOutboxContentUri(mediaId)).getAsString("remote_uri") != null);
        assertEquals(null, media(mediaId).getAsString("token"));

        Replies share = new Replies();
        start(RShareService.class, request(2009, mediaId, share));
        waitFor(() -> share.find(2009, 7) != null);
        waitFor(() -> media(mediaId).getAsInteger("status") == 200);
        assertNotNull(media(mediaId).getAsString("token"));
        // The share went to the recipients: the one without the service gets the link by SMS.
        Intent sms = waitForStarted(SmsSendService.class);
        assertTrue(sms.getStringArrayListExtra("extra_recipients").get(0).endsWith("99990000"));
    }

    /** A share after a share of uploaded items goes to its own recipients, not to the earlier ones. */
    @Test
    public void aLaterShareKeepsItsOwnRecipients() throws Exception {
        StubServer.User me = signUp();
        long mediaId = outboxMedia(me.msisdn, file("doc.pdf", 1500));
        start(RShareService.class, request(2000, mediaId, new Replies()));
        waitFor(() -> media(mediaId).getAsInteger("status") == 101
                && row(RShare.Media.Content.getOutboxContentUri(mediaId)).getAsString("remote_uri") != null);
        Replies share = new Replies();
        start(RShareService.class, request(2009, mediaId, share));
        waitFor(() -> share.find(2009, 7) != null);

        shareTo("821099990000", file("trip.jpg", 1200));
        Intent sms = waitForStarted(SmsSendService.class);
        assertTrue(sms.getStringArrayListExtra("extra_recipients").get(0).endsWith("99990000"));
    }
}
