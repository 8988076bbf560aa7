/*
 * MessagePayload holds a protocol version, a message type and an encrypted body, and converts in
 * both directions with a ChannelMessage. Going out, buildFrom serializes the ChannelMessage's
 * protobuf message and encrypts it with the given AesCipher. Coming in, parse decrypts the body
 * and uses the type to choose the SSMGPB class that reads it, then rebuilds a ChannelMessage
 * carrying that message's request id. The nested Type enum maps each message kind to its numeric
 * wire code, and Type.valueOf(int) maps a code back to its constant. Both static methods report
 * every failure by logging and returning null instead of throwing.
 */
package com.samsung.android.sdk.ssf.message.server;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.samsung.android.sdk.ssf.message.io.SSMGPB;
import com.samsung.android.sdk.ssf.message.network.ChannelMessage;
import com.samsung.android.sdk.ssf.message.util.AesCipher;
import com.samsung.android.sdk.ssf.message.util.MessageLog;

public class MessagePayload {
    public static final int TCP_HEADER_BODYSIZE_BYTES = 4;
    public static final int TCP_HEADER_TYPE_BYTES = 1;
    public static final int TCP_HEADER_VERSION_BYTES = 1;
    /**
     * The frame header is the body size, type and version fields added together: 4 + 1 + 1 = 6
     * bytes.
     */
    public static final int TCP_HEADER_BYTES = TCP_HEADER_BODYSIZE_BYTES + TCP_HEADER_TYPE_BYTES + TCP_HEADER_VERSION_BYTES;
    public static final int TCP_BODY_MAX_BYTES = 500000;

	private static final String TAG = MessagePayload.class.getSimpleName();
	

	private final int protocolVersion;
	private final Type type;
	/**
	 * The constructor stores this reference as given, and getEncryptedBody returns the same array.
	 */
	private final byte[] encryptedBody;

	/**
	 * The constructor does no checks; buildFrom is the path that rejects null and empty values
	 * before building an instance.
	 */
	public MessagePayload(int protocolVersion, Type type, byte[] encryptedBody) {
		super();
		this.protocolVersion = protocolVersion;
		this.type = type;
		this.encryptedBody = encryptedBody;
	}

	/**
	 * The steps run in a fixed order: check the inputs, serialize the protobuf message, then
	 * encrypt it. Any null or empty result along the way is logged and ends the call with null, so
	 * a caller must null-check the return value.
	 */
	@SuppressWarnings("rawtypes")
	public static MessagePayload buildFrom(ChannelMessage serverMessage, AesCipher aesCipher) {
		
		if (serverMessage == null) {
			MessageLog.e("buildFrom. Invalid channelMsg.", TAG);
			return null;
		}
		
		if (aesCipher == null) {
			MessageLog.e("buildFrom. Invalid cipher.", TAG);
			return null;
		}
		
		Type type = serverMessage.getType();
		GeneratedMessageLite gpbMsg = serverMessage.getGpbMsg();
		int protocolVersion = serverMessage.getProtocolVersion();
		
		if (type == null) {
			MessageLog.e("buildFrom. Invalid type.", TAG);
			return null;
		}
		
		if (gpbMsg == null) {
			MessageLog.e("buildFrom. Invalid gpbMsg.", TAG);
			return null;
		}
		
		// An empty serialized body is refused. A protobuf message whose fields are all at their
		// defaults serializes to zero bytes, so such a message can never be wrapped into a
		// payload.
		byte[] body = gpbMsg.toByteArray();
		if (body == null || body.length == 0) {
			MessageLog.e("buildFrom. Invalid body.", TAG);
			return null;
		}
		
		// The ciphertext gets the same null-or-empty check, so a cipher that fails and returns
		// nothing yields null here rather than a payload with no body.
		byte[] encryptedBody = aesCipher.encrypt(body);
		if (encryptedBody == null || encryptedBody.length == 0) {
			MessageLog.e("buildFrom. Invalid encryptedBody.", TAG);
			return null;
		}
		
		MessagePayload payload = new MessagePayload(protocolVersion, type, encryptedBody);
		
		return payload;
	}

