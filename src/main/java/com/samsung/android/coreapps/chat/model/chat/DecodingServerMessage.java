/*
 * Decrypts an encrypted server payload and parses it into the protobuf type that matches its
 * message type. A per-account AesCipher is built lazily from the KeySet stored for that account
 * and cached by masked duid. A single channel-auth cipher, built from the first KeySet loaded,
 * decrypts ChannelAuthReply for every account. The caller gets a DecodedServerMessage with the
 * parsed message, the chat room id where the type carries one, and the type.
 */
package com.samsung.android.coreapps.chat.model.chat;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.samsung.android.coreapps.chat.db.MessageProfileTable;
import com.samsung.android.coreapps.chat.json.KeySet;
import com.samsung.android.sdk.ssf.message.io.SSMGPB;
import com.samsung.android.coreapps.chat.server.message.ServerMessage;
import com.samsung.android.coreapps.chat.util.DuidMasker;
import com.samsung.android.coreapps.common.util.FLog;

import java.util.HashMap;

public class DecodingServerMessage {
	private static final String TAG = DecodingServerMessage.class
			.getSimpleName();

	private static DecodingServerMessage sInstance;

	/**
	 * Keyed by the masked duid string exactly as passed in. A null cipher from AesCipher.get is
	 * stored too, but it counts as a miss on the next call.
	 */
	private HashMap<String, AesCipher> mCipherMap = new HashMap<String, AesCipher>();
	/**
	 * Set once, from the gpbauthkey of the first KeySet that loads while this field is null, and
	 * then shared by all accounts.
	 */
	private AesCipher mCipherChannelAuth;

	private DecodingServerMessage() {
	}

	/**
	 * Creates the instance on first use and again after destroy. The cipher caches belong to the
	 * instance.
	 */
	public static DecodingServerMessage getInstance() {
		if (sInstance == null)
			sInstance = new DecodingServerMessage();
		return sInstance;
	}

