package com.samsung.android.coreapps.chat.model.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import com.google.protobuf.GeneratedMessageLite;
import com.samsung.android.coreapps.chat.db.DBHandler;
import com.samsung.android.coreapps.chat.db.UserEntry;
import com.samsung.android.coreapps.chat.json.MsisdnDuid;
import com.samsung.android.coreapps.chat.json.RequestMsisdnResp;
import com.samsung.android.coreapps.chat.util.DuidMasker;
import com.samsung.android.coreapps.chat.util.TimerUtils;
import com.samsung.android.coreapps.chat.util.UserUtils;
import com.samsung.android.coreapps.common.transaction.HandlerState;
import com.samsung.android.coreapps.common.transaction.StateHandler;
import com.samsung.android.coreapps.common.util.FLog;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the done state and the msisdn lookup state that resolves chat user
 * numbers before a message room continues.
 */
public class EhMessageRoom {
    private static String TAG = EhMessageRoom.class.getSimpleName();
    private final HandlerState mDoneState = new DoneState();
    private final Context mContext;
    private DBHandler mDbHandler;
    private final StateHandler mStHandler;
    private String mMyMaskingDuid;
    public long mSessionId;

    public class DoneState extends HandlerState {
        private long mReqId = -1L;
        private int mResultCode = 1000;
        private String mResultMessage = null;
        private GeneratedMessageLite mServerReply = null;

        @Override
        protected void exit(Message message) {
            FLog.i("[DoneState] exit. message.what: " + ChatEvent.getString(message.what) + " consumed.", TAG, EhMessageRoom.this);
            // These reset to the defaults the fields start with, so each entry into DoneState
            // begins without an earlier result.
            mReqId = -1L;
            mResultCode = 1000;
            mResultMessage = null;
            mServerReply = null;
        }
    }

    private class GetMsisdnState extends HandlerState {
        private long mReqId = -1L;
        private HandlerState mNextState = null;
        private ArrayList<Long> mDuidList = null;
        private ArrayList<Long> mMemberDuidList = null;
        private ArrayList<String> mCachedMsisdnList = null; // msisdn list returned from UserUtils.getMsisdnList()

        /**
         * Set the state to move to once the msisdns are known.
         */
        public void setNextState(HandlerState nextState) {
            mNextState = nextState;
        }

        /**
         * Keep the member Duid list and copy it into the Duid list to look up.
         */
        public void setDuidList(ArrayList<Long> memberDuidList) {
            // The member list is kept by reference, but mDuidList is a new list. After this call
            // mDuidList is never null, and it is empty when the input is null or empty.
            mMemberDuidList = memberDuidList;
            mDuidList = new ArrayList<Long>();
            if (mMemberDuidList != null && mMemberDuidList.size() > 0) {
                mDuidList.addAll(mMemberDuidList);
            }
        }

