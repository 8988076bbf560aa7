/*
 * Builds each chat request as a protobuf message and hands it to the ChannelSocket, then turns the
 * socket's answers into listener callbacks. A request sent with a reply type, client bundle and
 * timeout comes back into deliverReply together with its reply. deliverReply takes most callback
 * data (room id, members, message id, title) from that original request and only the result,
 * server ids and times from the reply, so a sender method and its reply branch must stay in step.
 * deliverMessage handles messages the server pushes unasked and writes the answers it expects. The
 * class keeps no state of its own beyond one shared Gson instance, so its static methods can be
 * called in any order.
 */
package com.samsung.android.sdk.ssf.message.server;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.message.MessageChannelListener;
import com.samsung.android.sdk.ssf.message.io.LeaveChatRoomData;
import com.samsung.android.sdk.ssf.message.io.MessageAck;
import com.samsung.android.sdk.ssf.message.io.MessageInfo;
import com.samsung.android.sdk.ssf.message.io.MessageMedia;
import com.samsung.android.sdk.ssf.message.io.MessageResult;
import com.samsung.android.sdk.ssf.message.io.MessageResultCode;
import com.samsung.android.sdk.ssf.message.io.MessageRoom;
import com.samsung.android.sdk.ssf.message.io.MessageRoomResult;
import com.samsung.android.sdk.ssf.message.io.MessageRoomTypingStatus;
import com.samsung.android.sdk.ssf.message.io.NotiMessage;
import com.samsung.android.sdk.ssf.message.io.SSMGPB;
import com.samsung.android.sdk.ssf.message.io.User;
import com.samsung.android.sdk.ssf.message.network.ChannelMessage;
import com.samsung.android.sdk.ssf.message.network.ChannelSocket;
import com.samsung.android.sdk.ssf.message.server.MessagePayload.Type;
import com.samsung.android.sdk.ssf.message.util.DuidMasker;
import com.samsung.android.sdk.ssf.message.util.MessageLog;

import java.util.ArrayList;

/**
 * The message channel's protocol: builds each request as an SSMGPB message and writes it on the
 * ChannelSocket, and turns replies and server messages into MessageChannelListener calls. DUIDs
 * travel masked with the service id.
 */
public class MessageServerProtocol {

    private static final String TAG = MessageServerProtocol.class.getSimpleName();

    /**
     * Goes into every ChannelMessage built here, requests and answers alike.
     */
    private static final int PROTOCOL_VERSION = 0;

    /**
     * Gson instances are thread-safe, so one shared instance serves every static method, including
     * calls made from socket callbacks.
     */
    private static final Gson sGson = new Gson();

    /**
     * The request id goes both into the envelope and, in every caller, into the protobuf body;
     * deliverReply reads it back from the envelope.
     */
    private static <T extends com.google.protobuf.GeneratedMessageLite> ChannelMessage<T> message(long reqId, Type type, T gpbMsg) {
        return new ChannelMessage<T>(reqId, type, gpbMsg, PROTOCOL_VERSION);
    }

    /**
     * The caller's duid is held as a decimal string, so Long.parseLong throws
     * NumberFormatException if it is not numeric.
     */
    private static long myMaskingDuid(SsfClient client, int svcId) {
        return DuidMasker.maskingServiceId(Long.parseLong(client.getDuid()), svcId);
    }

    /**
     * Goes through authenticate rather than send, and the same masked duid fills both the user and
     * the device field.
     */
    public static void sendChannelAuthRequest(ChannelSocket socket, int svcId, long reqId, SsfClient client) {
        long maskingDuid = myMaskingDuid(client, svcId);
        SSMGPB.ChannelAuthRequest request = SSMGPB.ChannelAuthRequest.newBuilder()
                .setRequestId(reqId)
                .setUserId(maskingDuid)
                .setDeviceId(maskingDuid)
                .setAccessToken(client.getAccessToken())
                .setAppId(client.getAppId())
                .build();
        socket.authenticate(message(reqId, Type.ChannelAuthRequest, request));
    }

    /**
     * Answers a server echo by reusing the server's own request id, and uses the one-argument
     * send, so no reply is waited for.
     */
    public static void sendClientEchoReply(ChannelSocket socket, SSMGPB.ClientEcho clientEcho) {
        long reqId = clientEcho.getRequestId();
        socket.send(message(reqId, Type.ClientEchoReply, SSMGPB.ClientEchoReply.newBuilder().setRequestId(reqId).build()));
    }

    /**
     * Receivers are masked in the order given. The reply branch rebuilds the room's member list
     * from this request's receivers, so the caller appears only if listed in users.
     */
    public static void sendCreateChatroomRequest(ChannelSocket socket, SsfClient client, int svcId, long reqId,
            MessageRoom.Type roomType, ArrayList<User> users, String title, int timeoutInSecs, Bundle clientData) {
        SSMGPB.CreateChatroomRequest.Builder builder = SSMGPB.CreateChatroomRequest.newBuilder()
                .setRequestId(reqId)
                .setChatType(roomType.getValue());
        for (User user : users) {
            builder.addReceivers(DuidMasker.maskingServiceId(user.getDuid(), svcId));
        }
        // An absent title leaves the field unset; the CreateChatroomReply branch reads the title
        // back from this request either way.
        if (title != null) {
            builder.setChatroomTitle(title);
        }
        // The request, reply type, client bundle and timeout go to the socket together; the bundle
        // comes back untouched in the listener callback.
        socket.send(message(reqId, Type.CreateChatroomRequest, builder.build()), Type.CreateChatroomReply, clientData, timeoutInSecs);
    }

