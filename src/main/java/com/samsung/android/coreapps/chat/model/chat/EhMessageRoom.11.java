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
 * Holds the request states of one chat room, driven by mStHandler. Every state ends by moving to
 * mDoneState and recording there either an error code or the server reply.
 */
public class EhMessageRoom {

    private static String TAG = EhMessageRoom.class.getSimpleName();

    /**
     * Sent in the bundle that clears a request timer when a request state exits.
     */
    public long mSessionId;

    /**
     * Used together with the request id to drop a timed-out payload from the TCP write queue.
     */
    private String mMyMaskingDuid;


    private final StateHandler mStHandler;

    /**
     * Declared as HandlerState, but every state casts it to DoneState to record the result, so it
     * must stay a DoneState instance.
     */
    private final HandlerState mDoneState = new DoneState();

    /**
     * state for forwarding a parsed unread message to the done state
     */
    private class ForwardUnreadMessageState extends HandlerState {

        /**
         * Parsed once in enter and read by processMessage; null or empty means parsing failed. It
         * is cleared in exit, so a later entry never sees a stale parse.
         */
        Bundle mBundle = null;

        @Override
        protected void enter(Message message) {
            FLog.i("[ForwardUnreadMessageState] enter. message.what: " + ChatEvent.getString(message.what),
                    TAG, EhMessageRoom.this);

            Bundle bundle = message.getData();
            if (bundle == null) {
                FLog.e("[ForwardUnreadMessageState] enter. message.getData() is null", TAG);
            } else {
                // getInt returns -1 when the key is absent, so only containsKey tells an absent id
                // from a stored -1 in the log.
                int serviceId = bundle.getInt("service_id", -1);
                FLog.i("[ForwardUnreadMessageState] enter. service id is "
                        + (bundle.containsKey("service_id") ? serviceId : "not contained"), TAG);
            }

            mBundle = parseForwardUnreadMessage(message);
        }

