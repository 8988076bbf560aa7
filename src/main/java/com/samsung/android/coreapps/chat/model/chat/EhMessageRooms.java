/*
 * Turns account-wide chat requests from Bundles into protobuf messages written on this account's
 * TCP channel, and turns what the channel reads back into client replies. Leave-room and room-meta
 * requests go through send, which files them in mRequests under their extra_req_id and starts a
 * time-out timer. The first of the server reply, onTimeout or onConnectionError to reach finish
 * removes the entry and sends the reply. Unread-message fetches are written untracked, and their
 * results arrive as ForwardUnreadMessage pushes handed to each room's session. Public-key calls
 * bypass the channel and run separate tasks whose results go to the caller's Messenger.
 */
package com.samsung.android.coreapps.chat.model.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.android.coreapps.chat.MessageInterface;
import com.samsung.android.coreapps.chat.MessageInterface.ResultCode;
import com.samsung.android.coreapps.chat.db.DBHandler;
import com.samsung.android.coreapps.chat.model.profile.ProfileManager;
import com.samsung.android.coreapps.chat.server.message.ServerMessage;
import com.samsung.android.sdk.ssf.message.io.SSMGPB;
import com.samsung.android.coreapps.chat.transaction.FreeMessageBroadcaster;
import com.samsung.android.coreapps.chat.transaction.FreeMessageService;
import com.samsung.android.coreapps.chat.transaction.GetPublicKeyTask;
import com.samsung.android.coreapps.chat.transaction.SetPublicKeyTask;
import com.samsung.android.coreapps.chat.util.DuidMasker;
import com.samsung.android.coreapps.chat.util.Pref;
import com.samsung.android.coreapps.chat.util.TimerUtils;
import com.samsung.android.coreapps.chat.util.UserUtils;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.transaction.EventListener;
import com.samsung.android.coreapps.common.util.FLog;
import com.samsung.android.sdk.ssf.message.io.LeaveChatRoomData;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The requests of one account (masking DUID) that belong to no single room: get all unread
 * messages, leave rooms, change a room's title or message ttl, and the secure-talk public keys.
 * Room requests wait here by request id for their reply, a lost connection or their time-out.
 */
public class EhMessageRooms {
    private static final String TAG = EhMessageRooms.class.getSimpleName();

    private final String mMyMaskingDuid;
    /**
     * Pending requests keyed by request id. Each Message keeps the event code in what and the
     * caller's Bundle as data, both needed by finish to build the reply.
     */
    private final ConcurrentHashMap<Long, Message> mRequests = new ConcurrentHashMap<>();

    public EhMessageRooms(String myMaskingDuid) {
        mMyMaskingDuid = myMaskingDuid;
    }

    public void getAllUnreadMessage(Bundle data) {
        // Falls back to System.nanoTime() when the caller gave no id. This request is not put in
        // mRequests and gets no timer, so no reply is sent for it here.
        long reqId = data.getLong("extra_req_id", System.nanoTime());
        FLog.i("getAllUnreadMessage. reqId: " + reqId, TAG);
        SSMGPB.GetAllUnreadMessageRequest request = SSMGPB.GetAllUnreadMessageRequest.newBuilder()
                .setRequestId(reqId).build();
        TcpChannelManager.getInstance().write(mMyMaskingDuid, ServerMessage.GetAllUnreadMessageRequest, request.toByteArray(), reqId);
    }