    /**
     * A join asks for the member list and the room meta; an enter only opens the room.
     */
    public static void sendAllowChatRequest(ChannelSocket socket, long reqId, long msgRoomId, boolean join,
            boolean autoEnter, int timeoutInSecs, Bundle clientData) {
        // The join flag sets both the member list field and the meta field, and deliverReply tests
        // only the member list field to choose between onJoinMessageRoom and onEnterMessageRoom.
        SSMGPB.AllowChatRequest request = SSMGPB.AllowChatRequest.newBuilder()
                .setRequestId(reqId)
                .setChatroomId(msgRoomId)
                .setNeedOrderedChatroomMemberList(join)
                .setNeedChatroomMeta(join)
                .setIsAutoAllow(autoEnter)
                .build();
        socket.send(message(reqId, Type.AllowChatRequest, request), Type.AllowChatReply, clientData, timeoutInSecs);
    }

    /**
     * An empty list still sends a request, and its reply reports an empty room list.
     */
    public static void sendEndChatRequest(ChannelSocket socket, long reqId, ArrayList<LeaveChatRoomData> msgRoomIds,
            int timeoutInSecs, Bundle clientData) {
        SSMGPB.EndChatRequest.Builder builder = SSMGPB.EndChatRequest.newBuilder().setRequestId(reqId);
        for (LeaveChatRoomData data : msgRoomIds) {
            // chatRoomId is a string here and is parsed with Long.parseLong, which throws on a
            // non-numeric id; denyInvitation counts as true only when it equals TRUE_VALUE.
            builder.addEndChatEntries(SSMGPB.EndChatEntry.newBuilder()
                    .setChatroomId(Long.parseLong(data.chatRoomId))
                    .setDenyInvitation(data.denyInvitation == LeaveChatRoomData.TRUE_VALUE));
        }
        socket.send(message(reqId, Type.EndChatRequest, builder.build()), Type.EndChatReply, clientData, timeoutInSecs);
    }

    /**
     * Sent with the RemoveMemberRequest body and no members, the way the chat engine sends it.
     */
    public static void sendDestroyChatroomRequest(ChannelSocket socket, long reqId, long msgRoomId, int timeoutInSecs,
            Bundle clientData) {
        // The DestroyChatroomReply branch casts the stored request to RemoveMemberRequest, so the
        // body type used here must not change alone.
        SSMGPB.RemoveMemberRequest request = SSMGPB.RemoveMemberRequest.newBuilder()
                .setRequestId(reqId).setChatroomId(msgRoomId).build();
        socket.send(message(reqId, Type.DestroyChatroomRequest, request), Type.DestroyChatroomReply, clientData, timeoutInSecs);
    }

    /**
     * The reply branch reports the caller's own duid as the old owner and unmasks the new owner
     * back from this request.
     */
    public static void sendChangeOwnerRequest(ChannelSocket socket, SsfClient client, int svcId, long reqId,
            long msgRoomId, long newOwnerDuid, int timeoutInSecs, Bundle clientData) {
        SSMGPB.ChangeOwnerRequest request = SSMGPB.ChangeOwnerRequest.newBuilder()
                .setRequestId(reqId)
                .setChatroomId(msgRoomId)
                .setNewOwner(DuidMasker.maskingServiceId(newOwnerDuid, svcId))
                .build();
        socket.send(message(reqId, Type.ChangeOwnerRequest, request), Type.ChangeOwnerReply, clientData, timeoutInSecs);
    }

    /**
     * Either the title (non-null) or the message life time (not -1) is changed.
     */
    public static void sendChangeChatroomMetaRequest(ChannelSocket socket, long reqId, long msgRoomId, String title,
            int msgLifeTimeInSecs, int timeoutInSecs, Bundle clientData) {
        // The two fields are independent; when both are given, the reply branch sees hasTitle and
        // fires only the title callback.
        SSMGPB.ChangeChatroomMetaRequest.Builder builder = SSMGPB.ChangeChatroomMetaRequest.newBuilder()
                .setRequestId(reqId).setChatroomId(msgRoomId);
        if (title != null) {
            builder.setTitle(title);
        }
        // If neither is given, the request carries only the room id and the reply is reported
        // through the life time callback with getMsgTtl's unset value.
        if (msgLifeTimeInSecs != -1) {
            builder.setMsgTtl(msgLifeTimeInSecs);
        }
        socket.send(message(reqId, Type.ChangeChatroomMetaRequest, builder.build()), Type.ChangeChatroomMetaReply, clientData, timeoutInSecs);
    }

