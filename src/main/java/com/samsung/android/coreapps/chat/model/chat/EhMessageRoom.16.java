package com.samsung.android.coreapps.chat.model.chat;

import android.os.Message;
import com.samsung.android.coreapps.chat.server.message.SSMGPB;
import com.samsung.android.coreapps.chat.server.message.ServerMessage;
import com.samsung.android.coreapps.chat.util.DuidMasker;
import com.samsung.android.coreapps.common.transaction.HandlerState;
import com.samsung.android.coreapps.common.transaction.StateHandler;
import com.samsung.android.coreapps.common.util.FLog;

import java.util.ArrayList;

/**
 * Per-room state machine: IdleState hands each chat event or server message to a task state,
 * inserting DUID or MSISDN lookups first where needed.
 */
public class EhMessageRoom {
    private static String TAG = EhMessageRoom.class.getSimpleName();

    private final StateHandler mStHandler;

    /**
     * Server messages are matched against this id, and 0 means no session.
     */
    public long mSessionId;

    // States
    private final HandlerState mInitChatState = new InitChatState();
    private final HandlerState mAllowChatState = new AllowChatState();
    private final HandlerState mSendChatState = new SendChatState();
    private final HandlerState mReadChatState = new ReadChatState();
    private final HandlerState mReadTimedChatState = new ReadTimedChatState();
    private final HandlerState mInviteChatState = new InviteChatState();
    private final HandlerState mForwardUnreadMessageState = new ForwardUnreadMessageState();
    private final HandlerState mForwardOnlineMessageState = new ForwardOnlineMessageState();
    private final HandlerState mGetUidState = new GetDuidState();
    private final HandlerState mGetMsisdnState = new GetMsisdnState();
    private final HandlerState mDoneState = new DoneState();
    private final HandlerState mRemoveMembersState = new RemoveMembersState();
    private final HandlerState mDestroyChatroomState = new DestroyChatroomState();
    private final HandlerState mChangeOwnerState = new ChangeOwnerState();
    private final HandlerState mRecallMsgState = new RecallMsgState();
    private final HandlerState mIsTypingState = new IsTypingState();
    private final HandlerState mSubscribeTypingStatusState = new SubscribeTypingStatusState();
    private final HandlerState mUnsubscribeTypingStatusState = new UnsubscribeTypingStatusState();


