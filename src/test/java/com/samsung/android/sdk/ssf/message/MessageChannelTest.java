/*
 * Runs pairs of message-channel users against a StubServer started per test. Each test creates
 * ChannelUser objects by phone number, calls channel methods, then blocks on await with a callback
 * name and checks the callback's arguments by index. The tests cover a one-to-one room with
 * delivery on join, a refused send, a group room, connecting past an unreachable first proxy
 * address, a dropped connection, and public key lookup. The first test also counts threads named
 * ChannelSocket to check that close lets them end.
 */
package com.samsung.android.sdk.ssf.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.message.io.MessageInfo;
import com.samsung.android.sdk.ssf.message.io.MessageResult;
import com.samsung.android.sdk.ssf.message.io.MessageResultCode;
import com.samsung.android.sdk.ssf.message.io.MessageRoom;
import com.samsung.android.sdk.ssf.message.io.PublicKeySet;
import com.samsung.android.sdk.ssf.message.io.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

import server.ChatService;
import server.StubServer;

/**
 * The SDK's message client against the stand-in relay: two users, each with a key set fetched
 * through MessageSecurity and an authenticated MessageChannel. The SDK is used by another app, so
 * a plain application hosts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageChannelTest {

    @Test
    public void channelsAuthenticateAndExchangeAMessageThroughTheRelay() throws Exception {
        StubServer server = StubServer.start();
        // Taken before any user exists, so the final check compares against whatever threads were
        // already running, including any left by earlier tests.
        long threadsBefore = channelThreads();
        ChannelUser alice = new ChannelUser(server, "821011110001");
        ChannelUser bob = new ChannelUser(server, "821011110002");

        // The single-User overload is expected to make a one-to-one room; onCreateMessageRoom
        // gives the room at index 1 and the MessageResult at index 2.
        alice.channel.createMessageRoom(1, new User(bob.duid, bob.user.msisdn), 10, null);
        Object[] created = alice.await("onCreateMessageRoom");
        assertEquals(ResultCode.SUCCEEDED, ((MessageResult) created[2]).getResultCode());
        long roomId = ((MessageRoom) created[1]).getMsgRoomId();

        alice.channel.sendMessage(2, roomId, 500, MessageInfo.Type.TEXT, "hello bob", null, 10, null);
        // For onSendMessage the MessageResult sits at index 3, not 2 as for room creation.
        assertEquals(ResultCode.SUCCEEDED, ((MessageResult) alice.await("onSendMessage")[3]).getResultCode());

        // Bob was offline: the message waits until he joins the room.
        bob.channel.joinMessageRoom(3, roomId, 10, null);
        MessageRoom joined = (MessageRoom) bob.await("onJoinMessageRoom")[1];
        assertEquals(2, joined.getMsgRoomMemberList().size());
        assertEquals(MessageRoom.Type.SINGLE, joined.getMsgRoomType());
        // Index 0 is the room id, 1 the sender's duid, and 3 the MessageInfo.
        Object[] received = bob.await("onReceiveMessage");
        assertEquals(roomId, received[0]);
        assertEquals(alice.duid, received[1]);
        assertEquals("hello bob", ((MessageInfo) received[3]).getMsgText());
        // Alice's delivery notice names the same room, so it arrives only after Bob has received
        // the message.
        assertEquals(roomId, alice.await("onReceiveMessageDelivered")[0]);

        // A room that Bob is not in is refused with the relay's code.
        bob.channel.sendMessage(4, roomId + 1000, 501, MessageInfo.Type.TEXT, "nobody", null, 10, null);
        // The failure comes back through onSendMessage with a non-success code at the usual index
        // 3, not through onError.
        assertEquals(63002, ((MessageResult) bob.await("onSendMessage")[3]).getResultCode());

        // A group room of two members is still a group room to the one who joins it.
        ArrayList<User> invited = new ArrayList<>();
        invited.add(new User(bob.duid, bob.user.msisdn));
        // The list-and-title overload is the one that yields a GROUP room, even though the list
        // holds only Bob.
        alice.channel.createMessageRoom(5, invited, "two of us", 10, null);
        long groupId = ((MessageRoom) alice.await("onCreateMessageRoom")[1]).getMsgRoomId();
        bob.channel.joinMessageRoom(6, groupId, 10, null);
        MessageRoom group = (MessageRoom) bob.await("onJoinMessageRoom")[1];
        assertEquals(2, group.getMsgRoomMemberList().size());
        assertEquals(MessageRoom.Type.GROUP, group.getMsgRoomType());
        alice.channel.close();
        bob.channel.close();
        // closed channels leave no threads behind
        long end = System.currentTimeMillis() + 15000;
        // Threads may finish some time after close returns, so this polls every 20 ms for up to 15
        // s; the assert below fails if any extra thread is still alive.
        while (channelThreads() > threadsBefore && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(threadsBefore, channelThreads());
    }

    @Test
    public void aChannelWhosePrimaryProxyIsDownConnectsThroughTheSecondary() throws Exception {
        StubServer server = StubServer.start();
        // Binding port 0 takes a free local port; closing it at once leaves a port where
        // connections are refused.
        ServerSocket down = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        down.close();
        // The third argument makes that refused address Alice's primary proxy. A successful room
        // creation therefore shows the channel reached the relay another way.
        ChannelUser alice = new ChannelUser(server, "821011110007", "127.0.0.1:" + down.getLocalPort());
        ChannelUser bob = new ChannelUser(server, "821011110008");

        alice.channel.createMessageRoom(1, new User(bob.duid, bob.user.msisdn), 10, null);
        assertEquals(ResultCode.SUCCEEDED, ((MessageResult) alice.await("onCreateMessageRoom")[2]).getResultCode());
        alice.channel.close();
        bob.channel.close();
    }

    @Test
    public void aDroppedChannelFailsItsRequestAndTheNextRequestConnectsAgain() throws Exception {
        StubServer server = StubServer.start();
        ChannelUser alice = new ChannelUser(server, "821011110005");
        ChannelUser bob = new ChannelUser(server, "821011110006");
        alice.channel.createMessageRoom(1, new User(bob.duid, bob.user.msisdn), 10, null);
        long roomId = ((MessageRoom) alice.await("onCreateMessageRoom")[1]).getMsgRoomId();

        // The relay drops the connection instead of answering: the request fails now, not at its
        // 30 s timeout, and the next one goes over a new channel.
        ChatService.get().dropNextRequest = true;
        alice.channel.sendMessage(2, roomId, 500, MessageInfo.Type.TEXT, "lost", null, 30, null);
        // onError carries the code at index 1; the test expects it well before the 30 s timeout
        // given to this send.
        assertEquals(MessageResultCode.CHANNEL_NOT_CONNECTED, alice.await("onError")[1]);
        // A new message id is used, and the same room still works over the reconnected channel.
        alice.channel.sendMessage(3, roomId, 501, MessageInfo.Type.TEXT, "again", null, 10, null);
        assertEquals(ResultCode.SUCCEEDED, ((MessageResult) alice.await("onSendMessage")[3]).getResultCode());
        alice.channel.close();
        bob.channel.close();
    }

    /**
     * Counts live JVM threads by name prefix only, so threads from other sources with that prefix
     * would also be counted.
     */
    private static long channelThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("ChannelSocket")).count();
    }

    @Test
    public void secureTalkPublicKeysAreSetAndFetched() throws Exception {
        StubServer server = StubServer.start();
        ChannelUser alice = new ChannelUser(server, "821011110003");
        ChannelUser bob = new ChannelUser(server, "821011110004");
        // Only Bob publishes keys, so Alice's duid in the lookup should yield no entry.
        bob.setPublicKey("pub-bob", "sign-bob");

        // One-element arrays let the anonymous listener hand its results back to the test thread.
        final PublicKeySet[][] keys = new PublicKeySet[1][];
        final Object[] lookup = new Object[1];
        ArrayList<Long> duids = new ArrayList<>();
        duids.add(bob.duid);
        duids.add(alice.duid);
        // The last argument is echoed back as the listener's id, which the test checks to match
        // this call.
        MessageSecurity.getPublicKey(alice.client, 6, duids, new SsfListener() {
            @Override
            public void onProgress(int what, int progress, Object id) {
            }

            @Override
            public void onResponse(int what, Object result, SsfResult error, Object id) {
                lookup[0] = id;
                keys[0] = (PublicKeySet[]) result;
            }
        }, "lookup 1");
        long end = System.currentTimeMillis() + 15000;
        // Robolectric runs main-looper work only when idled, so each pass idles it in case the
        // listener's response was posted there. The loop stops once keys arrive or 15 s pass.
        while (keys[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // the reply carries the caller's own data; only the user who has published keys is listed
        assertEquals("lookup 1", lookup[0]);
        assertEquals(1, keys[0].length);
        // The chat id is the duid as a decimal string.
        assertEquals(String.valueOf(bob.duid), keys[0][0].getChatId());
        assertEquals("pub-bob", keys[0][0].getPublickey());
    }
}