    public static void sendInviteRequest(ChannelSocket socket, SsfClient client, int svcId, long reqId, long msgRoomId,
            ArrayList<User> users, int timeoutInSecs, Bundle clientData) {
        // Invitees are masked in order; the InviteReply branch removes the refused ones from this
        // same list, so the masked values must match the server's.
        SSMGPB.InviteRequest.Builder builder = SSMGPB.InviteRequest.newBuilder()
                .setRequestId(reqId).setChatroomId(msgRoomId);
        for (User user : users) {
            builder.addInvitingMembers(DuidMasker.maskingServiceId(user.getDuid(), svcId));
        }
        socket.send(message(reqId, Type.InviteRequest, builder.build()), Type.InviteReply, clientData, timeoutInSecs);
    }

    public static void sendRemoveMemberRequest(ChannelSocket socket, SsfClient client, int svcId, long reqId,
            long msgRoomId, ArrayList<Long> duids, int timeoutInSecs, Bundle clientData) {
        // Each boxed duid is unboxed in the loop, so a null element throws NullPointerException
        // before anything is sent.
        SSMGPB.RemoveMemberRequest.Builder builder = SSMGPB.RemoveMemberRequest.newBuilder()
                .setRequestId(reqId).setChatroomId(msgRoomId);
        for (long duid : duids) {
            builder.addRemovingMembers(DuidMasker.maskingServiceId(duid, svcId));
        }
        socket.send(message(reqId, Type.RemoveMemberRequest, builder.build()), Type.RemoveMemberReply, clientData, timeoutInSecs);
    }

    /**
     * A media message travels as JSON {type, message, fileContents, shopContentIds, url, latitude,
     * longitude}, as the chat engine writes it. A life time of -1 sends an ordinary message.
     */
    public static void sendChatRequest(ChannelSocket socket, long reqId, long msgRoomId, long msgId,
            MessageInfo.Type msgType, String textBody, MessageMedia media, int msgLifeTimeInSecs, int timeoutInSecs,
            Bundle clientData) {
        // Text messages send textBody as is and media is ignored.
        String chatMsg = textBody;
        if (msgType == MessageInfo.Type.MEDIA) {
            // media must be non-null for MEDIA: Gson turns null into JsonNull and getAsJsonObject
            // then throws. The added "type" and "message" properties replace any fields of the
            // same name that Gson wrote. For example, text "hi" with a media type value of 3
            // yields {...,"type":3,"message":"hi"}.
            JsonObject json = sGson.toJsonTree(media).getAsJsonObject();
            json.addProperty("type", media.getType().getValue());
            json.addProperty("message", textBody);
            chatMsg = json.toString();
        }
        // Only one message parameter is ever added; the ChatReply branch reads index 0 back.
        SSMGPB.ChatMessageParam.Builder param = SSMGPB.ChatMessageParam.newBuilder()
                .setMsgId(msgId)
                .setMsgType(msgType.getValue())
                .setChatMsg(chatMsg);
        // A set TTL is what later makes ChatReply call onSendTimedMessage instead of
        // onSendMessage.
        if (msgLifeTimeInSecs != -1) {
            param.setMsgTtl(msgLifeTimeInSecs);
        }
        SSMGPB.ChatRequest request = SSMGPB.ChatRequest.newBuilder()
                .setRequestId(reqId)
                .setChatroomId(msgRoomId)
                .addChatMessageParams(param)
                .build();
        socket.send(message(reqId, Type.ChatRequest, request), Type.ChatReply, clientData, timeoutInSecs);
    }

    public static void sendReadMessageRequest(ChannelSocket socket, SsfClient client, int svcId, long reqId,
            long msgRoomId, long lastMsgId, MessageInfo.Type lastMsgType, long lastMsgSenderDuid, long lastMsgTime,
            int timeoutInSecs, Bundle clientData) {
        // The inbox entry describes the last message read, with its sender masked;
        // ReadMessageReply echoes all of it back from here, unmasking the sender.
        SSMGPB.ReadMessageRequest request = SSMGPB.ReadMessageRequest.newBuilder()
                .setRequestId(reqId)
                .setChatroomId(msgRoomId)
                .setInboxEntry(SSMGPB.InboxEntry.newBuilder()
                        .setMsgId(lastMsgId)
                        .setMsgType(lastMsgType.getValue())
                        .setSender(DuidMasker.maskingServiceId(lastMsgSenderDuid, svcId))
                        .setSentTime(lastMsgTime))
                .build();
        socket.send(message(reqId, Type.ReadMessageRequest, request), Type.ReadMessageReply, clientData, timeoutInSecs);
    }

    public static void sendUnsealMessageRequest(ChannelSocket socket, SsfClient client, int svcId, long reqId,
            long msgRoomId, long msgId, MessageMedia.Type mediaType, long senderDuid, int timeoutInSecs,
            Bundle clientData) {
        // The message detail is a one-field JSON object holding only the media type value.
        JsonObject detail = new JsonObject();
        detail.addProperty("type", mediaType.getValue());
        SSMGPB.UnsealMessageRequest request = SSMGPB.UnsealMessageRequest.newBuilder()
                .setRequestId(reqId)
                .setChatroomId(msgRoomId)
                .setMsgId(msgId)
                .setSender(DuidMasker.maskingServiceId(senderDuid, svcId))
                .setMsgDetail(detail.toString())
                .build();
        socket.send(message(reqId, Type.UnsealMessageRequest, request), Type.UnsealMessageReply, clientData, timeoutInSecs);
    }