	/**
	 * parse reverses buildFrom. It returns null in four cases: the payload is null, the cipher is
	 * null, decryption gives null, or the decrypted bytes are not a valid message of the chosen
	 * type. It also returns null when the type has no case below.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static ChannelMessage parse(MessagePayload payload, AesCipher aesCipher) {
		
		ChannelMessage serverMessage = null;
		
		if (payload == null) {
			MessageLog.e("parse. Invalid payload.", TAG);
			return null;
		}
		
		if (aesCipher == null) {
			MessageLog.e("parse. Invalid cipher.", TAG);
			return null;
		}
		
        int protocolVersion = payload.getProtocolVersion();
		Type type = payload.getType();
		// A null result from decrypt returns null without writing a log entry, unlike the other
		// failure paths in this method.
		byte[] decryptedBody = aesCipher.decrypt(payload.getEncryptedBody());
		if (decryptedBody == null) {
			return null;
		}
		
		try {
			// Only reply types and messages pushed by the server have cases. Each case parses the
			// bytes with the SSMGPB class of the same name and copies its request id into the
			// ChannelMessage, which lets the caller match a reply to its request.
			switch (type) {
			// response - auth, echo
			case ChannelAuthReply:
				SSMGPB.ChannelAuthReply channelAuthReply = SSMGPB.ChannelAuthReply.parseFrom(decryptedBody);
				serverMessage = new ChannelMessage<SSMGPB.ChannelAuthReply>(channelAuthReply.getRequestId(), type, channelAuthReply, protocolVersion);
				break;

			case ClientEcho:
				SSMGPB.ClientEcho clientEcho = SSMGPB.ClientEcho.parseFrom(decryptedBody);
				serverMessage = new ChannelMessage<SSMGPB.ClientEcho>(clientEcho.getRequestId(), type, clientEcho, protocolVersion);
				break;

			// response - messageroom
			case CreateChatroomReply:
				SSMGPB.CreateChatroomReply createChatroomReply = SSMGPB.CreateChatroomReply.parseFrom(decryptedBody);
				serverMessage = new ChannelMessage<SSMGPB.CreateChatroomReply>(createChatroomReply.getRequestId(), type, createChatroomReply, protocolVersion);
				break;

			case ChatReply:
				SSMGPB.ChatReply chatReply = SSMGPB.ChatReply.parseFrom(decryptedBody);
				serverMessage = new ChannelMessage<SSMGPB.ChatReply>(chatReply.getRequestId(), type, chatReply, protocolVersion);
				break;

			case AllowChatReply:
				SSMGPB.AllowChatReply allowChatReply = SSMGPB.AllowChatReply.parseFrom(decryptedBody);
				serverMessage = new ChannelMessage<SSMGPB.AllowChatReply>(allowChatReply.getRequestId(), type, allowChatReply, protocolVersion);
				break;

			case GetAllUnreadMessageReply:
				SSMGPB.GetAllUnreadMessageReply getAllUnreadMessageReply = SSMGPB.GetAllUnreadMessageReply.parseFrom(decryptedBody);
				serverMessage = new ChannelMessage<SSMGPB.GetAllUnreadMessageReply>(getAllUnreadMessageReply.getRequestId(), type, getAllUnreadMessageReply, protocolVersion);
				break;

			case ReadMessageReply:
				SSMGPB.ReadMessageReply readMessageReply = SSMGPB.ReadMessageReply.parseFrom(decryptedBody);
				serverMessage = new ChannelMessage<SSMGPB.ReadMessageReply>(readMessageReply.getRequestId(), type, readMessageReply, protocolVersion);
				break;

			case EndChatReply:
				SSMGPB.EndChatReply endChatReply = SSMGPB.EndChatReply.parseFrom(decryptedBody);
				serverMessage = new ChannelMessage<SSMGPB.EndChatReply>(endChatReply.getRequestId(), type, endChatReply, protocolVersion);
				break;

			case InviteReply:
				SSMGPB.InviteReply inviteReply = SSMGPB.InviteReply.parseFrom(decryptedBody);
                serverMessage = new ChannelMessage<SSMGPB.InviteReply>(inviteReply.getRequestId(), type, inviteReply, protocolVersion);
				break;

			case RemoveMemberReply:
				SSMGPB.RemoveMemberReply removeMemberReply = SSMGPB.RemoveMemberReply.parseFrom(decryptedBody);
				serverMessage = new ChannelMessage<SSMGPB.RemoveMemberReply>(removeMemberReply.getRequestId(), type, removeMemberReply, protocolVersion);
				break;

			case ChangeOwnerReply:
				SSMGPB.ChangeOwnerReply changeOwnerReply = SSMGPB.ChangeOwnerReply.parseFrom(decryptedBody);
				serverMessage = new ChannelMessage<SSMGPB.ChangeOwnerReply>(changeOwnerReply.getRequestId(), type, changeOwnerReply, protocolVersion);
				break;

			case ChangeChatroomMetaReply:
				SSMGPB.ChangeChatroomMetaReply changeChatroomMetaReply = SSMGPB.ChangeChatroomMetaReply.parseFrom(decryptedBody);
				serverMessage = new ChannelMessage<SSMGPB.ChangeChatroomMetaReply>(changeChatroomMetaReply.getRequestId(), type, changeChatroomMetaReply, protocolVersion);
				break;

			case SubscribeTypingStatusReply:
				SSMGPB.SubscribeTypingStatusReply subscribeTypingStatusReply = SSMGPB.SubscribeTypingStatusReply.parseFrom(decryptedBody);
				serverMessage = new ChannelMessage<SSMGPB.SubscribeTypingStatusReply>(subscribeTypingStatusReply.getRequestId(), type, subscribeTypingStatusReply, protocolVersion);
				break;

			case UnsubscribeTypingStatusReply:
				SSMGPB.UnsubscribeTypingStatusReply unsubscribeTypingStatusReply = SSMGPB.UnsubscribeTypingStatusReply.parseFrom(decryptedBody);
				serverMessage = new ChannelMessage<SSMGPB.UnsubscribeTypingStatusReply>(unsubscribeTypingStatusReply.getRequestId(), type, unsubscribeTypingStatusReply, protocolVersion);
				break;

            // TypingUpdated is not named as a reply, but it is parsed the same way and also
            // carries a request id.
            case TypingUpdated:
                SSMGPB.TypingUpdated typingUpdated = SSMGPB.TypingUpdated.parseFrom(decryptedBody);
                serverMessage = new ChannelMessage<SSMGPB.TypingUpdated>(typingUpdated.getRequestId(), type, typingUpdated, protocolVersion);
                break;

			case DestroyChatroomReply:
				SSMGPB.DestroyChatroomReply destroyChatroomReply = SSMGPB.DestroyChatroomReply.parseFrom(decryptedBody);
				serverMessage = new ChannelMessage<SSMGPB.DestroyChatroomReply>(destroyChatroomReply.getRequestId(), type, destroyChatroomReply, protocolVersion);
				break;

            case UnsealMessageReply:
                SSMGPB.UnsealMessageReply unsealMessageReply = SSMGPB.UnsealMessageReply.parseFrom(decryptedBody);
                serverMessage = new ChannelMessage<SSMGPB.UnsealMessageReply>(unsealMessageReply.getRequestId(), type, unsealMessageReply, protocolVersion);
                break;

            case RecallMessageReply:
                SSMGPB.RecallMessageReply recallMessageReply = SSMGPB.RecallMessageReply.parseFrom(decryptedBody);
                serverMessage = new ChannelMessage<SSMGPB.RecallMessageReply>(recallMessageReply.getRequestId(), type, recallMessageReply, protocolVersion);
                break;

			// response - message
			case ForwardOnlineMessage:
				SSMGPB.ForwardOnlineMessage forwardOnlineMessage = SSMGPB.ForwardOnlineMessage.parseFrom(decryptedBody);
				serverMessage = new ChannelMessage<SSMGPB.ForwardOnlineMessage>(forwardOnlineMessage.getRequestId(), type, forwardOnlineMessage, protocolVersion);
				break;
			case ForwardUnreadMessage:
				SSMGPB.ForwardUnreadMessage forwardUnreadMessage = SSMGPB.ForwardUnreadMessage.parseFrom(decryptedBody);
				serverMessage = new ChannelMessage<SSMGPB.ForwardUnreadMessage>(forwardUnreadMessage.getRequestId(), type, forwardUnreadMessage, protocolVersion);
				break;

			// Request types, ClientEchoReply, the CurrentTime types and the forward reply types
			// all land here. serverMessage stays null, so the method returns null after logging.
			default:
				MessageLog.e("parse. Unknown payload.", TAG);
				break;
			}

		} catch (InvalidProtocolBufferException e) {
			MessageLog.e("parse. " + e, TAG);
			return null;
		}
		return serverMessage;
	}

	public int getProtocolVersion() {
        return protocolVersion;
    }

	public Type getType() {
		return type;
	}

	public byte[] getEncryptedBody() {
		return encryptedBody;
	}

	/**
	 * Each constant's number is its wire code. Every request has an even code and its reply the
	 * next odd one, for example ChatRequest 10 and ChatReply 11. No constant uses the codes 4, 5
	 * or 42 to 45.
	 */
	public enum Type {
		//  Message transport layer.
		ChannelAuthRequest(0),
		ChannelAuthReply(1),
		ClientEcho(2),
		ClientEchoReply(3),

