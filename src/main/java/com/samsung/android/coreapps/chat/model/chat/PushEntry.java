/*
 * Builds a PushEntry from a push's JSON object by reading eleven required keys, and formats the
 * entry for logging.
 */
package com.samsung.android.coreapps.chat.model.chat;

import com.samsung.android.coreapps.common.util.FLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a data entry used to pass push message related data across different classes.
 */
public class PushEntry {
	private static final String TAG = PushEntry.class.getSimpleName();
	public Long msgID;
	public String senderID;
	public Long sentTime;
	public String message;
	public Integer msgType;
	public Integer chatType;
	public String sessionID;
	public Boolean truncated;

	public String receiver;
	public String duid;
	public Boolean active;

	// returns null if any field is missing or malformed
	public static PushEntry parse(String string) {
		PushEntry pushEntry = new PushEntry();
		try {
			// Some JSON keys differ from the field names: receiverID fills receiver and chatroomID
			// fills sessionID. Each getX call throws JSONException when its key is absent or
			// cannot be converted, and the catch turns that into a null result, so callers never
			// receive a half-filled entry.
			JSONObject jsonObj = new JSONObject(string);
			pushEntry.message = jsonObj.getString("message");
			pushEntry.truncated = jsonObj.getBoolean("truncated");
			pushEntry.sentTime = jsonObj.getLong("sentTime");
			pushEntry.msgID = jsonObj.getLong("msgID");
			pushEntry.senderID = jsonObj.getString("senderID");
			pushEntry.receiver = jsonObj.getString("receiverID");
			pushEntry.duid = jsonObj.getString("duid");
			pushEntry.msgType = jsonObj.getInt("msgType");
			pushEntry.chatType = jsonObj.getInt("chatType");
			pushEntry.sessionID = jsonObj.getString("chatroomID");
			pushEntry.active = jsonObj.getBoolean("active");
		} catch (JSONException e) {
			FLog.e("Error parsing push entry", TAG);
			pushEntry = null;
			e.printStackTrace();
		}
		return pushEntry;
	}

	@Override
	public String toString() {
		// The text covers only message metadata; receiver, duid and active are left out.
		StringBuilder builder = new StringBuilder();
		builder.append("PushEntry ").append("msgID=").append(msgID).append(", senderID=").append(senderID)
				.append(", sentTime=").append(sentTime).append(", message=").append(message)
				.append(", msgType=").append(msgType).append(", chatType=")
				.append(chatType).append(", sessionID=").append(sessionID)
				.append(", truncated=").append(truncated).append("]");
		return builder.toString();
	}
}
