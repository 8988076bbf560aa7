/*
 * Drives the messaging app's file share service with its request intents and checks what comes
 * back: the broadcasts it answers with, the media rows it writes and the share-service requests it
 * starts. Where a whole transfer is needed, the share-service starts the app makes are run by hand
 * one at a time. Elsewhere the test answers through the reply Messenger itself, so nothing reaches
 * the server. Sign-up, outbox rows, test files, waiting and broadcast lookup come from the base
 * class.
 */
package com.samsung.android.coreapps.rshare.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.os.Messenger;

import com.google.gson.Gson;
import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.RShareTestBase;
import com.samsung.android.coreapps.rshare.transaction.RShareService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The messaging app's file share through MessageFileShareService and its broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class MessageFileShareServiceTest extends RShareTestBase {

    /** Runs the RShareService requests that the app started, until the condition holds. */
    private void runRequestsUntil(java.util.function.BooleanSupplier condition) {
        // Each pass takes at most one collected share-service start and runs it. A chain of
        // requests, such as an upload that leads to a share, therefore moves one step per pass
        // until the condition turns true.
        waitFor(() -> {
            Intent request = takeStarted(RShareService.class);
            // A null means no request is waiting on this pass. The condition is still checked, so
            // an answer that was already broadcast ends the wait.
            if (request != null) start(RShareService.class, request);
            return condition.getAsBoolean();
        });
    }

    /**
     * Sends a voice clip end to end. The answer must carry error code 0 and the same media id, and
     * the row must hold the message details, reach status 200 and get a token.
     */
    @Test
    public void sendUploadsThenSharesAndAnswersRespSend() throws Exception {
        StubServer.User me = signUp();
        long mediaId = outboxMedia(me.msisdn, file("voice.amr", 3000));

        Intent send = new Intent(MessageShare.Action.REQ_SEND);
        send.putExtra("media_id", mediaId);
        send.putExtra("extra_media_data_str", "content://mms-sms/file/1");
        send.putExtra(MessageShare.Extra.SESSION_ID, "session1");
        send.putExtra(MessageShare.Extra.MSG_ID, 12L);
        // The session and message ids put here are what the JSON kept on the media row is compared
        // with below.
        start(MessageFileShareService.class, send);

        // The service's own start was run directly; its share requests are run through
        // runRequestsUntil, so the upload and share happen before RESP_SEND is looked for.
        runRequestsUntil(() -> broadcast(MessageShare.Action.RESP_SEND) != null);
        Intent resp = broadcast(MessageShare.Action.RESP_SEND);
        // The default of -1 makes a missing extra fail the check instead of passing as 0.
        assertEquals(0, resp.getIntExtra("extra_error_code", -1));
        assertEquals(mediaId, resp.getLongExtra("media_id", -1));
        ContentValues media = media(mediaId);
        assertEquals("app_message", media.getAsString("app"));
        // The message's details are kept on the media row.
        FMsgInfo info = new Gson().fromJson(media.getAsString("media_data_str2"), FMsgInfo.class);
        assertEquals("session1", info.session_id);
        assertEquals(12L, info.msg_id);
        // The status is polled rather than read once, since the row may change after the answer
        // was broadcast.
        waitFor(() -> media(mediaId).getAsInteger("status") == 200);
        assertNotNull(media(mediaId).getAsString("token"));
    }

    /** A share that fails is answered with its error, not as sent. */
    @Test
    public void aFailedShareAnswersRespSendWithItsError() throws Exception {
        signUp();
        // No share-service request is run here, so the failure comes only from the Message sent
        // below.
        long mediaId = outboxMedia("01011112222", file("voice.amr", 3000));
        start(MessageFileShareService.class, new Intent(MessageShare.Action.REQ_SEND).putExtra("media_id", mediaId));

        // RShareService answers the share request as it does when the server fails it.
        Messenger client = waitForStarted(RShareService.class).getParcelableExtra("extra_client_callback");
        // what is the share token, arg1 the result code and arg2 is unused; the media id goes in
        // the data as the one the request named.
        Message failed = Message.obtain(null, RShare.TOKEN_REQ_SHARE, RShare.RESULT_SERVER_ERROR, 0);
        failed.getData().putLong("media_id", mediaId);
        client.send(failed);
        waitFor(() -> broadcast(MessageShare.Action.RESP_SEND) != null);
        // The default of 0 is the success code seen in the first test, so a missing extra fails
        // this check.
        assertEquals(RShare.RESULT_SERVER_ERROR,
                broadcast(MessageShare.Action.RESP_SEND).getIntExtra("extra_error_code", 0));
    }

    /**
     * Asks the quota status for a 100-byte file and for a row of 1 GiB: the first must answer 0,
     * the second 1.
     */
    @Test
    public void quotaStatusOfTheMedia() throws Exception {
        signUp();
        long small = outboxMedia("01011112222", file("a.jpg", 100));
        ContentValues big = new ContentValues();
        // 1024 * 1024 * 1024 = 1073741824 bytes. The row has only a size and no file behind it.
        big.put("size", 1024L * 1024 * 1024);
        long large = ContentUris.parseId(mResolver.insert(RShare.Media.Outbox.CONTENT_URI, big));

        Intent ask = new Intent(MessageShare.Action.REQ_GET_QUATA);
        ask.putExtra("media_id", small);
        start(MessageFileShareService.class, ask);
        assertEquals(0, broadcast(MessageShare.Action.RESP_GET_QUATA).getIntExtra("quata_status", -1));

        // Cleared so that only the second answer is left to find.
        shadowOf(mApp).clearBroadcastIntents();
        // The same intent is reused; putExtra replaces the earlier media_id.
        ask.putExtra("media_id", large);
        start(MessageFileShareService.class, ask);
        assertEquals(1, broadcast(MessageShare.Action.RESP_GET_QUATA).getIntExtra("quata_status", -1));
    }

    /**
     * An inbox row marked app_message plus the incoming-media broadcast must reach the messaging
     * app as IND_INCOMING_MEDIA, with the id and the row's URI.
     */
    @Test
    public void incomingMessageMediaIsAnnounced() {
        ContentValues media = new ContentValues();
        media.put("app", "app_message");
        media.put("token", "17970000000000abcdef");
        long mediaId = ContentUris.parseId(mResolver.insert(RShare.Media.Inbox.CONTENT_URI, media));

        shadowOf(mApp).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS);
        Intent incoming = new Intent(RShare.ACTION_INCOMING_MESSAGE_MEDIA);
        incoming.putExtra("media_id", mediaId);
        mApp.sendBroadcast(incoming);
        waitFor(() -> broadcast(MessageShare.Action.IND_INCOMING_MEDIA) != null);

        Intent ind = broadcast(MessageShare.Action.IND_INCOMING_MEDIA);
        assertEquals(mediaId, ind.getLongExtra("media_id", -1));
        // The expected URI is the inbox content URI with the id appended, for example id 3 gives
        // the inbox URI followed by /3.
        assertEquals(ContentUris.withAppendedId(RShare.Media.Inbox.CONTENT_URI, mediaId),
                (Uri) ind.getParcelableExtra("extra_media_uri"));
    }

    /**
     * Each message action must start the share service with the request code paired with it, the
     * same media id and a reply Messenger.
     */
    @Test
    public void messageActionsBecomeShareRequests() {
        signUp();
        String[][] cases = {
                {MessageShare.Action.REQ_DOWNLOAD, "2001"},
                {MessageShare.Action.REQ_PAUSE_SEND, "2004"},
                {MessageShare.Action.REQ_CANCEL_SEND, "2006"},
                {MessageShare.Action.REQ_PAUSE_DOWNLOAD, "2005"},
                {MessageShare.Action.REQ_CANCEL_DOWNLOAD, "2007"},
        };
        for (String[] c : cases) {
            Intent request = new Intent(c[0]);
            request.putExtra("media_id", 5L);
            start(MessageFileShareService.class, request);
            // Each pass waits for the next share-service start, the one its own action caused.
            Intent share = waitForStarted(RShareService.class);
            // The action name is the assert message, so a failure names the case that broke.
            assertEquals(c[0], Integer.parseInt(c[1]), share.getIntExtra("extra_req", -1));
            assertEquals(5L, share.getLongExtra("media_id", -1));
            assertNotNull(share.getParcelableExtra("extra_client_callback"));
        }

        // A Wi-Fi only download without Wi-Fi (none on this phone) is paused instead.
        Intent wifiOnly = new Intent(MessageShare.Action.REQ_DOWNLOAD);
        wifiOnly.putExtra("media_id", 6L);
        // extra_media_data1 = 1 marks the download as Wi-Fi only. Without Wi-Fi it must become
        // 2005, the code REQ_PAUSE_DOWNLOAD maps to in the table above.
        wifiOnly.putExtra("extra_media_data1", 1);
        start(MessageFileShareService.class, wifiOnly);
        assertEquals(2005, waitForStarted(RShareService.class).getIntExtra("extra_req", -1));
    }
}