    public static void sendRecallMessageRequest(ChannelSocket socket, SsfClient client, long reqId, long msgRoomId,
            long msgId, int timeoutInSecs, long sentTime, Bundle clientData) {
        // sentTime travels in the request so RecallMessageReply can pass it back to the listener.
        SSMGPB.RecallMessageRequest request = SSMGPB.RecallMessageRequest.newBuilder()
                .setRequestId(reqId)
                .setChatroomId(msgRoomId)
                .setMsgId(msgId)
                .setSentTime(sentTime)
                .build();
        socket.send(message(reqId, Type.RecallMessageRequest, request), Type.RecallMessageReply, clientData, timeoutInSecs);
    }

    /**
     * IsTyping has no reply.
     */
    public static void sendTypingState(ChannelSocket socket, long reqId, long msgRoomId, String typingState,
            MessageRoomTypingStatus.TypingStatusContentType contentType, int refreshTimeInSeconds, int timeoutInSecs,
            Bundle clientData) {
        // Only the room, state text and content type are sent.
        SSMGPB.IsTyping request = SSMGPB.IsTyping.newBuilder()
                .setRequestId(reqId)
                .setChatroomId(msgRoomId)
                .setState(typingState)
                .setContentType(contentType.getValue())
                .build();
        // Uses the one-argument send like the other messages that expect no reply.
        socket.send(message(reqId, Type.IsTyping, request));
    }

    public static void subscribeTypingStatus(ChannelSocket socket, long reqId, long msgRoomId, int timeoutInSecs,
            Bundle clientData) {
        // The matching reply branch takes the room id from the reply, not from this request.
        SSMGPB.SubscribeTypingStatus request = SSMGPB.SubscribeTypingStatus.newBuilder()
                .setRequestId(reqId).setChatroomId(msgRoomId).build();
        socket.send(message(reqId, Type.SubscribeTypingStatus, request), Type.SubscribeTypingStatusReply, clientData, timeoutInSecs);
    }

    public static void unsubscribeTypingStatus(ChannelSocket socket, long reqId, long msgRoomId, int timeoutInSecs,
            Bundle clientData) {
        SSMGPB.UnsubscribeTypingStatus request = SSMGPB.UnsubscribeTypingStatus.newBuilder()
                .setRequestId(reqId).setChatroomId(msgRoomId).build();
        socket.send(message(reqId, Type.UnsubscribeTypingStatus, request), Type.UnsubscribeTypingStatusReply, clientData, timeoutInSecs);
    }

    /**
     * Server codes: 1000 and 1001 are success, every other code n becomes 60000 + n
     * (MessageResultCode).
     */
    private static int resultCode(SSMGPB.Result result) {
        // Any code other than the two success values keeps its server number as an offset from
        // MessageResultCode.START, so distinct server errors stay distinct.
        int code = result.getCode();
        if (code == MessageServerResultCode.SUCCEEDED) {
            return ResultCode.SUCCEEDED;
        } else if (code == MessageServerResultCode.SUCCEEDED_PARTIALLY) {
            return ResultCode.SUCCEEDED_PARTIALLY;
        }
        return MessageResultCode.START + code;
    }

    /**
     * Pairs the mapped code with the server's text.
     */
    private static MessageResult result(SSMGPB.Result result) {
        return new MessageResult(resultCode(result), result.getMsg());
    }

    /**
     * Unmasking needs no service id here; each user gets a null name because the server sends only
     * ids.
     */
    private static ArrayList<User> users(java.util.List<Long> maskingDuids) {
        ArrayList<User> users = new ArrayList<User>();
        for (long maskingDuid : maskingDuids) {
            users.add(new User(DuidMasker.unmaskingServiceId(maskingDuid), null));
        }
        return users;
    }

    private static MessageRoomResult roomResult(SSMGPB.Result result) {
        // Stays null when the server sent no wrong-receiver detail, so listeners must accept a
        // null invalid list.
        ArrayList<User> invalidUsers = null;
        if (result.hasWrongReceiverDetail()) {
            SSMGPB.WrongReceiverDetail detail = result.getWrongReceiverDetail();
            // The three lists are joined in order invalid, disabled, denied; for example one
            // invalid and two denied receivers give a list of three users.
            invalidUsers = users(detail.getInvalidReceiversList());
            invalidUsers.addAll(users(detail.getDisabledReceiversList()));
            invalidUsers.addAll(users(detail.getInvitationDeniedList()));
        }
        return new MessageRoomResult(resultCode(result), result.getMsg(), invalidUsers, null);
    }

    /**
     * Every member gets the same status, since the server lists carry ids only.
     */
    private static ArrayList<MessageRoom.Member> members(java.util.List<Long> maskingDuids, MessageRoom.Member.Status status) {
        ArrayList<MessageRoom.Member> members = new ArrayList<MessageRoom.Member>();
        for (long maskingDuid : maskingDuids) {
            members.add(new MessageRoom.Member(DuidMasker.unmaskingServiceId(maskingDuid), null, status));
        }
        return members;
    }

