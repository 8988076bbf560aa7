package com.samsung.android.coreapps.chat.model.chat;

import android.os.Bundle;
import android.os.Message;
import com.samsung.android.coreapps.chat.server.message.SSMGPB;
import com.samsung.android.coreapps.chat.server.message.ServerMessage;
import com.samsung.android.coreapps.chat.util.TimerUtils;
import com.samsung.android.coreapps.common.transaction.HandlerState;
import com.samsung.android.coreapps.common.transaction.StateHandler;
import com.samsung.android.coreapps.common.util.FLog;

/**
 * Holds the per-room request states; each state sends one request on entry and ends in the shared
 * done state with an error or a result.
 */
public class EhMessageRoom {
    private static String TAG = EhMessageRoom.class.getSimpleName();
    public long mSessionId;
    private String mMyMaskingDuid;
    private final StateHandler mStHandler;
    /**
     * One done-state instance is shared by every state here, so each path sets its error or result
     * on this object before or around the transition.
     */
    private final HandlerState mDoneState = new DoneState();
    private class IsTypingState extends HandlerState {
        private long mReqId = -1L;
        /**
         * -3 marks "nothing sent yet"; exit relies on it to decide whether a timeout timer may be
         * running.
         */
        private int mSendResultCode = -3;

        /**
         * Returning early leaves mReqId at -1, so the first message processed in this state ends
         * it with error -7 instead of sending anything.
         */
        @Override
        protected void enter(Message msg) {
            FLog.i("[IsTypingState] enter. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);

            Bundle data = msg.getData();
            if (data == null) {
                FLog.i("[IsTypingState] enter. Message has null data.", TAG, EhMessageRoom.this);
                return;
            }

            mReqId = data.getLong("extra_req_id", -1L);
            if (mReqId == -1L) {
                FLog.i("[IsTypingState] enter. Invalid reqId.", TAG, EhMessageRoom.this);
                return;
            }
            FLog.i("[IsTypingState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);

            // A negative return counts as a failed send and is reported on the next processed
            // message.
            mSendResultCode = sendIsTyping(msg);
        }

        @Override
        protected void processMessage(Message message) {
            FLog.i("[IsTypingState] processMessage. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);

            // The incoming message is deferred, not dropped, so it stays queued for the done
            // state.
            if (mReqId == -1L) {
                FLog.i("[IsTypingState] processMessage. Invalid reqId.", TAG, EhMessageRoom.this);

                mStHandler.deferMessage(message);

                ((DoneState)mDoneState).setError(-7, "invalid extra_msg_id");
                mStHandler.transTo(mDoneState);
                return;
            }

            // A failed send also ends the state without consuming the message.
            if (mSendResultCode < 0) {
                FLog.i("[IsTypingState] processMessage. mSendResultCode: "+ mSendResultCode, TAG, EhMessageRoom.this);

                mStHandler.deferMessage(message);

                ((DoneState)mDoneState).setError(-1, "fail to connect");
                mStHandler.transTo(mDoneState);
                return;
            }

            switch (message.what) {
                case 10009:
                    FLog.e("[IsTypingState] processMessage. Lost connection.", TAG, EhMessageRoom.this);

                    ((DoneState)mDoneState).setError(-101, "fail to connect");
                    mStHandler.transTo(mDoneState);
                    break;

                case 10010:
                    // Timeout events carry the request id of the timer that fired; they are
                    // compared with this state's request id.
                    long timerId = TimerUtils.getTimerId(message);
                    if (mReqId != timerId) {
                        FLog.i("[IsTypingState] processMessage. Time out for other TCP request. timerId: "
                                + timerId, TAG, EhMessageRoom.this);
                        // A timer for a different request is deferred so that request's owner can
                        // still handle it.
                        mStHandler.deferMessage(message);
                        break;
                    }

                    // Removes this request's payload from the write queue so it is not sent after
                    // the timeout is reported.
                    boolean isRemovedFromWiteQ = TcpChannelManager.getInstance().
                            removePayloadWriteQ(mMyMaskingDuid, mReqId);
                    FLog.e("[IsTypingState] processMessage. TCP request is timed out. Payload is removed from write-queue: "
                            + isRemovedFromWiteQ, TAG, EhMessageRoom.this);

                    ((DoneState)mDoneState).setError(-20, "timeout");
                    mStHandler.transTo(mDoneState);
                    break;

                // Completion sets neither error nor success, so the done state keeps whatever was
                // set on it before.
                case 10025:
                    FLog.i("[IsTypingState] processMessage. IsTyping Called.", TAG, EhMessageRoom.this);

                    mStHandler.deferMessage(message);

                    mStHandler.transTo(mDoneState);
                    break;

                default:
                    mStHandler.deferMessage(message);
                    break;
            }
        }

        @Override
        protected void exit(Message message) {
            FLog.i("[IsTypingState] exit. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);

            // The timer is only cleared when a send was attempted and the exit was not caused by
            // that same timer firing.
            if (mSendResultCode != -3 && message.what != 10010) {
                // stop the ACTION_TIME_OUT timer
                Bundle timerData = new Bundle();
                timerData.putLong("extra_session_id", mSessionId);
                TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", timerData, mReqId);
            }

            // Resetting both fields lets the state instance be entered again for a new request.
            mReqId = -1L;
            mSendResultCode = -3;
        }
    }

    /**
     * Same flow as IsTypingState, but it waits for a SubscribeTypingStatusReply from the server
     * instead of an event.
     */
    private class SubscribeTypingStatusState extends HandlerState {
        private long mReqId = -1L;
        private int mSendResultCode = -3;

        @Override
        protected void enter(Message msg) {
            FLog.i("[SubscribeTypingStatusState] enter. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);

            Bundle data = msg.getData();
            if (data == null) {
                FLog.i("[SubscribeTypingStatusState] enter. Message has null data.", TAG, EhMessageRoom.this);
                return;
            }

            mReqId = data.getLong("extra_req_id", -1L);
            if (mReqId == -1L) {
                FLog.i("[SubscribeTypingStatusState] enter. Invalid reqId.", TAG, EhMessageRoom.this);
                return;
            }
            FLog.i("[SubscribeTypingStatusState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);

            mSendResultCode = sendSubscribeTypingStatus(msg);
        }

        @Override
        protected void processMessage(Message message) {
            FLog.i("[SubscribeTypingStatusState] processMessage. message.what: "
                    + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);

            if (mReqId == -1L) {
                FLog.i("[SubscribeTypingStatusState] processMessage. Invalid reqId.", TAG, EhMessageRoom.this);

                mStHandler.deferMessage(message);

                ((DoneState)mDoneState).setError(-7, "invalid extra_msg_id");
                mStHandler.transTo(mDoneState);
                return;
            }

            if (mSendResultCode < 0) {
                FLog.i("[SubscribeTypingStatusState] processMessage. mSendResultCode: " + mSendResultCode, TAG, EhMessageRoom.this);

                mStHandler.deferMessage(message);

                ((DoneState)mDoneState).setError(-1, "fail to connect");
                mStHandler.transTo(mDoneState);
                return;
            }

            SSMGPB.SubscribeTypingStatusReply subscribeTypingStatusReply;

            switch (message.what) {
                case 10008:
                    DecodedServerMessage serverMessage = (DecodedServerMessage)message.obj;
                    if (serverMessage == null) {
                        FLog.i("[SubscribeTypingStatusState] processMessage. Message has null ServerMessage.", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }
                    FLog.i("[SubscribeTypingStatusState] processMessage. ServerMessage.msgType: "
                            + ServerMessage.getMsgTypeStr(serverMessage.msgType), TAG, EhMessageRoom.this);

                    // Only message type 33 is handled here; other server messages are deferred for
                    // other states.
                    switch (serverMessage.msgType) {
                        case 33:
                            break;
                        default:
                            mStHandler.deferMessage(message);
                            return;
                    }

                    // The cast expects any type-33 message to carry a SubscribeTypingStatusReply.
                    subscribeTypingStatusReply = (SSMGPB.SubscribeTypingStatusReply)serverMessage.gbl;
                    if (subscribeTypingStatusReply == null) {
                        FLog.e("[SubscribeTypingStatusState] processMessage. ServerMessage has null subscribeTypingStatusReply.", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    // A reply with a different request id is consumed without deferring, and the
                    // state keeps waiting.
                    if (mReqId != subscribeTypingStatusReply.getRequestId()) {
                        FLog.e("[SubscribeTypingStatusState] processMessage. subscribeTypingStatusReply is not for this session. reqId: "
                                        + subscribeTypingStatusReply.getRequestId(), TAG, EhMessageRoom.this);
                        return;
                    }

                    if (!subscribeTypingStatusReply.hasResult()) {
                        FLog.i("[SubscribeTypingStatusState] processMessage. subscribeTypingStatusReply has no result.", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    SSMGPB.Result result = subscribeTypingStatusReply.getResult();
                    if (result == null) {
                        FLog.e("[SubscribeTypingStatusState] processMessage. subscribeTypingStatusReply has null result.", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }
                    int resultCode = result.getCode();

                    // A session id of 0 never matches, so such a reply always falls through to the
                    // mismatch branch.
                    if (mSessionId != 0 && mSessionId == subscribeTypingStatusReply.getChatroomId()) {
                        // The transition is requested before the outcome is set; the outcome must
                        // still be set before this method returns.
                        mStHandler.transTo(mDoneState);

                        // 1000 is the only result code treated as success.
                        if (resultCode != 1000) {
                            FLog.i("[SubscribeTypingStatusState] processMessage. subscribeTypingStatusReply has resultCode: "
                                            + resultCode + ", resultMessage: " + result.getMsg(), TAG, EhMessageRoom.this);

                            ((DoneState)mDoneState).setError(resultCode, result.getMsg(), subscribeTypingStatusReply);
                            return;
                        }

                        FLog.i("[SubscribeTypingStatusState] processMessage. subscribeTypingStatusReply has resultCode: "
                                + resultCode + ", resultMessage: " + result.getMsg(), TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setSuccess(subscribeTypingStatusReply);
                        return;
                    }

                    FLog.e("[SubscribeTypingStatusState] processMessage. subscribeTypingStatusReply"
                            + " is not for this session. sessionId: " + subscribeTypingStatusReply.getChatroomId(), TAG, EhMessageRoom.this);

                    // For a reply naming another chatroom, only a failure code ends the state; a
                    // success leaves it waiting.
                    if (mReqId == subscribeTypingStatusReply.getRequestId()) {
                        if (resultCode != 1000) {
                            ((DoneState)mDoneState).setError(resultCode, result.getMsg());
                            mStHandler.transTo(mDoneState);
                        }
                    }
                    break;

                case 10009:
                    FLog.e("[SubscribeTypingStatusState] processMessage. Lost connection.", TAG, EhMessageRoom.this);

                    ((DoneState)mDoneState).setError(-101, "fail to connect");
                    mStHandler.transTo(mDoneState);
                    break;

                case 10010:
                    long timerId = TimerUtils.getTimerId(message);
                    if (mReqId != timerId) {
                        FLog.i("[SubscribeTypingStatusState] processMessage. Time out for other TCP request. timerId: "
                                + timerId, TAG, EhMessageRoom.this);
                        mStHandler.deferMessage(message);
                        break;
                    }

                    // Same timeout handling as in IsTypingState: drop the queued payload, then
                    // report -20.
                    boolean isRemovedFromWiteQ = TcpChannelManager.getInstance().
                            removePayloadWriteQ(mMyMaskingDuid, mReqId);
                    FLog.e("[SubscribeTypingStatusState] processMessage. TCP request is timed out. Payload is removed from write-queue: "
                            + isRemovedFromWiteQ, TAG, EhMessageRoom.this);

                    ((DoneState)mDoneState).setError(-20, "timeout");
                    mStHandler.transTo(mDoneState);
                    break;

                default:
                    mStHandler.deferMessage(message);
                    break;
            }
        }

        @Override
        protected void exit(Message message) {
            FLog.i("[SubscribeTypingStatusState] exit. message.what: "
                    + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);

            if (mSendResultCode != -3 && message.what != 10010) {
                // stop the ACTION_TIME_OUT timer
                Bundle timerData = new Bundle();
                timerData.putLong("extra_session_id", mSessionId);
                TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", timerData, mReqId);
            }

            mReqId = -1L;
            mSendResultCode = -3;
        }
    }
}
