package com.samsung.android.coreapps.chat.model.chat;
import android.os.Bundle;
import android.os.Message;
import com.google.protobuf.GeneratedMessageLite;
import com.samsung.android.coreapps.chat.server.message.SSMGPB;
import com.samsung.android.coreapps.chat.server.message.ServerMessage;
import com.samsung.android.coreapps.chat.util.TimerUtils;
import com.samsung.android.coreapps.common.transaction.HandlerState;
import com.samsung.android.coreapps.common.transaction.StateHandler;
import com.samsung.android.coreapps.common.util.FLog;

import java.util.ArrayList;

/**
 * Request states for one chat room. Each state sends one request on enter, waits for the matching
 * reply, a lost connection or its own timeout, then records the outcome in DoneState and moves
 * there.
 */
public class EhMessageRoom {
    private static String TAG = EhMessageRoom.class.getSimpleName();

    private String mMyMaskingDuid;
    public long mSessionId;
    private final StateHandler mStHandler;

    /**
     * Declared as HandlerState, so every use casts it to DoneState to set the result.
     */
    private final HandlerState mDoneState = new DoneState();
    public class DoneState extends HandlerState {
        private long mReqId = -1;

        /**
         * 1000 is the success code: setSuccess stores it and the replies are checked against it.
         */
        private int mResultCode = 1000;
        private String mResultMessage = null;

        private GeneratedMessageLite mServerReply = null;

        /**
         * mServerReply is left as it was, so it may still hold a reply from an earlier request.
         */
        public void setError(int resultCode, String resultMessage){
            mResultCode = resultCode;
            mResultMessage = resultMessage;
        }

        public void setError(int resultCode, String resultMessage, GeneratedMessageLite reply){
            mResultCode = resultCode;
            mResultMessage = resultMessage;
            mServerReply = reply;
        }

        /**
         * mResultMessage is not cleared, so an earlier error message can stay next to the success
         * code.
         */
        public void setSuccess(GeneratedMessageLite reply){
            mResultCode = 1000;
            mServerReply = reply;
        }

