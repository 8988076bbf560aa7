/*
 * Stand-in for the chat backend: the REST calls under fmsg/v1 (key set, chat id and msisdn lookup,
 * secure-talk public keys) and the TCP message proxy ("msgproxy-primary/secondary"), a relay on
 * its own port that authenticates each channel, keeps rooms and members in memory, forwards each
 * message to the other members' channels or holds it as unread (with the push the push app would
 * deliver), and answers each request with its reply type. Frames: [version][type][length, 4 bytes
 * big-endian] + AES-256-CBC of the SSMGPB body; type 0/1 use the shared gpbauthkey, the rest the
 * user's key. DUIDs on the wire are masked with the service id (duid | svcId << 10).
 */
package server;

import com.samsung.android.sdk.ssf.message.io.SSMGPB;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ChatService {
    /** Port of the TCP relay on 127.0.0.1; the sign-in stand-in lists it as msgproxy-primary/secondary. */
    public static int tcpPort;

    private static final long SERVICE_MASK = 0xFC00L;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static ChatService sInstance;

    private final StubServer mServer;
    private final String mGpbAuthKey = newKey();
    /** duid -> {key, expiredkey} */
    private final Map<String, String[]> mKeys = new ConcurrentHashMap<>();
    /** duid -> {publickey, signkey} */
    private final Map<Long, String[]> mPublicKeys = new ConcurrentHashMap<>();
    private final Map<Long, Room> mRooms = new HashMap<>();
    private final Map<Long, Channel> mChannels = new ConcurrentHashMap<>();
    /** masking duid -> inbox entries held for it */
    private final Map<Long, List<SSMGPB.InboxEntry>> mUnread = new HashMap<>();
    /** duid -> push payloads (appData) the push app would deliver */
    private final Map<String, List<String>> mPushes = new HashMap<>();
    /** forward request id -> {receiver masking duid, entry}, until the receiver answers */
    private final Map<Long, Object[]> mForwards = new HashMap<>();
    /** When set, the relay drops the channel of the next request instead of answering it. */
    public volatile boolean dropNextRequest;
    private final AtomicLong mIds = new AtomicLong(System.currentTimeMillis() << 8);

    private static class Room {
        long id;
        SSMGPB.ChatType type;
        String title = "";
        int ttl;
        long owner;
        final LinkedHashSet<Long> members = new LinkedHashSet<>();
        final Set<Long> typingSubscribers = new LinkedHashSet<>();
        /** masking duid -> last entry read / delivered by that member */
        final Map<Long, SSMGPB.InboxEntry> readMarks = new HashMap<>();
        final Map<Long, SSMGPB.InboxEntry> deliveryMarks = new HashMap<>();
        final Map<Long, SSMGPB.InboxEntry> messages = new HashMap<>();
    }

    private static class Channel {
        Socket socket;
        DataOutputStream out;
        long maskingDuid;
        String key;
        final List<Object[]> held = new ArrayList<>();
    }

    public static void register(StubServer s) throws IOException {
        ChatService chat = new ChatService(s);
        sInstance = chat;
        s.userRoute("GET", "/fmsg/v1/version/key", chat::getKey);
        s.userRoute("POST", "/fmsg/v1/contact/chatid", chat::getChatIds);
        s.userRoute("POST", "/fmsg/v1/contact/msisdn", chat::getMsisdns);
        s.userRoute("POST", "/fmsg/v1/version/publickey", chat::setPublicKey);
        s.userRoute("GET", "/fmsg/v1/version/publickey", chat::getPublicKeys);

        ServerSocket relay = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        tcpPort = relay.getLocalPort();
        Thread acceptor = new Thread(() -> chat.accept(relay), "chat-relay");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static ChatService get() { return sInstance; }

    private ChatService(StubServer server) { mServer = server; }

    // ---- REST ----

    private static String newKey() {
        byte[] b = new byte[48];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** The key set of a user; reset=true makes a new key and keeps the old one as expiredkey. */
    private StubServer.Response getKey(StubServer.Request r) {
        String[] keys = mKeys.computeIfAbsent(r.user.duid, d -> new String[] {newKey(), null});
        if ("true".equals(r.query.get("reset"))) {
            keys = new String[] {newKey(), keys[0]};
            mKeys.put(r.user.duid, keys);
        }
        Map<String, String> m = new HashMap<>();
        m.put("key", keys[0]);
        m.put("expiredkey", keys[1]);
        m.put("gpbauthkey", mGpbAuthKey);
        return StubServer.Response.json(m);
    }

    private StubServer.User userByMsisdn(String msisdn) {
        if (msisdn == null) return null;
        String digits = msisdn.replaceAll("[^0-9]", "");
        for (StubServer.User u : mServer.usersByDuid.values()) {
            String own = u.msisdn == null ? "" : u.msisdn.replaceAll("[^0-9]", "");
            if (!own.isEmpty() && !digits.isEmpty() && (own.endsWith(digits) || digits.endsWith(own))) return u;
        }
        return null;
    }

    /** {"phonenumberList":[{phonenumber, ccc, msisdn}]} -> {"chatidList":[{msisdn, chatid}]}, chatid 0 for no user. */
    @SuppressWarnings("unchecked")
    private StubServer.Response getChatIds(StubServer.Request r) {
        Map<String, Object> body = r.json(Map.class);
        List<Map<String, Object>> list = (List<Map<String, Object>>) body.get("phonenumberList");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> pn : list) {
            String msisdn = (String) (pn.get("msisdn") != null ? pn.get("msisdn") : pn.get("phonenumber"));
            StubServer.User u = userByMsisdn(msisdn);
            Map<String, Object> e = new HashMap<>();
            e.put("msisdn", msisdn);
            e.put("chatid", u == null ? 0L : Long.parseLong(u.duid));
            out.add(e);
        }
        Map<String, Object> m = new HashMap<>();
        m.put("chatidList", out);
        return StubServer.Response.json(m);
    }

    /** {"chatidList":[id]} -> {"msisdnList":[{msisdn, chatid}]} for the ids of users. */
    @SuppressWarnings("unchecked")
    private StubServer.Response getMsisdns(StubServer.Request r) {
        Map<String, Object> body = r.json(Map.class);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Number id : (List<Number>) body.get("chatidList")) {
            StubServer.User u = mServer.usersByDuid.get(String.valueOf(id.longValue() & ~SERVICE_MASK));
            if (u == null) continue;
            Map<String, Object> e = new HashMap<>();
            e.put("msisdn", u.msisdn);
            e.put("chatid", id.longValue());
            out.add(e);
        }
        Map<String, Object> m = new HashMap<>();
        m.put("msisdnList", out);
        return StubServer.Response.json(m);
    }

    @SuppressWarnings("unchecked")
    private StubServer.Response setPublicKey(StubServer.Request r) {
        Map<String, Object> body = r.json(Map.class);
        String publicKey = (String) body.get("publickey");
        String signKey = (String) body.get("signkey");
        if (publicKey == null || signKey == null) return StubServer.Response.error(400, 40001, "no key");
        mPublicKeys.put(Long.parseLong(r.user.duid), new String[] {publicKey, signKey});
        return StubServer.Response.json(body);
    }

    /** ?chatid=a,b -> [{chatid, publickey, signkey}] for the ids that have set one. */
    private StubServer.Response getPublicKeys(StubServer.Request r) {
        List<Map<String, String>> out = new ArrayList<>();
        String ids = r.query.get("chatid");
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            String[] keys = id.isEmpty() ? null : mPublicKeys.get(Long.parseLong(id.trim()) & ~SERVICE_MASK);
            if (keys == null) continue;
            Map<String, String> e = new HashMap<>();
            e.put("chatid", id.trim());
            e.put("publickey", keys[0]);
            e.put("signkey", keys[1]);
            out.add(e);
        }
        return StubServer.Response.json(out);
    }

    /** The push payloads held for a user since the last call (for the test's stand-in push app). */
    public synchronized List<String> takePushes(String duid) {
        List<String> l = mPushes.remove(duid);
        return l == null ? new ArrayList<>() : l;
    }

    // ---- TCP relay ----

    private static byte[] aes(int mode, String hexKey, byte[] data) {
        try {
            byte[] k = new byte[hexKey.length() / 2];
            for (int i = 0; i < k.length; i++) k[i] = (byte) Integer.parseInt(hexKey.substring(2 * i, 2 * i + 2), 16);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, new SecretKeySpec(k, 0, 32, "AES"), new IvParameterSpec(k, 32, k.length - 32));
            return c.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    private void accept(ServerSocket relay) {
        while (true) {
            try {
                Socket s = relay.accept();
                Thread t = new Thread(() -> serve(s), "chat-channel");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        Channel ch = new Channel();
        ch.socket = s;
        try {
            ch.out = new DataOutputStream(s.getOutputStream());
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            while (true) {
                in.readUnsignedByte();
                int type = in.readUnsignedByte();
                int len = in.readInt();
                if (len < 0 || len > 500000) break;
                byte[] body = new byte[len];
                in.readFully(body);
                if (type != 0 && dropNextRequest) {
                    dropNextRequest = false;
                    break;
                }
                synchronized (this) {
                    if (type != 0 && ch.key == null) {
                        // a request before the channel's authentication waits for it
                        ch.held.add(new Object[] {type, body});
                        continue;
                    }
                    byte[] plain = aes(Cipher.DECRYPT_MODE, type == 0 ? mGpbAuthKey : ch.key, body);
                    if (plain != null) handle(ch, type, plain);
                }
            }
        } catch (IOException e) {
            // channel closed
        } finally {
            synchronized (this) {
                if (ch.maskingDuid != 0 && mChannels.get(ch.maskingDuid) == ch) mChannels.remove(ch.maskingDuid);
            }
            try { s.close(); } catch (IOException ignored) { }
        }
    }

    private void send(Channel ch, int type, com.google.protobuf.MessageLite msg) {
        byte[] body = aes(Cipher.ENCRYPT_MODE, type == 1 ? mGpbAuthKey : ch.key, msg.toByteArray());
        try {
            synchronized (ch) {
                ch.out.writeByte(0);
                ch.out.writeByte(type);
                ch.out.writeInt(body.length);
                ch.out.write(body);
                ch.out.flush();
            }
        } catch (IOException e) {
            // the reader thread drops the channel
        }
    }

    private static SSMGPB.Result result(int code, String msg) {
        return SSMGPB.Result.newBuilder().setCode(code).setMsg(msg).build();
    }

    private static final SSMGPB.Result OK = result(1000, "OK");

    private StubServer.User user(long maskingDuid) {
        return mServer.usersByDuid.get(String.valueOf(maskingDuid & ~SERVICE_MASK));
    }

    private String msisdn(long maskingDuid) {
        StubServer.User u = user(maskingDuid);
        return u == null ? null : u.msisdn;
    }

    private void handle(Channel ch, int type, byte[] plain) throws IOException {
        if (type == 0) {
            SSMGPB.ChannelAuthRequest req = SSMGPB.ChannelAuthRequest.parseFrom(plain);
            StubServer.User u = mServer.usersByToken.get(req.getAccessToken());
            boolean ok = u != null && user(req.getUserId()) == u;
            if (ok) {
                ch.maskingDuid = req.getUserId();
                ch.key = mKeys.computeIfAbsent(u.duid, d -> new String[] {newKey(), null})[0];
                mChannels.put(ch.maskingDuid, ch);
            }
            send(ch, 1, SSMGPB.ChannelAuthReply.newBuilder().setRequestId(req.getRequestId())
                    .setResult(ok ? OK : result(2001, "invalid access token")).build());
            if (ok) {
                for (Object[] held : ch.held) {
                    byte[] p = aes(Cipher.DECRYPT_MODE, ch.key, (byte[]) held[1]);
                    if (p != null) handle(ch, (Integer) held[0], p);
                }
                ch.held.clear();
            }
            return;
        }
        if (ch.maskingDuid == 0) return;
        long me = ch.maskingDuid;
        switch (type) {
            case 8: createRoom(ch, SSMGPB.CreateChatroomRequest.parseFrom(plain)); break;
            case 10: chat(ch, SSMGPB.ChatRequest.parseFrom(plain)); break;
            case 12: allowChat(ch, SSMGPB.AllowChatRequest.parseFrom(plain)); break;
            case 14: {
                SSMGPB.GetAllUnreadMessageRequest req = SSMGPB.GetAllUnreadMessageRequest.parseFrom(plain);
                send(ch, 15, SSMGPB.GetAllUnreadMessageReply.newBuilder().setRequestId(req.getRequestId()).setResult(OK).build());
                List<SSMGPB.InboxEntry> held = mUnread.remove(me);
                if (held != null && !held.isEmpty()) {
                    send(ch, 18, SSMGPB.ForwardUnreadMessage.newBuilder().setRequestId(mIds.incrementAndGet())
                            .addAllInboxEntries(held).build());
                }
                break;
            }
            case 17: {
                SSMGPB.ForwardOnlineMessageReply reply = SSMGPB.ForwardOnlineMessageReply.parseFrom(plain);
                Object[] fwd = mForwards.remove(reply.getRequestId());
                if (fwd != null) delivered((Long) fwd[0], (SSMGPB.InboxEntry) fwd[1], reply.getMarkAsRead());
                break;
            }
            case 20: {
                SSMGPB.ReadMessageRequest req = SSMGPB.ReadMessageRequest.parseFrom(plain);
                Room room = member(req.getChatroomId(), me);
                if (room != null) ack(room, me, req.getInboxEntry(), SSMGPB.MsgType.ANSWER_BACK);
                send(ch, 21, SSMGPB.ReadMessageReply.newBuilder().setRequestId(req.getRequestId())
                        .setChatroomId(req.getChatroomId()).setResult(room == null ? notMember() : OK).build());
                break;
            }
            case 22: {
                SSMGPB.EndChatRequest req = SSMGPB.EndChatRequest.parseFrom(plain);
                for (SSMGPB.EndChatEntry e : req.getEndChatEntriesList()) {
                    Room room = member(e.getChatroomId(), me);
                    if (room == null) continue;
                    room.members.remove(me);
                    room.typingSubscribers.remove(me);
                    notice(room, me, "LEAVE", me, null);
                    if (room.members.isEmpty()) mRooms.remove(room.id);
                }
                send(ch, 23, SSMGPB.EndChatReply.newBuilder().setRequestId(req.getRequestId()).setResult(OK).build());
                break;
            }
            case 24: invite(ch, SSMGPB.InviteRequest.parseFrom(plain)); break;
            case 26:
            case 40: removeMembers(ch, type, SSMGPB.RemoveMemberRequest.parseFrom(plain)); break;
            case 28: {
                SSMGPB.ChangeOwnerRequest req = SSMGPB.ChangeOwnerRequest.parseFrom(plain);
                Room room = member(req.getChatroomId(), me);
                SSMGPB.Result res = room == null ? notMember() : room.owner != me ? result(3007, "not the owner")
                        : !room.members.contains(req.getNewOwner()) ? result(3002, "new owner is not a member") : OK;
                if (res == OK) room.owner = req.getNewOwner();
                send(ch, 29, SSMGPB.ChangeOwnerReply.newBuilder().setRequestId(req.getRequestId())
                        .setChatroomId(req.getChatroomId()).setResult(res).setSentTime(System.currentTimeMillis()).build());
                break;
            }
            case 30: {
                SSMGPB.ChangeChatroomMetaRequest req = SSMGPB.ChangeChatroomMetaRequest.parseFrom(plain);
                Room room = member(req.getChatroomId(), me);
                if (room != null && req.hasTitle()) {
                    room.title = req.getTitle();
                    notice(room, me, "CHATROOM_TITLE_UPDATED", me, room.title);
                }
                if (room != null && req.hasMsgTtl()) {
                    room.ttl = req.getMsgTtl();
                    notice(room, me, "CHATROOM_MSG_TTL_UPDATED", me, String.valueOf(room.ttl));
                }
                send(ch, 31, SSMGPB.ChangeChatroomMetaReply.newBuilder().setRequestId(req.getRequestId())
                        .setChatroomId(req.getChatroomId()).setResult(room == null ? notMember() : OK).build());
                break;
            }
            case 32: {
                SSMGPB.SubscribeTypingStatus req = SSMGPB.SubscribeTypingStatus.parseFrom(plain);
                Room room = member(req.getChatroomId(), me);
                if (room != null) room.typingSubscribers.add(me);
                send(ch, 33, SSMGPB.SubscribeTypingStatusReply.newBuilder().setRequestId(req.getRequestId())
                        .setChatroomId(req.getChatroomId()).setResult(room == null ? notMember() : OK).build());
                break;
            }
            case 34: {
                SSMGPB.UnsubscribeTypingStatus req = SSMGPB.UnsubscribeTypingStatus.parseFrom(plain);
                Room room = member(req.getChatroomId(), me);
                if (room != null) room.typingSubscribers.remove(me);
                send(ch, 35, SSMGPB.UnsubscribeTypingStatusReply.newBuilder().setRequestId(req.getRequestId())
                        .setChatroomId(req.getChatroomId()).setResult(room == null ? notMember() : OK).build());
                break;
            }
            case 36: {
                SSMGPB.IsTyping req = SSMGPB.IsTyping.parseFrom(plain);
                Room room = member(req.getChatroomId(), me);
                if (room == null) break;
                SSMGPB.TypingUpdated upd = SSMGPB.TypingUpdated.newBuilder().setRequestId(req.getRequestId())
                        .setChatroomId(room.id).setSender(me).setState(req.getState()).setContentType(req.getContentType()).build();
                for (long sub : room.typingSubscribers) {
                    Channel c = mChannels.get(sub);
                    if (sub != me && c != null) send(c, 37, upd);
                }
                break;
            }
            case 38: {
                SSMGPB.RecallMessageRequest req = SSMGPB.RecallMessageRequest.parseFrom(plain);
                Room room = member(req.getChatroomId(), me);
                SSMGPB.InboxEntry msg = room == null ? null : room.messages.get(req.getMsgId());
                SSMGPB.Result res = room == null ? notMember() : msg == null || msg.getSender() != me
                        ? result(4001, "no such message of the sender") : OK;
                if (res == OK) {
                    room.messages.remove(req.getMsgId());
                    for (List<SSMGPB.InboxEntry> held : mUnread.values()) held.removeIf(e -> e.getChatroomId() == room.id && e.getMsgId() == req.getMsgId());
                    forwardToOthers(room, me, msg.toBuilder().setMsgType(SSMGPB.MsgType.RECALL).clearChatMsg().build());
                }
                send(ch, 39, SSMGPB.RecallMessageReply.newBuilder().setRequestId(req.getRequestId())
                        .setChatroomId(req.getChatroomId()).setResult(res).build());
                break;
            }
            case 46: {
                SSMGPB.UnsealMessageRequest req = SSMGPB.UnsealMessageRequest.parseFrom(plain);
                Room room = member(req.getChatroomId(), me);
                SSMGPB.InboxEntry msg = room == null ? null : room.messages.get(req.getMsgId());
                SSMGPB.Result res = room == null ? notMember() : msg == null ? result(4001, "no such message") : OK;
                if (res == OK) ack(room, me, msg, SSMGPB.MsgType.READ_TIMED_ACK);
                send(ch, 47, SSMGPB.UnsealMessageReply.newBuilder().setRequestId(req.getRequestId())
                        .setChatroomId(req.getChatroomId()).setResult(res).build());
                break;
            }
            default:
                break;
        }
    }

    private static SSMGPB.Result notMember() { return result(3002, "not a member of the chatroom"); }

    private Room member(long roomId, long me) {
        Room room = mRooms.get(roomId);
        return room != null && room.members.contains(me) ? room : null;
    }

    /** Receivers that are no users are listed as invalid; with none left the room is not made (3003). */
    private void createRoom(Channel ch, SSMGPB.CreateChatroomRequest req) {
        SSMGPB.WrongReceiverDetail.Builder wrong = SSMGPB.WrongReceiverDetail.newBuilder();
        Room room = new Room();
        room.members.add(ch.maskingDuid);
        for (long r : req.getReceiversList()) {
            if (user(r) == null || (r & SERVICE_MASK) != (ch.maskingDuid & SERVICE_MASK)) wrong.addInvalidReceivers(r);
            else room.members.add(r);
        }
        SSMGPB.CreateChatroomReply.Builder reply = SSMGPB.CreateChatroomReply.newBuilder().setRequestId(req.getRequestId());
        if (room.members.size() == 1) {
            reply.setResult(result(3003, "invalid receiver").toBuilder().setWrongReceiverDetail(wrong));
        } else {
            room.id = mIds.incrementAndGet();
            room.type = req.getChatType();
            room.title = req.getChatroomTitle();
            room.owner = ch.maskingDuid;
            mRooms.put(room.id, room);
            reply.setChatroomId(room.id).setMsgTtl(room.ttl);
            reply.setResult(wrong.getInvalidReceiversCount() == 0 ? OK
                    : result(1001, "some receivers are invalid").toBuilder().setWrongReceiverDetail(wrong).build());
        }
        send(ch, 9, reply.build());
    }

    /** Each message gets its sent time; the reply lists them all, also when the room refuses them. */
    private void chat(Channel ch, SSMGPB.ChatRequest req) {
        Room room = member(req.getChatroomId(), ch.maskingDuid);
        SSMGPB.ChatReply.Builder reply = SSMGPB.ChatReply.newBuilder().setRequestId(req.getRequestId())
                .setChatroomId(req.getChatroomId());
        for (SSMGPB.ChatMessageParam p : req.getChatMessageParamsList()) {
            long now = System.currentTimeMillis();
            reply.addProcessedMessageEntries(SSMGPB.ProcessedMessageEntry.newBuilder().setMsgId(p.getMsgId()).setSentTime(now));
            if (room == null) continue;
            SSMGPB.InboxEntry.Builder e = SSMGPB.InboxEntry.newBuilder().setChatroomId(room.id).setChatType(room.type)
                    .setMsgId(p.getMsgId()).setMsgType(p.getMsgType()).setSender(ch.maskingDuid).setSentTime(now)
                    .setChatMsg(p.getChatMsg());
            if (p.hasMsgTtl()) e.setMsgTtl(p.getMsgTtl());
            room.messages.put(p.getMsgId(), e.build());
            forwardToOthers(room, ch.maskingDuid, e.build());
        }
        send(ch, 11, reply.setResult(room == null ? notMember() : OK).build());
    }

    /** Sends an entry to every member but the sender: to its channel, or held as unread with a push. */
    private void forwardToOthers(Room room, long sender, SSMGPB.InboxEntry entry) {
        for (long m : room.members) {
            if (m != sender) forward(room, m, entry.toBuilder().setReceiver(m).build());
        }
    }

    private void forward(Room room, long to, SSMGPB.InboxEntry entry) {
        Channel c = mChannels.get(to);
        if (c == null) {
            mUnread.computeIfAbsent(to, k -> new ArrayList<>()).add(entry);
            push(to, entry);
            return;
        }
        long fwdId = mIds.incrementAndGet();
        if (entry.getMsgType() == SSMGPB.MsgType.TEXT || entry.getMsgType() == SSMGPB.MsgType.MEDIA) {
            mForwards.put(fwdId, new Object[] {to, entry});
        }
        send(c, 16, SSMGPB.ForwardOnlineMessage.newBuilder().setRequestId(fwdId).setChatroomId(room.id)
                .setChatType(room.type).setInboxEntry(entry).build());
    }

    /** The push the push app would hand the receiver's device: appData with the AES+Base64 text. */
    private void push(long to, SSMGPB.InboxEntry entry) {
        StubServer.User u = user(to);
        String[] keys = u == null ? null : mKeys.get(u.duid);
        if (keys == null) return;
        Map<String, Object> m = new HashMap<>();
        byte[] enc = aes(Cipher.ENCRYPT_MODE, keys[0], entry.getChatMsg().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        m.put("message", entry.getChatMsg().isEmpty() ? "" : Base64.getEncoder().encodeToString(enc));
        m.put("truncated", false);
        m.put("sentTime", entry.getSentTime());
        m.put("msgID", entry.getMsgId());
        m.put("senderID", String.valueOf(entry.getSender()));
        m.put("receiverID", String.valueOf(to));
        m.put("duid", String.valueOf(to));
        m.put("msgType", entry.getMsgType().getNumber());
        m.put("chatType", entry.getChatType().getNumber());
        m.put("chatroomID", String.valueOf(entry.getChatroomId()));
        m.put("active", true);
        mPushes.computeIfAbsent(u.duid, k -> new ArrayList<>()).add(StubServer.GSON.toJson(m));
    }

    /** The receiver got a message: the sender gets a delivery ack (and a read ack when marked read). */
    private void delivered(long receiver, SSMGPB.InboxEntry entry, boolean read) {
        Room room = mRooms.get(entry.getChatroomId());
        if (room == null) return;
        ack(room, receiver, entry, SSMGPB.MsgType.DELIVERY_ACK);
        if (read) ack(room, receiver, entry, SSMGPB.MsgType.ANSWER_BACK);
    }

    /** Records the member's watermark and tells the message's sender: {msg_id, sent_time, receiver = member}. */
    private void ack(Room room, long member, SSMGPB.InboxEntry entry, SSMGPB.MsgType type) {
        if (type == SSMGPB.MsgType.ANSWER_BACK) room.readMarks.put(member, entry);
        if (type == SSMGPB.MsgType.DELIVERY_ACK) room.deliveryMarks.put(member, entry);
        long sender = entry.getSender();
        if (sender == member || !room.members.contains(sender)) return;
        forward(room, sender, SSMGPB.InboxEntry.newBuilder().setChatroomId(room.id).setChatType(room.type)
                .setMsgId(entry.getMsgId()).setMsgType(type).setSender(member).setReceiver(member)
                .setSentTime(entry.getSentTime()).build());
    }

    /** Opens a room for a member: the reply lists members, watermarks and meta; held messages follow. */
    private void allowChat(Channel ch, SSMGPB.AllowChatRequest req) {
        Room room = member(req.getChatroomId(), ch.maskingDuid);
        SSMGPB.AllowChatReply.Builder reply = SSMGPB.AllowChatReply.newBuilder().setRequestId(req.getRequestId())
                .setChatroomId(req.getChatroomId());
        if (room == null) {
            send(ch, 13, reply.setResult(notMember()).build());
            return;
        }
        if (req.getNeedOrderedChatroomMemberList()) {
            for (long m : room.members) {
                reply.addOrderedChatroomMemberList(SSMGPB.ChatroomMemberStatus.newBuilder().setUserId(m)
                        .setName(String.valueOf(msisdn(m))).setAvailable(user(m) != null));
            }
        }
        if (req.getNeedReadAck()) reply.addAllReadAckEntries(marks(room.readMarks, ch.maskingDuid));
        if (req.getNeedDeliveryAck()) reply.addAllDeliveryAckEntries(marks(room.deliveryMarks, ch.maskingDuid));
        reply.setTitle(room.title).setMsgTtl(room.ttl).setChatType(room.type);
        send(ch, 13, reply.setResult(OK).build());

        List<SSMGPB.InboxEntry> held = mUnread.get(ch.maskingDuid);
        if (held == null) return;
        for (SSMGPB.InboxEntry e : new ArrayList<>(held)) {
            if (e.getChatroomId() != room.id) continue;
            held.remove(e);
            forward(room, ch.maskingDuid, e);
        }
    }

    private static List<SSMGPB.WaterMarkEntry> marks(Map<Long, SSMGPB.InboxEntry> marks, long me) {
        List<SSMGPB.WaterMarkEntry> l = new ArrayList<>();
        for (Map.Entry<Long, SSMGPB.InboxEntry> e : marks.entrySet()) {
            if (e.getKey() == me) continue;
            l.add(SSMGPB.WaterMarkEntry.newBuilder().setUserId(e.getKey()).setMsgId(e.getValue().getMsgId())
                    .setTimestamp(e.getValue().getSentTime()).build());
        }
        return l;
    }

    /** A notice (msg_type 4) to the room: [{userId, type, data1: msisdn of userId, data2}]. */
    private void notice(Room room, long changer, String noticeType, long about, String data2) {
        Map<String, Object> n = new HashMap<>();
        n.put("userId", about);
        n.put("type", noticeType);
        n.put("data1", msisdn(about));
        if (data2 != null) n.put("data2", data2);
        List<Object> list = new ArrayList<>();
        list.add(n);
        SSMGPB.InboxEntry entry = SSMGPB.InboxEntry.newBuilder().setChatroomId(room.id).setChatType(room.type)
                .setMsgId(mIds.incrementAndGet()).setMsgType(SSMGPB.MsgType.NOTI).setSender(changer)
                .setSentTime(System.currentTimeMillis()).setChatMsg(StubServer.GSON.toJson(list)).build();
        forwardToOthers(room, changer, entry);
    }

    private void invite(Channel ch, SSMGPB.InviteRequest req) {
        Room room = member(req.getChatroomId(), ch.maskingDuid);
        SSMGPB.InviteReply.Builder reply = SSMGPB.InviteReply.newBuilder().setRequestId(req.getRequestId())
                .setChatroomId(req.getChatroomId()).setSentTime(System.currentTimeMillis());
        if (room == null) {
            send(ch, 25, reply.setResult(notMember()).build());
            return;
        }
        SSMGPB.WrongReceiverDetail.Builder wrong = SSMGPB.WrongReceiverDetail.newBuilder();
        List<Long> added = new ArrayList<>();
        for (long m : req.getInvitingMembersList()) {
            if (user(m) == null) wrong.addInvalidReceivers(m);
            else if (room.members.add(m)) added.add(m);
        }
        if (!added.isEmpty()) room.type = SSMGPB.ChatType.GROUP;
        for (long m : added) notice(room, ch.maskingDuid, "ENTER", m, null);
        SSMGPB.Result res = wrong.getInvalidReceiversCount() == 0 ? OK
                : result(added.isEmpty() ? 3003 : 1001, "invalid receiver").toBuilder().setWrongReceiverDetail(wrong).build();
        send(ch, 25, reply.setResult(res).build());
    }

    /** Type 26 expels members (owner only); type 40 destroys the room (owner only). */
    private void removeMembers(Channel ch, int type, SSMGPB.RemoveMemberRequest req) {
        Room room = member(req.getChatroomId(), ch.maskingDuid);
        SSMGPB.Result res = room == null ? notMember() : room.owner != ch.maskingDuid ? result(3007, "not the owner") : OK;
        if (type == 40) {
            if (res == OK) {
                for (long m : room.members) if (m != ch.maskingDuid) notice(room, ch.maskingDuid, "LEAVE", m, null);
                mRooms.remove(room.id);
            }
            send(ch, 41, SSMGPB.DestroyChatroomReply.newBuilder().setRequestId(req.getRequestId())
                    .setChatroomId(req.getChatroomId()).setResult(res).build());
            return;
        }
        SSMGPB.WrongReceiverDetail.Builder wrong = SSMGPB.WrongReceiverDetail.newBuilder();
        if (res == OK) {
            for (long m : req.getRemovingMembersList()) {
                if (!room.members.contains(m)) {
                    wrong.addNotExisting(m);
                    continue;
                }
                notice(room, ch.maskingDuid, "EXPELLED", m, null);
                room.members.remove(m);
                room.typingSubscribers.remove(m);
            }
            if (wrong.getNotExistingCount() > 0) {
                res = result(1001, "some are no members").toBuilder().setWrongReceiverDetail(wrong).build();
            }
        }
        send(ch, 27, SSMGPB.RemoveMemberReply.newBuilder().setRequestId(req.getRequestId())
                .setChatroomId(req.getChatroomId()).setResult(res).setSentTime(System.currentTimeMillis()).build());
    }
}