    /**
     * Leaves the rooms listed in extra_end_chat_data_list.
     */
    public void endChat(Bundle data) {
        ArrayList<LeaveChatRoomData> endChatDataList = data.getParcelableArrayList("extra_end_chat_data_list");
        // A missing or empty list is answered at once with BAD_REQUEST, and nothing is written to
        // the channel.
        if (endChatDataList == null || endChatDataList.size() == 0) {
            FLog.e("endChat. No extra_end_chat_data_list.", TAG);
            FreeMessageBroadcaster.sendReply(ChatEvent.EVENT_END_CHAT, data, ResultCode.BAD_REQUEST, "no chatroom");
            return;
        }

        long reqId = data.getLong("extra_req_id");
        SSMGPB.EndChatRequest.Builder builder = SSMGPB.EndChatRequest.newBuilder().setRequestId(reqId);
        for (LeaveChatRoomData endChatData : endChatDataList) {
            // chatRoomId is held as a String and must parse as a decimal long; denyInvitation is
            // an int flag compared with TRUE_VALUE.
            builder.addEndChatEntries(SSMGPB.EndChatEntry.newBuilder()
                    .setChatroomId(Long.parseLong(endChatData.chatRoomId))
                    .setDenyInvitation(endChatData.denyInvitation == LeaveChatRoomData.TRUE_VALUE));
        }
        send(ChatEvent.EVENT_END_CHAT, data, ServerMessage.EndChatRequest, builder.build().toByteArray());
    }

    /**
     * Changes the title (extra_title) and/or the message ttl (extra_msg_ttl) of room
     * extra_session_id.
     */
    public void changeChatRoomMeta(Bundle data) {
        long reqId = data.getLong("extra_req_id");
        SSMGPB.ChangeChatroomMetaRequest.Builder builder = SSMGPB.ChangeChatroomMetaRequest.newBuilder()
                .setRequestId(reqId)
                .setChatroomId(data.getLong("extra_session_id"));
        // Only keys present in the Bundle are set, so a request can change the title, the ttl,
        // both or neither.
        if (data.containsKey("extra_title")) {
            builder.setTitle(data.getString("extra_title"));
        }
        if (data.containsKey("extra_msg_ttl")) {
            builder.setMsgTtl(data.getInt("extra_msg_ttl"));
        }
        send(ChatEvent.EVENT_CHANGE_CHATROOM_META, data, ServerMessage.ChangeChatroomMetaRequest, builder.build().toByteArray());
    }

    /**
     * Fetches the public keys of the numbers in extra_phone_number; the result goes to the
     * extra_client_callback Messenger (what 1601, arg1 1000 with extra_get_public_key_data_list, or
     * -1).
     */
    public void getPublicKey(Bundle data) {
        Context context = CommonApplication.getContext();
        // The task and listener take an int id, so the long extra_req_id is narrowed to its low 32
        // bits, e.g. 4294967297L becomes 1.
        int reqId = (int) data.getLong("extra_req_id");
        ArrayList<String> phoneNumberList = data.getStringArrayList("extra_phone_number");
        // Built before the DUID lookup so the no-match path below can answer through it with
        // ERROR.
        EventListener listener = createPublicKeyEventListener(MessageInterface.TOKEN_REQ_GET_PUBLIC_KEY, data);
        ArrayList<Long> duidList = UserUtils.getDuidList(context, DBHandler.open(context), phoneNumberList, null, 6);
        if (duidList == null || duidList.size() == 0) {
            FLog.e("getPublicKey. No chat id for the numbers.", TAG);
            listener.onError(reqId, null);
            return;
        }

        String myDuid = DuidMasker.unmaskingServiceId(mMyMaskingDuid);
        // The DUIDs go out as one comma-joined string, e.g. [11, 22] becomes "11,22", and the
        // account's service id is unmasked from mMyMaskingDuid first.
        new GetPublicKeyTask(reqId, TextUtils.join(",", duidList), Pref.getOrcaProxyServer(), myDuid, listener, 6)
                .start(ProfileManager.getAccessToken(myDuid, context, 6));
    }

    /**
     * Stores this account's extra_public_key and extra_sign_key on the server; the result goes to
     * the extra_client_callback Messenger (what 1602, arg1 1000).
     */
    public void setPublicKey(Bundle data) {
        int reqId = (int) data.getLong("extra_req_id");
        String myDuid = DuidMasker.unmaskingServiceId(mMyMaskingDuid);
        new SetPublicKeyTask(reqId, data.getString("extra_public_key"), data.getString("extra_sign_key"),
                Pref.getOrcaProxyServer(), myDuid, createPublicKeyEventListener(MessageInterface.TOKEN_REQ_SET_PUBLIC_KEY, data))
                .start(ProfileManager.getAccessToken(myDuid, CommonApplication.getContext(), 6));
    }

