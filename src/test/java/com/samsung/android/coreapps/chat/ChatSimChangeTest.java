/*
 * Checks SIM state broadcasts. The boot sequence with the same SIM keeps the number-to-duid
 * mapping the app holds for Bob. A LOADED state after the subscriber id changes clears that
 * mapping, and Bob's next message then waits on the server as one push for this phone.
 */
package com.samsung.android.coreapps.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.samsung.android.coreapps.chat.db.DBHandler;
import com.samsung.android.sdk.ssf.message.io.MessageInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ChatService;

/** A SIM change ends chat on the phone (alone in its class: it ends the process's sign-up too). */
@RunWith(RobolectricTestRunner.class)
public class ChatSimChangeTest {
    @Rule
    public final ChatHarness h = new ChatHarness();

    @Test
    public void simChangeClosesTheChannelAndForgetsTheUsersKnown() throws Exception {
        String session = h.createRoomWithBob();
        long room = Long.parseLong(session);
        h.bob.channel.joinMessageRoom(1, room, 10, null);
        h.bob.await("onJoinMessageRoom");
        // Before any SIM event, Bob's number maps to his duid in the app's database.
        assertEquals(h.bob.duid, DBHandler.open(h.app).getDuid(h.bob.user.msisdn, false, 1));
        // what a phone announces at each boot, with the same SIM inside, changes nothing
        for (String state : new String[] {"NOT_READY", "READY", "IMSI", "LOADED"}) {
            // Each state goes in the "ss" extra and is handled before the next one is sent.
            h.app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", state));
            h.pump();
        }
        assertEquals(h.bob.duid, DBHandler.open(h.app).getDuid(h.bob.user.msisdn, false, 1));

        // another SIM is put in
        shadowOf(h.app.getSystemService(TelephonyManager.class)).setSubscriberId("450059999999999");
        // Only the subscriber id differs from the boot sequence above, so it is what marks this
        // LOADED broadcast as a change.
        h.app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        h.pump();
        // 0 comes back once the mapping for Bob's number is gone.
        assertEquals(0, DBHandler.open(h.app).getDuid(h.bob.user.msisdn, false, 1));
        h.bob.channel.sendMessage(2, room, 901, MessageInfo.Type.TEXT, "new number?", null, 10, null);
        h.bob.await("onSendMessage");
        assertEquals(1, ChatService.get().takePushes(h.me.duid).size());
    }
}
