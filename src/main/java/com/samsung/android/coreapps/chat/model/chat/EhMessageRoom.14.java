package com.samsung.android.coreapps.chat.model.chat;
import android.os.Bundle;
import android.os.Message;
import com.samsung.android.coreapps.chat.server.message.SSMGPB;
import com.samsung.android.coreapps.chat.server.message.ServerMessage;
import com.samsung.android.coreapps.chat.util.TimerUtils;
import com.samsung.android.coreapps.common.transaction.HandlerState;
import com.samsung.android.coreapps.common.transaction.StateHandler;
import com.samsung.android.coreapps.common.util.FLog;

public class EhMessageRoom {
    private static String TAG = EhMessageRoom.class.getSimpleName();

    /**
     * 0 is treated as "no session" when checking unsubscribe replies.
     */
    public long mSessionId;

    /**
     * Used only together with a request id to remove a timed-out payload from the TCP write queue.
     */
    private String mMyMaskingDuid;

    private final StateHandler mStHandler;
    /**
     * Created as a DoneState, which the casts in both states depend on. Both states share this one
     * instance and put their result in it before or after moving to it.
     */
    private final HandlerState mDoneState = new DoneState();

    /**
     * Sends the create-chatroom request on entry, then waits for its reply, a lost connection or
     * its own timeout. Every outcome moves to mDoneState.
     */
    private class InitChatState extends HandlerState {
        private long mReqId = -1;
        private int mSendResultCode = -3;

