package com.samsung.android.coreapps.chat.model.chat;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import com.samsung.android.coreapps.chat.db.DBHandler;
import com.samsung.android.coreapps.chat.db.UserEntry;
import com.samsung.android.coreapps.chat.server.message.SSMGPB;
import com.samsung.android.coreapps.chat.server.message.ServerMessage;
import com.samsung.android.coreapps.chat.util.TimerUtils;
import com.samsung.android.coreapps.common.transaction.HandlerState;
import com.samsung.android.coreapps.common.transaction.StateHandler;
import com.samsung.android.coreapps.common.util.FLog;

/**
 * Per-room request handling driven by mStHandler. Each request state sends on enter, then waits
 * for its reply, a lost connection or its own timeout, and always finishes by moving to
 * mDoneState.
 */
public class EhMessageRoom {

    private static String TAG = EhMessageRoom.class.getSimpleName();

    private String mMyMaskingDuid;

    public long mSessionId;

    private final StateHandler mStHandler;

    private DBHandler mDbHandler;

    /**
     * One DoneState instance is shared by every request state, so each exit path must record its
     * own error or success on it.
     */
    private final HandlerState mDoneState = new DoneState();

    private class RecallMsgState extends HandlerState {

        private long mReqId = -1;

        /**
         * -3 means no request was sent. It is the reset value and is distinct from the negative
         * codes a failed send can return.
         */
        private int mSendResultCode = -3;