    /**
     * Casts in each branch assume the socket paired the request with the reply type given when it
     * was sent; a mismatch throws ClassCastException.
     */
    @SuppressWarnings("rawtypes")
    public static void deliverReply(MessageChannelListener listener, SsfClient client, ChannelMessage reqChannelMsg,
            ChannelMessage replyChannelMsg, Bundle clientData) {
        long reqId = reqChannelMsg.getReqId();
        // Parsed on every call; used as the sender or actor for the caller's own actions.
        long myDuid = Long.parseLong(client.getDuid());
        MessageLog.i("deliverReply. reqId: " + reqId + ", type: " + replyChannelMsg.getType(), TAG);

        switch (replyChannelMsg.getType()) {
            case CreateChatroomReply: {
                SSMGPB.CreateChatroomRequest req = (SSMGPB.CreateChatroomRequest) reqChannelMsg.getGpbMsg();
                SSMGPB.CreateChatroomReply reply = (SSMGPB.CreateChatroomReply) replyChannelMsg.getGpbMsg();
                // The room type and title come from the request, the id and message life time from
                // the reply.
                MessageRoom room = new MessageRoom(reply.getChatroomId(), MessageRoom.Type.valueOf(req.getChatType()),
                        members(req.getReceiversList(), MessageRoom.Member.Status.MEMBER), req.getChatroomTitle(),
                        reply.getMsgTtl());
                listener.onCreateMessageRoom(reqId, room, roomResult(reply.getResult()), clientData);
                break;
            }
            case AllowChatReply: {
                SSMGPB.AllowChatRequest req = (SSMGPB.AllowChatRequest) reqChannelMsg.getGpbMsg();
                SSMGPB.AllowChatReply reply = (SSMGPB.AllowChatReply) replyChannelMsg.getGpbMsg();
                // The join flag is read back from the request because the reply alone does not say
                // which kind of allow was asked for.
                if (req.getNeedOrderedChatroomMemberList()) {
                    ArrayList<MessageRoom.Member> members = new ArrayList<MessageRoom.Member>();
                    // Members keep the server's order; an unavailable member is reported as
                    // DISABLED rather than dropped.
                    for (SSMGPB.ChatroomMemberStatus member : reply.getOrderedChatroomMemberListList()) {
                        members.add(new MessageRoom.Member(DuidMasker.unmaskingServiceId(member.getUserId()),
                                member.getName(), member.getAvailable() ? MessageRoom.Member.Status.MEMBER
                                        : MessageRoom.Member.Status.DISABLED));
                    }
                    MessageRoom room = new MessageRoom(req.getChatroomId(), MessageRoom.Type.valueOf(reply.getChatType()),
                            members, reply.getTitle(), reply.getMsgTtl());
                    listener.onJoinMessageRoom(reqId, room, result(reply.getResult()), clientData);
                } else {
                    listener.onEnterMessageRoom(reqId, req.getChatroomId(), result(reply.getResult()), clientData);
                }
                break;
            }
            case EndChatReply: {
                SSMGPB.EndChatRequest req = (SSMGPB.EndChatRequest) reqChannelMsg.getGpbMsg();
                SSMGPB.EndChatReply reply = (SSMGPB.EndChatReply) replyChannelMsg.getGpbMsg();
                // Room ids come from the request entries in their order, whatever the reply
                // result.
                ArrayList<Long> roomIds = new ArrayList<Long>();
                for (SSMGPB.EndChatEntry entry : req.getEndChatEntriesList()) {
                    roomIds.add(entry.getChatroomId());
                }
                listener.onLeaveMessageRooms(reqId, roomIds, result(reply.getResult()), clientData);
                break;
            }
            case DestroyChatroomReply: {
                SSMGPB.DestroyChatroomReply reply = (SSMGPB.DestroyChatroomReply) replyChannelMsg.getGpbMsg();
                SSMGPB.RemoveMemberRequest req = (SSMGPB.RemoveMemberRequest) reqChannelMsg.getGpbMsg();
                listener.onDestroyMessageRoom(reqId, req.getChatroomId(), result(reply.getResult()), clientData);
                break;
            }
            case ChangeOwnerReply: {
                SSMGPB.ChangeOwnerRequest req = (SSMGPB.ChangeOwnerRequest) reqChannelMsg.getGpbMsg();
                SSMGPB.ChangeOwnerReply reply = (SSMGPB.ChangeOwnerReply) replyChannelMsg.getGpbMsg();
                // The caller is reported as the previous owner.
                listener.onChangeMessageRoomOwner(reqId, req.getChatroomId(), myDuid,
                        DuidMasker.unmaskingServiceId(req.getNewOwner()), result(reply.getResult()), clientData);
                break;
            }
            case ChangeChatroomMetaReply: {
                SSMGPB.ChangeChatroomMetaRequest req = (SSMGPB.ChangeChatroomMetaRequest) reqChannelMsg.getGpbMsg();
                SSMGPB.ChangeChatroomMetaReply reply = (SSMGPB.ChangeChatroomMetaReply) replyChannelMsg.getGpbMsg();
                if (req.hasTitle()) {
                    listener.onChangeMessageRoomTitle(reqId, req.getChatroomId(), req.getTitle(), result(reply.getResult()), clientData);
                } else {
                    listener.onChangeMessageRoomMsgLifeTime(reqId, req.getChatroomId(), req.getMsgTtl(), result(reply.getResult()), clientData);
                }
                break;
            }
            case InviteReply: {
                SSMGPB.InviteRequest req = (SSMGPB.InviteRequest) reqChannelMsg.getGpbMsg();
                SSMGPB.InviteReply reply = (SSMGPB.InviteReply) replyChannelMsg.getGpbMsg();
                // Starts from every masked invitee and removes the refused ones, still masked. For
                // example, inviting A, B and C with B listed as denied reports A and C as ENTERED.
                ArrayList<Long> joined = new ArrayList<Long>(req.getInvitingMembersList());
                if (reply.getResult().hasWrongReceiverDetail()) {
                    SSMGPB.WrongReceiverDetail detail = reply.getResult().getWrongReceiverDetail();
                    joined.removeAll(detail.getInvalidReceiversList());
                    joined.removeAll(detail.getDisabledReceiversList());
                    joined.removeAll(detail.getInvitationDeniedList());
                }
                listener.onInviteUsersToMessageRoom(reqId, req.getChatroomId(),
                        members(joined, MessageRoom.Member.Status.ENTERED), myDuid, roomResult(reply.getResult()), clientData);
                break;
            }
            case RemoveMemberReply: {
                SSMGPB.RemoveMemberRequest req = (SSMGPB.RemoveMemberRequest) reqChannelMsg.getGpbMsg();
                SSMGPB.RemoveMemberReply reply = (SSMGPB.RemoveMemberReply) replyChannelMsg.getGpbMsg();
                // The expelled list is built from the request, so it lists every requested member
                // even when the result is an error.
                ArrayList<Long> expelled = new ArrayList<Long>();
                for (long maskingDuid : req.getRemovingMembersList()) {
                    expelled.add(DuidMasker.unmaskingServiceId(maskingDuid));
                }
                listener.onExpelMessageRoomMember(reqId, req.getChatroomId(), expelled, null, myDuid,
                        result(reply.getResult()), clientData);
                break;
            }
            case ChatReply: {
                SSMGPB.ChatRequest req = (SSMGPB.ChatRequest) reqChannelMsg.getGpbMsg();
                SSMGPB.ChatReply reply = (SSMGPB.ChatReply) replyChannelMsg.getGpbMsg();
                SSMGPB.ChatMessageParam param = req.getChatMessageParams(0);
                // Falls back to 0 when the server returned no processed entry.
                long sentTime = reply.getProcessedMessageEntriesCount() > 0 ? reply.getProcessedMessageEntries(0).getSentTime() : 0;
                // The sender is the caller, and the stored chat text is parsed back by
                // messageInfo, so media JSON is restored to a MessageMedia.
                MessageInfo info = messageInfo(param.getMsgId(), param.getMsgType(), param.getChatMsg(), myDuid, sentTime);
                if (param.hasMsgTtl()) {
                    listener.onSendTimedMessage(reqId, req.getChatroomId(), info, param.getMsgTtl(), result(reply.getResult()), clientData);
                } else {
                    listener.onSendMessage(reqId, req.getChatroomId(), info, result(reply.getResult()), clientData);
                }
                break;
            }
            case ReadMessageReply: {
                SSMGPB.ReadMessageRequest req = (SSMGPB.ReadMessageRequest) reqChannelMsg.getGpbMsg();
                SSMGPB.ReadMessageReply reply = (SSMGPB.ReadMessageReply) replyChannelMsg.getGpbMsg();
                SSMGPB.InboxEntry entry = req.getInboxEntry();
                // Everything but the result is echoed from the request's inbox entry.
                listener.onReadMessageUpto(reqId, req.getChatroomId(), entry.getMsgId(),
                        MessageInfo.Type.valueOf(entry.getMsgType()), DuidMasker.unmaskingServiceId(entry.getSender()),
                        entry.getSentTime(), result(reply.getResult()), clientData);
                break;
            }
            case UnsealMessageReply: {
                SSMGPB.UnsealMessageRequest req = (SSMGPB.UnsealMessageRequest) reqChannelMsg.getGpbMsg();
                SSMGPB.UnsealMessageReply reply = (SSMGPB.UnsealMessageReply) replyChannelMsg.getGpbMsg();
                listener.onReadTimedMessage(reqId, req.getMsgId(), result(reply.getResult()), clientData);
                break;
            }
            case RecallMessageReply: {
                SSMGPB.RecallMessageRequest req = (SSMGPB.RecallMessageRequest) reqChannelMsg.getGpbMsg();
                SSMGPB.RecallMessageReply reply = (SSMGPB.RecallMessageReply) replyChannelMsg.getGpbMsg();
                // This callback takes no client bundle.
                listener.onRecallMessageReply(reqId, req.getChatroomId(), req.getMsgId(), req.getSentTime(), result(reply.getResult()));
                break;
            }
            case SubscribeTypingStatusReply: {
                SSMGPB.SubscribeTypingStatusReply reply = (SSMGPB.SubscribeTypingStatusReply) replyChannelMsg.getGpbMsg();
                listener.onSubscribeTypingStatusReply(reqId, reply.getChatroomId(), result(reply.getResult()), clientData);
                break;
            }
            case UnsubscribeTypingStatusReply: {
                SSMGPB.UnsubscribeTypingStatusReply reply = (SSMGPB.UnsubscribeTypingStatusReply) replyChannelMsg.getGpbMsg();
                listener.onUnsubscribeTypingStatusReply(reqId, reply.getChatroomId(), result(reply.getResult()), clientData);
                break;
            }
            default:
                // Replies of other types are logged and dropped without a callback.
                MessageLog.i("deliverReply. Unhandled reply type: " + replyChannelMsg.getType(), TAG);
                break;
        }
    }

