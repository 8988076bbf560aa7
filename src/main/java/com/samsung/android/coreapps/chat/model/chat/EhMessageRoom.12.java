package com.samsung.android.coreapps.chat.model.chat;

import android.os.Bundle;
import android.os.Message;
import com.samsung.android.coreapps.chat.server.message.SSMGPB;
import com.samsung.android.coreapps.chat.server.message.ServerMessage;
import com.samsung.android.coreapps.chat.util.TimerUtils;
import com.samsung.android.coreapps.common.transaction.HandlerState;
import com.samsung.android.coreapps.common.transaction.StateHandler;
import com.samsung.android.coreapps.common.util.FLog;

import java.util.ArrayList;

/**
 * Drives one chat request through a state per request type. Each state sends in enter(), ends on
 * the matching reply, a lost connection or its own time-out, and then moves to mDoneState with the
 * outcome recorded on it.
 */
public class EhMessageRoom {
    private final HandlerState     mDoneState  = new DoneState();
    private final StateHandler     mStHandler;
    /**
     * Every message id a SendChatState entry reads is added here before the send is tried, so ids
     * whose send failed are also kept.
     */
    private final ArrayList<Long>  mNormalChatMsgIds = new ArrayList<Long>();

    private static  String      TAG = EhMessageRoom.class.getSimpleName();
    public          long        mSessionId;
    private         long        mThreadId;
    private         String      mMyMaskingDuid = null;


    private class ReadChatState extends HandlerState {
        /**
         * -1 means no usable request id was found in enter(); processMessage() then ends the
         * request with error -7.
         */
        private long mReqId = -1L;
        /**
         * -3 means no send was tried. exit() uses it to tell whether a time-out timer may exist,
         * and any value below zero makes processMessage() end with "fail to connect".
         */
        private int mSendResultCode = -3;

