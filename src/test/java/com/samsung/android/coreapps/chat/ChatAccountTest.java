package com.samsung.android.coreapps.chat;

import static com.samsung.android.coreapps.chat.ChatHarness.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;

import com.samsung.android.coreapps.chat.db.DBHelper;
import com.samsung.android.coreapps.chat.db.MessageProfileTable;
import com.samsung.android.sdk.ssf.message.io.MessageInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.ChatService;

/** The account side of chat: chat ids, key sets, and the connection's life cycle. */
@RunWith(RobolectricTestRunner.class)
public class ChatAccountTest {
    @Rule
    public final ChatHarness h = new ChatHarness();

    @Test
    public void numbersResolveToChatIdsFromTheServerThenFromLocalData() throws Exception {
        String bob = h.bob.user.msisdn + ";" + h.bob.duid;
        Message m = h.lookUp(true, h.bob.user.msisdn);
        assertEquals(1012, m.what);
        assertEquals(1000, m.arg1);
        assertEquals(list(bob), m.getData().getStringArrayList("extra_recipients"));

        // a number with no user makes the lookup an error
        assertEquals(-1, h.lookUp(true, h.bob.user.msisdn, "821099990001").arg1);

        // without asking the server, the numbers known on the phone answer
        h.server.usersByDuid.remove(h.bob.user.duid);
        m = h.lookUp(false, h.bob.user.msisdn);
        assertEquals(1000, m.arg1);
        assertEquals(list(bob), m.getData().getStringArrayList("extra_recipients"));
    }

    @Test
    public void keySetIsFetchedThenRefreshedWhenOld() throws Exception {
        h.lookUp(true, h.bob.user.msisdn);
        h.await("ACTION_ACTIVATE_DONE");
        long fetched = MessageProfileTable.getUpdateTime(h.me.duid, 1);
        assertTrue(fetched > 0);

        // 16 days later the next request refreshes the key set
        long old = fetched - 16L * 24 * 3600 * 1000;
        DBHelper.getInstance(h.app, DBHelper.FILE_DB).getWritableDatabase()
                .execSQL("UPDATE message_profile SET update_time = ?", new Object[] {old});
        h.lookUp(true, h.bob.user.msisdn);
        long end = System.currentTimeMillis() + 15000;
        while (MessageProfileTable.getUpdateTime(h.me.duid, 1) == old && System.currentTimeMillis() < end) h.pump();
        assertTrue(MessageProfileTable.getUpdateTime(h.me.duid, 1) >= fetched);
    }

    @Test
    public void connectionEndsOnRequestAndOnNetworkChangeAndABadTokenLogsInAgain() throws Exception {
        String session = h.createRoomWithBob();
        long room = Long.parseLong(session);
        h.bob.channel.joinMessageRoom(1, room, 10, null);
        h.bob.await("onJoinMessageRoom");

        // the caller ends the connection: the other user's message waits as a push
        h.start(h.request("ACTION_TERMINATE_CONNECTION").putExtra("service_id", 1));
        h.pump();
        h.bob.channel.sendMessage(2, room, 601, MessageInfo.Type.TEXT, "are you there", null, 10, null);
        h.bob.await("onSendMessage");
        assertEquals(1, h.deliverPushes());
        assertEquals("are you there", h.await("ACTION_FORWARD_ONLINE_MESSAGE").getStringExtra("extra_chat_msg"));

        // the network changes: channels are dropped too
        h.pump();
        h.switchNetwork(ConnectivityManager.TYPE_WIFI);
        h.pump();
        h.bob.channel.sendMessage(3, room, 602, MessageInfo.Type.TEXT, "still?", null, 10, null);
        h.bob.await("onSendMessage");
        assertEquals(1, ChatService.get().takePushes(h.me.duid).size());

        // the account server renews the token: the relay refuses the old one and the app logs in again
        h.server.usersByToken.remove(h.me.accessToken);
        Intent send = h.roomRequest("ACTION_SEND_CHAT_REQUEST", session).putExtra("extra_msg_id", 603L)
                .putExtra("extra_msg_type", 0).putExtra("extra_chat_msg", "back");
        h.switchNetwork(ConnectivityManager.TYPE_MOBILE);
        assertEquals(1000, h.resultOf(send, "ACTION_SEND_CHAT_REPLY"));
    }

    @Test
    public void aLookupAfterTheTokenIsRenewedIsAnsweredOnceWithTheChatIds() throws Exception {
        h.lookUp(true, h.bob.user.msisdn);
        h.await("ACTION_ACTIVATE_DONE");

        // the account server renews the token: the app logs in again and the lookup gets one answer
        h.server.usersByToken.remove(h.me.accessToken);
        Message m = h.lookUp(true, h.bob.user.msisdn);
        assertEquals(1000, m.arg1);
        assertEquals(list(h.bob.user.msisdn + ";" + h.bob.duid), m.getData().getStringArrayList("extra_recipients"));
    }
}
