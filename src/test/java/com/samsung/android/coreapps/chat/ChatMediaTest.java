package com.samsung.android.coreapps.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.samsung.android.sdk.ssf.message.io.MessageInfo;
import com.samsung.android.sdk.ssf.message.io.MessageMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import server.StubServer;

/** A file the other user sends: it is listed with the share part and its original fetched through it. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {
    @Rule
    public final ChatHarness h = new ChatHarness();

    /** The other phone uploads a picture to the file server and publishes it; returns its public url. */
    private String upload(byte[] picture) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(h.server.url() + "/ors/v2/upload/pics/cat.jpg?publish=true&access_token="
                + h.bob.user.accessToken).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "image/jpeg");
        try (OutputStream out = c.getOutputStream()) {
            out.write(picture);
        }
        JsonObject file = StubServer.GSON.fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
        return URLDecoder.decode(file.get("public_url").getAsString(), StandardCharsets.UTF_8);
    }

    @Test
    public void receivedFileIsDownloadedThroughTheSharePart() throws Exception {
        String session = h.createRoomWithBob();
        long room = Long.parseLong(session);
        h.bob.channel.joinMessageRoom(1, room, 10, null);
        h.bob.await("onJoinMessageRoom");

        byte[] picture = "a picture of a cat".getBytes(StandardCharsets.UTF_8);
        ArrayList<MessageMedia.FileContent> files = new ArrayList<>();
        files.add(new MessageMedia.FileContent(upload(picture), "image/jpeg", "cat.jpg", picture.length));
        h.bob.channel.sendMessage(2, room, 701, MessageInfo.Type.MEDIA, "a cat",
                new MessageMedia(MessageMedia.Type.FILE, files, null, null, null, null), 10, null);
        Intent online = h.await("ACTION_FORWARD_ONLINE_MESSAGE");
        assertEquals("a cat", online.getStringExtra("extra_chat_msg"));
        Uri media = online.getParcelableExtra("extra_media_uri");
        assertNotNull(media);

        h.start(h.request("ACTION_DOWNLOAD_ORIGINAL_REQUEST").putExtra("extra_media_uri", media));
        Intent reply = h.await("ACTION_DOWNLOAD_ORIGINAL_REPLY");
        assertEquals(1000, reply.getIntExtra("extra_result_code", 0));
    }
}