    // Routes incoming chat events and server messages to the matching states.
    private class IdleState extends HandlerState {
        @Override
        protected void enter(Message message) {
            FLog.i("[IdleState] enter. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);
        }

        @Override
        protected void processMessage(Message message) {
            FLog.i("[IdleState] processMessage. message.what: " + ChatEvent.getString(message.what), TAG,
                    EhMessageRoom.this);

            switch (message.what) {
                case 10003:
                    // Routed events are deferred before the transition, so the state entered next
                    // gets the same message; keep defer ahead of transTo.
                    mStHandler.deferMessage(message);

                    ((GetDuidState) mGetUidState).setNextState(mInitChatState);
                    mStHandler.transTo(mGetUidState);

                    break;

                case 10007:
                    mStHandler.deferMessage(message);

                    ((GetDuidState) mGetUidState).setNextState(mInviteChatState);
                    mStHandler.transTo(mGetUidState);

                    break;

                case 10006:
                    mStHandler.deferMessage(message);

                    ((GetDuidState) mGetUidState).setNextState(mReadChatState);
                    mStHandler.transTo(mGetUidState);

                    break;

                // Sending needs no DUID lookup, so it goes straight to its state, as do destroy,
                // recall and the typing events.
                case 10005:
                    mStHandler.deferMessage(message);
                    mStHandler.transTo(mSendChatState);

                    break;

                // Both events are handled by AllowChatState.
                case 10004:
                case 10023:
                    mStHandler.deferMessage(message);
                    mStHandler.transTo(mAllowChatState);

                    break;

                case 10018:
                    mStHandler.deferMessage(message);

                    ((GetDuidState) mGetUidState).setNextState(mReadTimedChatState);
                    mStHandler.transTo(mGetUidState);

                    break;

                case 10022:
                    mStHandler.deferMessage(message);

                    ((GetDuidState) mGetUidState).setNextState(mChangeOwnerState);
                    mStHandler.transTo(mGetUidState);

                    break;

                case 10020:
                    mStHandler.deferMessage(message);

                    ((GetDuidState) mGetUidState).setNextState(mRemoveMembersState);
                    mStHandler.transTo(mGetUidState);

                    break;

                case 10021:
                    mStHandler.deferMessage(message);
                    mStHandler.transTo(mDestroyChatroomState);

                    break;

                case 10024:
                    mStHandler.deferMessage(message);
                    mStHandler.transTo(mRecallMsgState);

                    break;

                case 10025:
                    mStHandler.deferMessage(message);

                    mStHandler.transTo(mIsTypingState);

                    break;

                case 10026:
                    mStHandler.deferMessage(message);

                    mStHandler.transTo(mSubscribeTypingStatusState);

                    break;

                case 10028:
                    mStHandler.deferMessage(message);

                    mStHandler.transTo(mUnsubscribeTypingStatusState);

                    break;

                case 10008:
                    DecodedServerMessage decodedMessage = (DecodedServerMessage) message.obj;
                    // A null payload is dropped without deferring or changing state.
                    if (decodedMessage == null) {
                        FLog.i("[IdleState] processMessage. Invalid serverMessage. Ignore it.", TAG, EhMessageRoom.this);
                        break;
                    }
                    // Type 16 is logged later with its request id, so it is left out here to avoid
                    // a second log line.
                    if(decodedMessage.msgType != 16) {
                        FLog.i("[IdleState] processMessage. ServerMessage.msgType: "
                                + ServerMessage.getMsgTypeStr(decodedMessage.msgType), TAG, EhMessageRoom.this);
                    }

                    // Only types 16 and 37 defer the message; any other type is logged and dropped
                    // while staying in IdleState.
                    switch (decodedMessage.msgType) {
                        case 16: {
                            // Deferred before validation, so the error paths below still carry the
                            // message into DoneState along with the -1 error.
                            mStHandler.deferMessage(message);

                            SSMGPB.ForwardOnlineMessage forwardOnlineMessage =
                                    (SSMGPB.ForwardOnlineMessage) decodedMessage.gbl;
                            if (forwardOnlineMessage == null) {
                                FLog.i("[IdleState] processMessage. Invalid ForwardOnlineMessage.", TAG,
                                        EhMessageRoom.this);

                                ((DoneState) mDoneState).setError(-1, "invalid server message");
                                mStHandler.transTo(mDoneState);
                                break;
                            }

                            // A session id of 0 never matches, so server messages are rejected
                            // until mSessionId is set, even if the chatroom id is also 0.
                            if (mSessionId == 0 || mSessionId != forwardOnlineMessage.getChatroomId()) {
                                FLog.i("[IdleState] processMessage. ForwardOnlineMessage is not for this session.", TAG,
                                        EhMessageRoom.this);

                                ((DoneState) mDoneState).setError(-1, "invalid server message");
                                mStHandler.transTo(mDoneState);
                                break;
                            }

                            FLog.i("[IdleState] processMessage. ServerMessage.msgType : forwardOnlineMessage, requestId : "
                                    + forwardOnlineMessage.getRequestId(), TAG, EhMessageRoom.this);
                            SSMGPB.InboxEntry inboxEntry = forwardOnlineMessage.getInboxEntry();
                            if (inboxEntry == null) {
                                FLog.i("[IdleState] processMessage. Invalid InboxMessage.", TAG, EhMessageRoom.this);

                                ((DoneState) mDoneState).setError(-1, "invalid server message");
                                mStHandler.transTo(mDoneState);
                                break;
                            }

                            int msgType = inboxEntry.getMsgType().getNumber();
                            ArrayList<Long> duidList = new ArrayList<Long>();
                            long senderUid;
                            switch (msgType) {
                                // For these inbox message types the receiver id is looked up
                                // instead of the sender, and a receiver of 0 is not rejected.
                                case 5:
                                case 6:
                                case 10: {
                                    senderUid = inboxEntry.getReceiver();
                                    duidList.add(DuidMasker.unmaskingServiceId(senderUid));
                                    break;
                                }
                                default: {
                                    senderUid = inboxEntry.getSender();
                                    if (senderUid == 0) {
                                        FLog.i("[IdleState] processMessage. Invalid senderUid.", TAG, EhMessageRoom.this);

                                        ((DoneState) mDoneState).setError(-1,
                                                "invalid server message");
                                        mStHandler.transTo(mDoneState);
                                        // Returning here leaves processMessage; nothing follows
                                        // the outer switch, so this ends the same way as a break.
                                        return;
                                    }

                                    duidList.add(DuidMasker.unmaskingServiceId(senderUid));
                                    break;
                                }
                            }

                            ((GetMsisdnState) mGetMsisdnState).setNextState(mForwardOnlineMessageState);
                            ((GetMsisdnState) mGetMsisdnState).setDuidList(duidList);
                            mStHandler.transTo(mGetMsisdnState);

                            break;
                        }
                        // Goes to DoneState without setting an error, with the message deferred
                        // for DoneState.
                        case 37:
                            mStHandler.deferMessage(message);
                            mStHandler.transTo(mDoneState);
                            break;
                        default:
                            FLog.i("[IdleState] processMessage. Ignore it. EVENT_MESSAGE_FROM_SERVER", TAG,
                                    EhMessageRoom.this);
                            break;
                    }

                    break;

                case 10017: {
                    // Unlike server messages, this event is deferred before the null check, and a
                    // null entry leaves the machine in IdleState.
                    mStHandler.deferMessage(message);

                    final SSMGPB.InboxEntry inboxEntry = (SSMGPB.InboxEntry) message.obj;
                    if (null == inboxEntry) {
                        FLog.e("[IdleState] processMessage. Invalid inboxEntry. Ignore it.", TAG, EhMessageRoom.this);
                        break;
                    }

                    if (mSessionId != 0 && mSessionId == inboxEntry.getChatroomId()) {
                        // A message id of 0 is treated as invalid even when the chatroom matches.
                        if (inboxEntry.getMsgId() == 0) {
                            FLog.e("[IdleState] processMessage. ForwardUnreadMessage MsgId == 0.",
                                    TAG, EhMessageRoom.this);

                            ((DoneState) mDoneState).setError(-1,
                                    "invalid server message");
                            mStHandler.transTo(mDoneState);
                            break;
                        }

                        ArrayList<Long> duidList = new ArrayList<Long>();
                        long senderUid;

                        senderUid = inboxEntry.getSender();

                        // With no sender id there is nothing to look up, so the MSISDN step is
                        // skipped and the entry goes straight to ForwardUnreadMessageState.
                        if (senderUid != 0) {
                            duidList.add(DuidMasker.unmaskingServiceId(senderUid));
                            ((GetMsisdnState) mGetMsisdnState).setNextState(mForwardUnreadMessageState);
                            ((GetMsisdnState) mGetMsisdnState).setDuidList(duidList);

                            mStHandler.transTo(mGetMsisdnState);
                        } else {
                            mStHandler.transTo(mForwardUnreadMessageState);
                        }
                    } else {
                        FLog.e("[IdleState] processMessage. ForwardUnreadMessage is not for this session.", TAG,
                                EhMessageRoom.this);

                        ((DoneState) mDoneState).setError(-1, "invalid server message");
                        mStHandler.transTo(mDoneState);
                    }

                    break;
                }
                // Unknown events are logged and ignored without deferring.
                default:
                    FLog.i("[IdleState] processMessage. Ignore it.", TAG, EhMessageRoom.this);
                    break;
            }
        }

        @Override
        protected void exit(Message message) {
            FLog.i("[IdleState] exit. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);
        }
    }

}
