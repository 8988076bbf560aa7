/*
 * Runs a simple state machine on a Looper. transTo only records a destination state. The next
 * message handled enters that state, passes the same message to its enter and processMessage, and
 * leaves the previous state in place until then. If processing sets a new destination, the current
 * state's exit runs and the deferred messages are re-queued, so the next state sees them. Deferred
 * messages are copies held in a list, and postError or removeDefferedMessasges can drain that list
 * instead.
 */
package com.samsung.android.coreapps.contact.transaction;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.samsung.android.coreapps.contact.ContactAgent;
import com.samsung.android.coreapps.contact.util.CLog;

import java.util.LinkedList;

class StateHandler extends Handler {
    private static final String TAG = StateHandler.class.getSimpleName();
    /**
     * addFirst paired with poll replays in reverse order. Deferring A then B gives [B, A], so B is
     * re-sent before A.
     */
    private LinkedList<Message> mDeferredMessages = new LinkedList<Message>();

    /**
     * Pending state to enter on the next handled message. Null means keep the current state.
     */
    private HandlerState mDestState;
    private HandlerState mCurrentState;

    StateHandler(Looper looper) {
        super(looper);
    }

    public void setInitialState(HandlerState initialState) {
        mDestState = initialState;
        CLog.i("Set initState to " + mDestState.toString(), TAG);
    }

    public final void transTo(HandlerState state) {
        mDestState = state;
        if (mDestState != null) {
            CLog.i("Set destState to " + mDestState.toString(), TAG);
        } else {
            CLog.i("Set destState to null", TAG);
        }
    }

    public final void deferMessage(Message msg) {
        // Call this only after a state has been entered, since the current state's name is used as
        // the log tag.
        CLog.i("Deffer " + dump(msg), mCurrentState.toString());

        // The copy is needed because the Looper recycles the original message once handleMessage
        // returns.
        Message newMsg = obtainMessage();
        newMsg.copyFrom(msg);
        mDeferredMessages.addFirst(newMsg);
    }

    public final String dump(Message message) {
        return "[" + ContactAgent.tokenToString(message.what) + ":]";
    }

    @Override
    public final void handleMessage(Message msg) {
        CLog.i("Handle message [" + ContactAgent.tokenToString(msg.what) + "]", TAG);

        if (mCurrentState != null) {
            CLog.i("BEFORE : " + mCurrentState.toString(), TAG);
        }

        // Entry is lazy. The message that triggers the transition is given to both enter and
        // processMessage of the new state.
        if (mDestState != null) {
            mCurrentState = mDestState;
            mDestState = null;
            CLog.i("ENTER : " + mCurrentState.toString(), TAG);
            mCurrentState.enter(msg);

        }
        if (mCurrentState != null) {
            CLog.i("PROCESS - BEGIN : " + mCurrentState.toString(), TAG);
            mCurrentState.processMessage(msg);
            CLog.i("PROCESS - END : " + mCurrentState.toString(), TAG);

        }

        // 현재 state 가 종료되는 부분
        if (mDestState != null) {
            CLog.i("EXIT : " + mCurrentState.toString(), TAG);
            mCurrentState.exit(msg);
            // Re-sent messages go to the back of the queue, behind anything already queued. The
            // new state is entered by whichever of those arrives first.
            while (mDeferredMessages.size() != 0) {
                Message cur = mDeferredMessages.poll();
                sendMessage(cur);
            }
        }
    }

    /**
     * arg1 is set to RESULT_LOCAL_TIMEOUT so a state can tell a timer firing from another message
     * with the same token.
     */
    public void setTimer(int token, int millis) {
        Message msg = obtainMessage(token);
        msg.arg1 = ContactAgent.RESULT_LOCAL_TIMEOUT;
        sendMessageDelayed(msg, millis);
    }

    public void cancelTimer(int token) {
        // This removes every pending message with this what value, not only the ones setTimer
        // queued.
        removeMessages(token);
    }

    public void postError(int error) {
        // Empties the whole deferred list. Each message with a replyTo gets the error code in arg1
        // and is sent back. Messages without replyTo are dropped.
        while (mDeferredMessages.size() != 0) {
            Message cur = mDeferredMessages.poll();
            if (cur != null) {
                if (cur.replyTo != null) {
                    try {
                        cur.arg1 = error;
                        cur.replyTo.send(cur);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the deferred messages in list order (most recently deferred first) and empties the
     * list, so postError no longer sees them.
     */
    public Message[] removeDefferedMessasges () {
        Message[] retVal = new Message[mDeferredMessages.size()];

        retVal = mDeferredMessages.toArray(retVal);

        mDeferredMessages.clear();

        return retVal;
    }
}