		// base
		CurrentTimeRequest(6), 
		CurrentTimeReply(7), 

		// messageroom
		CreateChatroomRequest(8),
		CreateChatroomReply(9),

		ChatRequest(10),
		ChatReply(11),

		AllowChatRequest(12),
		AllowChatReply(13),

		// message
		GetAllUnreadMessageRequest(14),
		GetAllUnreadMessageReply(15),

		ForwardOnlineMessage(16), // forward online message
		ForwardOnlineMessageReply(17),

		ForwardUnreadMessage(18), // forward stored unread message
		ForwardUnreadMessageReply(19), // response to unread forward message

		ReadMessageRequest(20),
		ReadMessageReply(21),

		EndChatRequest(22),
		EndChatReply(23),

		InviteRequest(24),
		InviteReply(25),

		RemoveMemberRequest(26),
		RemoveMemberReply(27),

		ChangeOwnerRequest(28),
		ChangeOwnerReply(29),

		ChangeChatroomMetaRequest(30),
		ChangeChatroomMetaReply(31),

		SubscribeTypingStatus(32),
		SubscribeTypingStatusReply(33),

		UnsubscribeTypingStatus(34),
		UnsubscribeTypingStatusReply(35),

		IsTyping(36),
		TypingUpdated(37),

        RecallMessageRequest(38),
        RecallMessageReply(39),