    /**
     * A text message carries its text; a media message carries the JSON written by sendChatRequest.
     */
    private static MessageInfo messageInfo(long msgId, SSMGPB.MsgType msgType, String chatMsg, long senderDuid, long sentTime) {
        // Text and other non-media types return the raw chat text with null media.
        MessageInfo.Type type = MessageInfo.Type.valueOf(msgType);
        if (type != MessageInfo.Type.MEDIA) {
            return new MessageInfo(msgId, type, chatMsg, null, senderDuid, sentTime);
        }
        String text = null;
        MessageMedia media = null;
        try {
            // Any parse error, a non-string field or a missing "type" is caught below, and the
            // method still returns a MessageInfo with whatever text was read and null media.
            JsonObject json = sGson.fromJson(chatMsg, JsonObject.class);
            text = json.has("message") ? json.get("message").getAsString() : null;
            // Optional fields that are absent become null.
            ArrayList<MessageMedia.FileContent> fileContents = json.has("fileContents") ? sGson.<ArrayList<MessageMedia.FileContent>>fromJson(
                    json.get("fileContents"), new TypeToken<ArrayList<MessageMedia.FileContent>>() {}.getType()) : null;
            ArrayList<String> shopContentIds = json.has("shopContentIds") ? sGson.<ArrayList<String>>fromJson(
                    json.get("shopContentIds"), new TypeToken<ArrayList<String>>() {}.getType()) : null;
            media = new MessageMedia(MessageMedia.Type.valueOf(json.get("type").getAsInt()), fileContents, shopContentIds,
                    json.has("url") ? json.get("url").getAsString() : null,
                    json.has("latitude") ? json.get("latitude").getAsString() : null,
                    json.has("longitude") ? json.get("longitude").getAsString() : null);
        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
            // Only logs; the message is still delivered to the listener.
            MessageLog.e("messageInfo. Invalid media message. " + e, TAG);
        }
        return new MessageInfo(msgId, type, text, media, senderDuid, sentTime);
    }

