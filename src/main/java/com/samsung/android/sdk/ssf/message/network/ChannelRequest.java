/*
 * Pairs a request ChannelMessage with the payload type of the reply it waits for and a caller
 * Bundle. ChannelRequestQueue matches an incoming reply by the request's reqId plus this reply
 * type.
 */
package com.samsung.android.sdk.ssf.message.network;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.android.sdk.ssf.message.server.MessagePayload;

public class ChannelRequest implements Parcelable {
	private ChannelMessage reqChannelMsg;
	/**
	 * Compared with incoming reply types in ChannelRequestQueue.remove, while timeout uses the
	 * request message's own type instead.
	 */
	private MessagePayload.Type replyChannelMsgType;
	private Bundle userData;

	public ChannelRequest(ChannelMessage reqChannelMsg, MessagePayload.Type replyChannelMsgType, Bundle userData) {
		super();
		this.reqChannelMsg = reqChannelMsg;
		this.replyChannelMsgType = replyChannelMsgType;
		this.userData = userData;
	}

	public ChannelMessage getReqChannelMsg() {
		return reqChannelMsg;
	}

	public MessagePayload.Type getReplyChannelMsgType() {
		return replyChannelMsgType;
	}

	public Bundle getUserData() {
		return userData;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