        @Override
        protected void enter(final Message message) {
            FLog.i("[ReadChatState] enter. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);

            // Get extended data
            final Bundle bundle = message.getData();
            // An early return here leaves both fields at their sentinels, so the first message
            // handled afterwards ends the request.
            if (bundle == null) {
                FLog.i("[ReadChatState] enter. Message has null data.", TAG,EhMessageRoom.this);
                return;
            }
            mReqId = bundle.getLong("extra_req_id", -1);
            if (mReqId == -1) {
                FLog.i("[ReadChatState] enter. Invalid reqId.", TAG, EhMessageRoom.this);
                return;
            }
            FLog.i("[ReadChatState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);

            // Send ReadChat.req message
            mSendResultCode = sendReadChatRequest(message);
        }

        @Override
        protected void processMessage(final Message message) {
            FLog.i("[ReadChatState] processMessage. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);
            // The message is deferred rather than dropped, so the state entered next still
            // receives it.
            if (mReqId == (-1L)) {
                FLog.i("[ReadChatState] processMessage. Invalid reqId.", TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState)mDoneState).setError(-7, "invalid extra_req_id");
                mStHandler.transTo(mDoneState);
                return;
            }

            if (mSendResultCode < 0) {
                FLog.i("[ReadChatState] processMessage. mSendResultCode: " + mSendResultCode, TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState)mDoneState).setError(-1, "fail to connect");
                mStHandler.transTo(mDoneState);
                return;
            }

            // Each case below moves to mDoneState only for its own request. Anything that is not
            // for it is deferred or ignored, and the state stays put.
            switch (message.what) {
                case 10008: {
                    DecodedServerMessage ssMessage = null;
                    SSMGPB.Result result = null;
                    SSMGPB.ReadMessageReply reply = null;

                    // Get the server message
                    ssMessage = (DecodedServerMessage)message.obj;
                    if (ssMessage == null) {
                        FLog.i("[ReadChatState] processMessage. Message has null ServerMessage.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }
                    FLog.i("[ReadChatState] processMessage. ServerMessage.msgType: " + ServerMessage.getMsgTypeStr(ssMessage.msgType), TAG, EhMessageRoom.this);
                    // Only type 21 is cast to ReadMessageReply. Other server messages are deferred
                    // for a later state.
                    if (ssMessage.msgType != 21) {
                        mStHandler.deferMessage(message);
                        return;
                    }

                    // Handle ReadChat reply from the server
                    reply = (SSMGPB.ReadMessageReply)ssMessage.gbl;
                    if (reply == null) {
                        FLog.e("[ReadChatState] processMessage. ServerMessage has null ReadMessageReply.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }
                    // A reply to another request is consumed and not deferred. This state keeps
                    // waiting for its own reply or its time-out.
                    if (mReqId != reply.getRequestId()) {
                        FLog.e("[ReadChatState] processMessage. ReadMessageReply is not for this session. reqId: " + reply.getRequestId(), TAG, EhMessageRoom.this);
                        break;
                    }
                    if (reply.hasResult() == false) {
                        FLog.i("[ReadChatState] processMessage. ReadMessageReply has no result.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }
                    result = reply.getResult();
                    if (result == null) {
                        FLog.e("[ReadChatState] processMessage. ReadMessageReply has null result.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    // Transit to done state
                    mStHandler.transTo(mDoneState);

                    // Handle error
                    if (result.getCode() != 1000) {
                        // Any code other than 1000 is passed on as the error code, with the
                        // server's message text.
                        FLog.i("[ReadChatState] processMessage. ReadMessageReply has resultCode: " + result.getCode() + ", resultMessage: " + result.getMsg(), TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(result.getCode(), result.getMsg());
                        break;
                    }

                    // Handle SUCCESS
                    ((DoneState)mDoneState).setSuccess(reply);
                } break;
                // Read and send report a lost connection with different codes: -1 here and -101 in
                // SendChatState.
                case 10009: {
                    FLog.e("[ReadChatState] processMessage. Lost connection.", TAG, EhMessageRoom.this);
                    ((DoneState)mDoneState).setError(-1, "fail to connect");
                    mStHandler.transTo(mDoneState);
                } break;
                case 10010: {
                    long timerId = TimerUtils.getTimerId(message);
                    // Timers are keyed by request id, so a time-out for another request is
                    // deferred and not treated as this one's.
                    if (mReqId != timerId) {
                        FLog.i("[ReadChatState] processMessage. Time out for other TCP request. timerId: " + timerId, TAG, EhMessageRoom.this);
                        mStHandler.deferMessage(message);
                        break;
                    }

                    // The request timed out: remove its payload from the write-queue.
                    boolean foundInQueue = TcpChannelManager.getInstance().removePayloadWriteQ(mMyMaskingDuid, mReqId);
                    // The removal result is only logged. The request ends with -20 whether or not
                    // the payload was still queued.
                    FLog.e("[ReadChatState] processMessage. TCP request is timed out. Payload is removed from write-queue: " + foundInQueue, TAG, EhMessageRoom.this);

                    ((DoneState)mDoneState).setError(-20, "timeout");
                    mStHandler.transTo(mDoneState);
                } break;
                default :{
                    mStHandler.deferMessage(message);
                } break;
            }
        }

        @Override
        protected void exit(final Message message) {
            FLog.i("[ReadChatState] exit. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);

            // If the request was sent and this exit is not caused by its time-out,
            // clear the time-out timer.
            if ((mSendResultCode != -3) && (message.what != 10010)) {
                // On a time-out exit the timer has already fired, so it is not cleared again. The
                // session id must match the one used when the timer was set, for clearTimer to
                // find it.
                final Bundle extra = new Bundle();
                extra.putLong("extra_session_id", mSessionId);
                TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", extra, mReqId);
            }

            // The state object is reused, so both fields go back to their sentinels for the next
            // entry.
            mReqId = -1L;
            mSendResultCode = -3;
        }
    }
    /**
     * Same flow as ReadChatState, but for a normal chat send with reply type 11. It also checks
     * the reply's chatroom id against mSessionId.
     */
    private class SendChatState extends HandlerState {
        private long mReqId = -1L;
        private int mSendResultCode = -3;

        @Override
        protected void enter(final Message message) {
            FLog.i("[SendChatState] enter. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);

            // Get extended data
            final Bundle bundle = message.getData();
            if (bundle == null) {
                FLog.i("[SendChatState] enter. Message has null data.", TAG, EhMessageRoom.this);
                return;
            }
            mReqId = bundle.getLong("extra_req_id", -1L);
            if (mReqId == (-1L)) {
                FLog.e("[SendChatState] enter. Invalid reqId.", TAG, EhMessageRoom.this);
                return;
            }
            FLog.i("[SendChatState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);

            // With no message id the request id is already set but mSendResultCode stays -3, so
            // processMessage() ends with "fail to connect" instead of -7.
            if (!bundle.containsKey("extra_msg_id")) {
                FLog.i("[SendChatState] enter. No extra_msg_id", TAG, EhMessageRoom.this);
                return;
            }

            // Remember the message ID
            final long msgId = bundle.getLong("extra_msg_id");
            mNormalChatMsgIds.add(msgId);

            // The thread id is only replaced when the bundle carries one. Otherwise the value from
            // an earlier send is kept.
            mThreadId = bundle.getLong("extra_thread_id", mThreadId);

            //Send "SendChat.req"
            mSendResultCode = sendNormalChatRequest(message);
        }

        @Override
        protected void processMessage(final Message message) {
            FLog.i("[SendChatState] processMessage. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);
            // If error occurs in enter()
            if (mReqId == (-1)) {
                FLog.i("[SendChatState] processMessage. Invalid reqId.", TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState)mDoneState).setError(-7, "invalid extra_msg_id");
                mStHandler.transTo(mDoneState);
                return;
            }

            if (mSendResultCode < 0) {
                FLog.i("[SendChatState] processMessage. mSendResultCode: " + mSendResultCode, TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState)mDoneState).setError(-1, "fail to connect");
                mStHandler.transTo(mDoneState);
                return;
            }

            switch (message.what) {
                case 10008: {
                    DecodedServerMessage ssMessage = null;
                    SSMGPB.Result result = null;
                    SSMGPB.ChatReply reply = null;
                    int resultCode;

                    // Get the server message
                    ssMessage = (DecodedServerMessage)message.obj;
                    if (ssMessage == null) {
                        FLog.i("[SendChatState] processMessage. Message has null ServerMessage.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }
                    FLog.i("[SendChatState] processMessage. ServerMessage.msgType: " + ServerMessage.getMsgTypeStr(ssMessage.msgType), TAG, EhMessageRoom.this);
                    // Only type 11 is cast to ChatReply. Other server messages are deferred.
                    if (ssMessage.msgType != 11) {
                        mStHandler.deferMessage(message);
                        return;
                    }

                    // Handle SendChat reply from the server
                    reply = (SSMGPB.ChatReply)ssMessage.gbl;
                    if (reply == null) {
                        FLog.e("[SendChatState] processMessage. ServerMessage has null ChatReply.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }
                    if (mReqId != reply.getRequestId()) {
                        FLog.e("[SendChatState] processMessage. ChatReply is not for this session. reqId: " + reply.getRequestId(), TAG, EhMessageRoom.this);
                        break;
                    }
                    if (reply.hasResult() == false) {
                        FLog.i("[SendChatState] processMessage. ChatReply has no result.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }
                    result = reply.getResult();
                    if (result == null) {
                        FLog.e("[SendChatState] processMessage. ChatReply has null result.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }
                    // A reply with a matching request id but another chatroom, or one that arrives
                    // while mSessionId is 0, ends the request only if it reports failure. A
                    // success for another room is ignored and the state keeps waiting.
                    resultCode = result.getCode();

                    // Check sessionId
                    if (mSessionId == 0 || mSessionId != reply.getChatroomId()) {
                        FLog.e("[SendChatState] processMessage. ChatReply is not for this session. sessionId: " + reply.getChatroomId(), TAG, EhMessageRoom.this);
                        if (mReqId == reply.getRequestId() &&
                                resultCode != 1000) {
                            ((DoneState)mDoneState).setError(resultCode, result.getMsg());
                            mStHandler.transTo(mDoneState);
                        }
                        break;
                    }

                    // Transit to done state
                    mStHandler.transTo(mDoneState);

                    // Set result code
                    if (resultCode != 1000) {
                        // Unlike ReadChatState, the failing reply itself is also handed to
                        // mDoneState.
                        FLog.i("[SendChatState] processMessage. ChatReply has resultCode: " + resultCode + ", resultMessage: " + result.getMsg(), TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(resultCode, result.getMsg(), reply);
                        break;
                    }

                    // Handle SUCCESS
                    ((DoneState)mDoneState).setSuccess(reply);
                } break;
                case 10009: {
                    FLog.e("[SendChatState] processMessage. Lost connection.", TAG, EhMessageRoom.this);
                    ((DoneState)mDoneState).setError(-101, "fail to connect");
                    mStHandler.transTo(mDoneState);
                } break;
                // Same time-out handling as ReadChatState: other request ids are deferred, and
                // this one's payload is pulled from the write queue.
                case 10010: {
                    long timerId = TimerUtils.getTimerId(message);
                    if (mReqId != timerId) {
                        FLog.i("[SendChatState] processMessage. Time out for other TCP request. timerId: " + timerId, TAG, EhMessageRoom.this);
                        mStHandler.deferMessage(message);
                        break;
                    }

                    // The request timed out: remove its payload from the write-queue.
                    boolean foundInQueue = TcpChannelManager.getInstance().removePayloadWriteQ(mMyMaskingDuid, mReqId);
                    FLog.e("[SendChatState] processMessage. TCP request is timed out. Payload is removed from write-queue: " + foundInQueue, TAG, EhMessageRoom.this);

                    ((DoneState)mDoneState).setError(-20, "timeout");
                    mStHandler.transTo(mDoneState);
                } break;
                default :{
                    mStHandler.deferMessage(message);
                } break;
            }
        }

        @Override
        protected void exit(final Message message) {
            FLog.i("[SendChatState] exit. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);

            // If the request was sent and this exit is not caused by its time-out,
            // clear the time-out timer.
            if ((mSendResultCode != -3) && (message.what != 10010)) {
                final Bundle extra = new Bundle();
                extra.putLong("extra_session_id", mSessionId);
                TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", extra, mReqId);
            }

            mReqId = -1L;
            mSendResultCode = -3;
        }
    }


}
