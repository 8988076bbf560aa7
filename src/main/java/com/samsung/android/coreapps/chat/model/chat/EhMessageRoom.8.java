package com.samsung.android.coreapps.chat.model.chat;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.protobuf.GeneratedMessageLite;
import com.samsung.android.coreapps.chat.db.DBHandler;
import com.samsung.android.coreapps.chat.model.contact.CAgentUtil;
import com.samsung.android.coreapps.chat.model.profile.ProfileManager;
import com.samsung.android.coreapps.chat.server.message.SSMGPB;
import com.samsung.android.coreapps.chat.server.message.ServerMessage;
import com.samsung.android.coreapps.chat.transaction.FreeMessageBroadcaster;
import com.samsung.android.coreapps.chat.util.DuidMasker;
import com.samsung.android.coreapps.chat.util.MsisdnBuilder;
import com.samsung.android.coreapps.chat.util.UserUtils;
import com.samsung.android.coreapps.common.datainterface.ContactType;
import com.samsung.android.coreapps.common.transaction.HandlerState;
import com.samsung.android.coreapps.common.transaction.StateHandler;
import com.samsung.android.coreapps.common.util.FLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-room request state. DoneState turns a finished request's server reply into a reply broadcast
 * or listener call, then returns the handler to mIdleState. mSessionId is public and can change
 * while a reply is handled, and EhMessageRoomManager is told about each change.
 */
public class EhMessageRoom {

    private static String TAG = EhMessageRoom.class.getSimpleName();
    private final Context mContext;
    private final StateHandler mStHandler;

    private final HandlerState mIdleState = new IdleState();
    public long mSessionId;
    private long mThreadId;
    private String mChatRoomTitle;
    private String mMyMaskingDuid;
    private String mMyMsisdn;
    private String mReceivedImsi;
    private SSMGPB.ChatType mChatType;
    private DBHandler mDbHandler;

    /**
     * Final step of a request. The fields hold that request's outcome. If nothing sets them, the
     * code is 1000 (treated as success below), with no message and no server reply. Each case
     * casts mServerReply to the reply type that matches msg.what, so the two must be paired when
     * the outcome is stored.
     */
    public class DoneState extends HandlerState {

        private long mReqId = -1;
        private int mResultCode = 1000;
        private String mResultMessage = null;
        private GeneratedMessageLite mServerReply = null;

