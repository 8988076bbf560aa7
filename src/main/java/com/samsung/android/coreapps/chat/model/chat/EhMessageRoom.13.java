package com.samsung.android.coreapps.chat.model.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import com.samsung.android.coreapps.chat.ChangeMemberData;
import com.samsung.android.coreapps.chat.db.DBHandler;
import com.samsung.android.coreapps.chat.db.UserEntry;
import com.samsung.android.coreapps.chat.model.profile.ProfileManager;
import com.samsung.android.coreapps.chat.server.message.SSMGPB;
import com.samsung.android.coreapps.chat.server.message.ServerMessage;
import com.samsung.android.coreapps.chat.transaction.FreeMessageBroadcaster;
import com.samsung.android.coreapps.chat.util.DuidMasker;
import com.samsung.android.coreapps.chat.util.TimerUtils;
import com.samsung.android.coreapps.common.transaction.HandlerState;
import com.samsung.android.coreapps.common.transaction.StateHandler;
import com.samsung.android.coreapps.common.util.FLog;

import java.util.ArrayList;

public class EhMessageRoom {
    private static String TAG = EhMessageRoom.class.getSimpleName();

    private final Context mContext;
    private final StateHandler mStHandler;
    private DBHandler mDbHandler;
    private final HandlerState mGetMsisdnState = new GetMsisdnState();
    private final HandlerState mDoneState = new DoneState();

    public long mSessionId;
    private String mMyMaskingDuid;
    private String mMyMsisdn;
    private SSMGPB.ChatType mChatType;
    private String mChatRoomTitle;

    private long mAllowChatReqId = 0;

    /**
     * Drives one allow-chat request. enter() sends it, and processMessage() waits for the matching
     * reply, a timeout or a lost connection. Every path that fills DoneState with an error or
     * success also requests a transition to it. The only exceptions are a reply for another
     * request and a foreign push, which leave the state waiting.
     */
    private class AllowChatState extends HandlerState {
        /**
         * -3 means no request was sent. exit() uses this to decide whether a timer needs clearing,
         * so it must differ from any value sendAllowChatRequest returns.
         */
        private int mSendResultCode = -3;
        /**
         * -1 means there is no valid request id. processMessage() treats it as fatal, and exit()
         * restores it.
         */
        private long mReqId = -1L;
        /**
         * This list is not cleared in exit(), so it survives re-entry into the state. The check
         * before rebuilding it depends on that.
         */
        ArrayList<UserEntry> mAllowChatChatMember = null;

