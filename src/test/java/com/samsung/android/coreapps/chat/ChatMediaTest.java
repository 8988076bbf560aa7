/*
 * Covers a media message received from the second user, Bob. receive has Bob's channel join a
 * fresh room, POST the bytes to the server's upload path, and send a FILE media message that
 * carries the returned public URL. The app's ACTION_FORWARD_ONLINE_MESSAGE broadcast then names a
 * media row Uri, and both tests pass that Uri on as extra_media_uri. One test requests the
 * original and checks the reply code. The other registers MessagingAppPart under the "mms"
 * authority, points the media row at one of its parts, runs ThumbnailService, polls until the
 * provider's static status is set, and then measures the JPEG written into its file.
 */
package com.samsung.android.coreapps.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.google.gson.JsonObject;
import com.samsung.android.coreapps.chat.transaction.ThumbnailService;
import com.samsung.android.sdk.ssf.message.io.MessageInfo;
import com.samsung.android.sdk.ssf.message.io.MessageMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import server.StubServer;

/**
 * A file the other user sends: it is listed with the share part, its original fetched through it and
 * its thumbnail through the chat part's ThumbnailService.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {
    @Rule
    public final ChatHarness h = new ChatHarness();

    /** The other phone uploads a picture to the file server and publishes it; returns its public url. */
    private String upload(byte[] picture) throws Exception {
        // The file name cat.jpg sits in the path, publish=true asks for a public URL in the
        // answer, and Bob's access token travels as a query parameter.
        HttpURLConnection c = (HttpURLConnection) new URL(h.server.url() + "/ors/v2/upload/pics/cat.jpg?publish=true&access_token="
                + h.bob.user.accessToken).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "image/jpeg");
        // Closing the body stream before getInputStream completes the request body; a non-success
        // response makes getInputStream throw, which fails the calling test.
        try (OutputStream out = c.getOutputStream()) {
            out.write(picture);
        }
        JsonObject file = StubServer.GSON.fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
        // The public_url value is percent-decoded before use; URLDecoder would also turn a '+' in
        // it into a space.
        return URLDecoder.decode(file.get("public_url").getAsString(), StandardCharsets.UTF_8);
    }

    /** Bob sends this picture into a new room; returns the media row the app lists it under. */
    private Uri receive(byte[] picture) throws Exception {
        // The session id is the room id in decimal, so it parses straight to the long that Bob's
        // channel calls take.
        String session = h.createRoomWithBob();
        long room = Long.parseLong(session);
        h.bob.channel.joinMessageRoom(1, room, 10, null);
        // Waiting for the join callback puts Bob in the room before his send below.
        h.bob.await("onJoinMessageRoom");

        ArrayList<MessageMedia.FileContent> files = new ArrayList<>();
        // The size field is the byte count, e.g. 18 for the UTF-8 text "a picture of a cat".
        files.add(new MessageMedia.FileContent(upload(picture), "image/jpeg", "cat.jpg", picture.length));
        h.bob.channel.sendMessage(2, room, 701, MessageInfo.Type.MEDIA, "a cat",
                new MessageMedia(MessageMedia.Type.FILE, files, null, null, null, null), 10, null);
        // The forwarded broadcast carries the message text and the Uri of the media row for the
        // file; a missing Uri fails here rather than later in the caller.
        Intent online = h.await("ACTION_FORWARD_ONLINE_MESSAGE");
        assertEquals("a cat", online.getStringExtra("extra_chat_msg"));
        Uri media = online.getParcelableExtra("extra_media_uri");
        assertNotNull(media);
        return media;
    }

    @Test
    public void receivedFileIsDownloadedThroughTheSharePart() throws Exception {
        Uri media = receive("a picture of a cat".getBytes(StandardCharsets.UTF_8));

        // The request names the file only by the media row Uri returned from receive.
        h.start(h.request("ACTION_DOWNLOAD_ORIGINAL_REQUEST").putExtra("extra_media_uri", media));
        Intent reply = h.await("ACTION_DOWNLOAD_ORIGINAL_REPLY");
        // 1000 is the code every successful reply in these tests is checked against; the default 0
        // makes a reply without the extra fail.
        assertEquals(1000, reply.getIntExtra("extra_result_code", 0));
    }

    /** The messaging app's message part: the thumbnail file written into it, and its status. */
    public static class MessagingAppPart extends ContentProvider {
        /**
         * Robolectric creates the provider itself, so the test hands it the target file and reads
         * back its status through these statics; sFile must be set before the service opens the
         * part.
         */
        static File sFile;
        static Integer sStatus;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The mode string, such as "w" or "rw", is parsed into open flags, so a write goes
            // straight into sFile whatever part Uri is asked for.
            return ParcelFileDescriptor.open(sFile, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Only the "status" column is kept, and one row is reported as changed for any Uri or
            // selection.
            sStatus = values.getAsInteger("status");
            return 1;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    }

    @Test
    public void thumbnailOfAReceivedPictureIsWrittenToTheMessagingApp() throws Exception {
        // The orange oval gives the JPEG real content; 1520x1140 is twice the 760x570 expected of
        // the thumbnail in each dimension.
        BufferedImage photo = new BufferedImage(1520, 1140, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = photo.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillOval(200, 100, 1100, 900);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(photo, "jpeg", jpeg);
        Uri media = receive(jpeg.toByteArray());

        // the messaging app keeps the file in its own message part and names it in the media row
        MessagingAppPart.sFile = new File(h.app.getCacheDir(), "part1");
        // The statics outlive a test, so the status is cleared before the run it observes.
        MessagingAppPart.sStatus = null;
        Robolectric.setupContentProvider(MessagingAppPart.class, "mms");
        ContentValues row = new ContentValues();
        row.put("media_data_str", "content://mms/part/1");
        // Exactly one media row must change to name that part.
        assertEquals(1, h.app.getContentResolver().update(media, row, null, null));

        h.start(ThumbnailService.class, new Intent(MessageInterface.ACTION_DOWNLOAD_THUMBNAIL)
                .setClass(h.app, ThumbnailService.class).putExtra("extra_media_uri", media));
        // The loop pumps the harness until the provider records a status or 15 seconds pass; on
        // timeout sStatus is still null and the assertion below fails instead of the test hanging.
        long end = System.currentTimeMillis() + 15000;
        while (MessagingAppPart.sStatus == null && System.currentTimeMillis() < end) h.pump();
        assertEquals(Integer.valueOf(1), MessagingAppPart.sStatus);
        // Reading back what came in through openFile checks both that a JPEG was written and its
        // halved size.
        BufferedImage thumbnail = ImageIO.read(MessagingAppPart.sFile);
        assertEquals(760, thumbnail.getWidth());
        assertEquals(570, thumbnail.getHeight());
    }
}
