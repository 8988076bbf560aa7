package com.samsung.android.coreapps.rshare.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Message;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.common.transaction.SmsSendService;
import com.samsung.android.coreapps.rshare.Config;
import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.RShareTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import server.StubServer;

/** The share jobs of RShareService, against the stand-in file and share servers. */
@RunWith(RobolectricTestRunner.class)
public class RShareServiceTest extends RShareTestBase {

    /** A SimpleSharing app that uploads and shares in one request. */
    private void newSimpleSharing() {
        PackageInfo info = new PackageInfo();
        info.packageName = RShare.APP_SIMPLESHARING_PACKAGE_NAME;
        info.versionCode = Config.SIMPLE_SHARING_SHARE_UPLOAD_VERSION_CODE;
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    @Test
    public void shareFilesToContacts() throws Exception {
        StubServer.User me = signUp();
        newSimpleSharing();
        File small = file("small.jpg", 2000);
        File large = file("large.mp4", 6 * 1024 * 1024);
        String notRegistered = "821099990000";
        long mediaId = outboxMedia(me.msisdn + ";" + notRegistered, small, large);

        Replies replies = new Replies();
        start(RShareService.class, request(2000, mediaId, replies));
        waitFor(() -> replies.find(2000, 7) != null);

        // Progress came on the way, and the share is stored with its token.
        assertNotNull(replies.find(2000, 2));
        Message done = replies.find(2000, 7);
        assertEquals(mediaId, done.getData().getLong("media_id"));
        waitFor(() -> media(mediaId).getAsInteger("status") == 200);
        String token = media(mediaId).getAsString("token");
        assertNotNull(token);

        // The recipient without the service gets the link by SMS.
        waitFor(() -> !mStarted.isEmpty());
        Intent sms = takeStarted(SmsSendService.class);
        ArrayList<String> to = sms.getStringArrayListExtra("extra_recipients");
        assertEquals(1, to.size());
        assertTrue(to.get(0), to.get(0).endsWith("99990000"));
        assertTrue(sms.getStringExtra("extra_message_body").contains("http"));
    }

    /** Uploads and shares the files to this number through token 2000 and returns the outbox media id. */
    private long shareTo(String recipients, File... files) {
        newSimpleSharing();
        long mediaId = outboxMedia(recipients, files);
        Replies replies = new Replies();
        start(RShareService.class, request(2000, mediaId, replies));
        waitFor(() -> replies.find(2000, 7) != null);
        waitFor(() -> media(mediaId).getAsInteger("status") == 200);
        return mediaId;
    }

    @Test
    public void uploadOnlyThenShareTheUploadedItems() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StubServer.User me = signUp();
        // Without a SimpleSharing app that shares in one request, 2000 uploads only.
        long mediaId = outboxMedia(me.msisdn, file("doc.pdf", 1500));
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
    }

    @Test
    public void shareCodeGeneratedUploadedSharedAndRegenerated() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        signUp();
        long mediaId = outboxMedia("", file("code.jpg", 1200));
        Replies replies = new Replies();
        start(RShareService.class, request(2016, mediaId, replies));
        // 2016 creates the code, then the service uploads by code (2013) and shares it (2017).
        waitFor(() -> replies.find(2017, 7) != null);
        String code = media(mediaId).getAsString("share_code");
        assertNotNull(code);

        Replies again = new Replies();
        start(RShareService.class, request(2018, mediaId, again));
        waitFor(() -> again.find(2018, 0) != null);
        assertTrue(!code.equals(media(mediaId).getAsString("share_code")));
    }

    @Test
    public void receiveAndDownloadSharedFiles() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StubServer.User me = signUp();
        File sent = file("trip.jpg", 40000);
        shareTo(me.msisdn, sent);

        // Polling lists the share, stores it in the inbox and tells the sharing app.
        start(RShareService.class, request(1004, -1, null));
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

    @Test
    public void unshareDeletesTheShare() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StubServer.User me = signUp();
        long mediaId = shareTo(me.msisdn, file("old.jpg", 900));

        Replies replies = new Replies();
        start(RShareService.class, request(4000, mediaId, replies));
        waitFor(() -> replies.find(4000, 0) != null);

        waitFor(() -> media(mediaId).getAsInteger("status") == 600);

        // The server no longer has the share.
        java.net.HttpURLConnection info = (java.net.HttpURLConnection) new java.net.URL(TestSetup.server().url()
                + "/share/v1/contents/" + media(mediaId).getAsString("token") + "?cid=x&request_type=app").openConnection();
        info.setRequestProperty("Access-token", me.accessToken);
        assertEquals(404, info.getResponseCode());
    }

    private Intent broadcast(String action) {
        for (Intent i : shadowOf(mApp).getBroadcastIntents()) {
            if (action.equals(i.getAction())) return i;
        }
        return null;
    }
}