        @Override protected void enter(Message message) {
            FLog.i("[AllowChatState] enter. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);
            Bundle bundle = message.getData();
            // Returning here leaves mReqId at -1 and mSendResultCode at -3. The first processed
            // message then fails with -7, and exit() skips the timer clear.
            if (bundle == null) {
                FLog.i("[AllowChatState] enter. Message has null data.", TAG, EhMessageRoom.this);
                return;
            }

            mReqId = bundle.getLong("extra_req_id", -1L);
            if (mReqId == -1L) {
                FLog.i("[AllowChatState] enter. Invalid reqId.", TAG, EhMessageRoom.this);
                return;
            }

            FLog.i("[AllowChatState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);
            // A negative result is only acted on in processMessage(), which defers the pending
            // message and fails with -1.
            mSendResultCode = sendAllowChatRequest(message);
        }

        @Override protected void processMessage(Message message) {
            FLog.i("[AllowChatState] processMessage. message.what: " + ChatEvent.getString(message.what), TAG,
                    EhMessageRoom.this);
            if (mReqId == -1L) {
                FLog.i("[AllowChatState] processMessage. Invalid reqId.", TAG, EhMessageRoom.this);
                // The message is deferred before leaving so the next state still receives it.
                mStHandler.deferMessage(message);
                ((DoneState) mDoneState).setError(-7, "invalid extra_msg_id");
                mStHandler.transTo(mDoneState);
                return;
            }

            if (mSendResultCode < 0) {
                FLog.i("[AllowChatState] processMessage. mSendResultCode: " + mSendResultCode, TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState) mDoneState).setError(-1, "fail to connect");
                mStHandler.transTo(mDoneState);
                return;
            }

            switch (message.what) {
            case 10008:
                DecodedServerMessage serverMessage = (DecodedServerMessage) message.obj;
                if (serverMessage == null) {
                    FLog.e("[AllowChatState] processMessage. Message has null ServerMessage.", TAG, EhMessageRoom.this);
                    ((DoneState) mDoneState).setError(-1, "invalid server reply");
                    mStHandler.transTo(mDoneState);
                    return;
                }

                FLog.i("[AllowChatState] processMessage. ServerMessage.msgType: "
                        + ServerMessage.getMsgTypeStr(serverMessage.msgType), TAG, EhMessageRoom.this);
                // Only msgType 13 is cast to AllowChatReply below. Every other decoded server
                // message is deferred for a later state.
                if (serverMessage.msgType != 13) {
                    mStHandler.deferMessage(message);
                    break;
                }

                SSMGPB.AllowChatReply allowChatReply = (SSMGPB.AllowChatReply) serverMessage.gbl;
                if (allowChatReply == null) {
                    FLog.e("[AllowChatState] processMessage. ServerMessage has null AllowChatReply.", TAG,
                            EhMessageRoom.this);
                    ((DoneState) mDoneState).setError(-1, "invalid server reply");
                    mStHandler.transTo(mDoneState);
                    return;
                }

                // A reply for another request is dropped without a transition, so this state keeps
                // waiting for its own reply or timeout.
                if (mReqId != allowChatReply.getRequestId()) {
                    FLog.e("[AllowChatState] processMessage. AllowChatReply is not for this session. reqId: "
                            + allowChatReply.getRequestId(), TAG, EhMessageRoom.this);
                    return;
                }

                if (!allowChatReply.hasResult()) {
                    FLog.i("[AllowChatState] processMessage. AllowChatReply has no result.", TAG, EhMessageRoom.this);
                    ((DoneState) mDoneState).setError(-1, "invalid server reply");
                    mStHandler.transTo(mDoneState);
                    return;
                }

                SSMGPB.Result result = allowChatReply.getResult();
                if (result == null) {
                    FLog.e("[AllowChatState] processMessage. AllowChatReply has null result.", TAG,
                            EhMessageRoom.this);
                    ((DoneState) mDoneState).setError(-1, "invalid server reply");
                    mStHandler.transTo(mDoneState);
                    return;
                }

                // The transition is requested before the result checks. The error and success
                // branches below only fill in DoneState's outcome.
                mStHandler.transTo(mDoneState);
                final int resultCode = result.getCode();
                // Only 1000 counts as success. Any other code and message from the server are
                // passed through unchanged.
                if (resultCode != 1000) {
                    FLog.i("[AllowChatState] processMessage. AllowChatReply has resultCode: " + result.getCode()
                            + ", resultMessage: " + result.getMsg(), TAG, EhMessageRoom.this);
                    ((DoneState) mDoneState).setError(result.getCode(), result.getMsg());
                    break;
                }

                if (allowChatReply.getOrderedChatroomMemberListList() == null
                        || allowChatReply.getOrderedChatroomMemberListList().size() == 0) {
                    FLog.i("[AllowChatState] processMessage. Invalid memberDuidList.", TAG, EhMessageRoom.this);
                    ((DoneState) mDoneState).setError(-1, "invalid server reply");
                    break;
                }

                ((DoneState) mDoneState).setSuccess(allowChatReply);

                final ArrayList<String> myMsisdnList = ProfileManager.getAvailableMyMsisdn();
                // The member list is built on the first reply. After that it is rebuilt only when
                // mAllowChatReqId names this request. Resetting mAllowChatReqId to 0 means a later
                // request must set it again to force a rebuild.
                if (mAllowChatChatMember == null || mAllowChatReqId == mReqId) {
                    mAllowChatReqId = 0;
                    mAllowChatChatMember = new ArrayList<UserEntry>();
                    for (SSMGPB.ChatroomMemberStatus info : allowChatReply.getOrderedChatroomMemberListList()) {
                        boolean matchedMsisdn = false;
                        if (myMsisdnList != null) {
                            for (String str : myMsisdnList) {
                                if (TextUtils.equals(info.getName(), str)) {
                                    matchedMsisdn = true;
                                    break;
                                }
                            }
                        }

                        // Members whose name equals one of my own MSISDNs are left out of both the
                        // user DB update and the change broadcast.
                        if (matchedMsisdn) {
                            FLog.i("[AllowChatState] processMessage. skip my number", TAG, EhMessageRoom.this);
                            continue;
                        }

                        UserEntry user = new UserEntry(info.getName(), info.getUserId(), info.getAvailable());
                        mDbHandler.updateUserDB(user, mMyMaskingDuid);
                        mAllowChatChatMember.add(user);
                    }

                    if (mAllowChatChatMember.size() > 0) {
                        FLog.i("[AllowChatState] processMessage. CHATROOM_MEMBER_VALUE", TAG, EhMessageRoom.this);
                        FLog.d(mAllowChatChatMember.toString(), TAG, EhMessageRoom.this);
                        // My MSISDN is resolved at most once, from the unmasked DUID, and only
                        // when a masked DUID is known.
                        if (!TextUtils.isEmpty(mMyMaskingDuid) && TextUtils.isEmpty(mMyMsisdn)) {
                            String myDuid = DuidMasker.unmaskingServiceId(mMyMaskingDuid);
                            mMyMsisdn = ProfileManager.getMsisdn(mContext, myDuid);
                        }

                        ArrayList<ChangeMemberData> changeMemberList = null;
                        for (UserEntry newMember : mAllowChatChatMember) {
                            if (changeMemberList == null) {
                                changeMemberList = new ArrayList<ChangeMemberData>();
                            }

                            String changeType = null;
                            // Available members are sent with a null change type. Only unavailable
                            // ones are tagged DISABLED.
                            if (!newMember.available) {
                                changeType = "DISABLED";
                            }

                            ChangeMemberData changeMemberData = new ChangeMemberData(
                                    3, newMember.msisdn, changeType);
                            changeMemberList.add(changeMemberData);
                        }

                        Bundle data = new Bundle();
                        data.putParcelableArrayList("extra_change_member", changeMemberList);
                        data.putInt("extra_msg_type", 4);
                        data.putString("extra_session_id", String.valueOf(mSessionId));
                        data.putLong("extra_req_id", mReqId);
                        if (mChatType != null) {
                            data.putInt("extra_chat_type", mChatType.getNumber());
                        }

                        Intent broadcastIntent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_ANNOUNCE_CHANGE");
                        broadcastIntent.putExtras(data);
                        // The service id taken from my masked DUID selects the broadcast target
                        // and is narrowed to int.
                        int svcId = (int) DuidMasker.getServiceId(mMyMaskingDuid);
                        FreeMessageBroadcaster.sendBroadcast(svcId, broadcastIntent);

                        // This is always non-null here, because the list has at least one member
                        // and the loop above created it.
                        if (changeMemberList != null) {
                            for (ChangeMemberData changeMemberData : changeMemberList) {
                                FLog.d("changeMemberData: " + changeMemberData.toString(), TAG, EhMessageRoom.this);
                            }
                        }
                    }
                }

                // Collects the DUIDs of other participants from read acks first, then delivery
                // acks. A delivery ack whose DUID already came from a read ack is skipped.
                // Example: read acks {A, B} and delivery acks {B, C} give [A, B, C]. Read acks are
                // not deduplicated among themselves.
                ArrayList<Long> rcachedDuidList = new ArrayList<Long>();
                if (allowChatReply.getReadAckEntriesCount() > 0) {
                    for (SSMGPB.WaterMarkEntry info : allowChatReply.getReadAckEntriesList()) {
                        long reqId2 = info.getUserId();
                        // My own entry is found by comparing the masked DUID string with the
                        // numeric user id as text.
                        if (TextUtils.equals(mMyMaskingDuid, String.valueOf(reqId2))) {
                            continue;
                        }

                        long duid = DuidMasker.unmaskingServiceId(reqId2);
                        rcachedDuidList.add(duid);
                        FLog.i("[AllowChatState] ReadAck from receiverDuid: " + duid, TAG, EhMessageRoom.this);
                    }
                }

                if (allowChatReply.getDeliveryAckEntriesCount() > 0) {
                    for (SSMGPB.WaterMarkEntry info : allowChatReply.getDeliveryAckEntriesList()) {
                        long reqId3 = info.getUserId();
                        if (TextUtils.equals(mMyMaskingDuid, String.valueOf(reqId3))) {
                            continue;
                        }

                        long duid = DuidMasker.unmaskingServiceId(reqId3);

                        boolean isDuplicated = false;
                        for (long tempDuid : rcachedDuidList) {
                            if (duid == tempDuid) {
                                isDuplicated = true;
                                break;
                            }
                        }

                        if (isDuplicated) {
                            continue;
                        }

                        rcachedDuidList.add(duid);
                        FLog.i("[AllowChatState] DeliveryAck from receiverDuid: " + duid, TAG, EhMessageRoom.this);
                    }
                }

                // GetMsisdnState is entered only when another participant acknowledged something.
                // Otherwise DoneState is the only transition requested.
                if (rcachedDuidList.size() > 0) {
                    ((GetMsisdnState) mGetMsisdnState).setDuidList(rcachedDuidList);
                    mStHandler.transTo(mGetMsisdnState);
                }

                // This is reached only on the success path, because every error branch above
                // breaks first.
                mChatRoomTitle = allowChatReply.getTitle();
                break;

            case 10009:
                FLog.e("[AllowChatState] processMessage. Lost connection.", TAG, EhMessageRoom.this);
                ((DoneState) mDoneState).setError(-1, "fail to connect");
                mStHandler.transTo(mDoneState);
                break;

            case 10004:
                Bundle bundle = message.getData();
                if (bundle == null) {
                    FLog.i("[AllowChatState] processMessage. Message has null data.", TAG, EhMessageRoom.this);
                    break;
                }

                long reqId = bundle.getLong("extra_req_id", -1L);
                // A push for another request is dropped. A push for this request is deferred so
                // the next state handles it.
                if (mReqId != reqId) {
                    FLog.i("[AllowChatState] processMessage. Ignore push message. reqId: " + reqId, TAG,
                            EhMessageRoom.this);
                    break;
                }

                mStHandler.deferMessage(message);
                break;

            case 10010:
                long timerId = TimerUtils.getTimerId(message);
                // A timeout for another TCP request is deferred rather than dropped, so its owner
                // still sees it.
                if (mReqId != timerId) {
                    FLog.i("[AllowChatState] processMessage. Time out for other TCP request. timerId: " + timerId, TAG,
                            EhMessageRoom.this);
                    mStHandler.deferMessage(message);
                    break;
                }

                // This request's payload is removed from the write queue so it is not sent after
                // the timeout has been reported.
                boolean ret = TcpChannelManager.getInstance().removePayloadWriteQ(mMyMaskingDuid, mReqId);
                FLog.e("[AllowChatState] processMessage. TCP request is timed out."
                        + " Payload is removed from write-queue: " + ret, TAG, EhMessageRoom.this);
                ((DoneState) mDoneState).setError(-20, "timeout");
                mStHandler.transTo(mDoneState);
                break;

            default:
                mStHandler.deferMessage(message);
                break;
            }
        }

        @Override protected void exit(Message message) {
            FLog.i("[AllowChatState] exit. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);
            // A timer exists only if a send was attempted. If the exit was caused by this timeout,
            // the timer has already fired and is not cleared.
            if (mSendResultCode != -3) {
                if (message.what != 10010) {
                    final Bundle timerData = new Bundle();
                    timerData.putLong("extra_session_id", mSessionId);
                    TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", timerData, mReqId);
                }
            }

            // Both fields are reset so the next entry starts with no request id and no send
            // result.
            mReqId = -1L;
            mSendResultCode = -3;
        }
    }

}