        /**
         * Every path ends in mStHandler.transTo(mIdleState), whether the reply goes through
         * FreeMessageBroadcaster.sendReply or through the per-event switch. A new state that skips
         * that call would leave the room stuck in DoneState.
         */
        @Override
        protected void processMessage(Message msg) {
            FLog.i("[DoneState] processMessage. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);
            FLog.i("[DoneState] processMessage. resultCode: " + mResultCode + ", resultMessage: " + mResultMessage, TAG, EhMessageRoom.this);

            // if GENERAL_TIMEOUT error, disconnect TcpChannel
            if (mResultCode == -20 && !TextUtils.isEmpty(mMyMaskingDuid)) {
                FLog.e("[DoneState] processMessage. disconnect TcpChannel by GENERAL_TIMEOUT error", TAG);
                TcpChannelManager.getInstance().disconnect(mMyMaskingDuid);
            }

            // Because of short-circuit evaluation, sendReply runs only for these five codes. If it
            // returns false, the per-event switch still runs, so these codes can reach the
            // broadcast at the end as well.
            if ((mResultCode == -20 ||
                    mResultCode == -5 ||
                    mResultCode == -7 ||
                    mResultCode == -1 ||
                    mResultCode == -101) &&
                    FreeMessageBroadcaster.sendReply(msg, mResultCode, mResultMessage))
            {
                // the reply has already been sent
                mStHandler.transTo(mIdleState);
            } else {
                // Stays null for events that build no broadcast: 10004/10023, 10024, 10008 with an
                // unhandled message type, and 10017/10008-16 with a non-1000 result. A null intent
                // skips the whole broadcast block, but the state still returns to idle.
                Intent intent = null;
                switch (msg.what) {
                    case 10003:
                    {
                        intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_INIT_CHAT_REPLY");
                        Bundle receivedBundle = msg.getData();
                        // A null or empty bundle counts as invalid input. The result becomes -7
                        // and the reply intent is still broadcast with that code.
                        if (receivedBundle != null && receivedBundle.size() != 0) {
                            intent.putExtras(receivedBundle);

                            // A missing reply sets -1 with "invalid server reply". The break
                            // leaves the outer event switch, so the intent goes out with only the
                            // request bundle and the error; there is no session or thread id from
                            // the reply.
                            SSMGPB.CreateChatroomReply reply = (SSMGPB.CreateChatroomReply) mServerReply;
                            if (reply == null) {
                                FLog.i("[DoneState] processMessage. Invalid InitChatReply.", TAG, EhMessageRoom.this);
                                mResultCode = -1;
                                mResultMessage = "invalid server reply";
                                break;
                            }

                            SSMGPB.Result result = reply.getResult();
                            SSMGPB.WrongReceiverDetail wrongReceiverDetail = null;
                            if (result.hasWrongReceiverDetail()) {
                                wrongReceiverDetail = result.getWrongReceiverDetail();
                            }

                            // Disabled receivers are handled before the result code is checked.
                            // Their contacts are removed even when the overall result is 1000.
                            if (wrongReceiverDetail != null &&
                                    wrongReceiverDetail.getDisabledReceiversList().size() > 0) {
                                ArrayList<Long> disabledDuidList = new ArrayList<>();
                                for (Long duid : wrongReceiverDetail.getDisabledReceiversList()) {
                                    // Each DUID from the server goes through
                                    // DuidMasker.unmaskingServiceId before the MSISDN lookup and
                                    // the local delete.
                                    disabledDuidList.add(DuidMasker.unmaskingServiceId(duid.longValue()));
                                }

                                ArrayList<String> disabledMsisdnList =
                                        UserUtils.getMsisdnList(mContext, mDbHandler, disabledDuidList,
                                                null, (int) DuidMasker.getServiceId(mMyMaskingDuid),
                                                DuidMasker.unmaskingServiceId(mMyMaskingDuid));
                                // The local rows are deleted and the contact revise is requested
                                // only when at least one MSISDN was resolved. An empty lookup
                                // leaves the database untouched.
                                if (disabledMsisdnList != null && disabledMsisdnList.size() > 0) {
                                    intent.putStringArrayListExtra("extra_disabled_receivers", disabledMsisdnList);
                                    FLog.i("[DoneState] processMessage. initChat Put disabledDuidList: " + disabledDuidList, TAG, EhMessageRoom.this);
                                    FLog.d("disabledReceiverList: " + disabledMsisdnList, TAG, EhMessageRoom.this);

                                    for (long duid : disabledDuidList) {
                                        mDbHandler.deleteDuid(duid, mMyMaskingDuid);
                                    }

                                    // request contact to revise the disabled receivers
                                    CAgentUtil.requestReviseContact(disabledDuidList,
                                            ContactType.SET.getValue(), 0, (int) DuidMasker.getServiceId(mMyMaskingDuid));
                                }
                            }

                            // The breaks inside this inner switch leave only the result-code
                            // switch. Processing continues with the session and thread ids from
                            // the reply.
                            if (mResultCode != 1000) {
                                FLog.i("[DoneState] processMessage. Failed to init chat.", TAG, EhMessageRoom.this);
                                switch (mResultCode) {
                                    case 1001:
                                    {
                                        // Without a wrong-receiver detail, code 1001 adds no
                                        // extras and deletes nothing.
                                        if (wrongReceiverDetail != null) {
                                            ArrayList<Long> invalidDuidList = new ArrayList<>();
                                            for (Long duid : wrongReceiverDetail.getInvalidReceiversList()) {
                                                invalidDuidList.add(DuidMasker.unmaskingServiceId(duid.longValue()));
                                            }

                                            if (invalidDuidList.size() > 0) {
                                                ArrayList<String> invalidMsisdnList =
                                                        UserUtils.getMsisdnList(mContext, mDbHandler, invalidDuidList,
                                                                null, (int) DuidMasker.getServiceId(mMyMaskingDuid),
                                                                DuidMasker.unmaskingServiceId(mMyMaskingDuid));
                                                if (invalidMsisdnList != null && invalidMsisdnList.size() > 0) {
                                                    intent.putStringArrayListExtra("extra_invalid_receivers", invalidMsisdnList);
                                                    FLog.i("[DoneState] initchat sucess partial invalidDuidList: " + invalidDuidList, TAG, EhMessageRoom.this);
                                                    FLog.d("invalidMsisdnList: " + invalidMsisdnList, TAG, EhMessageRoom.this);

                                                    // contact delete
                                                    for (long duid : invalidDuidList) {
                                                        mDbHandler.deleteDuid(duid, mMyMaskingDuid);
                                                    }

                                                    CAgentUtil.requestReviseContact(invalidDuidList,
                                                            ContactType.DELETE.getValue(), 0,
                                                            (int) DuidMasker.getServiceId(mMyMaskingDuid));
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case 3003: // fall through ...
                                    case 3004:
                                    {
                                        // For 3003/3004 the numbers come from the request bundle,
                                        // not from the server reply.
                                        ArrayList<String> phoneNumberList = receivedBundle.getStringArrayList("extra_receivers_list");
                                        if (phoneNumberList == null) {
                                            FLog.i("[DoneState] processMessage. initChat Invalid phoneNumberList.", TAG, EhMessageRoom.this);
                                            break;
                                        }

                                        ArrayList<String> msisdnList = MsisdnBuilder.buildMsisdnList(phoneNumberList);
                                        // Every number must convert. If any is dropped by
                                        // buildMsisdnList, the sizes differ and nothing is
                                        // deleted, so a partial list never removes only some of
                                        // the receivers.
                                        if (msisdnList == null || phoneNumberList.size() != msisdnList.size()) {
                                            FLog.i("[DoneState] processMessage. initChat Invalid msisdn list.", TAG, EhMessageRoom.this);
                                            break;
                                        }

                                        for (String tmpMsisdn : msisdnList) {
                                            mDbHandler.deleteMsisdn(tmpMsisdn, mMyMaskingDuid);
                                        }

                                        // request contact to revise contact
                                        Intent notiIntent = new Intent("com.samsung.android.coreapps.contact.ACTION_NOTI");
                                        notiIntent.setClassName("com.samsung.android.coreapps", "com.samsung.android.coreapps.contact.transaction.ContactService");
                                        mContext.startService(notiIntent);
                                        break;
                                    }
                                    case 3009:
                                    {
                                        if (wrongReceiverDetail != null) {
                                            ArrayList<Long> multiSimUsersList = new ArrayList<>();
                                            for (SSMGPB.DIDViolationUser user : wrongReceiverDetail.getDidViolationUsersList()) {
                                                // Each violation contributes both users, so the list
                                                // holds twice as many ids as pairs, e.g. 2 pairs
                                                // give 4 ids. A user named in several pairs appears
                                                // several times.
                                                multiSimUsersList.add(user.getUserA());
                                                multiSimUsersList.add(user.getUserB());
                                            }

                                            if (multiSimUsersList.size() > 0) {
                                                final ArrayList<String> multiSimMsisdnList =
                                                        UserUtils.getMsisdnList(mContext, mDbHandler, multiSimUsersList,
                                                                null, (int) DuidMasker.getServiceId(mMyMaskingDuid),
                                                                DuidMasker.unmaskingServiceId(mMyMaskingDuid));
                                                intent.putStringArrayListExtra("extra_multisim_users", multiSimMsisdnList);
                                            }
                                        }
                                        break;
                                    }
                                }
                            }

                            long reqId = reply.getRequestId();
                            long sessionId = reply.getChatroomId();
                            // -1 means the reply carried no TTL. The TTL extras are added further
                            // down only when a TTL is present.
                            int msgTtl = -1;
                            if (reply.hasMsgTtl()) {  // for SecretBomb message
                                msgTtl = reply.getMsgTtl();
                            }
                            // A zero chatroom id is rejected only together with a negative result
                            // code. With zero and a code of 0 or more, the existing mSessionId is
                            // kept.
                            if (sessionId == 0 && mResultCode < 0) {
                                FLog.i("[DoneState] processMessage. Invalid sessionId.", TAG, EhMessageRoom.this);
                                mResultCode = -1;
                                mResultMessage = "invalid server reply";
                                break;
                            }

                            // The manager is updated with the old id before mSessionId is
                            // overwritten, because update needs both the old and the new key.
                            // Swapping these two steps would pass the new id twice.
                            if (mSessionId != sessionId && sessionId != 0) {
                                // new session
                                EhMessageRoomManager.getInstance().update( mSessionId, sessionId);
                                mSessionId = sessionId;
                            }
                            // If the bundle has no thread id, the current mThreadId is kept.
                            mThreadId = receivedBundle.getLong("extra_thread_id", mThreadId);
                            // A missing extra reads as 0 from getInt, so the chat type then comes
                            // from valueOf(0).
                            mChatType = SSMGPB.ChatType.valueOf(receivedBundle.getInt("extra_chat_type"));

                            intent.putExtra("extra_session_id", mSessionId);
                            intent.putExtra("extra_thread_id", mThreadId);
                            // The same TTL goes out under two keys, as int and as long. For
                            // example, 30 becomes extra_msg_ttl=30 and extra_bomb_ttl=30L.
                            if (msgTtl != -1) { // for SecretBomb message
                                intent.putExtra("extra_msg_ttl", msgTtl);
                                intent.putExtra("extra_bomb_ttl", (long) msgTtl);
                            }

                            FLog.i("[DoneState] processMessage. reqId: " + reqId +
                                    ", sessionId: " + mSessionId +
                                    ", threadId: " + mThreadId +
                                    ", chatType: " + mChatType +
                                    ", msgTtl: " + msgTtl, TAG, EhMessageRoom.this);
                        } else {
                            FLog.i("[DoneState] processMessage. Invalid Bundle.", TAG, EhMessageRoom.this);
                            mResultCode = -7;
                        }
                        break;
                    }
                    case 10004:
                        // 10004 without a PushEntry stops here. With one, it falls through and is
                        // handled exactly like 10023.
                        if ((PushEntry) msg.obj == null) {
                            FLog.i("[DoneState] processMessage. Invalid PushEntry.", TAG, EhMessageRoom.this);
                            break;
                        }
                        // fall through
                    case 10023:
                    {
                        // Allow-chat replies only update state and log. No intent is created, so
                        // nothing is broadcast for 10004 or 10023.
                        Bundle receivedBundle = msg.getData();
                        if (receivedBundle != null && receivedBundle.size() != 0) {
                            if (mResultCode != 1000) {
                                FLog.i("[DoneState] processMessage. Failed to allow chat. mResultCode: " + mResultCode, TAG, EhMessageRoom.this);
                            }

                            SSMGPB.AllowChatReply reply = (SSMGPB.AllowChatReply) mServerReply;
                            if (reply == null) {
                                FLog.i("[DoneState] processMessage. Invalid AllowChatReply.", TAG, EhMessageRoom.this);
                            } else {
                                long reqId = reply.getRequestId();
                                // -1 marks a reply without a TTL. The value is only logged.
                                int msgTtl = reply.hasMsgTtl() ? reply.getMsgTtl() : -1;
                                String title = reply.getTitle();
                                setFlagAllowChat(true);

                                FLog.i("[DoneState] processMessage. reqId: " + reqId +
                                        ", sessionId: " + mSessionId +
                                        ", chatType: " + mChatType +
                                        ", msgTtl: " + msgTtl +
                                        ", title: " + title, TAG, EhMessageRoom.this);
                            }
                        } else {
                            FLog.i("[DoneState] processMessage. Invalid Bundle.", TAG, EhMessageRoom.this);
                            mResultCode = -7;
                        }
                        break;
                    }
                    case 10005:
                    {
                        // For send replies the request bundle is copied into the intent late,
                        // after the media payload is rewritten. Any break before that point
                        // broadcasts only the result code and message.
                        intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_SEND_CHAT_REPLY");

                        Bundle receivedBundle = msg.getData();
                        if (receivedBundle != null && receivedBundle.size() != 0) {
                            if (mResultCode != 1000) {
                                FLog.i("[DoneState] processMessage. Failed to send chat.", TAG, EhMessageRoom.this);
                                switch (mResultCode) {
                                    case 3003:
                                    case 3004: {
                                        // request contact to revise contact
                                        Intent notiIntent = new Intent("com.samsung.android.coreapps.contact.ACTION_NOTI");
                                        notiIntent.setClassName("com.samsung.android.coreapps", "com.samsung.android.coreapps.contact.transaction.ContactService");
                                        mContext.startService(notiIntent);
                                        break;
                                    }
                                }
                            }

                            SSMGPB.ChatReply reply = (SSMGPB.ChatReply) mServerReply;
                            if (reply == null) {
                                FLog.i("[DoneState] processMessage. Invalid ChatReply.", TAG, EhMessageRoom.this);
                                mResultCode = -1;
                                mResultMessage = "invalid server reply";
                                break;
                            }

                            long sessionId = reply.getChatroomId();
                            // Only the first processed entry is read. An empty list is treated as
                            // an invalid reply, and only -1 is broadcast.
                            if (reply.getProcessedMessageEntriesCount() <= 0) {
                                FLog.i("[DoneState] processMessage. Invalid ProcessedMessageEntriesCount.", TAG, EhMessageRoom.this);
                                mResultCode = -1;
                                mResultMessage = "invalid server reply";
                                break;
                            }

                            SSMGPB.ProcessedMessageEntry pme = reply.getProcessedMessageEntries(0);
                            long msgId = pme.getMsgId();
                            long sentTime = pme.getSentTime();

                            // A zero chatroom id is rejected here for send replies, whatever the
                            // result code. This differs from the init reply, which rejects zero
                            // only with a negative code.
                            if (sessionId == 0) {
                                FLog.i("[DoneState] processMessage. Invalid sessionId.", TAG, EhMessageRoom.this);
                                mResultCode = -1;
                                mResultMessage = "invalid server reply";
                                break;
                            }

                            // If the bundle has no thread id, the current thread id is kept.
                            mThreadId = receivedBundle.getLong("extra_thread_id", mThreadId);

                            FLog.i("[DoneState] processMessage. msgId from Intent: " + receivedBundle.getLong("extra_msg_id") +
                                    ", msgId from server reply: " + msgId +
                                    ", sessionId: " + mSessionId +
                                    ", threadId: " + mThreadId +
                                    ", chatType: " + mChatType +
                                    ", sentTime: " + sentTime, TAG, EhMessageRoom.this);

                            // media chat: replace the JSON payload with its plain message text
                            if (receivedBundle.getInt("extra_msg_type", 0) == 1) {
                                String strMediaChat = receivedBundle.getString("extra_chat_msg", null);
                                if (TextUtils.isEmpty(strMediaChat)) {
                                    // An empty media payload leaves the outer switch before the
                                    // bundle is copied, so the broadcast carries only the result
                                    // code and message.
                                    break;
                                }

                                Gson gson = new Gson();
                                MediaChat mediaChat = null;
                                try {
                                    // Gson returns null for a JSON literal null and throws
                                    // JsonSyntaxException for malformed text. Both are handled,
                                    // and both end the case before any extras are added.
                                    mediaChat = gson.fromJson(strMediaChat, MediaChat.class);
                                } catch (JsonSyntaxException jsonException) {
                                    FLog.e("sendReply. " + jsonException, TAG);
                                    // do not build media chat
                                    break;
                                }

                                if (mediaChat == null) {
                                    FLog.i("sendReply. Invalid mediaChat.", TAG);
                                    break;
                                }

                                String chatMsg = mediaChat.getMessage();
                                FLog.d("sendReply. chatMsg: " + chatMsg, TAG);

                                if (!TextUtils.isEmpty(chatMsg)) {
                                    // The bundle is edited in place, before it is copied into the
                                    // intent. This makes the broadcast carry the plain text
                                    // instead of the JSON. An empty text removes the key entirely.
                                    receivedBundle.putString("extra_chat_msg", chatMsg);
                                } else {
                                    receivedBundle.remove("extra_chat_msg");
                                }
                            }

                            // The bundle goes in first so that the server values below overwrite
                            // any matching keys from the request, such as extra_msg_id and
                            // extra_thread_id.
                            intent.putExtras(receivedBundle);
                            intent.putExtra("extra_session_id", mSessionId);
                            intent.putExtra("extra_msg_id", msgId);
                            intent.putExtra("extra_sent_time", sentTime);
                            intent.putExtra("extra_thread_id", mThreadId);
                            FLog.i("[DoneState] SINA " + intent.getStringExtra("extra_chat_msg"), TAG, EhMessageRoom.this);

                        } else {
                            FLog.i("[DoneState] processMessage. Invalid Bundle.", TAG, EhMessageRoom.this);
                            mResultCode = -7;
                        }
                        break;
                    }
                    case 10006:
                    {
                        intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_READ_CHAT_REPLY");
                        Bundle receivedBundle = msg.getData();
                        if (receivedBundle != null && receivedBundle.size() != 0) {
                            intent.putExtras(receivedBundle);
                            if (mResultCode != 1000) {
                                FLog.i("[DoneState] processMessage. Failed to read chat.", TAG, EhMessageRoom.this);
                            }

                            SSMGPB.ReadMessageReply reply = (SSMGPB.ReadMessageReply) mServerReply;
                            if (reply == null) {
                                FLog.i("[DoneState] processMessage. Invalid ReadMessageReply.", TAG, EhMessageRoom.this);
                                mResultCode = -1;
                                mResultMessage = "invalid server reply";
                                break;
                            }
                            long requestId = reply.getRequestId();

                            FLog.i("[DoneState] processMessage. requestId from Intent: " + receivedBundle.getLong("extra_req_id") +
                                    ", requestId from server reply: " + requestId +
                                    ", sessionId: " + mSessionId +
                                    ", chatType: " + mChatType, TAG, EhMessageRoom.this);
                        } else {
                            FLog.i("[DoneState] processMessage. Invalid Bundle.", TAG, EhMessageRoom.this);
                            mResultCode = -7;
                        }
                        break;
                    }
                    case 10007:
                    {
                        intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_INVITE_CHAT_REPLY");
                        Bundle receivedBundle = msg.getData();
                        if (receivedBundle != null && receivedBundle.size() != 0) {
                            // Invite extras (disabled, denied, invalid, multi-SIM) are added on
                            // top of the copied request bundle.
                            intent.putExtras(receivedBundle);

                            SSMGPB.InviteReply reply = (SSMGPB.InviteReply) mServerReply;
                            if (reply == null) {
                                FLog.i("[DoneState] processMessage. Invalid InviteChatReply.", TAG, EhMessageRoom.this);
                                mResultCode = -1;
                                mResultMessage = "invalid server reply";
                                break;
                            }

                            long reqId = reply.getRequestId();
                            long sentTime = reply.getSentTime();
                            SSMGPB.Result result = reply.getResult();


                            SSMGPB.WrongReceiverDetail wrongReceiverDetail = null;
                            if (result.hasWrongReceiverDetail()) {
                                wrongReceiverDetail = result.getWrongReceiverDetail();
                            }

                            // As with init, disabled receivers are deleted and revised before the
                            // result code is checked, so this also runs on success.
                            if (wrongReceiverDetail != null && wrongReceiverDetail.getDisabledReceiversCount() > 0) {
                                ArrayList<Long> disabledDuidList = new ArrayList<>();
                                for (Long duid : wrongReceiverDetail.getDisabledReceiversList()) {
                                    disabledDuidList.add(DuidMasker.unmaskingServiceId(duid.longValue()));
                                }

                                ArrayList<String> disabledMsisdnList =
                                        UserUtils.getMsisdnList(mContext, mDbHandler, disabledDuidList,
                                                null, (int) DuidMasker.getServiceId(mMyMaskingDuid),
                                                DuidMasker.unmaskingServiceId(mMyMaskingDuid));
                                if (disabledMsisdnList != null && disabledMsisdnList.size() > 0) {
                                    intent.putStringArrayListExtra("extra_disabled_receivers", disabledMsisdnList);

                                    FLog.i("[DoneState] processMessage. inviteChat Put disabledDuidList: " + disabledDuidList, TAG, EhMessageRoom.this);
                                    FLog.d("disabledMsisdnList: " + disabledMsisdnList, TAG, EhMessageRoom.this);

                                    // contact delete
                                    for (long duid : disabledDuidList) {
                                        mDbHandler.deleteDuid(duid, mMyMaskingDuid);
                                    }

                                    // request contact to revise the disabled receivers
                                    CAgentUtil.requestReviseContact(disabledDuidList,
                                            ContactType.SET.getValue(), 0, (int) DuidMasker.getServiceId(mMyMaskingDuid));
                                }
                            }

                            // Denied receivers are only reported. No contact row is deleted or
                            // revised for them.
                            if (wrongReceiverDetail != null && wrongReceiverDetail.getInvitationDeniedCount() > 0) {
                                ArrayList<Long> invitationDeniedDuidList = new ArrayList<>();
                                for (Long duid : wrongReceiverDetail.getInvitationDeniedList()) {
                                    invitationDeniedDuidList.add(DuidMasker.unmaskingServiceId(duid.longValue()));
                                }

                                ArrayList<String> invitationDeniedMsisdnList =
                                        UserUtils.getMsisdnList(mContext, mDbHandler, invitationDeniedDuidList,
                                                null, (int) DuidMasker.getServiceId(mMyMaskingDuid),
                                                DuidMasker.unmaskingServiceId(mMyMaskingDuid));
                                if (invitationDeniedMsisdnList != null && invitationDeniedMsisdnList.size() > 0) {
                                    intent.putStringArrayListExtra("extra_denied_receivers", invitationDeniedMsisdnList);
                                    FLog.i("[DoneState] processMessage. inviteChat Put invitationDeniedDuidList: " + invitationDeniedDuidList, TAG, EhMessageRoom.this);
                                    FLog.d("invitationDeniedMsisdnList: " + invitationDeniedMsisdnList, TAG, EhMessageRoom.this);
                                }
                            }

                            if (mResultCode != 1000) {
                                FLog.i("[DoneState] processMessage. Failed to invite chat.", TAG, EhMessageRoom.this);
                                switch (mResultCode) {
                                    case 1001:
                                    {
                                        if (wrongReceiverDetail != null) {
                                            // For invite, code 1001 reports both invalid receivers
                                            // and multi-SIM pairs. Invalid receivers are deleted
                                            // and revised with DELETE.
                                            List<Long> invalidReceiverList = wrongReceiverDetail.getInvalidReceiversList();
                                            if (invalidReceiverList != null && invalidReceiverList.size() > 0) {
                                                ArrayList<Long> invalidDuidList = new ArrayList<>();
                                                for (Long duid : invalidReceiverList) {
                                                    invalidDuidList.add(DuidMasker.unmaskingServiceId(duid.longValue()));
                                                }
                                                ArrayList<String> invalidMsisdnList =
                                                        UserUtils.getMsisdnList(mContext, mDbHandler, invalidDuidList,
                                                                null, (int) DuidMasker.getServiceId(mMyMaskingDuid),
                                                                DuidMasker.unmaskingServiceId(mMyMaskingDuid));
                                                if (invalidMsisdnList != null && invalidMsisdnList.size() > 0) {
                                                    intent.putStringArrayListExtra("extra_invalid_receivers", invalidMsisdnList);
                                                    FLog.i("[DoneState] processMessage. Put invalidReceiverList: " + invalidMsisdnList, TAG, EhMessageRoom.this);

                                                    // contact delete
                                                    for (long duid : invalidDuidList) {
                                                        mDbHandler.deleteDuid(duid, mMyMaskingDuid);
                                                    }

                                                    CAgentUtil.requestReviseContact(invalidDuidList,
                                                            ContactType.DELETE.getValue(), 0,
                                                            (int) DuidMasker.getServiceId(mMyMaskingDuid));
                                                }
                                            }

                                            List<SSMGPB.DIDViolationUser> multiSimUserList = wrongReceiverDetail.getDidViolationUsersList();
                                            if (multiSimUserList != null && multiSimUserList.size() > 0) {
                                                ArrayList<Long> multiSimUsersList = new ArrayList<>();
                                                for (SSMGPB.DIDViolationUser user : multiSimUserList) {
                                                    // Each pair adds two ids, so n pairs give 2n
                                                    // entries, duplicates included.
                                                    multiSimUsersList.add(user.getUserA());
                                                    multiSimUsersList.add(user.getUserB());
                                                }
                                                final ArrayList<String> multiSimMsisdnList =
                                                        UserUtils.getMsisdnList(mContext, mDbHandler, multiSimUsersList,
                                                                null, (int) DuidMasker.getServiceId(mMyMaskingDuid),
                                                                DuidMasker.unmaskingServiceId(mMyMaskingDuid));
                                                if (multiSimMsisdnList != null && multiSimMsisdnList.size() > 0) {
                                                    intent.putStringArrayListExtra("extra_multisim_users", multiSimMsisdnList);
                                                    FLog.i("[DoneState] processMessage. Put multiSimReceiverList: " + multiSimMsisdnList, TAG, EhMessageRoom.this);
                                                }
                                            }
                                        }
                                        break;
                                    }
                                    case 3003:
                                    case 3004:
                                    {
                                        // request contact to revise contact
                                        ArrayList<String> phoneNumberList = receivedBundle.getStringArrayList("extra_receivers_list");
                                        // For invite, the phone numbers come from
                                        // extra_receivers_list in the request bundle.
                                        ArrayList<String> msisdnList = MsisdnBuilder.buildMsisdnList(phoneNumberList);
                                        // All numbers must convert, otherwise nothing is deleted
                                        // and the contact service is not started.
                                        if (phoneNumberList == null || msisdnList == null ||
                                                phoneNumberList.size() != msisdnList.size()) {
                                            FLog.i("[InviteChatState] processMessage. Invalid msisdn list.", TAG, EhMessageRoom.this);
                                            break;
                                        }

                                        for (String tmpMsisdn : msisdnList) {
                                            mDbHandler.deleteMsisdn(tmpMsisdn, mMyMaskingDuid);
                                        }

                                        Intent notiIntent = new Intent("com.samsung.android.coreapps.contact.ACTION_NOTI");
                                        notiIntent.setClassName("com.samsung.android.coreapps", "com.samsung.android.coreapps.contact.transaction.ContactService");
                                        mContext.startService(notiIntent);
                                        break;
                                    }
                                }
                            }
                            // The sent time comes from the server reply and overwrites any
                            // extra_sent_time copied from the request bundle.
                            intent.putExtra("extra_sent_time", sentTime);
                            FLog.i("[DoneState] processMessage. Put sentTime: " + sentTime, TAG, EhMessageRoom.this);
                        } else {
                            FLog.i("[DoneState] processMessage. Invalid Bundle.", TAG, EhMessageRoom.this);
                            mResultCode = -7;
                        }
                        break;
                    }
                    case 10018:
                    {
                        intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_READ_TIMED_CHAT_REPLY");
                        Bundle receivedBundle = msg.getData();
                        if (receivedBundle != null && receivedBundle.size() != 0) {
                            intent.putExtras(receivedBundle);
                            if (mResultCode != 1000) {
                                FLog.i("[DoneState] processMessage. Failed to read timed chat.", TAG, EhMessageRoom.this);
                            }

                            SSMGPB.UnsealMessageReply reply = (SSMGPB.UnsealMessageReply) mServerReply;
                            if (reply == null) {
                                FLog.i("[DoneState] processMessage. Invalid UnsealMessageReply.", TAG, EhMessageRoom.this);
                                mResultCode = -1;
                                mResultMessage = "invalid server reply";
                                break;
                            }

                            // Both ids come from the request bundle and default to -1. The
                            // UnsealMessageReply is checked only for null.
                            long reqId = receivedBundle.getLong("extra_req_id", -1);
                            long msgId = receivedBundle.getLong("extra_msg_id", -1);

                            FLog.i("[DoneState] processMessage. reqId: " + reqId +
                                    ", sessionId: " + mSessionId +
                                    ", msgId: " + msgId +
                                    ", chatType: " + mChatType, TAG, EhMessageRoom.this);
                        } else {
                            FLog.i("[DoneState] processMessage. Invalid Bundle.", TAG, EhMessageRoom.this);
                            mResultCode = -7;
                        }
                        break;
                    }
                    case 10017:
                    {
                        // Incoming messages with a non-1000 result are dropped. Since no intent is
                        // built, nothing is broadcast and the state still returns to idle.
                        if (mResultCode != 1000) {
                            FLog.i("[DoneState] processMessage. Ignore it because of resultCode: " + mResultCode, TAG, EhMessageRoom.this);
                            break;
                        }
                        Bundle receivedBundle = msg.getData();
                        if (receivedBundle != null && receivedBundle.size() != 0) {
                            intent = new Intent();
                            // A missing type reads as 0 and takes the default branch, i.e. it is
                            // forwarded as an online message.
                            int type = receivedBundle.getInt("extra_msg_type");

                            switch (type) {
                                case 3 : {
                                    intent.setAction("com.samsung.android.coreapps.chat.intent.v2.ACTION_RECALLED_MESSAGE");
                                    break;
                                }
                                case 4 : {
                                    // A member change takes precedence over a title or TTL change.
                                    // The keys checked are those of the incoming bundle; the
                                    // stored room title is added only after the action is chosen.
                                    if (receivedBundle.containsKey("extra_change_member")) {
                                        intent.setAction("com.samsung.android.coreapps.chat.intent.v2.ACTION_ANNOUNCE_CHANGE");
                                    } else if ( receivedBundle.containsKey("extra_title") || receivedBundle.containsKey("extra_msg_ttl")) {
                                        intent.setAction("com.samsung.android.coreapps.chat.intent.v2.ACTION_CHANGE_CHATROOM_META_NOTI");
                                    }
                                    break;
                                }
                                case 5 : {
                                    intent.setAction("com.samsung.android.coreapps.chat.intent.v2.ACTION_ANSWER_BACK");
                                    break;
                                }
                                case 6 : {
                                    intent.setAction("com.samsung.android.coreapps.chat.intent.v2.ACTION_DELIVERY_ACK");
                                    break;
                                }
                                case 10:
                                {
                                    intent.setAction("com.samsung.android.coreapps.chat.intent.v2.ACTION_READ_TIMED_CHAT_ACK");
                                    break;
                                }
                                default : {
                                    intent.setAction("com.samsung.android.coreapps.chat.intent.v2.ACTION_FORWARD_ONLINE_MESSAGE");
                                    // set extra receiver_msisdn
                                    if (!TextUtils.isEmpty(mMyMaskingDuid)) {
                                        String myDuid = DuidMasker.unmaskingServiceId(mMyMaskingDuid);
                                        if (TextUtils.isEmpty(mMyMsisdn)) {
                                            mMyMsisdn = ProfileManager.getMsisdn(mContext, myDuid);
                                        }

                                        if (TextUtils.isEmpty(mReceivedImsi)) {
                                            mReceivedImsi = ProfileManager.getImsi(mContext, myDuid);
                                        }
                                    }
                                    FLog.d("receivedMsisdn : " + mMyMsisdn + ", receivedImsi : " + mReceivedImsi, TAG);
                                    // The IMSI is attached only together with a non-empty MSISDN,
                                    // and it may itself be null or empty.
                                    if (!TextUtils.isEmpty(mMyMsisdn)) {
                                        receivedBundle.putString("extra_receiver_msisdn", mMyMsisdn);
                                        receivedBundle.putString("extra_imsi", mReceivedImsi);
                                    }
                                    break;
                                }
                            }


                            // The stored room title is attached to one message only and then
                            // cleared. It overwrites any extra_title already in the bundle.
                            if (!TextUtils.isEmpty( mChatRoomTitle)) {
                                receivedBundle.putString("extra_title", mChatRoomTitle );
                                mChatRoomTitle = null;
                            }

                            // Copied after the receiver MSISDN and title are written into the
                            // bundle, so the intent carries them.
                            intent.putExtras(receivedBundle);

                            long msgId = receivedBundle.getLong("extra_msg_id");
                            long sentTime = receivedBundle.getLong("extra_sent_time");

                            FLog.i("[DoneState] processMessage. msgId: " + msgId +
                                    ", msgType: " + type  +
                                    ", sentTime: " + sentTime, TAG, EhMessageRoom.this);
                        } else {
                            FLog.i("[DoneState] processMessage. Invalid Bundle. Ignore it.", TAG, EhMessageRoom.this);
                        }
                        break;
                    }
                    case 10008:
                    {
                        // For 10008, msg.obj holds the decoded server message. Only message types
                        // 16 and 37 build an intent; any other type broadcasts nothing.
                        DecodedServerMessage serverMessage = (DecodedServerMessage) msg.obj;
                        if (serverMessage == null) {
                            FLog.i("[DoneState] processMessage. Invalid serverMessage. Ignore it.", TAG, EhMessageRoom.this);
                            break;
                        }
                        FLog.i("[DoneState] processMessage. ServerMessage.msgType: " + ServerMessage.getMsgTypeStr(serverMessage.msgType), TAG, EhMessageRoom.this);
                        switch(serverMessage.msgType) {
                        case 16:
                        {
                            if (mResultCode != 1000) {
                                FLog.i("[DoneState] processMessage. Ignore it because of resultCode: " + mResultCode, TAG, EhMessageRoom.this);
                                // Ignoring a non-1000 result leaves only the message-type switch.
                                // The outer break follows, and intent stays null.
                                break;
                            }
                            Bundle receivedBundle = msg.getData();
                            if (receivedBundle != null && receivedBundle.size() != 0) {
                                intent = new Intent();
                                int type = receivedBundle.getInt("extra_msg_type");

                                switch (type) {
                                    case 3 : {
                                        intent.setAction("com.samsung.android.coreapps.chat.intent.v2.ACTION_RECALLED_MESSAGE");
                                        break;
                                    }
                                    case 4 : {
                                        if (receivedBundle.containsKey("extra_change_member")) {
                                            intent.setAction("com.samsung.android.coreapps.chat.intent.v2.ACTION_ANNOUNCE_CHANGE");
                                        } else if ( receivedBundle.containsKey("extra_title") || receivedBundle.containsKey("extra_msg_ttl")) {
                                            intent.setAction("com.samsung.android.coreapps.chat.intent.v2.ACTION_CHANGE_CHATROOM_META_NOTI");
                                        }
                                        break;
                                    }
                                    case 5 : {
                                        intent.setAction("com.samsung.android.coreapps.chat.intent.v2.ACTION_ANSWER_BACK");
                                        break;
                                    }
                                    case 6 : {
                                        intent.setAction("com.samsung.android.coreapps.chat.intent.v2.ACTION_DELIVERY_ACK");
                                        break;
                                    }
                                    case 10:
                                    {
                                        intent.setAction("com.samsung.android.coreapps.chat.intent.v2.ACTION_READ_TIMED_CHAT_ACK");
                                        break;
                                    }
                                    default : {
                                        // Type 30 is split out of the default branch only to pick
                                        // a different action. The receiver MSISDN and IMSI are
                                        // still attached to it.
                                        if (type == 30) {
                                            intent.setAction("com.samsung.android.coreapps.chat.intent.v2.ACTION_VOIP_CALL_SETUP");
                                        } else {
                                            intent.setAction("com.samsung.android.coreapps.chat.intent.v2.ACTION_FORWARD_ONLINE_MESSAGE");
                                        }
                                        // set extra receiver_msisdn
                                        if (!TextUtils.isEmpty(mMyMaskingDuid)) {
                                            String myDuid = DuidMasker.unmaskingServiceId(mMyMaskingDuid);
                                            // Uses the same cache as the 10017 path. Whichever
                                            // path fills these fields first, the other then reuses
                                            // them.
                                            if (TextUtils.isEmpty(mMyMsisdn)) {
                                                mMyMsisdn = ProfileManager.getMsisdn(mContext, myDuid);
                                            }

                                            if (TextUtils.isEmpty(mReceivedImsi)) {
                                                mReceivedImsi = ProfileManager.getImsi(mContext, myDuid);
                                            }
                                        }
                                        FLog.d("[DoneState] processMessage. receivedMsisdn : " + mMyMsisdn + ", receivedImsi : " + mReceivedImsi, TAG, EhMessageRoom.this);
                                        if (!TextUtils.isEmpty(mMyMsisdn)) {
                                            receivedBundle.putString("extra_receiver_msisdn", mMyMsisdn);
                                            receivedBundle.putString("extra_imsi", mReceivedImsi);
                                        }
                                        break;
                                    }
                                }

                                intent.putExtras(receivedBundle);

                                long msgId = receivedBundle.getLong("extra_msg_id");
                                long sentTime = receivedBundle.getLong("extra_sent_time");

                                FLog.i("[DoneState] processMessage. msgId: " + msgId +
                                        ", msgType: " + type  +
                                        ", sentTime: " + sentTime, TAG, EhMessageRoom.this);
                            } else {
                                FLog.i("[DoneState] processMessage. Invalid Bundle. Ignore it.", TAG, EhMessageRoom.this);
                            }
                            break;
                        }
                        case 37:
                        {
                            // For type 37, serverMessage.gbl is cast to TypingUpdated. The typing
                            // intent carries only the chatroom id, state and sender, with no
                            // request bundle.
                            SSMGPB.TypingUpdated isTyping = (SSMGPB.TypingUpdated) serverMessage.gbl;
                            long isTypingSeessionID = isTyping.getChatroomId();
                            String isTypingState = isTyping.getState();
                            long isTypingSender = isTyping.getSender();

                            FLog.i("[DoneState] processMessage. TypingUpdated : " + isTypingState, TAG, EhMessageRoom.this);

                            intent = new Intent();
                            intent.setAction("com.samsung.android.coreapps.chat.intent.v2.ACTION_TYPING_UPDATED");

                            intent.putExtra("extra_istyping_sessionid", isTypingSeessionID);
                            intent.putExtra("extra_istyping_state", isTypingState);
                            intent.putExtra("extra_istyping_sender", isTypingSender);

                            FLog.i("[DoneState] processMessage. TypingUpdated Intent.", TAG, EhMessageRoom.this);
                            break;
                        }
                        }
                        break;
                    }
                    case 10020:
                    {
                        intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_REMOVE_MEMBERS_REPLY");
                        Bundle receivedBundle = msg.getData();
                        if (receivedBundle != null && receivedBundle.size() != 0) {
                            intent.putExtras(receivedBundle);

                            SSMGPB.RemoveMemberReply reply = (SSMGPB.RemoveMemberReply) mServerReply;
                            if (reply == null) {
                                FLog.i("[DoneState] processMessage. Invalid removeMembersReply.", TAG, EhMessageRoom.this);
                                mResultCode = -1;
                                mResultMessage = "invalid server reply";
                                break;
                            }

                            long reqId = reply.getRequestId();
                            long sentTime = reply.getSentTime();
                            SSMGPB.Result result = reply.getResult();

                            SSMGPB.WrongReceiverDetail wrongReceiverDetail = null;
                            if (result.hasWrongReceiverDetail()) {
                                wrongReceiverDetail = result.getWrongReceiverDetail();
                            }

                            // Not-existing members are only reported. No contact row is deleted
                            // for them.
                            if (wrongReceiverDetail != null && wrongReceiverDetail.getNotExistingList() != null && wrongReceiverDetail.getNotExistingList().size() > 0) {
                                FLog.i("[DoneState] processMessage. RemoveMembers~!! wrongReceiverDetail check", TAG, EhMessageRoom.this);
                                List<Long> notExistingList = wrongReceiverDetail.getNotExistingList();

                                if (notExistingList != null && notExistingList.size() > 0) {

                                    ArrayList<Long> notExistingDuidList = new ArrayList<>();
                                    for (Long duid : notExistingList) {
                                        // These ids go to the lookup as received, with no call to
                                        // DuidMasker.unmaskingServiceId.
                                        notExistingDuidList.add(duid);
                                    }


                                    ArrayList<String> notExistingMsisdnList =
                                            UserUtils.getMsisdnList(mContext, mDbHandler, notExistingDuidList,
                                                    null, (int) DuidMasker.getServiceId(mMyMaskingDuid),
                                                    DuidMasker.unmaskingServiceId(mMyMaskingDuid));

                                    if (notExistingMsisdnList != null && notExistingMsisdnList.size() > 0) {
                                        intent.putStringArrayListExtra("extra_not_existing_members", notExistingMsisdnList);
                                        FLog.i("[DoneState] processMessage. Put notExstingMembersList: " + notExistingMsisdnList, TAG, EhMessageRoom.this);
                                    }

                                }
                            }


                            if (mResultCode != 1000) {
                                FLog.i("[DoneState] processMessage. Failed to Remove Members.", TAG, EhMessageRoom.this);

                                switch (mResultCode) {
                                    case 3003:
                                    case 3004:
                                    {
                                        // For remove-members, the numbers come from
                                        // extra_remove_members_list rather than
                                        // extra_receivers_list.
                                        ArrayList<String> phoneNumberList = receivedBundle.getStringArrayList("extra_remove_members_list");
                                        ArrayList<String> msisdnList = MsisdnBuilder.buildMsisdnList(phoneNumberList);
                                        if (phoneNumberList == null || msisdnList == null ||
                                                phoneNumberList.size() != msisdnList.size()) {
                                            FLog.i("[InviteChatState] processMessage. Invalid msisdn list.", TAG, EhMessageRoom.this);
                                            break;
                                        }

                                        for (String tmpMsisdn : msisdnList) {
                                            mDbHandler.deleteMsisdn(tmpMsisdn, mMyMaskingDuid);
                                        }

                                        Intent notiIntent = new Intent("com.samsung.android.coreapps.contact.ACTION_NOTI");
                                        notiIntent.setClassName("com.samsung.android.coreapps", "com.samsung.android.coreapps.contact.transaction.ContactService");
                                        mContext.startService(notiIntent);
                                        break;
                                    }
                                }
                            }
                            intent.putExtra("extra_sent_time", sentTime);
                            FLog.i("[DoneState] processMessage. Put sentTime: " + sentTime, TAG, EhMessageRoom.this);

                        } else {
                            FLog.i("[DoneState] processMessage. Invalid Bundle.", TAG, EhMessageRoom.this);
                            mResultCode = -7;
                        }
                        break;
                    }
                    case 10021:
                    {
                        intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_DESTROY_CHATROOM_REPLY");
                        Bundle receivedBundle = msg.getData();
                        if (receivedBundle != null && receivedBundle.size() != 0) {
                            intent.putExtras(receivedBundle);

                            SSMGPB.DestroyChatroomReply reply = (SSMGPB.DestroyChatroomReply) mServerReply;
                            if (reply == null) {
                                FLog.i("[DoneState] processMessage. Invalid destroyChatroomReply.", TAG, EhMessageRoom.this);
                                mResultCode = -1;
                                mResultMessage = "invalid server reply";
                                break;
                            }

                            // The destroy reply is checked only for null. Its request id and
                            // result are read but not put into the intent.
                            long reqId = reply.getRequestId();
                            SSMGPB.Result result = reply.getResult();

                            if (mResultCode != 1000) {
                                FLog.i("[DoneState] processMessage. Failed to Remove Members.", TAG, EhMessageRoom.this);
                            }
                        } else {
                            FLog.i("[DoneState] processMessage. Invalid Bundle.", TAG, EhMessageRoom.this);
                            mResultCode = -7;
                        }
                        break;
                    }
                    case 10022:
                    {
                        intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_CHANGE_OWNER_REPLY");
                        Bundle receivedBundle = msg.getData();
                        if (receivedBundle != null && receivedBundle.size() != 0) {
                            intent.putExtras(receivedBundle);

                            SSMGPB.ChangeOwnerReply reply = (SSMGPB.ChangeOwnerReply) mServerReply;
                            if (reply == null) {
                                FLog.i("[DoneState] processMessage. Invalid changeOwnerReply.", TAG, EhMessageRoom.this);
                                mResultCode = -1;
                                mResultMessage = "invalid server reply";
                                break;
                            }

                            long reqId = reply.getRequestId();
                            long sentTime = reply.getSentTime();
                            SSMGPB.Result result = reply.getResult();

                            if (mResultCode != 1000) {
                                FLog.i("[DoneState] processMessage. Failed to Change Owner.", TAG, EhMessageRoom.this);
                            }
                            // The sent time is taken from the server reply even when the result is
                            // not 1000.
                            intent.putExtra("extra_sent_time", sentTime);
                            FLog.i("[DoneState] processMessage. Put sentTime: " + sentTime, TAG, EhMessageRoom.this);

                        } else {
                            FLog.i("[DoneState] processMessage. Invalid Bundle.", TAG, EhMessageRoom.this);
                            mResultCode = -7;
                        }
                        break;
                    }
                    case 10024:
                    {
                        // Recall results go to ChatEventListener instead of a broadcast. No intent
                        // is created, so the broadcast block is skipped.
                        Bundle receivedBundle = msg.getData();
                        if (receivedBundle != null && receivedBundle.size() != 0) {

                            SSMGPB.RecallMessageReply reply = (SSMGPB.RecallMessageReply) mServerReply;
                            // When a -101 result comes without a reply, that code is kept and
                            // reported through onError instead of being replaced by -1.
                            if (reply == null && mResultCode != -101) {
                                FLog.e("[DoneState] processMessage. Invalid recallMessageReply.", TAG, EhMessageRoom.this);
                                mResultCode = -1;
                                mResultMessage = "invalid server reply";
                            }

                            if (reply != null) {
                                SSMGPB.Result result = reply.getResult();
                                // When a reply is present, its own result code and message replace
                                // the ones set on entry. They decide between onSuccess and
                                // onError.
                                mResultCode = result.getCode();
                                mResultMessage = result.getMsg();
                                receivedBundle.putInt("extra_result_code", mResultCode);
                                if (!TextUtils.isEmpty(mResultMessage)) {
                                    receivedBundle.putString("extra_result_msg", mResultMessage);
                                }
                                // The session id is stored as a string for the listener, matching
                                // the string form used for broadcasts. Removing the key first
                                // drops any long value under the same key.
                                receivedBundle.remove("extra_session_id");
                                receivedBundle.putString("extra_session_id", String.valueOf(mSessionId));
                            }

                            if (mResultCode == 1000) {
                                ChatEventListener.getInstance().onSuccess(10024, receivedBundle);
                            } else {
                                ChatEventListener.getInstance().onError(10024, receivedBundle);
                                FLog.e("[DoneState] processMessage. Failed to recall msg. mResultCode: " + mResultCode +
                                        ", mResultMessage: " + mResultMessage, TAG, EhMessageRoom.this);
                            }
                        } else {
                            FLog.e("[DoneState] processMessage. Invalid Bundle.", TAG, EhMessageRoom.this);
                            mResultCode = -7;
                        }
                        break;
                    }
                    case 10026:
                    {
                        intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_SUBSCRIBE_TYPING_STATUS_REPLY");
                        Bundle receivedBundle = msg.getData();
                        if (receivedBundle != null && receivedBundle.size() != 0) {
                            intent.putExtras(receivedBundle);

                            if (mResultCode != 1000) {
                                FLog.i("[DoneState] processMessage. Failed to subscribe typing status.", TAG, EhMessageRoom.this);
                            }

                            // The cast comes before the null check. This is fine for null, because
                            // casting null succeeds and the check on mServerReply stops the case
                            // before reply is used.
                            SSMGPB.SubscribeTypingStatusReply reply = (SSMGPB.SubscribeTypingStatusReply) mServerReply;
                            if (mServerReply == null) {
                                FLog.i("[DoneState] processMessage. Invalid subscribeTypingStatusReply.", TAG, EhMessageRoom.this);
                                mResultCode = -1;
                                mResultMessage = "invalid server reply";
                                break;
                            }

                            long requestId = reply.getRequestId();
                            long sessionId = reply.getChatroomId();

                            FLog.i("[DoneState] processMessage. requestId from Intent: " + receivedBundle.getLong("extra_req_id") +
                                    ", requestId from server reply: " + requestId +
                                    ", sessionId: " + sessionId, TAG, EhMessageRoom.this);
                        } else {
                            FLog.i("[DoneState] processMessage. Invalid Bundle.", TAG, EhMessageRoom.this);
                            mResultCode = -7;
                        }
                        break;
                    }
                    case 10028:
                    {
                        intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_UNSUBSCRIBE_TYPING_STATUS_REPLY");
                        Bundle receivedBundle = msg.getData();
                        if (receivedBundle != null && receivedBundle.size() != 0) {
                            intent.putExtras(receivedBundle);

                            if (mResultCode != 1000) {
                                FLog.i("[DoneState] processMessage. Failed to unsubscribe typing status.", TAG, EhMessageRoom.this);
                            }

                            SSMGPB.UnsubscribeTypingStatusReply reply = (SSMGPB.UnsubscribeTypingStatusReply) mServerReply;
                            if (mServerReply == null) {
                                FLog.i("[DoneState] processMessage. Invalid subscribeTypingStatusReply.", TAG, EhMessageRoom.this);
                                mResultCode = -1;
                                mResultMessage = "invalid server reply";
                                break;
                            }

                            long requestId = reply.getRequestId();
                            long sessionId = reply.getChatroomId();

                            FLog.i("[DoneState] processMessage. requestId from Intent: " + receivedBundle.getLong("extra_req_id") +
                                    ", requestId from server reply: " + requestId +
                                    ", sessionId: " + sessionId, TAG, EhMessageRoom.this);
                        } else {
                            FLog.i("[DoneState] processMessage. Invalid Bundle.", TAG, EhMessageRoom.this);
                            mResultCode = -7;
                        }
                        break;
                    }
                }

                if (intent != null) {
                    // The final result code is written last, after every case has run, so any -1
                    // or -7 set while building the intent is what receivers see.
                    intent.putExtra("extra_result_code", mResultCode);
                    if (!TextUtils.isEmpty(mResultMessage)) {
                        intent.putExtra("extra_result_msg", mResultMessage);
                    }

                    // the session id is broadcast as a string
                    long sessionId = intent.getLongExtra("extra_session_id", 0);
                    if (sessionId != 0) {
                        intent.removeExtra("extra_session_id");
                        intent.putExtra("extra_session_id", String.valueOf(sessionId));
                    }

                    // -1 marks an intent without a message id, and then the id is left out of the
                    // log.
                    long msgId = intent.getLongExtra("extra_msg_id", -1);
                    StringBuilder logs = new StringBuilder();
                    logs.append("[DoneState] processMessage. BROADCAST: " + intent.getAction() +
                            ", reqId: " + mReqId +
                            ", sessionId: " + mSessionId +
                            ", resultCode: " + mResultCode +
                            ", resultMsg: " + mResultMessage +
                            ", chatType: " + mChatType);
                    if (msgId != -1) {
                        logs.append(", msgId: " + msgId);
                    }
                    FLog.i(logs.toString(), TAG, EhMessageRoom.this);

                    // A missing service id defaults to 1 for the broadcast.
                    int svcId = msg.getData().getInt("service_id", 1);
                    FreeMessageBroadcaster.sendBroadcast(svcId, intent);
                }
                mStHandler.transTo(mIdleState);
            }
        }
    }
}
