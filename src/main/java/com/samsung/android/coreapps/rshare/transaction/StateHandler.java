/*
 * A small state machine that runs on a Handler. transTo only records the next state; the switch
 * happens when the next message is handled. At that point the new state's enter and then
 * processMessage both get that message. When processMessage requests another transition, the
 * current state's exit runs and every deferred message is sent back into the queue. setTimer and
 * cancelTimer use the token as the message what for delayed timeout messages.
 */
package com.samsung.android.coreapps.rshare.transaction;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.util.RLog;

import java.util.LinkedList;

class StateHandler
        extends Handler {
    private static final String TAG = StateHandler.class.getSimpleName();

    private HandlerState mCurrentState;
    private HandlerState mDestState;
    private LinkedList<Message> mDeferredMessages = new LinkedList<>();

    StateHandler(Looper looper) {
        super(looper);
    }

    public void setInitialState(HandlerState initialState) {
        mDestState = initialState;
    }

    public final void transTo(HandlerState destState) {
        mDestState = destState;
    }

    public final void deferMessage(Message msg) {
        // mCurrentState must already be set, because its name is used as the log tag.
        RLog.v("Deffer " + dump(msg), mCurrentState.toString());

        // A copy is kept because the Looper recycles the original Message once handleMessage
        // returns.
        Message newMsg = obtainMessage();
        newMsg.copyFrom(msg);
        // Adding at the front means the most recently deferred message is re-sent first. Re-sent
        // messages go behind anything already queued.
        mDeferredMessages.addFirst(newMsg);
    }

    public final String dump(Message msg) {
        String dump = "[" + RShare.token2str(msg.what) + ":" + RShare.result2str(msg.arg1) + "]";
        return dump;
    }

    @Override
    public final void handleMessage(Message msg) {
        RLog.i("Handle message [" + RShare.token2str(msg.what) + "]", TAG);
        // A pending state is entered before processing, using the same message. The first message
        // after setInitialState therefore enters the initial state.
        if (mDestState != null) {
            mCurrentState = mDestState;
            mDestState = null;
            mCurrentState.enter(msg);
        }
        if (mCurrentState != null) {
            mCurrentState.processMessage(msg);
        }
        // exit runs on the old state right away. enter on the new state waits for the next
        // message, which is often a re-sent deferred one.
        if (mDestState != null) {
            mCurrentState.exit(msg);

            String deffered = dumpDeffereds();
            String transLog = "TransTo ==> " + mDestState.toString() + " with " + deffered;
            RLog.v(transLog, mCurrentState.toString());

            while (mDeferredMessages.size() != 0) {
                Message cur = mDeferredMessages.poll();
                sendMessage(cur);
            }
        }
    }

    private String dumpDeffereds() {
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (Message msg : mDeferredMessages) {
            sb.append(RShare.token2str(msg.what));
            sb.append(':');
            sb.append(RShare.result2str(msg.arg1));
            sb.append(',');
        }
        // The trailing comma becomes ']'; one deferred entry A:B gives "[A:B]".
        sb.setCharAt(sb.length() - 1, ']');
        return sb.toString();
    }

    public void setTimer(int token, int duration) {
        // A timeout is an ordinary message whose what is the token and whose arg1 is
        // RESULT_LOCAL_TIMEOUT, delivered after duration milliseconds.
        Message msg = obtainMessage(token);
        msg.arg1 = RShare.RESULT_LOCAL_TIMEOUT;
        sendMessageDelayed(msg, duration);
    }

    public void cancelTimer(int token) {
        // Removes every pending message with this what, not only the timer one.
        removeMessages(token);
    }

    /**
     * Returns the deferred messages most recent first and empties the list, so they are no longer
     * re-sent on the next transition.
     */
    public Message[] removeDefferedMessasges() {
        Message[] array = new Message[mDeferredMessages.size()];
        array = mDeferredMessages.toArray(array);
        mDeferredMessages.clear();
        return array;
    }
}
