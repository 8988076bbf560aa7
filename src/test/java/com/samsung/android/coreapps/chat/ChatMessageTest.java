/*
 * Exercises chat messages end to end. The test sends request intents to the app and reads its
 * reply broadcasts. Bob's channel plays the other user, and the test waits on his named callbacks,
 * whose argument arrays are read by fixed index (3 for a received MessageInfo, for example). Send,
 * push delivery while offline, delivery and read acknowledgements, room notices, typing and the
 * fetch of unread messages are each checked from both ends. Recalls answer through a Messenger
 * placed in the request, so their result arrives as a Message rather than a broadcast.
 */
package com.samsung.android.coreapps.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Message;

import com.samsung.android.coreapps.chat.model.chat.EhMessageRoomManager;
import com.samsung.android.sdk.ssf.message.io.MessageInfo;
import com.samsung.android.sdk.ssf.message.io.MessageMedia;
import com.samsung.android.sdk.ssf.message.io.MessageRoom;
import com.samsung.android.sdk.ssf.message.io.MessageRoomTypingStatus;
import com.samsung.android.sdk.ssf.message.io.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Messages between this phone's user and the other user: send, receive, read, recall, typing. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageTest {
    @Rule
    public final ChatHarness h = new ChatHarness();

    /**
     * Every send names the room by its session id and gives the message id Bob later sees; callers
     * add the type and content extras.
     */
    private Intent send(String session, long msgId) {
        return h.roomRequest("ACTION_SEND_CHAT_REQUEST", session).putExtra("extra_msg_id", msgId);
    }

    @Test
    public void textStickerAndLocationReachTheOtherUser() throws Exception {
        String session = h.createRoomWithBob();
        h.bob.channel.joinMessageRoom(1, Long.parseLong(session), 10, null);
        h.bob.await("onJoinMessageRoom");

        // Message type 0 with extra_chat_msg reaches Bob as a text message carrying the same id,
        // 101.
        Intent text = send(session, 101).putExtra("extra_msg_type", 0).putExtra("extra_chat_msg", "hi bob");
        assertEquals(1000, h.resultOf(text, "ACTION_SEND_CHAT_REPLY"));
        // Index 3 of onReceiveMessage's arguments holds the MessageInfo.
        MessageInfo got = (MessageInfo) h.bob.await("onReceiveMessage")[3];
        assertEquals(101, got.getMsgId());
        assertEquals("hi bob", got.getMsgText());

        ArrayList<String> stickers = new ArrayList<>();
        stickers.add("sticker-9");
        // Message type 1 with media type 1 takes its sticker ids from extra_shop_content_id_list;
        // Bob's copy must list the same ids in the same order, as the list equality below checks.
        Intent sticker = send(session, 102).putExtra("extra_msg_type", 1).putExtra("extra_media_type", 1)
                .putStringArrayListExtra("extra_shop_content_id_list", stickers);
        assertEquals(1000, h.resultOf(sticker, "ACTION_SEND_CHAT_REPLY"));
        MessageMedia media = ((MessageInfo) h.bob.await("onReceiveMessage")[3]).getMsgMedia();
        assertEquals(MessageMedia.Type.STICKER, media.getType());
        assertEquals(stickers, media.getShopContentIds());

        // Media type 2 carries latitude and longitude as strings plus a geo URL, and
        // extra_chat_msg arrives as the message text.
        Intent location = send(session, 103).putExtra("extra_msg_type", 1).putExtra("extra_media_type", 2)
                .putExtra("extra_latitude", "37.5").putExtra("extra_longitude", "127.0")
                .putExtra("extra_url", "geo:37.5,127.0").putExtra("extra_chat_msg", "here");
        assertEquals(1000, h.resultOf(location, "ACTION_SEND_CHAT_REPLY"));
        got = (MessageInfo) h.bob.await("onReceiveMessage")[3];
        assertEquals(MessageMedia.Type.LOCATION, got.getMsgMedia().getType());
        assertEquals("37.5", got.getMsgMedia().getLatitude());
        assertEquals("here", got.getMsgText());

        // a room this user is not in is refused by the relay
        Intent stranger = send("99999", 104).putExtra("extra_msg_type", 0).putExtra("extra_chat_msg", "x");
        // Room "99999" is never created here, so the reply code must be 3002 rather than 1000.
        assertEquals(3002, h.resultOf(stranger, "ACTION_SEND_CHAT_REPLY"));
    }

    @Test
    public void pushedMessageArrivesAfterAllowChatAndAcksNoticesAndRecallsAreBroadcast() throws Exception {
        // this phone has its key set; the other user opens a room with it while it is offline
        h.lookUp(true, h.bob.user.msisdn);
        // Bob opens the room only after ACTION_ACTIVATE_DONE shows the look-up has finished.
        h.await("ACTION_ACTIVATE_DONE");
        // Bob creates the room with this phone's duid and number; index 1 of onCreateMessageRoom
        // holds the MessageRoom and its id.
        h.bob.channel.createMessageRoom(1, new User(Long.parseLong(h.me.duid), h.msisdn), 10, null);
        long room = ((MessageRoom) h.bob.await("onCreateMessageRoom")[1]).getMsgRoomId();
        h.bob.channel.sendMessage(2, room, 201, MessageInfo.Type.TEXT, "hello from bob", null, 10, null);
        h.bob.await("onSendMessage");

        // Exactly one push is queued for this phone, the one for message 201, and delivering it
        // leads to the forward broadcast checked below.
        assertEquals(1, h.deliverPushes());
        Intent online = h.await("ACTION_FORWARD_ONLINE_MESSAGE");
        assertEquals("hello from bob", online.getStringExtra("extra_chat_msg"));
        // The session id in the broadcast is the room id in decimal, the same form
        // createRoomWithBob returns elsewhere.
        assertEquals(String.valueOf(room), online.getStringExtra("extra_session_id"));
        assertEquals(h.bob.user.msisdn, online.getStringExtra("extra_sender_msisdn"));
        // Bob's delivery callback gets the room id as its first argument, which shows the app
        // acknowledged receipt.
        assertEquals(room, h.bob.await("onReceiveMessageDelivered")[0]);

        // this user's message: delivered to and read by the other user
        String session = String.valueOf(room);
        // Message 202 must reach Bob before his read receipt can name it.
        assertEquals(1000, h.resultOf(send(session, 202).putExtra("extra_msg_type", 0)
                .putExtra("extra_chat_msg", "hi"), "ACTION_SEND_CHAT_REPLY"));
        MessageInfo mine = (MessageInfo) h.bob.await("onReceiveMessage")[3];
        // The delivery ack broadcast lists one entry, for 202.
        assertEquals(1, ((ArrayList<?>) h.await("ACTION_DELIVERY_ACK").getParcelableArrayListExtra("extra_delivery_ack")).size());
        // Bob marks everything up to 202 as read and passes the sent time from his own copy of the
        // message.
        h.bob.channel.readMessageUpto(3, room, 202, MessageInfo.Type.TEXT, Long.parseLong(h.me.duid),
                mine.getSentTimeInMillis(), 10, null);
        // The read arrives as ACTION_ANSWER_BACK, whose first AnswerBackData names the message and
        // Bob as receiver.
        AnswerBackData read = (AnswerBackData) h.await("ACTION_ANSWER_BACK")
                .getParcelableArrayListExtra("extra_answer_back").get(0);
        assertEquals(202, read.msgId);
        assertEquals(h.bob.user.msisdn, read.receiver);

        // a title notice and a recall
        h.bob.channel.changeMessageRoomTitle(4, room, "weekend", 10, null);
        // A title change by Bob reaches the app as a room meta notice carrying the new title.
        assertEquals("weekend", h.await("ACTION_CHANGE_CHATROOM_META_NOTI").getStringExtra("extra_title"));
        // Recalling 201 needs its sent time, which is taken from the earlier forward broadcast;
        // the recall is broadcast with the same id.
        h.bob.channel.recallMessage(5, room, 201, 10, online.getLongExtra("extra_sent_time", 0), null);
        assertEquals(201, h.await("ACTION_RECALLED_MESSAGE").getLongExtra("extra_msg_id", 0));
    }

    @Test
    public void readAcknowledgementsReachTheSender() throws Exception {
        String session = h.createRoomWithBob();
        long room = Long.parseLong(session);
        h.bob.channel.joinMessageRoom(1, room, 10, null);
        h.bob.await("onJoinMessageRoom");
        h.bob.channel.sendMessage(2, room, 301, MessageInfo.Type.TEXT, "read me", null, 10, null);
        Intent online = h.await("ACTION_FORWARD_ONLINE_MESSAGE");

        // The read item mirrors the received message: its id, type 0 for text, Bob as sender, and
        // the sent time from the forward broadcast.
        ReadMessageItem item = new ReadMessageItem();
        item.msgId = 301;
        item.msgType = 0;
        item.senderMsisdn = h.bob.user.msisdn;
        item.sentTime = online.getLongExtra("extra_sent_time", 0);
        assertEquals(1000, h.resultOf(h.roomRequest("ACTION_READ_CHAT_REQUEST", session)
                .putExtra("extra_read_message_item", item), "ACTION_READ_CHAT_REPLY"));
        // The conditional yields 301 only when Bob's read callback lists exactly one message, so
        // this checks that count.
        assertEquals(301, ((ArrayList<?>) h.bob.await("onReceiveMessageRead")[1]).size() == 1 ? 301 : 0);

        // The 30 passed here reaches the app as extra_msg_ttl on the forward broadcast.
        h.bob.channel.sendTimedMessage(3, room, 302, MessageInfo.Type.TEXT, "self-destruct", null, 30, 10, null);
        assertEquals(30, h.await("ACTION_FORWARD_ONLINE_MESSAGE").getIntExtra("extra_msg_ttl", 0));
        // The timed read names the message by a long id and by Bob's number; Bob's timed-read
        // callback then reports 302 at index 1.
        assertEquals(1000, h.resultOf(h.roomRequest("ACTION_READ_TIMED_CHAT_REQUEST", session)
                .putExtra("extra_msg_id", 302L).putExtra("extra_sender_msisdn", h.bob.user.msisdn),
                "ACTION_READ_TIMED_CHAT_REPLY"));
        assertEquals(302L, h.bob.await("onReceiveTimedMessageRead")[1]);
    }

    @Test
    public void recallAnswersTheCallerThroughItsMessenger() throws Exception {
        String session = h.createRoomWithBob();
        h.bob.channel.joinMessageRoom(1, Long.parseLong(session), 10, null);
        h.bob.await("onJoinMessageRoom");
        // The send reply is awaited directly rather than through resultOf, because its
        // extra_sent_time is needed for the recall.
        h.start(send(session, 401).putExtra("extra_msg_type", 0).putExtra("extra_chat_msg", "oops"));
        long sentTime = h.await("ACTION_SEND_CHAT_REPLY").getLongExtra("extra_sent_time", 0);
        h.bob.await("onReceiveMessage");

        // ChatHarness.messenger wraps this list, and awaitMessage waits for the next Message added
        // to it.
        List<Message> replies = new ArrayList<>();
        h.start(h.roomRequest("ACTION_RECALL_MESSAGE_REQUEST", session).putExtra("extra_msg_id", 401L)
                .putExtra("extra_sent_time", sentTime).putExtra("extra_client_callback", ChatHarness.messenger(replies)));
        Message reply = h.awaitMessage(replies);
        // The recall reply comes back as what 10024, with the result in arg1.
        assertEquals(10024, reply.what);
        assertEquals(1000, reply.arg1);
        assertEquals(401L, h.bob.await("onReceiveRecallMessageNoti")[1]);

        // a message that is not this user's cannot be recalled
        h.start(h.roomRequest("ACTION_RECALL_MESSAGE_REQUEST", session).putExtra("extra_msg_id", 999L)
                .putExtra("extra_sent_time", sentTime).putExtra("extra_client_callback", ChatHarness.messenger(replies)));
        // Message 999 is never sent in this room, so the recall is answered with 4001 instead of
        // 1000.
        assertEquals(4001, h.awaitMessage(replies).arg1);
    }

    @Test
    public void typingStatusFlowsWhileSubscribed() throws Exception {
        String session = h.createRoomWithBob();
        long room = Long.parseLong(session);
        h.bob.channel.joinMessageRoom(1, room, 10, null);
        h.bob.await("onJoinMessageRoom");

        // With the subscription in place, Bob's typing state reaches the app as
        // ACTION_TYPING_UPDATED with the state string unchanged.
        assertEquals(1000, h.resultOf(h.roomRequest("ACTION_SUBSCRIBE_TYPING_STATUS", session),
                "ACTION_SUBSCRIBE_TYPING_STATUS_REPLY"));
        h.bob.channel.isTyping(2, room, "active", MessageRoomTypingStatus.TypingStatusContentType.TEXT, 5, 10, null);
        Intent typing = h.await("ACTION_TYPING_UPDATED");
        assertEquals("active", typing.getStringExtra("extra_istyping_state"));

        // Bob subscribes in turn, so this phone's state sent with ACTION_ISTYPING shows up at
        // index 2 of his onTypingUpdated callback.
        h.bob.channel.subscribeTypingStatus(3, room, 10, null);
        h.bob.await("onSubscribeTypingStatusReply");
        h.start(h.roomRequest("ACTION_ISTYPING", session).putExtra("extra_istyping_state", "idle"));
        assertEquals("idle", ((MessageRoomTypingStatus) h.bob.await("onTypingUpdated")[2]).state);

        assertEquals(1000, h.resultOf(h.roomRequest("ACTION_UNSUBSCRIBE_TYPING_STATUS", session),
                "ACTION_UNSUBSCRIBE_TYPING_STATUS_REPLY"));
    }

    @Test
    public void unreadMessagesAreFetchedOnRequest() throws Exception {
        // Bob writes two messages before the app asks for anything and no pushes are delivered
        // here, so the unread request below is what brings them in.
        h.bob.channel.createMessageRoom(1, new User(Long.parseLong(h.me.duid), h.msisdn), 10, null);
        long room = ((MessageRoom) h.bob.await("onCreateMessageRoom")[1]).getMsgRoomId();
        h.bob.channel.sendMessage(2, room, 501, MessageInfo.Type.TEXT, "while you were away", null, 10, null);
        h.bob.channel.sendMessage(3, room, 502, MessageInfo.Type.TEXT, "and this", null, 10, null);
        h.bob.await("onSendMessage");
        h.bob.await("onSendMessage");

        h.start(h.request("ACTION_GET_ALL_UNREAD_MESSAGE_REQUEST"));
        List<String> texts = new ArrayList<>();
        // The two forwards may come in either order, hence the contains checks rather than a fixed
        // sequence.
        texts.add(h.await("ACTION_FORWARD_ONLINE_MESSAGE").getStringExtra("extra_chat_msg"));
        texts.add(h.await("ACTION_FORWARD_ONLINE_MESSAGE").getStringExtra("extra_chat_msg"));
        assertTrue(texts.contains("while you were away"));
        assertTrue(texts.contains("and this"));
    }

    @Test
    public void recallWithoutAServiceIdWorksInARoomTheServiceNoLongerHolds() throws Exception {
        String session = h.createRoomWithBob();
        h.bob.channel.joinMessageRoom(1, Long.parseLong(session), 10, null);
        h.bob.await("onJoinMessageRoom");
        h.start(send(session, 701).putExtra("extra_msg_type", 0).putExtra("extra_chat_msg", "oops"));
        long sentTime = h.await("ACTION_SEND_CHAT_REPLY").getLongExtra("extra_sent_time", 0);
        h.bob.await("onReceiveMessage");

        // the service was restarted, so the room is new to it, and the request carries no service id
        EhMessageRoomManager.getInstance().clearAllSession();
        // After clearAllSession the recall must still return 1000 and reach Bob as a recall notice
        // for 701.
        List<Message> replies = new ArrayList<>();
        h.start(h.roomRequest("ACTION_RECALL_MESSAGE_REQUEST", session).putExtra("extra_msg_id", 701L)
                .putExtra("extra_sent_time", sentTime).putExtra("extra_client_callback", ChatHarness.messenger(replies)));
        assertEquals(1000, h.awaitMessage(replies).arg1);
        assertEquals(701L, h.bob.await("onReceiveRecallMessageNoti")[1]);
    }
}
