/*
 * Checks that a deauth result broadcast with result 0 ends chat on the phone. The key set stored
 * for this user is deleted, and a message Bob sends afterwards leaves exactly one push queued on
 * the server for this phone.
 */
package com.samsung.android.coreapps.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.samsung.android.coreapps.chat.db.MessageProfileTable;
import com.samsung.android.sdk.ssf.message.io.MessageInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ChatService;

/** Signing out ends chat on the phone (alone in its class: it ends the process's sign-up too). */
@RunWith(RobolectricTestRunner.class)
public class ChatSignOutTest {
    @Rule
    public final ChatHarness h = new ChatHarness();

    @Test
    public void signOutClosesTheChannelAndDropsTheKeySet() throws Exception {
        String session = h.createRoomWithBob();
        long room = Long.parseLong(session);
        h.bob.channel.joinMessageRoom(1, room, 10, null);
        h.bob.await("onJoinMessageRoom");
        // The key set exists before sign-out, so the null below shows that the broadcast removed
        // it.
        assertNotNull(MessageProfileTable.getKeySet(h.me.duid, 1));

        h.app.sendBroadcast(new Intent("com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT")
                .putExtra("extra_deauth_result", 0));
        // The harness is pumped so the broadcast is handled before the table is read.
        h.pump();
        assertNull(MessageProfileTable.getKeySet(h.me.duid, 1));
        h.bob.channel.sendMessage(2, room, 801, MessageInfo.Type.TEXT, "gone?", null, 10, null);
        h.bob.await("onSendMessage");
        assertEquals(1, ChatService.get().takePushes(h.me.duid).size());
    }
}