    private EventListener createPublicKeyEventListener(final int what, Bundle data) {
        // The reply reuses the caller's own Bundle, so the original extras come back together with
        // the result.
        return new EventListener((Messenger) data.getParcelable("extra_client_callback"), data) {
            @Override
            public void onSuccess(int reqId) {
                reply(ResultCode.SERVER_SUCCESS, null);
            }

            @Override
            public void onSuccess(int reqId, Bundle resultData) {
                reply(ResultCode.SERVER_SUCCESS, resultData);
            }

            @Override
            public void onError(int reqId, Bundle errorData) {
                reply(ResultCode.ERROR, null);
            }

            private void reply(int resultCode, Bundle resultData) {
                Message msg = Message.obtain();
                msg.what = what;
                msg.arg1 = resultCode;
                // Result keys are merged into that same Bundle with putAll, overwriting request
                // keys of the same name.
                if (resultData != null) {
                    mData.putAll(resultData);
                }
                msg.setData(mData);
                try {
                    mReplyTo.send(msg);
                } catch (RemoteException | NullPointerException e) {
                    FLog.e("public key reply. " + e, TAG);
                }
            }
        };
    }

    /**
     * Writes one request and keeps it until its reply, a lost connection or its time-out.
     */
    private void send(int what, Bundle data, int type, byte[] payload) {
        long reqId = data.getLong("extra_req_id");
        Message request = Message.obtain();
        request.what = what;
        request.setData(data);
        // Filed before the write so that a quick reply, or the write failure below, finds the
        // entry in finish.
        mRequests.put(reqId, request);

        // 30 s when the channel is connected, 60 s when it is not, which leaves time to connect
        // first.
        long timeout = 30000L;
        if (!TcpChannelManager.getInstance().isConnected(mMyMaskingDuid)) {
            timeout += 30000L;
        }
        // onTimeout looks the request up by extra_timer_id, so the timer id is reqId. The Bundle
        // carries only the masking DUID, and finish rebuilds an equal one to clear the timer.
        TimerUtils.setTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", timerData(), reqId, timeout);

        int ret = TcpChannelManager.getInstance().write(mMyMaskingDuid, type, payload, reqId);
        FLog.i("send. type: " + type + ", reqId: " + reqId + ", ret: " + ret, TAG);
        // A negative result means the write was refused; finish then answers NET_ERROR and clears
        // the timer started just above.
        if (ret < 0) {
            finish(reqId, ResultCode.NET_ERROR, "fail to send", true);
        }
    }

    private Bundle timerData() {
        Bundle timerData = new Bundle();
        timerData.putString("extra_my_masking_duid", mMyMaskingDuid);
        return timerData;
    }

    /**
     * Sends the reply of a kept request; a leave-rooms request that failed on the network or timed
     * out is retried later.
     */
    private void finish(long reqId, int resultCode, String resultMsg, boolean clearTimer) {
        // remove makes finish act once per id: whichever of reply, time-out or connection error
        // comes first sends the reply, and later calls find null and only log.
        Message request = mRequests.remove(reqId);
        if (request == null) {
            FLog.i("finish. No request for reqId: " + reqId, TAG);
            return;
        }
        // onTimeout passes false because its timer has already fired.
        if (clearTimer) {
            TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", timerData(), reqId);
        }
        Bundle data = request.getData();
        FreeMessageBroadcaster.sendReply(request.what, data, resultCode, resultMsg);

        // For leave-room requests, a time-out or network error re-sends the original extras to
        // FreeMessageService as ACTION_ASYNC_END_CHAT_REQUEST through the retry entry for this
        // reqId. Any other result, success included, deletes that retry entry.
        if (request.what == ChatEvent.EVENT_END_CHAT) {
            if (resultCode == ResultCode.GENERAL_TIMEOUT || resultCode == ResultCode.NET_ERROR) {
                Context context = CommonApplication.getContext();
                Intent intent = new Intent(context, FreeMessageService.class);
                intent.setAction("com.samsung.android.coreapps.chat.intent.ACTION_ASYNC_END_CHAT_REQUEST");
                intent.putExtras(data);
                RetryTransactionManager.getInstance().getRT(reqId).retry(context, intent, false);
            } else {
                RetryTransactionManager.getInstance().deleteRT(reqId);
            }
        }
    }

