package com.samsung.android.coreapps.chat.model.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import com.samsung.android.coreapps.chat.ReadMessageItem;
import com.samsung.android.coreapps.chat.db.DBHandler;
import com.samsung.android.coreapps.chat.db.UserEntry;
import com.samsung.android.coreapps.chat.json.MsisdnDuid;
import com.samsung.android.coreapps.chat.json.RequestDuidResp;
import com.samsung.android.coreapps.chat.server.message.SSMGPB;
import com.samsung.android.coreapps.chat.util.MsisdnBuilder;
import com.samsung.android.coreapps.chat.util.TimerUtils;
import com.samsung.android.coreapps.chat.util.UserUtils;
import com.samsung.android.coreapps.common.transaction.HandlerState;
import com.samsung.android.coreapps.common.transaction.StateHandler;
import com.samsung.android.coreapps.common.util.FLog;

import java.util.ArrayList;

/**
 * Holds the handler states for a message room; mStHandler drives them, and each state hands its
 * message on by deferring it before switching states.
 */
public class EhMessageRoom {
    private static String TAG = EhMessageRoom.class.getSimpleName();
    private String mMyMaskingDuid;
    private final HandlerState mInitChatState = new InitChatState();
    private final HandlerState mDoneState = new DoneState();
    private ArrayList<Long> mInitChatDuidList = null;
    private final Context mContext;
    private final StateHandler mStHandler;
    private DBHandler mDbHandler;

    /**
     * Resolves the phone numbers carried by a message into duids,
     * either from the local cache or from the server response.
     */
    private class GetDuidState extends HandlerState {

        /**
         * -1 means enter() found no usable request id; processMessage() then ends the request with
         * error -7 instead of waiting for a server reply.
         */
        private long mReqId = -1;
        /**
         * This stays null unless setNextState() runs before entry. In that case enter() falls back
         * to mDoneState, and exit() clears it again.
         */
        private HandlerState mNextState = null;
        private ArrayList<String> mPhoneNumberList = null;
        private ArrayList<Long> mCachedDuidList = null;

        /**
         * Call this before every transition into this state, because exit() resets the value.
         */
        public void setNextState(HandlerState nextState) {
            mNextState = nextState;
        }