    /**
     * Unsolicited server messages: typing updates, and the inbox entries of online and unread
     * messages, each answered so the server can drop it.
     */
    @SuppressWarnings("rawtypes")
    public static void deliverMessage(ChannelSocket socket, MessageChannelListener listener, SsfClient client,
            ChannelMessage channelMsg) {
        // Handles messages the server pushes without a request of ours, so there is no stored
        // request or client bundle here.
        MessageLog.i("deliverMessage. type: " + channelMsg.getType(), TAG);
        switch (channelMsg.getType()) {
            case TypingUpdated: {
                SSMGPB.TypingUpdated typing = (SSMGPB.TypingUpdated) channelMsg.getGpbMsg();
                long sender = DuidMasker.unmaskingServiceId(typing.getSender());
                // The refresh time is always 0 for pushed typing updates.
                listener.onTypingUpdated(typing.getChatroomId(), sender, new MessageRoomTypingStatus(sender,
                        typing.getState(), MessageRoomTypingStatus.TypingStatusContentType.valueOf(typing.getContentType()), 0));
                break;
            }
            case ForwardOnlineMessage: {
                SSMGPB.ForwardOnlineMessage online = (SSMGPB.ForwardOnlineMessage) channelMsg.getGpbMsg();
                // The listener runs before the answer is written, so an exception thrown by the
                // listener leaves the message unanswered.
                deliverInboxEntry(listener, online.getInboxEntry());
                // The server can ask not to be answered; otherwise the answer reuses its request
                // id and room id.
                if (!online.getSkipReply()) {
                    SSMGPB.ForwardOnlineMessageReply reply = SSMGPB.ForwardOnlineMessageReply.newBuilder()
                            .setRequestId(online.getRequestId())
                            .setChatroomId(online.getChatroomId())
                            .build();
                    socket.send(message(online.getRequestId(), Type.ForwardOnlineMessageReply, reply));
                }
                break;
            }
            case ForwardUnreadMessage: {
                SSMGPB.ForwardUnreadMessage unread = (SSMGPB.ForwardUnreadMessage) channelMsg.getGpbMsg();
                // Entries are delivered one by one in server order, and a single answer then
                // covers the whole batch.
                for (SSMGPB.InboxEntry entry : unread.getInboxEntriesList()) {
                    deliverInboxEntry(listener, entry);
                }
                SSMGPB.ForwardUnreadMessageReply reply = SSMGPB.ForwardUnreadMessageReply.newBuilder()
                        .setRequestId(unread.getRequestId()).build();
                socket.send(message(unread.getRequestId(), Type.ForwardUnreadMessageReply, reply));
                break;
            }
            // Other pushed types are ignored silently.
            default:
                break;
        }
    }