        @Override
        protected void enter(Message message) {
            FLog.i("[GetMsisdnState] enter. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);

            Bundle bundle = message.getData();
            if (bundle != null) {
                mReqId = bundle.getLong("extra_req_id", -1L);
                FLog.i("[GetMsisdnState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);
            }

            // An empty list ends entry here, so no lookup runs and mNextState keeps its null. The
            // first message then takes the invalid-list path in processMessage, which goes only to
            // DoneState and never reads mNextState.
            if (mDuidList == null || mDuidList.size() == 0) {
                FLog.e("[GetMsisdnState] enter. mDuidList == null || mDuidList.size() == 0", TAG, EhMessageRoom.this);
                return;
            }

            // An empty masking Duid only triggers a dump of every session to the log. The lookup
            // below still runs with it.
            if (TextUtils.isEmpty(mMyMaskingDuid)) {
                ConcurrentHashMap<Long, EhMessageRoom> sessionMap = EhMessageRoomManager.getInstance().getSessionMap();
                for (EhMessageRoom session : sessionMap.values()) {
                    FLog.e("FATAL session: " + session + ", mMyMaskingDuid: " + session.getSessionMyMaskingDuid()
                                    + ", sessionId: " + session.mSessionId, TAG, EhMessageRoom.this);
                }
            }

            // The cached list is checked only by size in processMessage. If it has as many entries
            // as mDuidList, no server reply is awaited.
            mCachedMsisdnList = UserUtils.getMsisdnList(mContext, mDbHandler, mDuidList, mStHandler, (int) DuidMasker.getServiceId(mMyMaskingDuid), DuidMasker
                            .unmaskingServiceId(mMyMaskingDuid));

            // With no next state set, a successful lookup ends in DoneState.
            if (mNextState == null)
                mNextState = mDoneState;
        }

        @Override
        protected void processMessage(Message message) {
            FLog.i("[GetMsisdnState] processMessage. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);

            if (mDuidList == null || mDuidList.size() == 0) {
                FLog.i("[GetMsisdnState] processMessage. Invalid duidList.", TAG, EhMessageRoom.this);
                // Deferred so that the next state (DoneState) handles this message.
                mStHandler.deferMessage(message);

                // Move to DoneState with Error
                ((DoneState) mDoneState).setError(-1, "invalid extra_receivers_list");
                mStHandler.transTo(mDoneState);
                return;
            }

            // If all msisdn has been cached by UserUtils.getMsisdnList(), move to next state without waiting for the server reply
            if (mCachedMsisdnList != null && mCachedMsisdnList.size() == mDuidList.size()) {
                FLog.i("[GetMsisdnState] processMessage. All msisdns are already cached.", TAG, EhMessageRoom.this);
                // Deferred so that the next state handles this message.
                mStHandler.deferMessage(message);
                // The deferred message is replayed in the next state, after this transition.
                mStHandler.transTo(mNextState);
                return;
            }

            switch(message.what) {
                case 10009:
                    FLog.e("[GetMsisdnState] processMessage. Server error / Lost connection.", TAG, EhMessageRoom.this);
                    ((DoneState) mDoneState).setError(-1, "fail to connect");
                    mStHandler.transTo(mDoneState);
                    break;
                case 10010:
                    long timerId = TimerUtils.getTimerId(message);
                    // A reqId of -1 means the entry bundle carried none. In that case every
                    // timeout is treated as belonging to another request and is deferred.
                    if(mReqId == -1L || mReqId != timerId) {
                        FLog.i("[GetMsisdnState] processMessage. Time out for other request. timerId: " + timerId, TAG, EhMessageRoom.this);
                        // Since this time out stems from another request, we should defer this message and handle it in next state.
                        mStHandler.deferMessage(message);
                        break;
                    }
                    FLog.e("[GetMsisdnState] processMessage. Request time out.", TAG, EhMessageRoom.this);
                    ((DoneState) mDoneState).setError(-20, "timeout");
                    mStHandler.transTo(mDoneState);
                    break;
                case 10012:
                    RequestMsisdnResp resp = (RequestMsisdnResp) message.obj;
                    if(resp == null) {
                        FLog.i("[GetMsisdnState] processMessage. RequestMsisdnResp is null.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }
                    // The reply must hold exactly one entry per looked-up Duid. For example, three
                    // Duids need three MsisdnDuid entries, and two or four are rejected as a
                    // whole.
                    if(resp.msisdnList == null || resp.msisdnList.size() != mDuidList.size()) {
                        FLog.i("[GetMsisdnState] processMessage. Invalid msisdnList.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(-1, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }
                    // Update msisdn in local DB
                    for (MsisdnDuid user : resp.msisdnList) {
                        // Every returned number is written to the DB before the transition, so the
                        // next state can read it.
                        mDbHandler.updateUserDB(new UserEntry(user.msisdn, user.chatid, true), mMyMaskingDuid);
                    }
                    mStHandler.transTo(mNextState);
                    break;
                default:
                    // Messages that don't belong to the lookup are kept for the state that
                    // follows.
                    mStHandler.deferMessage(message);
                    break;
            }
        }

        @Override
        protected void exit(Message message) {
            FLog.i("[GetMsisdnState] exit. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);

            // Everything is cleared so a later entry can't reuse stale lists. setDuidList and
            // setNextState must be called again before the next entry.
            mReqId = -1L;
            mNextState = null;
            mDuidList = null;
            mMemberDuidList = null;
            mCachedMsisdnList = null;
        }
    }

}
