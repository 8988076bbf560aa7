/*
 * Checks the room lifecycle from both ends. The app creates rooms and changes members, title,
 * message lifetime and owner through request intents. Bob's channel, joined to the room, must see
 * each change through its callbacks. Result codes are read from the matching reply broadcast, so a
 * refusal, such as a non-owner destroying the room, shows up as a code other than 1000.
 */
package com.samsung.android.coreapps.chat;

import static com.samsung.android.coreapps.chat.ChatHarness.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.samsung.android.sdk.ssf.message.ChannelUser;
import com.samsung.android.sdk.ssf.message.io.LeaveChatRoomData;
import com.samsung.android.sdk.ssf.message.io.MessageRoom;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Rooms: create, membership and meta. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
    @Rule
    public final ChatHarness h = new ChatHarness();

    @Test
    public void initChatCreatesARoomAndListsAReceiverWhoIsNoUserAsInvalid() throws Exception {
        String session = h.createRoomWithBob();
        assertNotNull(session);
        h.bob.channel.joinMessageRoom(1, Long.parseLong(session), 10, null);
        // Index 1 of the join callback holds the room; two members means this phone's user and
        // Bob.
        assertEquals(2, ((MessageRoom) h.bob.await("onJoinMessageRoom")[1]).getMsgRoomMemberList().size());

        // a third user this phone has looked up, whose account is gone since
        ChannelUser gone = new ChannelUser(h.server, "821099990000");
        // The look-up must succeed while the account still exists; arg1 of the returned Message
        // holds the result.
        assertEquals(1000, h.lookUp(true, gone.user.msisdn).arg1);
        // Dropping the user from both server maps, by duid and by token, removes the account while
        // the phone still knows the number.
        h.server.usersByDuid.remove(gone.user.duid);
        h.server.usersByToken.remove(gone.user.accessToken);

        Intent init = h.request("ACTION_INIT_CHAT_REQUEST")
                .putStringArrayListExtra("extra_receivers_list", list(h.bob.user.msisdn, gone.user.msisdn))
                .putExtra("extra_chat_type", 1).putExtra("extra_thread_id", 8L).putExtra("extra_title", "trip");
        h.start(init);
        Intent reply = h.await("ACTION_INIT_CHAT_REPLY");
        // With one receiver invalid, the reply code is 1001 rather than 1000, yet a session id is
        // still returned and only the removed user's number is listed as invalid.
        assertEquals(1001, reply.getIntExtra("extra_result_code", 0));
        assertNotNull(reply.getStringExtra("extra_session_id"));
        assertEquals(list(gone.user.msisdn), reply.getStringArrayListExtra("extra_invalid_receivers"));
    }

    @Test
    public void membersOwnerTitleAndLeavingAreSharedWithTheRoom() throws Exception {
        String session = h.createRoomWithBob();
        long room = Long.parseLong(session);
        h.bob.channel.joinMessageRoom(1, room, 10, null);
        h.bob.await("onJoinMessageRoom");
        ChannelUser carol = new ChannelUser(h.server, "821077770000");

        Intent invite = h.roomRequest("ACTION_INVITE_CHAT_REQUEST", session)
                .putStringArrayListExtra("extra_receivers_list", list(carol.user.msisdn));
        assertEquals(1000, h.resultOf(invite, "ACTION_INVITE_CHAT_REPLY"));
        // Index 1 of the member-changed callback lists the members affected; Carol's entry must be
        // ENTERED.
        List<?> changed = (List<?>) h.bob.await("onReceiveMessageRoomMemberChanged")[1];
        assertEquals(MessageRoom.Member.Status.ENTERED, ((MessageRoom.Member) changed.get(0)).getStatus());

        Intent remove = h.roomRequest("ACTION_REMOVE_MEMBERS_REQUEST", session)
                .putStringArrayListExtra("extra_remove_members_list", list(carol.user.msisdn));
        assertEquals(1000, h.resultOf(remove, "ACTION_REMOVE_MEMBERS_REPLY"));
        changed = (List<?>) h.bob.await("onReceiveMessageRoomMemberChanged")[1];
        // Removing her sends Bob a second change, with her status EXPELLED.
        assertEquals(MessageRoom.Member.Status.EXPELLED, ((MessageRoom.Member) changed.get(0)).getStatus());

        assertEquals(1000, h.resultOf(h.roomRequest("ACTION_CHANGE_CHATROOM_META_REQUEST", session)
                .putExtra("extra_title", "family"), "ACTION_CHANGE_CHATROOM_META_REPLY"));
        // The title arrives at index 2; the next request changes only the message lifetime, 60,
        // which Bob sees the same way.
        assertEquals("family", h.bob.await("onReceiveMessageRoomTitleChanged")[2]);
        assertEquals(1000, h.resultOf(h.roomRequest("ACTION_CHANGE_CHATROOM_META_REQUEST", session)
                .putExtra("extra_msg_ttl", 60), "ACTION_CHANGE_CHATROOM_META_REPLY"));
        assertEquals(60, h.bob.await("onReceiveMessageRoomMsgLifeTimeChanged")[2]);

        // Once ownership passes to Bob, this user is no longer the room's owner.
        assertEquals(1000, h.resultOf(h.roomRequest("ACTION_CHANGE_OWNER_REQUEST", session)
                .putExtra("extra_new_owner", h.bob.user.msisdn), "ACTION_CHANGE_OWNER_REPLY"));
        // only the owner destroys a room
        assertEquals(3007, h.resultOf(h.roomRequest("ACTION_DESTROY_CHATROOM_REQUEST", session),
                "ACTION_DESTROY_CHATROOM_REPLY"));

        ArrayList<LeaveChatRoomData> leave = new ArrayList<>();
        // One leave entry for this room with FALSE_VALUE, sent with retry count 1; Bob then sees
        // this user's status as LEFT.
        leave.add(new LeaveChatRoomData(session, LeaveChatRoomData.FALSE_VALUE));
        assertEquals(1000, h.resultOf(h.request("ACTION_ASYNC_END_CHAT_REQUEST")
                .putParcelableArrayListExtra("extra_end_chat_data_list", leave).putExtra("extra_retry_count", 1),
                "ACTION_ASYNC_END_CHAT_REPLY"));
        changed = (List<?>) h.bob.await("onReceiveMessageRoomMemberChanged")[1];
        assertEquals(MessageRoom.Member.Status.LEFT, ((MessageRoom.Member) changed.get(0)).getStatus());

        // A second room created by this user is owned by it, so destroying that one succeeds.
        String own = h.createRoomWithBob();
        assertEquals(1000, h.resultOf(h.roomRequest("ACTION_DESTROY_CHATROOM_REQUEST", own),
                "ACTION_DESTROY_CHATROOM_REPLY"));
    }
}