        @Override
        protected void enter(Message msg) {
            FLog.i("[InitChatState] enter. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);

            Bundle data = msg.getData();
            if (data == null) {
                FLog.i("[InitChatState] enter. Message has null data.", TAG, EhMessageRoom.this);
                return;
            }

            // -1 is the "no request id" sentinel; processMessage checks for it before anything
            // else.
            mReqId = data.getLong("extra_req_id", -1);
            if (mReqId == -1) {
                FLog.i("[InitChatState] enter. Invalid reqId.", TAG, EhMessageRoom.this);
                return;
            }
            FLog.i("[InitChatState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);
            // Negative values mean the send failed; -3 means no send was attempted, which exit
            // relies on.
            mSendResultCode = sendInitChatRequest(msg);
        }

        @Override
        protected void processMessage(Message msg) {
            FLog.i("[InitChatState] processMessage. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);
            // Without a request id from enter, nothing was sent, so the first message of any kind
            // ends the state with -7. The message goes to deferMessage first so it is not consumed
            // here.
            if (mReqId == -1) {
                FLog.i("[InitChatState] processMessage. Invalid reqId.", TAG, EhMessageRoom.this);

                mStHandler.deferMessage(msg);
                ((DoneState)mDoneState).setError(-7, "invalid extra_msg_id");
                mStHandler.transTo(mDoneState);
                return;
            }

            // A negative send result means the request never went out, so no reply or timer can
            // arrive. Whatever message comes first ends the state with -1 and is handed to
            // deferMessage.
            if (mSendResultCode < 0){
                FLog.i("[InitChatState] processMessage. mSendResultCode: " + mSendResultCode, TAG, EhMessageRoom.this);

                mStHandler.deferMessage(msg);
                ((DoneState)mDoneState).setError(-1, "fail to connect");
                mStHandler.transTo(mDoneState);
                return;
            }

            switch (msg.what) {
                case 10008:
                    DecodedServerMessage dsMsg = (DecodedServerMessage) msg.obj;
                    if (dsMsg == null) {
                        FLog.i("[InitChatState] processMessage. Message has null ServerMessage.", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    FLog.i("[InitChatState] processMessage. ServerMessage.msgType: " + ServerMessage.getMsgTypeStr(dsMsg.msgType), TAG, EhMessageRoom.this);

                    // Only CreateChatroomReply (type 9) is handled here; other server messages are
                    // handed to deferMessage.
                    if (dsMsg.msgType != 9) {
                        mStHandler.deferMessage(msg);
                        break;
                    }

                    SSMGPB.CreateChatroomReply crReply = (SSMGPB.CreateChatroomReply) dsMsg.gbl;
                    if (crReply == null) {
                        FLog.e("[InitChatState] processMessage. ServerMessage has null InitChatReply.", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    // A reply carrying another request id is dropped, not deferred, and the state
                    // keeps waiting for its own reply.
                    if (mReqId != crReply.getRequestId()) {
                        FLog.e("[InitChatState] processMessage. InitChatReply is not for this session. reqId: " + crReply.getRequestId(), TAG, EhMessageRoom.this);
                        break;
                    }

                    if (crReply.hasResult() == false) {
                        FLog.e("[InitChatState] processMessage. InitChatReply has no result", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    SSMGPB.Result result = crReply.getResult();
                    if (result == null){
                        FLog.e("[InitChatState] processMessage. InitChatReply has null result.", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }
                    // From here on, every path ends in DoneState; the lines below only choose
                    // whether it carries success or an error.
                    mStHandler.transTo(mDoneState);

                    // Any code other than 1000 reaches DoneState as an error together with the
                    // reply.
                    if (result.getCode() != 1000) {
                        FLog.i("[InitChatState] processMessage. InitChatReply has resultCode: " + result.getCode() + ", resultMessage: " + result.getMsg(), TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(result.getCode(), result.getMsg(), crReply);
                        return;
                    }

                    // Even with code 1000, a reply without a chatroom id is treated as an invalid
                    // server reply.
                    if (crReply.hasChatroomId() == false) {
                        FLog.e("[InitChatState] processMessage. InitChatReply has no sessionId", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    ((DoneState)mDoneState).setSuccess(crReply);
                    break;
                // A lost connection ends the wait with -101, whatever request is pending.
                case 10009:
                    FLog.e("[InitChatState] processMessage. Lost connection.", TAG, EhMessageRoom.this);
                    ((DoneState)mDoneState).setError(-101, "fail to connect");
                    mStHandler.transTo(mDoneState);
                    break;
                case 10010:
                    long timerId = TimerUtils.getTimerId(msg);
                    // Timers are matched by request id; a timeout for another request is handed to
                    // deferMessage so its owner can still see it.
                    if (mReqId != timerId) {
                        FLog.i("[InitChatState] processMessage. Time out for other TCP request. timerId: " + timerId, TAG, EhMessageRoom.this);

                        mStHandler.deferMessage(msg);
                        break;
                    }

                    // The request timed out before it was written, so its payload is taken off the
                    // write queue, keyed by mMyMaskingDuid and the request id. The result is only
                    // logged.
                    boolean succeedToRemove = TcpChannelManager.getInstance().removePayloadWriteQ(mMyMaskingDuid, mReqId);
                    FLog.e("[InitChatState] processMessage. TCP request is timed out. Payload is removed from write-queue: " + succeedToRemove, TAG, EhMessageRoom.this);

                    ((DoneState)mDoneState).setError(-20, "timeout");
                    mStHandler.transTo(mDoneState);
                    break;
                // Events this state does not handle are handed to deferMessage rather than
                // dropped.
                default:
                    mStHandler.deferMessage(msg);
                    break;
            }
        }

        @Override
        protected void exit(Message msg) {
            FLog.i("[InitChatState] exit. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);

            // The timer is cleared only if enter got as far as sending (the result is no longer
            // -3). When exit is caused by the timeout message (10010), the timer has already fired
            // and is left alone.
            if (mSendResultCode != -3 && msg.what != 10010) {
                Bundle data = new Bundle();
                data.putLong("extra_session_id", mSessionId);
                TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", data, mReqId);
            }
            // Reset to the sentinels so that the next entry starts with no request id and no send
            // result.
            mReqId = -1;
            mSendResultCode = -3;
        }
    }

    /**
     * Same flow as InitChatState for the unsubscribe-typing-status request. It also requires the
     * reply to name this session's chatroom.
     */
    private class UnsubscribeTypingStatusState extends HandlerState {
        private long mReqId = -1;
        private int mSendResultCode = -3;

        @Override
        protected void enter(Message msg) {
            FLog.i("[UnsubscribeTypingStatusState] enter. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);

            Bundle data = msg.getData();
            if (data == null) {
                FLog.i("[UnsubscribeTypingStatusState] enter. Message has null data.", TAG, EhMessageRoom.this);
                return;
            }

            mReqId = data.getLong("extra_req_id", -1);
            if (mReqId == -1) {
                FLog.i("[UnsubscribeTypingStatusState] enter. Invalid reqId.", TAG, EhMessageRoom.this);
                return;
            }
            FLog.i("[UnsubscribeTypingStatusState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);
            mSendResultCode = sendUnsubscribeTypingStatus(msg);
        }

        @Override
        protected void processMessage(Message msg) {
            FLog.i("[UnsubscribeTypingStatusState] processMessage. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);

            if (mReqId == -1) {
                FLog.i("[UnsubscribeTypingStatusState] processMessage. Invalid reqId.", TAG, EhMessageRoom.this);

                mStHandler.deferMessage(msg);
                ((DoneState)mDoneState).setError(-7, "invalid extra_msg_id");
                mStHandler.transTo(mDoneState);
                return;
            }

            if (mSendResultCode < 0){
                FLog.i("[UnsubscribeTypingStatusState] processMessage. mSendResultCode: " + mSendResultCode, TAG, EhMessageRoom.this);
                mStHandler.deferMessage(msg);
                ((DoneState)mDoneState).setError(-1, "fail to connect");
                mStHandler.transTo(mDoneState);
                return;
            }

            switch (msg.what) {
                case 10008:
                    DecodedServerMessage dsMsg = (DecodedServerMessage) msg.obj;
                    if (dsMsg == null) {
                        FLog.i("[UnsubscribeTypingStatusState] processMessage. Message has null ServerMessage.", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    FLog.i("[UnsubscribeTypingStatusState] processMessage. ServerMessage.msgType: " + ServerMessage.getMsgTypeStr(dsMsg.msgType), TAG, EhMessageRoom.this);
                    // Only UnsubscribeTypingStatusReply (type 35) is handled here; other server
                    // messages are handed to deferMessage.
                    if (dsMsg.msgType != 35) {
                        mStHandler.deferMessage(msg);
                        break;
                    }

                    SSMGPB.UnsubscribeTypingStatusReply utsReply = (SSMGPB.UnsubscribeTypingStatusReply) dsMsg.gbl;
                    if (utsReply == null) {
                        FLog.e("[UnsubscribeTypingStatusState] processMessage. ServerMessage has null UnsubscribeTypingStatusReply.", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    // A reply carrying another request id is dropped, not deferred, and the state
                    // keeps waiting.
                    if (mReqId != utsReply.getRequestId()) {
                        FLog.e("[UnsubscribeTypingStatusState] processMessage. UnsubscribeTypingStatusReply is not for this session. reqId: " + utsReply.getRequestId(), TAG, EhMessageRoom.this);
                        break;
                    }

                    if (utsReply.hasResult() == false) {
                        FLog.i("[UnsubscribeTypingStatusState] processMessage. UnsubscribeTypingStatusReply has no result.", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    SSMGPB.Result result = utsReply.getResult();
                    if (result == null) {
                        FLog.e("[UnsubscribeTypingStatusState] processMessage. UnsubscribeTypingStatusReply has null result.", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    int resultCode = result.getCode();

                    // A session id of 0 never matches. A reply for this request but another room
                    // ends the state only when its code is not 1000; a success for another room is
                    // ignored and the state keeps waiting.
                    if (mSessionId == 0 || mSessionId != utsReply.getChatroomId()) {
                        FLog.e("[UnsubscribeTypingStatusState] processMessage. UnsubscribeTypingStatusReply is not for this session. sessionId: " + utsReply.getChatroomId(), TAG, EhMessageRoom.this);

                        if (mReqId == utsReply.getRequestId() && resultCode != 1000) {
                            ((DoneState)mDoneState).setError(resultCode, result.getMsg());
                            mStHandler.transTo(mDoneState);
                        }
                        break;
                    }

                    mStHandler.transTo(mDoneState);

                    if (resultCode != 1000) {
                        FLog.i("[UnsubscribeTypingStatusState] processMessage. UnsubscribeTypingStatusReply has resultCode: " + resultCode + ", resultMessage: " + result.getMsg(), TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(resultCode, result.getMsg(), utsReply);
                        return;
                    }

                    ((DoneState)mDoneState).setSuccess(utsReply);
                    break;
                case 10009:
                    FLog.e("[UnsubscribeTypingStatusState] processMessage. Lost connection.", TAG, EhMessageRoom.this);
                    ((DoneState)mDoneState).setError(-101, "fail to connect");
                    mStHandler.transTo(mDoneState);
                    break;
                case 10010:
                    long timerId = TimerUtils.getTimerId(msg);
                    // A timeout for another request is handed to deferMessage so its owner can
                    // still see it.
                    if (mReqId != timerId) {
                        FLog.i("[UnsubscribeTypingStatusState] processMessage. Time out for other TCP request. timerId: " + timerId, TAG, EhMessageRoom.this);

                        mStHandler.deferMessage(msg);
                        break;
                    }

                    // The timed-out payload is taken off the write queue; the result is only
                    // logged.
                    boolean succeedToRemove = TcpChannelManager.getInstance().removePayloadWriteQ(mMyMaskingDuid, mReqId);
                    FLog.e("[UnsubscribeTypingStatusState] processMessage. TCP request is timed out. Payload is removed from write-queue: " + succeedToRemove, TAG, EhMessageRoom.this);

                    ((DoneState)mDoneState).setError(-20, "timeout");
                    mStHandler.transTo(mDoneState);
                    break;
                default:
                    mStHandler.deferMessage(msg);
                    break;
            }
        }

        @Override
        protected void exit(Message msg) {
            FLog.i("[UnsubscribeTypingStatusState] exit. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);

            if (mSendResultCode != -3 && msg.what != 10010) {
                Bundle data = new Bundle();
                data.putLong("extra_session_id", mSessionId);
                TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", data, mReqId);
            }
            mReqId = -1;
            mSendResultCode = -3;
        }
    }
}