		DestroyChatroomRequest(40),
		DestroyChatroomReply(41),

        UnsealMessageRequest(46),
        UnsealMessageReply(47);



		private final int value;

		private Type(int value) {
			this.value = value;
		}

		/**
		 * This valueOf(int) is separate from the enum's built-in valueOf(String). It returns null
		 * for any code without a case, such as 4, 43, -1 or 48, instead of throwing. A new
		 * constant needs a matching case added here, or its code will decode to null.
		 */
		public static Type valueOf(int value) {
			Type result = null;
			switch (value) {
			case 0:
				result = ChannelAuthRequest;
				break;

			case 1:
				result = ChannelAuthReply;
				break;

			case 2:
				result = ClientEcho;
				break;

			case 3:
				result = ClientEchoReply;
				break;

			// base
			case 6:
				result = CurrentTimeRequest;
				break;
			case 7:
				result = CurrentTimeReply;
				break;

			// messageroom
			case 8:
				result = CreateChatroomRequest;
				break;
			case 9:
				result = CreateChatroomReply;
				break;

			case 10:
				result = ChatRequest;
				break;
			case 11:
				result = ChatReply;
				break;

			case 12:
				result = AllowChatRequest;
				break;
			case 13:
				result = AllowChatReply;
				break;

			// message
			case 14:
				result = GetAllUnreadMessageRequest;
				break;
			case 15:
				result = GetAllUnreadMessageReply;
				break;

			case 16:
				result = ForwardOnlineMessage;
				break;
			case 17:
				result = ForwardOnlineMessageReply;
				break;

			case 18:
				result = ForwardUnreadMessage;
				break;
			case 19:
				result = ForwardUnreadMessageReply;
				break;

			case 20:
				result = ReadMessageRequest;
				break;
			case 21:
				result = ReadMessageReply;
				break;

			case 22:
				result = EndChatRequest;
				break;
			case 23:
				result = EndChatReply;
				break;

			case 24:
				result = InviteRequest;
				break;
			case 25:
				result = InviteReply;
				break;

			case 26:
				result = RemoveMemberRequest;
				break;
			case 27:
				result = RemoveMemberReply;
				break;

			case 28:
				result = ChangeOwnerRequest;
				break;
			case 29:
				result = ChangeOwnerReply;
				break;

			case 30:
				result = ChangeChatroomMetaRequest;
				break;
			case 31:
				result = ChangeChatroomMetaReply;
				break;

			case 32:
				result = SubscribeTypingStatus;
				break;
			case 33:
				result = SubscribeTypingStatusReply;
				break;

			case 34:
				result = UnsubscribeTypingStatus;
				break;
			case 35:
				result = UnsubscribeTypingStatusReply;
				break;

			case 36:
				result = IsTyping;
				break;
			case 37:
				result = TypingUpdated;
				break;

            case 38:
                result = RecallMessageRequest;
                break;
            case 39:
                result = RecallMessageReply;
                break;

			case 40:
				result = DestroyChatroomRequest;
				break;
			case 41:
				result = DestroyChatroomReply;
				break;



            case 46:
                result = UnsealMessageRequest;
                break;
            case 47:
                result = UnsealMessageReply;
                break;

			default:
				break;
			}

			return result;
		}

		/**
		 * getValue is the inverse of valueOf(int): ChatReply.getValue() returns 11, and
		 * valueOf(11) returns ChatReply.
		 */
		public final int getValue() {
			return value;
		}
	}
}