    public void onTimeout(Bundle data) {
        long reqId = data.getLong("extra_timer_id");
        FLog.i("onTimeout. reqId: " + reqId, TAG);
        // Ids already finished are skipped. Otherwise the still-queued payload is dropped from the
        // channel's write queue so it is not sent after the caller was told it timed out.
        if (mRequests.containsKey(reqId)) {
            TcpChannelManager.getInstance().removePayloadWriteQ(mMyMaskingDuid, reqId);
            finish(reqId, ResultCode.GENERAL_TIMEOUT, "timeout", false);
        }
    }

    public void onRead(DecodedServerMessage message) {
        FLog.i("onRead. msgType: " + message.msgType, TAG);
        switch (message.msgType) {
            // Answered at once with the same request id; nothing is tracked.
            case ServerMessage.ClientEcho: {
                SSMGPB.ClientEcho echo = (SSMGPB.ClientEcho) message.gbl;
                SSMGPB.ClientEchoReply reply = SSMGPB.ClientEchoReply.newBuilder()
                        .setRequestId(echo.getRequestId()).build();
                TcpChannelManager.getInstance().write(mMyMaskingDuid, ServerMessage.ClientEchoReply, reply.toByteArray(), echo.getRequestId());
                break;
            }
            case ServerMessage.ForwardUnreadMessage: {
                SSMGPB.ForwardUnreadMessage unread = (SSMGPB.ForwardUnreadMessage) message.gbl;
                Context context = CommonApplication.getContext();
                // Each inbox entry goes to the session of its own chatroom id, and then one reply
                // carrying the push's request id acknowledges the whole batch.
                for (SSMGPB.InboxEntry inboxEntry : unread.getInboxEntriesList()) {
                    EhMessageRoomManager.getInstance().getSession(context, inboxEntry.getChatroomId())
                            .onForwardUnreadMessage(inboxEntry, mMyMaskingDuid);
                }
                SSMGPB.ForwardUnreadMessageReply reply = SSMGPB.ForwardUnreadMessageReply.newBuilder()
                        .setRequestId(unread.getRequestId()).build();
                TcpChannelManager.getInstance().write(mMyMaskingDuid, ServerMessage.ForwardUnreadMessageReply, reply.toByteArray(), unread.getRequestId());
                break;
            }
            case ServerMessage.EndChatReply: {
                SSMGPB.EndChatReply reply = (SSMGPB.EndChatReply) message.gbl;
                // The server's result code and message are passed through unchanged as the reply's
                // result.
                finish(reply.getRequestId(), reply.getResult().getCode(), reply.getResult().getMsg(), true);
                break;
            }
            case ServerMessage.ChangeChatroomMetaReply: {
                SSMGPB.ChangeChatroomMetaReply reply = (SSMGPB.ChangeChatroomMetaReply) message.gbl;
                finish(reply.getRequestId(), reply.getResult().getCode(), reply.getResult().getMsg(), true);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Requests written before the channel was up are flushed by the channel itself after its
     * authentication.
     */
    public void onConnected() {
        FLog.i("onConnected. waiting requests: " + mRequests.size(), TAG);
    }

    public void onConnectionError() {
        FLog.i("onConnectionError. waiting requests: " + mRequests.size(), TAG);
        // Iterates a copy of the ids because finish removes each entry. Every pending request gets
        // NET_ERROR, and leave-room requests are queued for retry.
        for (Long reqId : new ArrayList<>(mRequests.keySet())) {
            finish(reqId, ResultCode.NET_ERROR, "fail to connect", true);
        }
    }
}