        @Override
        protected void processMessage(Message message) {
            FLog.i("[ForwardUnreadMessageState] processMessage. message.what: " + ChatEvent.getString(message.what),
                    TAG, EhMessageRoom.this);

            // -1 stands for "no service id", so a stored value of -1 is never copied into the
            // parsed bundle.
            int serviceId = -1;
            Bundle bundle = message.getData();
            if (bundle == null) {
                FLog.e("[ForwardUnreadMessageState] processMessage. message.getData() is null", TAG);
            } else {
                serviceId = bundle.getInt("service_id", -1);
                FLog.i("[ForwardUnreadMessageState] processMessage. service id is "
                        + (bundle.containsKey("service_id") ? serviceId : "not contained"), TAG);
            }

            // Every outcome defers the incoming message and then moves to DoneState. Only the
            // error code differs: -1 for a failed or empty parse, -9 for an ignored message.
            if (mBundle == null || mBundle.size() == 0) {
                FLog.i("[ForwardUnreadMessageState] processMessage. Failed to parse parseForwardUnreadMessage.",
                        TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState) mDoneState).setError(-1, "invalid server message");
                mStHandler.transTo(mDoneState);
            } else if (mBundle.getBoolean("extra_ignore", false)) {
                FLog.i("[ForwardOnlineMessageState] processMessage. ignore server message", TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState) mDoneState).setError(-9, "ignore operation");
                mStHandler.transTo(mDoneState);
            } else {
                // The caller's service id is carried onto the parsed data, which then replaces the
                // message's own data before it is deferred.
                if (serviceId != -1) {
                    mBundle.putInt("service_id", serviceId);
                }

                message.setData(mBundle);
                mStHandler.deferMessage(message);
                mStHandler.transTo(mDoneState);
            }
        }

        @Override
        protected void exit(Message message) {
            FLog.i("[ForwardUnreadMessageState] exit. message.what: " + ChatEvent.getString(message.what),
                    TAG, EhMessageRoom.this);

            mBundle = null;
        }
    }


    /**
     * TCP SEND - Invite Chat Request
     *
     * state for Invite Chat Request
     */
    private class InviteChatState extends HandlerState {

        /**
         * -1 means no valid request id was read in enter, and -3 means no send was attempted. Both
         * sentinels are restored in exit and decide which error processMessage reports.
         */
        private long mReqId = -1;
        private int mSendResultCode = -3;

        private ArrayList<String> mPhoneNumberList = null;

        @Override
        protected void enter(Message message) {
            FLog.i("[InviteChatState] enter. message.what: " + ChatEvent.getString(message.what),
                    TAG, EhMessageRoom.this);

            final Bundle bundle = message.getData();
            if (bundle == null) {
                FLog.i("[InviteChatState] enter. Message has null data.", TAG, EhMessageRoom.this);
                // These early returns leave the sentinels in place. The next message then fails
                // with -7 when there is no request id, or with -1 when there are no receivers.
                return;
            }

            mReqId = bundle.getLong("extra_req_id", -1);
            if (mReqId == -1) {
                FLog.i("[InviteChatState] enter. Invalid reqId.", TAG, EhMessageRoom.this);
                return;
            }
            FLog.i("[InviteChatState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);


            if (!bundle.containsKey("extra_receivers_list")) {
                FLog.i("[InviteChatState] enter. No extra_receivers_list", TAG, EhMessageRoom.this);
                return;
            }

            mPhoneNumberList = bundle.getStringArrayList("extra_receivers_list");

            if (mPhoneNumberList == null || mPhoneNumberList.size() == 0) {
                return;
            }

            // A negative result means the send failed, and processMessage then reports "fail to
            // connect".
            mSendResultCode = sendInviteChatRequest(message);
        }

        @Override
        protected void processMessage(Message message) {
            FLog.i("[InviteChatState] processMessage. message.what: " + ChatEvent.getString(message.what),
                    TAG, EhMessageRoom.this);

            // The checks run in this order, so a missing request id is reported before an empty
            // receiver list, and that before a failed send.
            if (mReqId == -1) {
                FLog.i("[InviteChatState] processMessage. Invalid reqId.", TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);

                ((DoneState) mDoneState).setError(-7, "invalid extra_msg_id");
                mStHandler.transTo(mDoneState);
                return;
            }

            if (mPhoneNumberList == null || mPhoneNumberList.size() == 0) {
                FLog.i("[InviteChatState] processMessage. Invalid phonenumber list.", TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);

                ((DoneState) mDoneState).setError(-1, "invalid extra_receivers_list");
                mStHandler.transTo(mDoneState);
                return;
            }

            if (mSendResultCode < 0) {
                FLog.i("[InviteChatState] processMessage. mSendResultCode: " + mSendResultCode,
                        TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);

                ((DoneState) mDoneState).setError(-1, "fail to connect");
                mStHandler.transTo(mDoneState);
                return;
            }

            SSMGPB.InviteReply inviteChatReply;
            SSMGPB.Result result;

            switch (message.what) {

                case 10008: // decoded server message received
                    DecodedServerMessage serMsg = (DecodedServerMessage) message.obj;

                    // A null decoded message ends the state without deferring it, unlike the
                    // validation failures above.
                    if (serMsg == null) {
                        FLog.i("[InviteChatState] processMessage. Message has null ServerMessage.",
                                TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }
                    FLog.i("[InviteChatState] processMessage. ServerMessage.msgType: "
                            + ServerMessage.getMsgTypeStr(serMsg.msgType), TAG, EhMessageRoom.this);

                    // Only type 25 carries the InviteReply this state waits for. Other types are
                    // deferred rather than dropped, so they stay available after the state
                    // changes.
                    if (serMsg.msgType != 25) {
                        mStHandler.deferMessage(message);
                        break;
                    }

                    inviteChatReply = (SSMGPB.InviteReply) serMsg.gbl;

                    if (inviteChatReply == null) {
                        FLog.e("[InviteChatState] processMessage. ServerMessage has null InviteChatReply.",
                                TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }

                    // A reply for another request id is dropped without being deferred and without
                    // a transition, so the state keeps waiting for its own reply or its timer.
                    if (mReqId != inviteChatReply.getRequestId()) {
                        FLog.e("[InviteChatState] processMessage. InviteChatReply is not for this session. reqId: "
                                + inviteChatReply.getRequestId(), TAG, EhMessageRoom.this);
                        break;
                    }

                    if (!inviteChatReply.hasResult()) {
                        FLog.i("[InviteChatState] processMessage. InviteChatReply has no result.",
                                TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }

                    result = inviteChatReply.getResult();

                    if (result == null) {
                        FLog.e("[InviteChatState] processMessage. InviteChatReply has null result.",
                                TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }


                    // common logic for success/fail
                    mStHandler.transTo(mDoneState);


                    // The transition is requested once for both outcomes, and the result is
                    // recorded on mDoneState after it in the same call. Code 1000 is success. Any
                    // other code goes to DoneState with the server message and the full reply.
                    if (result.getCode() != 1000) {
                        FLog.i("[InviteChatState] processMessage. InviteChatReply has resultCode: "
                                + result.getCode() + ", resultMessage: " + result.getMsg(), TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(result.getCode(), result.getMsg(), inviteChatReply);
                        break;
                    }

                    ((DoneState) mDoneState).setSuccess(inviteChatReply);
                    break;

                case 10009: // connection lost
                    FLog.e("[InviteChatState] processMessage. Lost connection.", TAG, EhMessageRoom.this);
                    ((DoneState) mDoneState).setError(-1, "fail to connect");
                    mStHandler.transTo(mDoneState);
                    break;

                case 10010: // request timer expired

                    // Timer ids are compared with request ids. A timeout for another request is
                    // deferred, not handled here.
                    long toReqId = TimerUtils.getTimerId(message);

                    if (mReqId != toReqId) {
                        FLog.i("[InviteChatState] processMessage. Time out for other TCP request. timerId: " + toReqId,
                                TAG, EhMessageRoom.this);
                        mStHandler.deferMessage(message);
                        break;
                    }

                    // The pending payload is looked up by this device key and the request id.
                    // removed only reports whether it was still queued.
                    boolean removed = TcpChannelManager.getInstance().removePayloadWriteQ(mMyMaskingDuid, mReqId);

                    FLog.e("[InviteChatState] processMessage. TCP request is timed out. Payload is removed from write-queue: "
                            + removed, TAG, EhMessageRoom.this);

                    ((DoneState) mDoneState).setError(-20, "timeout");
                    mStHandler.transTo(mDoneState);
                    break;

                default:
                    mStHandler.deferMessage(message);
                    break;
            }
        }

        @Override
        protected void exit(Message message) {
            FLog.i("[InviteChatState] exit. message.what: " + ChatEvent.getString(message.what),
                    TAG, EhMessageRoom.this);

            // The timer is cleared only when a send was attempted. It is not cleared when the
            // state is left on its own timer expiry (10010), since that timer has already fired.
            if (mSendResultCode != -3
                    && message.what != 10010) {

                Bundle bundle = new Bundle();
                bundle.putLong("extra_session_id", mSessionId);
                // The action, session id and request id identify which timer is cleared.
                TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", bundle, mReqId);
            }

            mReqId = -1;
            mSendResultCode = -3;
            mPhoneNumberList = null;
        }
    }

    /**
     * TCP SEND - Read Timed Chat Request
     *
     * state for Read Timed Chat Request
     */
    private class ReadTimedChatState extends HandlerState {

        /**
         * Same sentinels as InviteChatState: -1 for no request id and -3 for no send attempted.
         * This request has no receiver list to validate.
         */
        private long mReqId = -1;
        private int mSendResultCode = -3;

        @Override
        protected void enter(Message message) {
            FLog.i("[ReadTimedChatState] enter. message.what: " + ChatEvent.getString(message.what),
                    TAG, EhMessageRoom.this);

            final Bundle bundle = message.getData();
            if (bundle == null) {
                FLog.i("[ReadTimedChatState] enter. Message has null data.", TAG, EhMessageRoom.this);
                return;
            }

            mReqId = bundle.getLong("extra_req_id", -1);
            if (mReqId == -1) {
                FLog.i("[ReadTimedChatState] enter. Invalid reqId.", TAG, EhMessageRoom.this);
                return;
            }
            FLog.i("[ReadTimedChatState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);

            mSendResultCode = sendReadTimedChatRequest(message);
        }

        @Override
        protected void processMessage(Message message) {
            FLog.i("[ReadTimedChatState] processMessage. message.what: " + ChatEvent.getString(message.what),
                    TAG, EhMessageRoom.this);

            if (mReqId == -1) {
                FLog.i("[ReadTimedChatState] processMessage. Invalid reqId.", TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);

                ((DoneState) mDoneState).setError(-7, "invalid extra_req_id");
                mStHandler.transTo(mDoneState);
                return;
            }

            if (mSendResultCode < 0) {
                FLog.i("[ReadTimedChatState] processMessage. mSendResultCode: " + mSendResultCode,
                        TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);

                ((DoneState) mDoneState).setError(-1, "fail to connect");
                mStHandler.transTo(mDoneState);
                return;
            }

            SSMGPB.UnsealMessageReply unsealMessageReply;
            SSMGPB.Result result;

            switch (message.what) {

                case 10008: // decoded server message received
                    DecodedServerMessage serMsg = (DecodedServerMessage) message.obj;

                    if (serMsg == null) {
                        FLog.i("[ReadTimedChatState] processMessage. Message has null ServerMessage.",
                                TAG, EhMessageRoom.this);

                        ((DoneState) mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }

                    FLog.i("[ReadTimedChatState] processMessage. ServerMessage.msgType: "
                            + ServerMessage.getMsgTypeStr(serMsg.msgType), TAG, EhMessageRoom.this);

                    // Only type 47 carries the UnsealMessageReply this state waits for; other
                    // types are deferred.
                    if (serMsg.msgType != 47) {
                        mStHandler.deferMessage(message);
                        break;
                    }

                    unsealMessageReply = (SSMGPB.UnsealMessageReply) serMsg.gbl;
                    if (unsealMessageReply == null) {
                        FLog.e("[ReadTimedChatState] processMessage. ServerMessage has null UnsealMessageReply.",
                                TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }

                    if (mReqId != unsealMessageReply.getRequestId()) {
                        FLog.e("[ReadTimedChatState] processMessage. UnsealMessageReply is not for this session. reqId: "
                                + unsealMessageReply.getRequestId(), TAG, EhMessageRoom.this);
                        break;
                    }

                    if (!unsealMessageReply.hasResult()) {
                        FLog.i("[ReadTimedChatState] processMessage. UnsealMessageReply has no result.",
                                TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }

                    result = unsealMessageReply.getResult();

                    if (result == null) {
                        FLog.e("[ReadTimedChatState] processMessage. UnsealMessageReply has null result.",
                                TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }


                    // common logic for success/fail
                    mStHandler.transTo(mDoneState);


                    // Unlike InviteChatState, a failure code is passed on without the reply
                    // object.
                    if (result.getCode() != 1000) {
                        FLog.i("[ReadTimedChatState] processMessage. UnsealMessageReply has resultCode: "
                                + result.getCode() + ", resultMessage: " + result.getMsg(), TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(result.getCode(), result.getMsg());
                        break;
                    }

                    // success
                    ((DoneState) mDoneState).setSuccess(unsealMessageReply);
                    break;

                case 10009: // connection lost
                    FLog.e("[ReadTimedChatState] processMessage. Lost connection.", TAG, EhMessageRoom.this);
                    ((DoneState) mDoneState).setError(-1, "fail to connect");
                    mStHandler.transTo(mDoneState);
                    break;

                case 10010: // request timer expired

                    long toReqId = TimerUtils.getTimerId(message);

                    if (mReqId != toReqId) {
                        FLog.i("[ReadTimedChatState] processMessage. Time out for other TCP request. timerId: " + toReqId,
                                TAG, EhMessageRoom.this);
                        mStHandler.deferMessage(message);
                        break;
                    }

                    boolean removed = TcpChannelManager.getInstance().removePayloadWriteQ(mMyMaskingDuid, mReqId);

                    FLog.e("[ReadTimedChatState] processMessage. TCP request is timed out. Payload is removed from write-queue: "
                            + removed, TAG, EhMessageRoom.this);

                    ((DoneState) mDoneState).setError(-20, "timeout");
                    mStHandler.transTo(mDoneState);
                    break;

                default:
                    mStHandler.deferMessage(message);
                    break;
            }
        }

        @Override
        protected void exit(Message message) {
            FLog.i("[ReadTimedChatState] exit. message.what: " + ChatEvent.getString(message.what),
                    TAG, EhMessageRoom.this);

            // Same timer-clearing rule as InviteChatState: skipped when nothing was sent or when
            // leaving on the timer's own expiry.
            if (mSendResultCode != -3
                    && message.what != 10010) {

                Bundle bundle = new Bundle();
                bundle.putLong("extra_session_id", mSessionId);
                TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", bundle, mReqId);
            }

            mReqId = -1;
            mSendResultCode = -3;
        }
    }
}
