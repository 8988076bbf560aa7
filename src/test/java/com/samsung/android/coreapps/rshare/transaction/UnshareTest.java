package com.samsung.android.coreapps.rshare.transaction;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.rshare.RShareTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** Unshare deletes the share at the server and marks the media; the recipient is pushed the deletion. */
@RunWith(RobolectricTestRunner.class)
public class UnshareTest extends RShareTestBase {

    @Test
    public void unshareDeletesTheShare() throws Exception {
        StubServer.User me = signUp();
        long mediaId = shareTo(me.msisdn, file("old.jpg", 900));
        long inboxId = receive();
        // the new share's push; the share is already polled
        TestSetup.deliverSharePushes(me.duid);

        Replies replies = new Replies();
        start(RShareService.class, request(4000, mediaId, replies));
        waitFor(() -> replies.find(4000, 0) != null);

        waitFor(() -> media(mediaId).getAsInteger("status") == 600);

        // The server no longer has the share.
        java.net.HttpURLConnection info = (java.net.HttpURLConnection) new java.net.URL(TestSetup.server().url()
                + "/share/v1/contents/" + media(mediaId).getAsString("token") + "?cid=x&request_type=app").openConnection();
        info.setRequestProperty("Access-token", me.accessToken);
        assertEquals(404, info.getResponseCode());

        // The recipient's phone hears of the deletion and marks its inbox media.
        mStarted.clear();
        assertEquals(1, TestSetup.deliverSharePushes(me.duid));
        Intent removed = waitForStarted(RShareService.class);
        assertEquals(4002, removed.getIntExtra("extra_req", -1));
        start(RShareService.class, removed);
        waitFor(() -> media(inboxId).getAsInteger("status") == 600);
    }
}