	/**
	 * Chooses the channel-auth cipher for ChannelAuthReply and the account cipher for every other
	 * type, then parses by type. Throws InvalidProtocolBufferException when the decrypted bytes do
	 * not parse.
	 */
	protected DecodedServerMessage decodingServerMessage(ServerMessage msg,
			String maskingMyDuid) throws InvalidProtocolBufferException {

		DecodedServerMessage decodedServerMessage = new DecodedServerMessage();
		GeneratedMessageLite gbl = null;

		long sessionId = 0;
		byte[] payload = msg.getPayload();
		int msgType = msg.getMsgType();
		FLog.i("decodingServerMessage. msgType: "
				+ ServerMessage.getMsgTypeStr(msgType), TAG);

		// The database lookup uses the unmasked duid plus the service id taken from the masked
		// one, while the cache is keyed by the masked string.
		String myDuid = DuidMasker.unmaskingServiceId(maskingMyDuid);
		AesCipher cipher = mCipherMap.get(maskingMyDuid);

		int serviceId = (int) DuidMasker.getServiceId(maskingMyDuid);
		// The KeySet is read only on a cache miss. If none is stored, nothing is cached and the
		// decrypt step below sees a null cipher.
		if (cipher == null) {
			KeySet keySet = MessageProfileTable.getKeySet(myDuid, serviceId);

			if (keySet != null) {
				String key = keySet.getKey();
				cipher = AesCipher.get(key);
				mCipherMap.put(maskingMyDuid, cipher);
				// Guarded so that a later account's KeySet never replaces the first channel-auth
				// cipher.
				if (mCipherChannelAuth == null) {
					mCipherChannelAuth = AesCipher.get(keySet.getGpbauthkey());
				}
			} else {
				FLog.e("decodingServerMessage. Invalid keySet.", TAG);
			}
		} else {

			FLog.i("decodingServerMessage. cipher already checked", TAG);
		}

		byte[] decodedMsg;

		// Type 1 is the channel auth reply, encrypted with the gpb auth key.
		if (msgType == ServerMessage.ChannelAuthReply) {
			decodedMsg = mCipherChannelAuth == null ? null : mCipherChannelAuth.decrypt(payload);
		} else {
			decodedMsg = cipher == null ? null : cipher.decrypt(payload);
		}

		// When decryption fails, the result is returned with every field at its default: gbl null,
		// sessionId 0 and msgType 0 rather than the incoming type.
		if (decodedMsg == null) {
			FLog.e("decodingServerMessage. Invalid decrypt.", TAG);
		} else {
			// Types that carry a chat room id copy it into sessionId. ClientEcho,
			// GetAllUnreadMessageReply, EndChatReply and ForwardUnreadMessage leave it at 0, and
			// an unlisted type leaves gbl null.
			switch (msgType) {
			case ServerMessage.ClientEcho:
				gbl = SSMGPB.ClientEcho.parseFrom(decodedMsg);
				break;

			case ServerMessage.InviteReply:
				gbl = SSMGPB.InviteReply.parseFrom(decodedMsg);
				sessionId = ((SSMGPB.InviteReply) gbl).getChatroomId();
				break;

			case ServerMessage.ForwardOnlineMessage:
				gbl = SSMGPB.ForwardOnlineMessage.parseFrom(decodedMsg);
				sessionId = ((SSMGPB.ForwardOnlineMessage) gbl).getChatroomId();
				break;

			case ServerMessage.RemoveMemberReply:
				gbl = SSMGPB.RemoveMemberReply.parseFrom(decodedMsg);
				sessionId = ((SSMGPB.RemoveMemberReply) gbl).getChatroomId();
				break;

			case ServerMessage.ChangeChatroomMetaReply:
				gbl = SSMGPB.ChangeChatroomMetaReply.parseFrom(decodedMsg);
				sessionId = ((SSMGPB.ChangeChatroomMetaReply) gbl)
						.getChatroomId();
				break;

			case ServerMessage.ChangeOwnerReply:
				gbl = SSMGPB.ChangeOwnerReply.parseFrom(decodedMsg);
				sessionId = ((SSMGPB.ChangeOwnerReply) gbl).getChatroomId();
				break;

			case ServerMessage.CreateChatroomReply:
				gbl = SSMGPB.CreateChatroomReply.parseFrom(decodedMsg);
				sessionId = ((SSMGPB.CreateChatroomReply) gbl).getChatroomId();
				break;

			case ServerMessage.GetAllUnreadMessageReply:
				gbl = SSMGPB.GetAllUnreadMessageReply.parseFrom(decodedMsg);
				break;

			case ServerMessage.EndChatReply:
				gbl = SSMGPB.EndChatReply.parseFrom(decodedMsg);
				break;

			case ServerMessage.DestroyChatroomReply:
				gbl = SSMGPB.DestroyChatroomReply.parseFrom(decodedMsg);
				sessionId = ((SSMGPB.DestroyChatroomReply) gbl).getChatroomId();
				break;

			case ServerMessage.TypingUpdated:
				gbl = SSMGPB.TypingUpdated.parseFrom(decodedMsg);
				sessionId = ((SSMGPB.TypingUpdated) gbl).getChatroomId();
				break;

			case ServerMessage.ForwardUnreadMessage:
				gbl = SSMGPB.ForwardUnreadMessage.parseFrom(decodedMsg);
				break;

			case ServerMessage.ChatReply:
				gbl = SSMGPB.ChatReply.parseFrom(decodedMsg);
				sessionId = ((SSMGPB.ChatReply) gbl).getChatroomId();
				break;
			case ServerMessage.AllowChatReply:
				gbl = SSMGPB.AllowChatReply.parseFrom(decodedMsg);
				sessionId = ((SSMGPB.AllowChatReply) gbl).getChatroomId();
				break;
			case ServerMessage.ReadMessageReply:
				gbl = SSMGPB.ReadMessageReply.parseFrom(decodedMsg);
				sessionId = ((SSMGPB.ReadMessageReply) gbl).getChatroomId();
				break;
			case ServerMessage.RecallMessageReply:
				gbl = SSMGPB.RecallMessageReply.parseFrom(decodedMsg);
				sessionId = ((SSMGPB.RecallMessageReply) gbl).getChatroomId();
				break;
			case ServerMessage.SubscribeTypingStatusReply:
				gbl = SSMGPB.SubscribeTypingStatusReply.parseFrom(decodedMsg);
				sessionId = ((SSMGPB.SubscribeTypingStatusReply) gbl).getChatroomId();
				break;
			case ServerMessage.UnsubscribeTypingStatusReply:
				gbl = SSMGPB.UnsubscribeTypingStatusReply.parseFrom(decodedMsg);
				sessionId = ((SSMGPB.UnsubscribeTypingStatusReply) gbl).getChatroomId();
				break;
			case ServerMessage.UnsealMessageReply: {
				gbl = SSMGPB.UnsealMessageReply.parseFrom(decodedMsg);
				sessionId = ((SSMGPB.UnsealMessageReply) gbl).getChatroomId();
				break;
			}
			}

			// These fields are filled whenever decryption succeeded, even for a type the switch
			// did not recognise.
			decodedServerMessage.gbl = gbl;
			decodedServerMessage.sessionId = sessionId;
			decodedServerMessage.msgType = msgType;

			// For msgType 11, the log casts gbl to SSMGPB.ChatReply and prints its request id
			// instead of the session id.
			if (msgType == 11) {
				FLog.i("incoming msgType = ChatReply requestId = "
						+ ((SSMGPB.ChatReply) gbl).getRequestId(), TAG);
			} else {
				FLog.i("incoming msgType = "
						+ ServerMessage.getMsgTypeStr(msgType) + " sessionId = "
						+ sessionId, TAG);
			}
		}

		return decodedServerMessage;
	}

	/**
	 * Drops only the singleton reference, so the next getInstance starts with empty cipher caches.
	 * Anyone still holding the old instance keeps its ciphers.
	 */
	public void destroy() {
		FLog.i("destroy", TAG);
		sInstance = null;
	}

}
