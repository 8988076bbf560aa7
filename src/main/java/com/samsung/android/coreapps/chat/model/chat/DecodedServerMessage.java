/*
 * Result holder for the parsed protobuf message, the chat room id stored as sessionId, and the
 * server message type.
 */
package com.samsung.android.coreapps.chat.model.chat;

import com.google.protobuf.GeneratedMessageLite;

public class DecodedServerMessage {
	public GeneratedMessageLite gbl;
	public long sessionId;
	public int msgType;
}