        @Override
        protected void enter(Message message) {

            FLog.i("[RecallMsgState] enter. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);
            Bundle data = message.getData();
            if (data == null) {
                FLog.i("[RecallMsgState] enter. Message has null data.", TAG, EhMessageRoom.this);

            } else {
                // A missing key yields -1, the same value as "no request", so the state then sends
                // nothing and mSendResultCode stays -3.
                mReqId = data.getLong("extra_req_id", -1);
                if (mReqId == -1) {
                    FLog.i("[RecallMsgState] enter. Invalid reqId.", TAG, EhMessageRoom.this);

                } else {
                    FLog.i("[RecallMsgState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);
                    mSendResultCode = sendRecallMsgRequest(message);
                }
            }
        }

        @Override
        protected void processMessage(Message message) {

            FLog.i("[RecallMsgState] processMessage. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);
            // Nothing was sent, so no reply or timer can arrive. The triggering message is
            // deferred so it is handled again after the move to DoneState.
            if (mSendResultCode == -3) {
                FLog.e("[RecallMsgState] processMessage. mSendResultCode: " + mSendResultCode, TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState)mDoneState).setError(-7, "invalid extra_msg_id");
                mStHandler.transTo(mDoneState);

            } else if (mSendResultCode < 0) {
                FLog.e("[RecallMsgState] processMessage. mSendResultCode: " + mSendResultCode, TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState)mDoneState).setError(-1, "fail to connect");
                mStHandler.transTo(mDoneState);

            } else {
                switch (message.what) {
                case 10008:
                    DecodedServerMessage msg = (DecodedServerMessage) message.obj;
                    if (msg == null) {
                        FLog.i("[RecallMsgState] processMessage. Message has null ServerMessage.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }
                    FLog.i("[RecallMsgState] processMessage. ServerMessage.msgType: " + ServerMessage.getMsgTypeStr(msg.msgType), TAG, EhMessageRoom.this);
                    // Only type 39 is this state's reply. Other server messages are deferred so
                    // they are not lost while this request is pending.
                    if (msg.msgType != 39) {
                        mStHandler.deferMessage(message);
                        break;
                    }
                    SSMGPB.RecallMessageReply recallMessageReply = (SSMGPB.RecallMessageReply) msg.gbl;
                    if (recallMessageReply == null) {
                        FLog.e("[RecallMsgState] processMessage. ServerMessage has null recallMessageReply.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }
                    // check reqId
                    long reqId = recallMessageReply.getRequestId();
                    // A reply carrying another request id is dropped without deferring, and the
                    // state keeps waiting for its own reply or timeout.
                    if (mReqId != reqId) {
                        FLog.e("[RecallMsgState] processMessage. recallMessageReply is not for this session., mReqId: " + mReqId + ", reqId: " + reqId, TAG, EhMessageRoom.this);
                        break;
                    }
                    if (!recallMessageReply.hasResult()) {
                        FLog.i("[RecallMsgState] processMessage. recallMessageReply has no result.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }

                    SSMGPB.Result result = recallMessageReply.getResult();
                    if (result == null) {
                        FLog.e("[RecallMsgState] processMessage. recallMessageReply has null result.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }

                    // The transition is requested before the outcome is recorded on mDoneState.
                    // Both branches below set it, and 1000 is the only code treated as success.
                    mStHandler.transTo(mDoneState);
                    int resultCode = result.getCode();
                    String resultMsg = result.getMsg();
                    if (resultCode != 1000) {
                        FLog.i("[RecallMsgState] processMessage. recallMessageReply has resultCode: " + resultCode + ", resultMsg: " + resultMsg, TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(resultCode, resultMsg, recallMessageReply);

                    } else {
                        ((DoneState)mDoneState).setSuccess(recallMessageReply);
                    }
                    break;

                case 10009:
                    FLog.e("[RecallMsgState] processMessage. Lost connection.", TAG, EhMessageRoom.this);
                    ((DoneState)mDoneState).setError(-101, "fail to connect");
                    mStHandler.transTo(mDoneState);
                    break;

                case 10010:
                    long timerId = TimerUtils.getTimerId(message);
                    // Timeouts are keyed by request id. A timeout for another request is deferred
                    // so its own state can still see it.
                    if (mReqId != timerId) {
                        FLog.i("[RecallMsgState] processMessage. Time out for other TCP request. timerId: "+ timerId, TAG, EhMessageRoom.this);
                        mStHandler.deferMessage(message);
                        break;
                    }
                    // The request never completed, so its payload is taken off the write queue for
                    // this masking duid and request id. The result is only logged.
                    boolean isSuccess = TcpChannelManager.getInstance().removePayloadWriteQ(mMyMaskingDuid, mReqId);
                    FLog.e("[RecallMsgState] processMessage. TCP request is timed out. Payload is removed from write-queue: " + isSuccess, TAG, EhMessageRoom.this);
                    ((DoneState)mDoneState).setError(-20, "timeout");
                    mStHandler.transTo(mDoneState);
                    break;

                default:
                    mStHandler.deferMessage(message);
                    break;
                }
            }
        }

        @Override
        protected void exit(Message msg) {
            FLog.i("[RecallMsgState] exit. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);
            // A timer exists only if a request was sent. It is not cleared when leaving because of
            // the timeout, since that timer has already fired.
            if (mSendResultCode != -3 && msg.what != 10010) {
                Bundle timerData = new Bundle();
                timerData.putLong("extra_session_id", mSessionId);
                TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", timerData, mReqId);
            }

            // The fields are reset so the next entry starts from "no request" and never reuses an
            // old request id.
            mReqId = -1;
            mSendResultCode = -3;
        }
    }

    private class ChangeOwnerState extends HandlerState {

        private long mReqId = -1;

        private int mSendResultCode = -3;

        private String newOwnerId = null;

        @Override
        protected void enter(Message message) {

            FLog.i("[ChangeOwnerState] enter. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);
            Bundle data = message.getData();
            if (data == null) {
                FLog.i("[ChangeOwnerState] enter. Message has null data.", TAG, EhMessageRoom.this);

            } else {
                mReqId = data.getLong("extra_req_id", -1);
                if (mReqId == -1) {
                    FLog.i("[ChangeOwnerState] enter. Invalid reqId.", TAG, EhMessageRoom.this);

                } else {
                    FLog.i("[ChangeOwnerState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);
                    newOwnerId = data.getString("extra_new_owner");
                    if (TextUtils.isEmpty(newOwnerId)) {
                        FLog.i("[ChangeOwnerState] newOwnerId is empty. ", TAG, EhMessageRoom.this);
                    } else {
                        mSendResultCode = changeOwnerRequest(message);
                    }
                }
            }
        }

        @Override
        protected void processMessage(Message message) {

            FLog.i("[ChangeOwnerState] processMessage. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);
            // The checks run in order: request id, new owner, then send result. A missing id or an
            // empty owner leaves mSendResultCode at -3, so a later check catches those cases.
            if (mReqId == -1) {
                FLog.i("[ChangeOwnerState] processMessage. Invalid reqId.", TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState)mDoneState).setError(-7, "invalid extra_msg_id");
                mStHandler.transTo(mDoneState);

            } else if (TextUtils.isEmpty(newOwnerId)) {
                FLog.i("[ChangeOwnerState] processMessage. Invalid newOwnerId.", TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState)mDoneState).setError(-1, "invalid extra_new_owner");
                mStHandler.transTo(mDoneState);

            } else if (mSendResultCode < 0) {
                FLog.i("[ChangeOwnerState] processMessage. mSendResultCode: " + mSendResultCode, TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState)mDoneState).setError(-1, "fail to connect");
                mStHandler.transTo(mDoneState);

            } else {
                switch (message.what) {
                case 10008:
                    DecodedServerMessage msg = (DecodedServerMessage) message.obj;
                    if (msg == null) {
                        FLog.i("[ChangeOwnerState] processMessage. Message has null ServerMessage.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }
                    FLog.i("[ChangeOwnerState] processMessage. ServerMessage.msgType: " + ServerMessage.getMsgTypeStr(msg.msgType), TAG, EhMessageRoom.this);
                    // Type 29 is the change-owner reply. Anything else belongs to another state
                    // and is deferred.
                    if (msg.msgType != 29) {
                        mStHandler.deferMessage(message);
                        break;
                    }
                    SSMGPB.ChangeOwnerReply changeOwnerReply = (SSMGPB.ChangeOwnerReply) msg.gbl;
                    if (changeOwnerReply == null) {
                        FLog.e("[ChangeOwnerState] processMessage. ServerMessage has null changeOwnerReply.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }
                    // check reqId
                    if (mReqId != changeOwnerReply.getRequestId()) {
                        FLog.e("[ChangeOwnerState] processMessage. changeOwnerReply is not for this session. reqId: " + changeOwnerReply.getRequestId(), TAG, EhMessageRoom.this);
                        break;
                    }
                    if (!changeOwnerReply.hasResult()) {
                        FLog.i("[ChangeOwnerState] processMessage. changeOwnerReply has no result.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }

                    SSMGPB.Result result = changeOwnerReply.getResult();
                    if (result == null) {
                        FLog.e("[ChangeOwnerState] processMessage. changeOwnerReply has null result.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }

                    // As in recall, the move to DoneState is requested first and the outcome is
                    // recorded right after. Code 1000 is success.
                    mStHandler.transTo(mDoneState);
                    if (result.getCode() != 1000) {
                        FLog.i("[ChangeOwnerState] processMessage. changeOwnerReply has resultCode: " + result.getCode() + ", resultMessage: " + result.getMsg(), TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(result.getCode(), result.getMsg(), changeOwnerReply);

                    } else {
                        ((DoneState)mDoneState).setSuccess(changeOwnerReply);
                    }
                    break;

                case 10009:
                    FLog.e("[ChangeOwnerState] processMessage. Lost connection.", TAG, EhMessageRoom.this);
                    ((DoneState)mDoneState).setError(-1, "fail to connect");
                    mStHandler.transTo(mDoneState);
                    break;

                case 10010:
                    long timerId = TimerUtils.getTimerId(message);
                    // Only the timer started with this request id ends the state. Other timeouts
                    // are deferred.
                    if (mReqId != timerId) {
                        FLog.i("[ChangeOwnerState] processMessage. Time out for other TCP request. timerId: "+ timerId, TAG, EhMessageRoom.this);
                        mStHandler.deferMessage(message);
                        break;
                    }
                    boolean isSuccess = TcpChannelManager.getInstance().removePayloadWriteQ(mMyMaskingDuid, mReqId);
                    FLog.e("[ChangeOwnerState] processMessage. TCP request is timed out. Payload is removed from write-queue: " + isSuccess, TAG, EhMessageRoom.this);
                    ((DoneState)mDoneState).setError(-20, "timeout");
                    mStHandler.transTo(mDoneState);
                    break;

                default:
                    mStHandler.deferMessage(message);
                    break;
                }
            }
        }

        @Override
        protected void exit(Message msg) {
            FLog.i("[ChangeOwnerState] exit. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);
            // Skipped when nothing was sent (-3) or when the exit is the timeout itself, because
            // neither case leaves a live timer.
            if (mSendResultCode != -3 && msg.what != 10010) {
                Bundle timerData = new Bundle();
                timerData.putLong("extra_session_id", mSessionId);
                TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", timerData, mReqId);
            }

            mReqId = -1;
            mSendResultCode = -3;
            // Cleared with the other fields, because the non-empty check in processMessage relies
            // on it.
            newOwnerId = null;
        }
    }

    /**
     * Updates the user DB from the given notifications: deregistered or disabled users
     * have their masking duid deleted, users that entered, left, were enabled or are
     * chat room members are stored.
     * @param notiArray notifications to apply
     */
    private void updateUserDBfromNoti(NotiMessage[] notiArray) {

    	// A null array throws here. An empty array changes nothing.
    	for(int i=0; i< notiArray.length; i++) {
    		boolean validPnn = false;
    		UserEntry user = null;

            // TextUtils.equals accepts null, so a notification with a null type matches no branch
            // and is only logged.
            if (TextUtils.equals(notiArray[i].type, "DEREGISTERED") ||
                    TextUtils.equals(notiArray[i].type, "DISABLED")) {
                mDbHandler.deleteMaskingDuid(String.valueOf(notiArray[i].userId));
                FLog.i("updateUserDBfromNoti, deleteMaskingDuid : " + notiArray[i].userId, TAG, this);

            } else if (TextUtils.equals(notiArray[i].type, "ENTER") ||
                TextUtils.equals(notiArray[i].type, "CHATROOM_MEMBER") ||
                    TextUtils.equals(notiArray[i].type, "ENABLED") ||
                    TextUtils.equals(notiArray[i].type, "LEAVE")) {
                // LEAVE is stored like ENTER, not deleted. Only DEREGISTERED and DISABLED remove
                // the masking duid.
                validPnn = true;
            }

            // Types matching no branch leave user null and skip the DB write.
            if (validPnn) {
                user = new UserEntry(notiArray[i].data1, notiArray[i].userId, true);
            }

            if (user != null) {
                // The write is made with this session's masking duid, so the entry is tied to the
                // current user.
                mDbHandler.updateUserDB(user, mMyMaskingDuid);
            }

            FLog.i("updateUserDBfromNoti, duid : " + notiArray[i].userId, TAG, this);
            FLog.d("Msisdn: " + notiArray[i].data1, TAG, this);
		}
    }

    public String getSessionMyMaskingDuid() {
        return mMyMaskingDuid;
    }
}