        @Override
        protected void enter(Message message) {
            FLog.i("[DoneState] enter. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);
            Bundle data = message.getData();

            if (data == null) {
                FLog.i("[DoneState] enter. Message has null data.", TAG, EhMessageRoom.this);
            } else {
                // Bundle.getLong returns -1 when the key is missing, so -1 means no request id.
                mReqId = data.getLong("extra_req_id", -1);

                if(mReqId == -1){
                    FLog.i("[DoneState] enter. No reqId.", TAG, EhMessageRoom.this);
                }else{
                    FLog.i("[DoneState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);
                }

            }
        }
    }

    private class DestroyChatroomState extends HandlerState {
        private long mReqId = -1;
        /**
         * -3 means no request was sent. exit uses it to skip clearing a timer that was never
         * started.
         */
        private int mSendResultCode = -3;

        @Override
        protected void enter(Message message) {
            FLog.i("[DestroyChatroomState] enter. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);
            Bundle data = message.getData();

            if (data == null) {
                FLog.i("[DestroyChatroomState] enter. Message has null data.", TAG, EhMessageRoom.this);
            } else {
                // A missing id returns before sending, which leaves mSendResultCode at -3. The
                // first processMessage call then reports the -7 error.
                mReqId = data.getLong("extra_req_id", -1);

                if(mReqId == -1){
                    FLog.i("[DestroyChatroomState] enter. Invalid reqId.", TAG, EhMessageRoom.this);
                    return;
                }

                FLog.i("[DestroyChatroomState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);
                mSendResultCode = sendDestroyChatroomRequest(message);
            }
        }


        @Override
        protected void processMessage(Message message) {
            FLog.i("[DestroyChatroomState] processMessage. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);

            // The checks run in this order: missing id, then failed send. The triggering message
            // is deferred rather than consumed, so it is not lost when the state changes.
            if(mReqId == -1){
                FLog.i("[DestroyChatroomState] processMessage. Invalid reqId.", TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState) mDoneState).setError(-7, "invalid extra_msg_id");
                mStHandler.transTo(mDoneState);
                return;
            }

            // Both a negative send result and the unsent -3 value count as a connection failure.
            if(mSendResultCode < 0){
                FLog.i("[DestroyChatroomState] processMessage. mSendResultCode: "+mSendResultCode, TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState) mDoneState).setError(-1, "fail to connect");
                mStHandler.transTo(mDoneState);
                return;
            }

            long timerId;
            boolean removeResult;
            switch (message.what) {
                /** DestroyChatroomReply 가 오면 이곳으로 옴 */
                case 10008:
                    //====================================================================//
                    // Server Msg
                    //====================================================================/
                    DecodedServerMessage decodedServerMessage = (DecodedServerMessage)message.obj;
                    if(decodedServerMessage == null){
                        FLog.i("[DestroyChatroomState] processMessage. Message has null ServerMessage.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }
                    FLog.i("[DestroyChatroomState] processMessage. ServerMessage.msgType: " + ServerMessage.getMsgTypeStr(decodedServerMessage.msgType), TAG, EhMessageRoom.this);

                    // Server messages of other types belong to other requests and are deferred.
                    // Only type 41 is cast to DestroyChatroomReply below.
                    if(decodedServerMessage.msgType != 41){
                        mStHandler.deferMessage(message);
                        break;
                    }

                    SSMGPB.DestroyChatroomReply destroyChatroomReply = (SSMGPB.DestroyChatroomReply)decodedServerMessage.gbl;
                    if(destroyChatroomReply == null){
                        FLog.e("[DestroyChatroomState] processMessage. ServerMessage has null destroyChatroomReply.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    // A reply carrying another request id is dropped. There is no deferral and no
                    // transition, so this state keeps waiting for its own reply or timeout.
                    if(mReqId != destroyChatroomReply.getRequestId()){
                        FLog.e("[DestroyChatroomState] processMessage. destroyChatroomReply is not for this session. reqId: "
                                + destroyChatroomReply.getRequestId(), TAG, EhMessageRoom.this);
                        return;
                    }

                    // An unset protobuf field cannot be told apart by a null check, so hasResult
                    // is tested first.
                    if(!destroyChatroomReply.hasResult()){
                        FLog.i("[DestroyChatroomState] processMessage. destroyChatroomReply has no result.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    SSMGPB.Result destroyChatroomReplyResult = destroyChatroomReply.getResult();
                    if(destroyChatroomReplyResult == null){
                        FLog.e("[DestroyChatroomState] processMessage. destroyChatroomReply has null result.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    // The transition is requested before the result is recorded. Both branches
                    // below still set DoneState's result before this method returns.
                    mStHandler.transTo(mDoneState);
                    if(destroyChatroomReplyResult.getCode() != 1000){
                        FLog.i("[DestroyChatroomState] processMessage. destroyChatroomReply has resultCode: "+destroyChatroomReplyResult.getCode()
                                +", resultMessage: "+destroyChatroomReplyResult.getMsg(), TAG, EhMessageRoom.this);

                        ((DoneState) mDoneState).setError(destroyChatroomReplyResult.getCode(), destroyChatroomReplyResult.getMsg(), destroyChatroomReply);
                        break;
                    }
                    ((DoneState) mDoneState).setSuccess(destroyChatroomReply);

                    break;

                /** 중간중간 지나가는 이벤트들 */
                case 10009:
                    FLog.e("[DestroyChatroomState] processMessage. Lost connection.", TAG, EhMessageRoom.this);
                    ((DoneState) mDoneState).setError(-1, "fail to connect");
                    mStHandler.transTo(mDoneState);
                    break;

                case 10010:
                    timerId = TimerUtils.getTimerId(message);
                    // Timer ids are matched against the request id. A timeout for another request
                    // is deferred for the state that owns it.
                    if (mReqId != timerId) {
                        FLog.i("[DestroyChatroomState] processMessage. Time out for other TCP request. timerId: "+timerId, TAG, EhMessageRoom.this);
                        mStHandler.deferMessage(message);
                        break;
                    }

                    // Drops the unsent payload so the timed-out request is not written after this
                    // state has given up on it.
                    removeResult = TcpChannelManager.getInstance().removePayloadWriteQ(mMyMaskingDuid, mReqId);
                    FLog.e("[DestroyChatroomState] processMessage. TCP request is timed out. Payload is removed from write-queue: "+removeResult, TAG, EhMessageRoom.this);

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
            FLog.i("[DestroyChatroomState] exit. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);

            // The timer is cleared only if a send was attempted. It is skipped on timeout because
            // that timer has already fired.
            if(mSendResultCode != -3){
                if(message.what != 10010) {
                    // time-out 이 아닌 모든 경우
                    Bundle dataBundle = new Bundle();
                    dataBundle.putLong("extra_session_id", mSessionId);
                    // The session id and request id identify which timer to clear.
                    TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", dataBundle, mReqId);
                }else{
                    // time-out 인 경우 아무것도 해줄 일이 없다.
                }
            }else{
                // 타이머 시작이 되지 않은것이니, 특별히 해줄 일 없다.
            }

            // Resetting to the sentinels lets the same state object handle the next request from a
            // clean start.
            mReqId = -1;
            mSendResultCode = -3;
        }
    }

    private class RemoveMembersState extends HandlerState {
        private long mReqId = -1;
        private int mSendResultCode = -3;
        /**
         * This is null until enter reads a non-empty list, and it is reset in exit.
         */
        private ArrayList<String> mRemoveMembersList = null;

        @Override
        protected void enter(Message message) {
            FLog.i("[RemoveMembersState] enter. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);
            Bundle data = message.getData();

            if (data == null) {
                FLog.i("[RemoveMembersState] enter. Message has null data.", TAG, EhMessageRoom.this);
            } else {
                mReqId = data.getLong("extra_req_id", -1);

                if(mReqId == -1){
                    FLog.i("[RemoveMembersState] enter. Invalid reqId.", TAG, EhMessageRoom.this);
                    return;
                }

                FLog.i("[RemoveMembersState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);

                // A missing key, a null list and an empty list all return before sending.
                // mSendResultCode stays at -3, and processMessage reports the invalid list.
                if(!data.containsKey("extra_remove_members_list")){
                    FLog.i("[RemoveMembersState] enter. No extra_remove_members_list", TAG, EhMessageRoom.this);
                    return;
                }
                else{
                    mRemoveMembersList = data.getStringArrayList("extra_remove_members_list");
                }

                if (mRemoveMembersList == null || mRemoveMembersList.size() == 0) {
                    FLog.i("[RemoveMembersState] mRemoveMembersList is empty. ", TAG, EhMessageRoom.this);
                    return;
                }

                mSendResultCode = removeMembersRequest(message);
            }
        }


        @Override
        protected void processMessage(Message message) {

            FLog.i("[RemoveMembersState] processMessage. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);

            // The checks run in this order: missing id (-7), then empty list, then failed send.
            // Each defers the triggering message and moves to DoneState.
            if(mReqId == -1){
                FLog.i("[RemoveMembersState] processMessage. Invalid reqId.", TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState) mDoneState).setError(-7, "invalid extra_msg_id");
                mStHandler.transTo(mDoneState);
                return;
            }

            if(mRemoveMembersList == null || mRemoveMembersList.size() == 0){
                FLog.i("[RemoveMembersState] processMessage. Invalid mRemoveMembersList list.", TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState) mDoneState).setError(-1, "invalid extra_remove_members_list");
                mStHandler.transTo(mDoneState);
                return;
            }

            if(mSendResultCode < 0){
                FLog.i("[RemoveMembersState] processMessage. mSendResultCode: "+mSendResultCode, TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState) mDoneState).setError(-1, "fail to connect");
                mStHandler.transTo(mDoneState);
                return;
            }

            long timerId;
            boolean removeResult;
            switch (message.what) {
                /** RemoveMemberReply 가 오면 이곳으로 옴 */
                case 10008:
                    //====================================================================//
                    // Server Msg
                    //====================================================================/
                    DecodedServerMessage decodedServerMessage = (DecodedServerMessage)message.obj;
                    if(decodedServerMessage == null){
                        FLog.i("[RemoveMembersState] processMessage. Message has null ServerMessage.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }
                    FLog.i("[RemoveMembersState] processMessage. ServerMessage.msgType: " + ServerMessage.getMsgTypeStr(decodedServerMessage.msgType), TAG, EhMessageRoom.this);

                    // Only type 27 is treated as a RemoveMemberReply. All other server messages
                    // are deferred.
                    if(decodedServerMessage.msgType != 27){
                        mStHandler.deferMessage(message);
                        break;
                    }

                    SSMGPB.RemoveMemberReply removeMemberReply = (SSMGPB.RemoveMemberReply)decodedServerMessage.gbl;
                    if(removeMemberReply == null){
                        FLog.e("[RemoveMembersState] processMessage. ServerMessage has null removeMemberReply.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    // A reply for another request id is ignored without changing state.
                    if(mReqId != removeMemberReply.getRequestId()){
                        FLog.e("[RemoveMembersState] processMessage. removeMemberReply is not for this session. reqId: "
                                + removeMemberReply.getRequestId(), TAG, EhMessageRoom.this);
                        return;
                    }

                    // hasResult is checked before getResult, because an unset protobuf field
                    // cannot be told apart by a null check.
                    if(!removeMemberReply.hasResult()){
                        FLog.i("[RemoveMembersState] processMessage. removeMemberReply has no result.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    SSMGPB.Result removeMemberReplyResult = removeMemberReply.getResult();
                    if(removeMemberReplyResult == null){
                        FLog.e("[RemoveMembersState] processMessage. removeMemberReply has null result.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    // The transition is requested first, and the result is set on both paths
                    // before returning.
                    mStHandler.transTo(mDoneState);
                    if(removeMemberReplyResult.getCode() != 1000){
                        FLog.i("[RemoveMembersState] processMessage. removeMemberReply has resultCode: "+removeMemberReplyResult.getCode()
                                +", resultMessage: "+removeMemberReplyResult.getMsg(), TAG, EhMessageRoom.this);

                        ((DoneState) mDoneState).setError(removeMemberReplyResult.getCode(), removeMemberReplyResult.getMsg(), removeMemberReply);
                        break;
                    }
                    ((DoneState) mDoneState).setSuccess(removeMemberReply);
                    break;

                /** 중간중간 지나가는 이벤트들 */
                case 10009:
                    FLog.e("[RemoveMembersState] processMessage. Lost connection.", TAG, EhMessageRoom.this);
                    ((DoneState) mDoneState).setError(-1, "fail to connect");
                    mStHandler.transTo(mDoneState);
                    break;


                case 10010:
                    timerId = TimerUtils.getTimerId(message);
                    // A timeout for a different request id is passed on by deferral.
                    if (mReqId != timerId) {
                        FLog.i("[RemoveMembersState] processMessage. Time out for other TCP request. timerId: "+timerId, TAG, EhMessageRoom.this);
                        mStHandler.deferMessage(message);
                        break;
                    }

                    // The write-queue entry is keyed by the masked device id and this request id.
                    removeResult = TcpChannelManager.getInstance().removePayloadWriteQ(mMyMaskingDuid, mReqId);
                    FLog.e("[RemoveMembersState] processMessage. TCP request is timed out. Payload is removed from write-queue: "+removeResult, TAG, EhMessageRoom.this);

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
            FLog.i("[RemoveMembersState] exit. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);

            // The timer is cleared only if a send was attempted, and not when this exit was caused
            // by that timer firing.
            if(mSendResultCode != -3){
                if(message.what != 10010) {
                    // time-out 이 아닌 모든 경우
                    Bundle dataBundle = new Bundle();
                    dataBundle.putLong("extra_session_id", mSessionId);
                    TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", dataBundle, mReqId);
                }else{
                    // time-out 인 경우 아무것도 해줄 일이 없다.
                }
            }else{
                // 타이머 시작이 되지 않은것이니, 특별히 해줄 일 없다.
            }

            mReqId = -1;
            mSendResultCode = -3;
            // The list is cleared as well, so a later request cannot reuse the previous members.
            mRemoveMembersList = null;
        }
    }

}
