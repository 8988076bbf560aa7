/*
 * Drives a state machine on an Android Handler: setInitialState and transTo only record a pending
 * state, and handleMessage switches to it when the next message arrives, calling enter and then
 * processMessage with that same message. When processing requests another state, the current state
 * exits and messages deferred meanwhile go back to the front of the queue. The new state is
 * entered only on the next message, not at the moment of the transition.
 */
package com.samsung.android.sdk.ssf.common.transaction;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.sdk.ssf.common.util.CommonLog;

import java.util.ArrayList;
import java.util.LinkedList;

public class StateHandler extends Handler {

	private HandlerState mCurrentState;
	private HandlerState mDestState;
	private final LinkedList<Message> mDeferredMessages = new LinkedList<Message>();
	private String TAG = "SSF " + StateHandler.class.getSimpleName();

	public StateHandler() {}

	public StateHandler(Looper looper, String TAG) {
		super(looper);
		this.TAG = TAG;
	}

	public void setInitialState(HandlerState initState) {
		mDestState = initState;
		CommonLog.i("Set initState to " + mDestState, TAG);
	}

	public final void transTo(HandlerState destState) {
		mDestState = destState;
		CommonLog.i("Set destState to " + mDestState, TAG);
	}

	/**
	 * Stores a copy, since the looper may reuse the original once dispatch ends. Deferring A then
	 * B leaves [B, A]; the replay pushes each one to the front, so A runs first.
	 */
	public final void deferMessage(Message message) {
		Message newMsg = obtainMessage();
		newMsg.copyFrom(message);
		mDeferredMessages.addFirst(newMsg);
	}
	
	/**
	 * Returns null, not an empty list, when nothing is deferred.
	 */
	public ArrayList<Message> removeDeferredMessagesAll() {
		
		ArrayList<Message> deferredMessages = null;

		if (mDeferredMessages.size() == 0){
			return null;
		} else {
			deferredMessages = new ArrayList<Message>();
			while(mDeferredMessages.size() != 0) {
				Message deferredMessage = mDeferredMessages.poll();
				deferredMessages.add(deferredMessage);
			}
			return deferredMessages;
		}
	}
    
	@Override
	public final void handleMessage(Message message) {

		if (mCurrentState != null) {
			CommonLog.i("BEFORE : " + mCurrentState, TAG);
		}
		
		/*
		 * Enter the pending destination state.
		 */
		if (mDestState != null) {
			mCurrentState = mDestState;
			mDestState = null;

			CommonLog.i("ENTER : " + mCurrentState, TAG);

			mCurrentState.enter(message);
		}

		// Until an initial state is set, each message is dropped here without effect.
		if (mCurrentState != null) {
			CommonLog.i("PROCESS - BEGIN : " + mCurrentState, TAG);
			mCurrentState.processMessage(message);
			CommonLog.i("PROCESS - END : " + mCurrentState, TAG);
		}

		/*
		 * Do any transitions
		 */
		if (mDestState != null) {
			CommonLog.i("EXIT : " + mCurrentState, TAG);
			mCurrentState.exit(message);
			
			while(mDeferredMessages.size() != 0) {
				Message deferredMessage = mDeferredMessages.poll();
				sendMessageAtFrontOfQueue(deferredMessage);
			}
		}
	}

}
