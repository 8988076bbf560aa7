/*
 * Holds one channel message: a request id, a payload type from MessagePayload, a protobuf lite
 * message and a protocol version, all fixed at construction and read through getters.
 * ChannelRequestQueue uses reqId together with type to tell messages apart.
 */
package com.samsung.android.sdk.ssf.message.network;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.protobuf.GeneratedMessageLite;
import com.samsung.android.sdk.ssf.message.server.MessagePayload;

/**
 * T bounds the payload to protobuf lite messages, so getGpbMsg returns the concrete message class
 * without a cast.
 */
public class ChannelMessage<T extends GeneratedMessageLite> implements Parcelable {
	private long reqId;
	private MessagePayload.Type type;
	private T gpbMsg;
	private int protocolVersion;
	
	public ChannelMessage(long reqId, MessagePayload.Type type, T gpbMsg, int protocolVersion) {
		super();
		this.reqId = reqId;
		this.type = type;
		this.gpbMsg = gpbMsg;
		this.protocolVersion = protocolVersion;
	}
	
	public long getReqId() {
		return reqId;
	}

	public MessagePayload.Type getType() {
		return type;
	}
	
	public T getGpbMsg() {
		return gpbMsg;
	}

	public int getProtocolVersion() {
		return protocolVersion;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