        @Override
        protected void enter(Message msg) {
            FLog.i("[GetDuidState] enter. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);
            Bundle bundle = msg.getData();

            // Each failed check breaks out and leaves the fields partly filled. processMessage()
            // reads that state (reqId -1 or an empty number list) and reports the matching error.
            do {
                if (bundle == null) {
                    FLog.i("[GetDuidState] enter. Message has null data.", TAG, EhMessageRoom.this);
                    break;
                }

                mReqId = bundle.getLong("extra_req_id", -1);
                if (mReqId == -1) {
                    FLog.i("[GetDuidState] enter. Invalid reqId.", TAG, EhMessageRoom.this);
                    break;
                }
                FLog.i("[GetDuidState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);

                // Only the first key found is used, in this order: receivers, read item, sender,
                // remove members, new owner.
                if (bundle.containsKey("extra_receivers_list")) {
                    // List extras replace mPhoneNumberList. The single-number extras below append
                    // to it instead, creating it first when exit() has left it null.
                    mPhoneNumberList = bundle.getStringArrayList("extra_receivers_list");

                    if (mPhoneNumberList == null || mPhoneNumberList.size() == 0) {
                        FLog.e("[GetDuidState] enter. wrong EXTRA_RECEIVERS_LIST", TAG, EhMessageRoom.this);
                        break;
                    }

                } else if (bundle.containsKey("extra_read_message_item")) {

                    ReadMessageItem readMessageItem =
                            (ReadMessageItem) bundle.getParcelable("extra_read_message_item");

                    if (readMessageItem == null || TextUtils.isEmpty(readMessageItem.senderMsisdn)) {
                        FLog.e("[GetDuidState] enter. wrong readMessageItem",
                                TAG, EhMessageRoom.this);
                        break;
                    }

                    if (mPhoneNumberList == null) {
                        mPhoneNumberList = new ArrayList<String>();
                    }

                    mPhoneNumberList.add(readMessageItem.senderMsisdn);

                } else if (bundle.containsKey("extra_sender_msisdn")) {
                    String senderMsisdn = bundle.getString("extra_sender_msisdn");
                    if (TextUtils.isEmpty(senderMsisdn)) {
                        FLog.e("[GetDuidState] enter. Invalid senderMsisdn.",
                                TAG, EhMessageRoom.this);
                        break;
                    }

                    if (mPhoneNumberList == null) {
                        mPhoneNumberList = new ArrayList<String>();
                    }

                    mPhoneNumberList.add(senderMsisdn);

                } else if (bundle.containsKey("extra_remove_members_list")) {
                    mPhoneNumberList = bundle.getStringArrayList("extra_remove_members_list");

                    if (mPhoneNumberList == null || mPhoneNumberList.size() == 0) {
                        FLog.e("[GetDuidState] enter. wrong EXTRA_REMOVE_MBMBERS_LIST", TAG, EhMessageRoom.this);
                        break;
                    }
                } else if (bundle.containsKey("extra_new_owner")) {
                    String newOwnerId = bundle.getString("extra_new_owner");

                    if (TextUtils.isEmpty(newOwnerId)) {
                        FLog.e("[GetDuidState] enter. Invalid newOwnerId.",
                                TAG, EhMessageRoom.this);
                        break;
                    }

                    if (mPhoneNumberList == null) {
                        mPhoneNumberList = new ArrayList<String>();
                    }

                    mPhoneNumberList.add(newOwnerId);
                } else {
                    FLog.e("[GetDuidState] enter. " +
                            "No extra_receivers_list or " +
                            "extra_read_message_item or " +
                            "extra_remove_members_list" +
                            "or NewOwnerId", TAG, EhMessageRoom.this);
                    break;
                }

                // A missing service id is treated as 1 here, while ForwardOnlineMessageState
                // treats -1 as missing.
                int svcId = bundle.getInt("service_id", 1);

                // The handle is reopened so the cache lookup below always has a usable database.
                if (!mDbHandler.isAvailable()) {
                    FLog.e("[GetDuidState] enter. DbHandler is not available", TAG);
                    mDbHandler = DBHandler.open(mContext);
                }

                // A full cache hit is detected later by comparing sizes. For example, 3 numbers
                // with 3 cached duids skips the server, but 3 numbers with 2 cached duids waits
                // for its response.
                mCachedDuidList =
                        UserUtils.getDuidList(mContext, mDbHandler,
                                mPhoneNumberList, mStHandler, svcId);
                if (mNextState == null) {
                    mNextState = mDoneState;
                }

            } while (false);

        }

        @Override
        protected void processMessage(Message msg) {
            FLog.i("[GetDuidState] processMessage. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);
            long timerId = -1;
            RequestDuidResp resp;
            // enter() broke out before reading a request id, so the message is forwarded to
            // mDoneState with error -7.
            if (mReqId == -1) {
                FLog.i("[GetDuidState] processMessage. Invalid reqId.", TAG, EhMessageRoom.this);
                mStHandler.deferMessage(msg);
                ((DoneState) mDoneState).setError(-7, "invalid extra_msg_id");
                mStHandler.transTo(mDoneState);
                return;
            }

            do {
                // The list is empty because enter() rejected the extras. The error text is chosen
                // from msg.what: 10020 for removed members, 10022 for a new owner, and the
                // receivers list otherwise.
                if (mPhoneNumberList == null || mPhoneNumberList.size() == 0) {
                    if (msg.what == 10020) {
                        FLog.i("[GetDuidState] processMessage. Invalid removeMembersrList.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(-1, "invalid extra_remove_members_list");

                    } else if (msg.what == 10022) {
                        FLog.i("[GetDuidState] " +
                                "processMessage. Invalid newOwnerId.",
                                TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(-1, "invalid extra_new_owner");

                    } else {
                        FLog.i("[GetDuidState] processMessage. Invalid phoneNumberList.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(-1, "invalid extra_receivers_list");
                    }
                    mStHandler.deferMessage(msg);
                    mStHandler.transTo(mDoneState);
                    return;
                }

                // Sizes match only when every number already has a cached duid, so no server
                // answer is needed.
                if (mCachedDuidList != null && mCachedDuidList.size() == mPhoneNumberList.size()) {
                    FLog.i("[GetDuidState] processMessage. All duids are already cached.",
                            TAG, EhMessageRoom.this);
                    ArrayList<String> msisdnList =
                            MsisdnBuilder.buildMsisdnList(mPhoneNumberList);

                    // The built msisdn list must also have one entry per number; otherwise the
                    // request fails with the same per-event error text as above.
                    if (msisdnList != null && msisdnList.size() == mPhoneNumberList.size()) {

                        if (mNextState == mInitChatState) {
                            FLog.i("[GetDuidState] processMessage. set mInitChatDuidList",
                                    TAG, EhMessageRoom.this);
                            // The cached list object itself is shared here, not copied.
                            mInitChatDuidList = mCachedDuidList;
                        }

                        mStHandler.deferMessage(msg);
                        mStHandler.transTo(mNextState);
                    } else {
                        FLog.i("[GetDuidState] processMessage. Invalid msisdnList.", TAG, EhMessageRoom.this);
                        mStHandler.deferMessage(msg);

                        if (msg.what == 10020) {
                            ((DoneState) mDoneState).setError(-1, "invalid extra_remove_members_list");
                        } else if (msg.what == 10022) {
                            ((DoneState) mDoneState).setError(-1, "invalid extra_new_owner");
                        } else {
                            ((DoneState) mDoneState).setError(-1, "invalid extra_receivers_list");
                        }
                        mStHandler.transTo(mDoneState);
                    }
                    return;
                }

                if (mCachedDuidList == null) {
                    FLog.i("[GetDuidState] processMessage. no cached duid list.", TAG, EhMessageRoom.this);
                } else {
                    FLog.i("[GetDuidState] processMessage. mCachedDuidList.size(): " + mCachedDuidList.size() + ", mPhoneNumberList.size(): " + mPhoneNumberList.size()
                            , TAG, EhMessageRoom.this);
                }

                // Without a full cache hit, this state waits for one of three events: 10009
                // (connection failure), 10011 (duid response) or 10010 (timer). Any other event is
                // deferred.
                switch (msg.what) {
                    case 10009: {
                        FLog.e("[GetDuidState] processMessage. Server error / Lost connection.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(-1, "fail to connect");
                        mStHandler.transTo(mDoneState);
                        break;
                    }

                    case 10011: {

                        resp = (RequestDuidResp) msg.obj;
                        // A null response or null list marks every number in the user DB as
                        // disabled with duid 0, then fails with error -5.
                        if (resp == null || resp.chatidList == null) {
                            FLog.i("[GetDuidState] processMessage. They are disabled or invalid.", TAG, EhMessageRoom.this);

                            ArrayList<String> msisdnList = MsisdnBuilder.buildMsisdnList(mPhoneNumberList);
                            if (msisdnList != null) {
                                for (String msisdn : msisdnList) {
                                    mDbHandler.updateUserDB(new UserEntry(msisdn, 0L, false), mMyMaskingDuid);
                                }
                            }

                            ((DoneState) mDoneState).setError(-5, "invalid extra_receivers_list");
                            mStHandler.transTo(mDoneState);
                        } else {
                            // A count mismatch is only logged, and every pair that did come back
                            // is still stored and used.
                            if (resp.chatidList.size() != mPhoneNumberList.size()) {
                                FLog.i("[GetDuidState] processMessage. Invalid duidList.", TAG, EhMessageRoom.this);
                            }

                            for (MsisdnDuid user : resp.chatidList) {
                                mDbHandler.updateUserDB(new UserEntry(user.msisdn, user.chatid, true), mMyMaskingDuid);
                                // Server duids are appended, so mInitChatDuidList can also hold
                                // entries that were added before.
                                if (mNextState == mInitChatState) {
                                    if (mInitChatDuidList == null) {
                                        mInitChatDuidList = new ArrayList<Long>();
                                    }
                                    FLog.i("[GetDuidState] processMessage. set mInitChatDuidList from server duid: " + user.chatid, TAG, EhMessageRoom.this);
                                    mInitChatDuidList.add(Long.valueOf(user.chatid));
                                }
                            }

                            mStHandler.transTo(mNextState);
                        }
                        break;
                    }

                    case 10010: {
                        timerId = TimerUtils.getTimerId(msg);

                        // A timer for another request is deferred and the state keeps waiting;
                        // only this request's timer ends it with -20.
                        if (mReqId != timerId) {
                            FLog.i("[GetDuidState] processMessage. Time out for other request. timerId: " + timerId, TAG, EhMessageRoom.this);
                            mStHandler.deferMessage(msg);
                            break;
                        }

                        FLog.e("[GetDuidState] processMessage. Request time out.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(-20, "timeout");
                        mStHandler.transTo(mDoneState);
                        break;
                    }

                    default:
                        mStHandler.deferMessage(msg);
                        break;
                }

            } while (false);
        }

        @Override
        protected void exit(Message msg) {
            FLog.i("[GetDuidState] exit. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);
            // Resetting per-request fields makes the next entry start clean, so stale numbers or
            // duids can't leak into another request.
            mReqId = -1;
            mNextState = null;
            mPhoneNumberList = null;
            mCachedDuidList = null;
        }
    }

    /**
     * Handles an online message forwarded by the server and replies to it
     * unless the server asked to skip the reply.
     */
    private class ForwardOnlineMessageState extends HandlerState {

        /**
         * Filled by enter() from the forwarded message and read once in processMessage().
         */
        Bundle mBundle = null;

        @Override
        protected void enter(Message msg) {
            FLog.i("[ForwardOnlineMessageState] enter. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);

            do{
                Bundle fwdOnlineMessageBundle = msg.getData();

                if (fwdOnlineMessageBundle == null) {
                    FLog.e("[ForwardOnlineMessageState] enter. message.getData() is null", TAG);
                    break;
                }

                // -1 marks the service id as absent.
                int svcId = fwdOnlineMessageBundle.getInt("service_id", -1);

                FLog.i("[ForwardOnlineMessageState] enter. service id is " +
                        (fwdOnlineMessageBundle.containsKey("service_id") ? (Object) Integer.valueOf(svcId) : "not contained"), TAG);

            } while (false);

            // Parsing runs even when the data bundle was null, because the check above only logs.
            mBundle = parseForwardOnlineMessage(msg);
        }

        @Override
        protected void processMessage(Message msg) {
            FLog.i("[ForwardOnlineMessageState] processMessage. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);

            int svcId = -1;

            do {

                Bundle fwdOnlineMessageBundle = msg.getData();

                if (fwdOnlineMessageBundle == null) {
                    FLog.e("[ForwardOnlineMessageState] processMessage. message.getData() is null", TAG);
                    break;
                }

                svcId = fwdOnlineMessageBundle.getInt("service_id", -1);

                FLog.i("[ForwardOnlineMessageState] processMessage. service id is " +
                        (fwdOnlineMessageBundle.containsKey("service_id") ? (Object) Integer.valueOf(svcId) : "not contained"), TAG);

            } while (false);

            // A null or empty parse result ends the request with "invalid server message" before
            // any reply is sent.
            if (mBundle == null || mBundle.size() == 0) {
                FLog.i("[ForwardOnlineMessageState] processMessage. Failed to parse ForwardOnlineMessage.", TAG, EhMessageRoom.this);
                mStHandler.deferMessage(msg);
                ((DoneState) mDoneState).setError(-1, "invalid server message");
                mStHandler.transTo(mDoneState);
                return;
            }

            // msg.obj must be a DecodedServerMessage whose gbl is a ForwardOnlineMessage; anything
            // else throws ClassCastException here.
            SSMGPB.ForwardOnlineMessage fwdOnlineMsg =
                    (SSMGPB.ForwardOnlineMessage)((DecodedServerMessage)msg.obj).gbl;

            // The reply is sent before the ignore flag is checked, so ignored messages are still
            // acknowledged unless the server set skipReply.
            if (!fwdOnlineMsg.getSkipReply()) {
                int sendResultCode = sendForwardOnlineMessageReply(msg);
                // A negative result code means the reply could not be sent, and the request ends
                // with "fail to connect".
                if (sendResultCode < 0) {
                    FLog.i("[ForwardOnlineMessageState] processMessage. Failed to send ForwardOnlineMessageReply. resultCode: " + sendResultCode, TAG, EhMessageRoom.this);
                    mStHandler.deferMessage(msg);
                    ((DoneState) mDoneState).setError(-1, "fail to connect");
                    mStHandler.transTo(mDoneState);
                    return;
                }
            } else {
                FLog.i("[ForwardOnlineMessageState] processMessage. skip reply. requestId: " + fwdOnlineMsg.getRequestId(), TAG, EhMessageRoom.this);
            }

            // Ignored messages still reach mDoneState, but with error -9 instead of the parsed
            // data.
            if (mBundle.getBoolean("extra_ignore", false)) {
                FLog.i("[ForwardOnlineMessageState] processMessage. ignore server message", TAG, EhMessageRoom.this);
                mStHandler.deferMessage(msg);
                ((DoneState) mDoneState).setError(-9, "ignore operation");
                mStHandler.transTo(mDoneState);
            } else {

                // set service id from original message
                if (svcId != -1) {
                    mBundle.putInt("service_id", svcId);
                }

                // The parsed bundle replaces the raw data, so mDoneState receives the parsed
                // fields instead of the original extras.
                msg.setData(mBundle);
                mStHandler.deferMessage(msg);
                mStHandler.transTo(mDoneState);
            }
        }

        @Override
        protected void exit(Message msg) {
            FLog.i("[ForwardOnlineMessageState] exit. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);
            mBundle = null;
        }
    }

}
