/*
 * A Handler that routes each message to its current HandlerState, letting a state switch to
 * another state or defer messages until a switch happens. transTo only records the destination;
 * the switch, including the new state's enter(), happens when the next message arrives, and the
 * new state then processes that message. When processing asks for a transition, the old state's
 * exit() runs and every deferred message is reposted ahead of the queue in its original order.
 */
package com.samsung.android.coreapps.common.transaction;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.coreapps.common.util.CommonLog;

import java.util.LinkedList;

public class StateHandler extends Handler {
    private String TAG = StateHandler.class.getSimpleName();

    /**
     * Copies of deferred messages, newest first; they are replayed only when a state asks for a
     * transition.
     */
    private final LinkedList<Message> mDeferredMessages = new LinkedList<Message>();

    private HandlerState mCurrentState;
    private HandlerState mDestState;

    public StateHandler() {
    }

    public StateHandler(Looper looper, String thread) {
        super(looper);
        // The thread name serves as the log tag.
        this.TAG = thread;
    }

    public void setInitialState(HandlerState initialState) {
        mDestState = initialState;
        CommonLog.i("Set initState to " + mDestState, TAG);
    }

    public final void transTo(HandlerState destState) {
        mDestState = destState;
        CommonLog.i("Set destState to " + mDestState, TAG);
    }

    public final void deferMessage(Message message) {
        // A copy is needed because the looper recycles the original once handleMessage returns;
        // obtainMessage targets this handler so the copy can be resent.
        Message newMsg = obtainMessage();
        newMsg.copyFrom(message);
        mDeferredMessages.addFirst(newMsg);
    }

    @Override
    public final void handleMessage(Message message) {
        if (mCurrentState != null)
            CommonLog.i("BEFORE : " + mCurrentState, TAG);

        if (mDestState != null) {
            mCurrentState = mDestState;
            mDestState = null;
            CommonLog.i("ENTER : " + mCurrentState, TAG);
            mCurrentState.enter(message);
        }

        if (mCurrentState != null) {
            CommonLog.i("PROCESS - BEGIN : " + mCurrentState, TAG);
            mCurrentState.processMessage(message);
            CommonLog.i("PROCESS - END : " + mCurrentState, TAG);
        }

        if (mDestState != null) {
            CommonLog.i("EXIT : " + mCurrentState, TAG);
            mCurrentState.exit(message);

            // Each poll takes the newest deferral and puts it at the very front, so the oldest
            // ends up first: deferring A then B gives the list [B, A], and sending B then A at the
            // front yields the queue A, B, ahead of older pending messages.
            while (mDeferredMessages.size() != 0) {
                Message defferedMessage = mDeferredMessages.poll();
                sendMessageAtFrontOfQueue(defferedMessage);
            }
        }
    }

}
