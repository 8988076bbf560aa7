/*
 * Downloads an 8 MiB share sent to the user's own number, then pauses, resumes and cancels it
 * through the share service. Each request gets its own Replies collector, searched by request code
 * and a second value, so each control's answer is checked apart from the download's. Pause and
 * cancel are sent only once the download has replied (2001, 1) and the row has a share id. After
 * either one, the download's final reply (2001, 0) must never come.
 */
package com.samsung.android.coreapps.rshare.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.RShareTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StubServer;

/** A download paused, resumed and canceled. */
@RunWith(RobolectricTestRunner.class)
public class DownloadControlTest extends RShareTestBase {

    @Test
    public void downloadPausedResumedAndCanceled() throws Exception {
        StubServer.User me = signUp();
        File movie = file("movie.mp4", 8 * 1024 * 1024);
        shareTo(me.msisdn, movie);
        long inboxId = receive();

        Replies download = new Replies();
        start(RShareService.class, request(2001, inboxId, download));
        waitFor(() -> download.find(2001, 1) != null);
        // The pause is sent only after the row has its share id.
        waitForShareId(inboxId);
        Replies pause = new Replies();
        start(RShareService.class, request(2005, inboxId, pause));
        waitFor(() -> pause.find(2005, 0) != null);
        // A paused download's row must reach status 300.
        waitFor(() -> media(inboxId).getAsInteger("status") == 300);
        // Asserting null checks that the download's completion reply (2001, 0) never came.
        assertEquals(null, download.find(2001, 0));

        Replies resume = new Replies();
        // 2012 resumes the paused download, and the file it writes must match the sent one byte
        // for byte.
        start(RShareService.class, request(2012, inboxId, resume));
        waitFor(() -> resume.find(2012, 0) != null);
        // the file's row is written on the app's query worker thread, apart from the reply
        waitFor(() -> row(RShare.Media.Content.getInboxContentUri(inboxId)).getAsString("local_file") != null);
        // local_file holds a file URI, which java.net.URI turns into a path.
        File got = new File(java.net.URI.create(row(RShare.Media.Content.getInboxContentUri(inboxId)).getAsString("local_file")));
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(movie.toPath()),
                java.nio.file.Files.readAllBytes(got.toPath())));

        // A canceled download is marked so and its contents start over.
        shareTo(me.msisdn, file("second.mp4", 8 * 1024 * 1024));
        long secondId = receive();
        Replies second = new Replies();
        start(RShareService.class, request(2001, secondId, second));
        waitFor(() -> second.find(2001, 1) != null);
        waitForShareId(secondId);
        Replies cancel = new Replies();
        start(RShareService.class, request(2007, secondId, cancel));
        waitFor(() -> cancel.find(2007, 0) != null);
        // 201 is the status the canceled row must reach.
        waitFor(() -> media(secondId).getAsInteger("status") == 201);
        assertEquals(null, second.find(2001, 0));
    }
}
