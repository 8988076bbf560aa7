/*
 * Sends the outcome of a client request back to that client as an android.os.Message, through the
 * Messenger stored in the request's Bundle. onSuccess and onError build the same message. Its what
 * comes from EventConverter, its arg1 from the bundle's result code, and its data is the bundle
 * itself.
 */
package com.samsung.android.coreapps.chat.model.chat;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.coreapps.chat.MessageInterface.ResultCode;

public class ChatEventListener {
	private static ChatEventListener sInstance;
	private static final String TAG = ChatEventListener.class.getSimpleName();

	private ChatEventListener() { }

	/**
	 * Lazy double-checked creation, where the lock is taken only while no instance exists yet.
	 */
	public static ChatEventListener getInstance() {
		if (sInstance == null) {
			synchronized (ChatEventListener.class) {
				if (sInstance == null) {
					sInstance = new ChatEventListener();
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * Only EVENT_RECALL_MSG passes through unchanged, and every other client code becomes -1 in
	 * msg.what.
	 */
	private int EventConverter(int client) {
		switch(client) {
	
		case ChatEvent.EVENT_RECALL_MSG:
			return ChatEvent.EVENT_RECALL_MSG;
			
		default:
			return -1;
		}
	}
	
	public void onSuccess(int client, Bundle params) {
		Message msg = Message.obtain();

		Messenger clientMessenger = (Messenger)params.getParcelable("extra_client_callback");

		msg.what = EventConverter(client);
		// Falls back to ResultCode.UNKNOWN_ERROR when the bundle has no extra_result_code. params
		// itself must not be null, since it is read before the try block.
		msg.arg1 = params.getInt("extra_result_code", ResultCode.UNKNOWN_ERROR);
		msg.setData(params);

		// A bundle without extra_client_callback leaves clientMessenger null. The resulting
		// NullPointerException is caught, so the message is dropped with only a stack trace.
		try {
			clientMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void onError(int client, Bundle params) {
		Message msg = Message.obtain();
		Messenger clientMessenger = (Messenger) params.getParcelable("extra_client_callback");

		msg.what = EventConverter(client);
		msg.arg1 = params.getInt("extra_result_code", ResultCode.UNKNOWN_ERROR);
		msg.setData(params);

		try {
			clientMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