    /**
     * Turns one inbox entry into the listener call that matches its message type.
     */
    private static void deliverInboxEntry(MessageChannelListener listener, SSMGPB.InboxEntry entry) {
        long roomId = entry.getChatroomId();
        long sender = DuidMasker.unmaskingServiceId(entry.getSender());
        // An ack is built for every entry, holding the unmasked receiver as a decimal string; the
        // read and delivered callbacks take it wrapped in a one-element list.
        MessageAck ack = new MessageAck(entry.getMsgId(), String.valueOf(DuidMasker.unmaskingServiceId(entry.getReceiver())),
                entry.getSentTime());
        ArrayList<MessageAck> acks = new ArrayList<MessageAck>();
        acks.add(ack);

        switch (entry.getMsgType()) {
            case TEXT:
            case MEDIA: {
                // Text and media entries share the parsing used for sent messages, and a TTL on
                // the entry selects the timed callback.
                MessageInfo info = messageInfo(entry.getMsgId(), entry.getMsgType(), entry.getChatMsg(), sender, entry.getSentTime());
                MessageRoom.Type roomType = MessageRoom.Type.valueOf(entry.getChatType());
                if (entry.hasMsgTtl()) {
                    listener.onReceiveTimedMessage(roomId, sender, roomType, info, entry.getMsgTtl());
                } else {
                    listener.onReceiveMessage(roomId, sender, roomType, info);
                }
                break;
            }
            case RECALL:
                listener.onReceiveRecallMessageNoti(roomId, entry.getMsgId(), sender, entry.getSentTime(), ack);
                break;
            case ANSWER_BACK:
                listener.onReceiveMessageRead(roomId, acks);
                break;
            case DELIVERY_ACK:
                listener.onReceiveMessageDelivered(roomId, acks);
                break;
            case READ_TIMED_ACK:
                listener.onReceiveTimedMessageRead(roomId, entry.getMsgId(), ack);
                break;
            case NOTI:
                // Notice entries pass the entry's sender on as the member-change actor.
                deliverNotices(listener, entry, sender);
                break;
            // Other message types are dropped without a callback.
            default:
                break;
        }
    }

    /**
     * A notice carries a JSON array of {userId, type, data1 (msisdn), data2}: member changes, or a
     * new title or message life time (data2) with its changer.
     */
    private static void deliverNotices(MessageChannelListener listener, SSMGPB.InboxEntry entry, long sender) {
        // A parse failure drops the whole entry after logging, so none of its notices reach the
        // listener.
        NotiMessage[] notices;
        try {
            notices = sGson.fromJson(entry.getChatMsg(), NotiMessage[].class);
        } catch (JsonParseException e) {
            MessageLog.e("deliverNotices. " + e, TAG);
            return;
        }
        // A null result from Gson means there is nothing to report.
        if (notices == null) {
            return;
        }
        long roomId = entry.getChatroomId();
        ArrayList<MessageRoom.Member> members = new ArrayList<MessageRoom.Member>();
        for (NotiMessage noti : notices) {
            // data1 is used as the member's name field; the status is left null for title and life
            // time notices.
            MessageRoom.Member member = new MessageRoom.Member(DuidMasker.unmaskingServiceId(noti.userId), noti.data1, null);
            if ("CHATROOM_TITLE_UPDATED".equals(noti.type)) {
                // The member's duid and the entry time divided by 1000 are passed as ints; for
                // example a time of 12345 gives 12.
                listener.onReceiveMessageRoomTitleChanged(roomId, member, noti.data2, (int) member.getDuid(),
                        (int) (entry.getSentTime() / 1000));
            } else if ("CHATROOM_MSG_TTL_UPDATED".equals(noti.type)) {
                // data2 must hold a decimal integer, since Integer.parseInt throws and nothing
                // here catches it.
                listener.onReceiveMessageRoomMsgLifeTimeChanged(roomId, member, Integer.parseInt(noti.data2), 0, 0);
            } else {
                try {
                    // Both valueOf lookups can throw IllegalArgumentException for a type they do
                    // not know; such a notice is logged and skipped while the rest are kept.
                    members.add(new MessageRoom.Member(member.getDuid(), noti.data1,
                            MessageRoom.Member.Status.valueOf(SSMGPB.NotiType.valueOf(noti.type))));
                } catch (IllegalArgumentException e) {
                    MessageLog.e("deliverNotices. Unknown notice: " + noti.type, TAG);
                }
            }
        }
        // All member changes of one entry are reported in a single callback with the entry's
        // sender and time.
        if (members.size() > 0) {
            listener.onReceiveMessageRoomMemberChanged(roomId, members, 0, 0, sender, entry.getSentTime());
        }
    }

    @SuppressWarnings("rawtypes")
    public static void deliverRequestError(MessageChannelListener listener, ChannelMessage reqChannelMsg, int code,
            String msg, Bundle clientData) {
        MessageLog.e("deliverRequestError. code: " + code + ", msg: " + msg, TAG);
        // The message text only goes to the log; a null request is reported with request id -1.
        listener.onError(reqChannelMsg == null ? -1 : reqChannelMsg.getReqId(), code);
    }
}
