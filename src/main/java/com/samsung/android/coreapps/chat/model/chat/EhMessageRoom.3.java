package com.samsung.android.coreapps.chat.model.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import com.samsung.android.coreapps.chat.db.DBHandler;
import com.samsung.android.coreapps.chat.server.message.SSMGPB;
import com.samsung.android.coreapps.chat.server.message.ServerMessage;
import com.samsung.android.coreapps.chat.util.DuidMasker;
import com.samsung.android.coreapps.chat.util.TimerUtils;
import com.samsung.android.coreapps.chat.util.UserUtils;
import com.samsung.android.coreapps.common.util.FLog;

import java.util.ArrayList;

/**
 * Builds request messages for the chat room mSessionId and writes them over the TCP channel of
 * mMyMaskingDuid. Also parses inbound inbox entries for that room, updating mSessionId and
 * mChatType from them.
 */
public class EhMessageRoom {
    private static String TAG = EhMessageRoom.class.getSimpleName();
    private final Context mContext;

    private DBHandler mDbHandler;
    private String mMyMaskingDuid;

    private SSMGPB.ChatType mChatType;

    /**
     * Replaced by the parse methods whenever an inbound entry carries a nonzero chatroom id; every
     * outgoing request uses the current value.
     */
    public long mSessionId;

    /**
     * Sends an InviteRequest (message type 24) for the receivers' phone numbers. Returns -3 on any
     * missing or invalid input, otherwise the result of the channel write.
     */
    private int sendInviteChatRequest(Message msg) {
        int result = -3;

        if (msg == null) {
            FLog.i("sendInviteChatRequest. Invalid Message.", TAG, this);
            return result;
        }

        Bundle data = msg.getData();
        if (data == null) {
            FLog.i("sendInviteChatRequest. Message has null data.", TAG, this);
            return result;
        }

        // Presence is checked first because getLong returns 0 for a missing key, which would be
        // indistinguishable from a real id.
        if (!data.containsKey("extra_req_id")) {
            FLog.i("sendInviteChatRequest. No extra_req_id", TAG, this);
            return result;
        }

        if (!data.containsKey("extra_receivers_list")) {
            FLog.i("sendInviteChatRequest. No extra_receivers_list", TAG, this);
            return result;
        }

        long requestId = data.getLong("extra_req_id");
        ArrayList<String> receiverPhoneNumberList =
                data.getStringArrayList("extra_receivers_list");
        // The service id defaults to 1 when absent. The same value is used both to look up DUIDs
        // and to mask them.
        int svcId = data.getInt("service_id", 1);

        if (receiverPhoneNumberList == null || receiverPhoneNumberList.size() == 0) {
            FLog.i("sendInviteChatRequest. Invalid receiverPhoneNumberList.", TAG, this);
            return result;
        }

        ArrayList<Long> receiverDuidList = UserUtils.getDuidList(
                mContext, mDbHandler, receiverPhoneNumberList, null, svcId);
        // Every phone number must resolve to a DUID; if even one lookup fails, the counts differ
        // and the whole invite is dropped rather than sent to a partial list.
        if (receiverDuidList == null
                || receiverDuidList.size() != receiverPhoneNumberList.size()) {
            FLog.i("sendInviteChatRequest. Invalid receiverDuidList.", TAG, this);
            return result;
        }
        ArrayList<Long> receiverMaskingDuidList = new ArrayList<Long>();
        // Masking keeps list order, so the masked ids line up with the phone numbers.
        for (Long receiverDuid : receiverDuidList) {
            Long receiverMaskingDuid = DuidMasker
                    .maskingServiceId(receiverDuid.longValue(), svcId);
            receiverMaskingDuidList.add(receiverMaskingDuid);
        }

        // build and send InviteRequest
        SSMGPB.InviteRequest.Builder invite = SSMGPB.InviteRequest.newBuilder();
        invite.setRequestId(requestId)
              .setChatroomId(mSessionId)
              .addAllInvitingMembers(receiverMaskingDuidList);

        FLog.i("sendInviteChatRequest. myMaskingDuid: " + mMyMaskingDuid + ", svcId: " + svcId
             + ", reqId: " + invite.getRequestId() + ", sessionId: " + invite.getChatroomId()
             + ", receiverMaskingDuidList: " + invite.getInvitingMembersList(), TAG, this);

        byte[] gbl = invite.build().toByteArray();
        // The base wait is 30000 ms. When the channel is not yet connected it doubles to 60000 ms,
        // leaving time to connect first.
        long timeoutMillis = 30000L;

        if (!TcpChannelManager.getInstance().isConnected(mMyMaskingDuid)) {
            // Not connected yet: allow extra time before the timer fires.
            long connTimeoutMillis = 30000L;
            timeoutMillis += connTimeoutMillis;
        }

        Bundle extra = new Bundle();
        extra.putLong("extra_session_id", mSessionId);
        // The timeout timer is keyed by requestId and armed before the write, so a timeout still
        // fires when the write fails or no reply comes. The session id in the extras lets the
        // timeout handler find this room.
        TimerUtils.setTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", extra, requestId,
                timeoutMillis);

        result = TcpChannelManager.getInstance().write(mMyMaskingDuid,
                24, gbl, requestId);

        return result;
    }

    /**
     * Sends a RemoveMemberRequest (message type 26) for the given phone numbers. It follows the
     * same validation, all-or-nothing lookup, timer and -3 failure rules as sendInviteChatRequest.
     */
    private int removeMembersRequest(Message msg) {
        int result = -3;

        if (msg == null) {
            FLog.i("removeMembersRequest. Invalid Message.", TAG, this);
            return result;
        }

        Bundle data = msg.getData();
        if (data == null) {
            FLog.i("removeMembersRequest. Message has null data.", TAG, this);
            return result;
        }

        if (!data.containsKey("extra_req_id")) {
            FLog.i("removeMembersRequest. No extra_req_id", TAG, this);
            return result;
        }

        if (!data.containsKey("extra_remove_members_list")) {
            FLog.i("removeMembersRequest. No extra_remove_members_list", TAG, this);
            return result;
        }

        long requestId = data.getLong("extra_req_id");
        ArrayList<String> removePhoneNumberList =
                data.getStringArrayList("extra_remove_members_list");
        int svcId = data.getInt("service_id", 1);

        if (removePhoneNumberList == null || removePhoneNumberList.size() == 0) {
            FLog.i("removeMembersRequest. Invalid recmoveMembersList.", TAG, this);
            return result;
        }

        ArrayList<Long> removeMemberDuidList = UserUtils.getDuidList(
                mContext, mDbHandler, removePhoneNumberList, null, svcId);
        if (removeMemberDuidList == null
                || removeMemberDuidList.size() != removePhoneNumberList.size()) {
            FLog.i("removeMembersRequest. Invalid removeMembersDuidList.", TAG, this);
            return result;
        }
        ArrayList<Long> removeMemberMaskingDuidList = new ArrayList<Long>();
        for (Long receiverDuid : removeMemberDuidList) {
            Long receiverMaskingDuid = DuidMasker.maskingServiceId(receiverDuid.longValue(), svcId);
            removeMemberMaskingDuidList.add(receiverMaskingDuid);
        }

        // build and send RemoveMemberRequest
        SSMGPB.RemoveMemberRequest.Builder remove = SSMGPB.RemoveMemberRequest.newBuilder();
        remove.setRequestId(requestId)
              .setChatroomId(mSessionId)
              .addAllRemovingMembers(removeMemberMaskingDuidList);

        FLog.i("removeMembersRequest. myMaskingDuid: " + mMyMaskingDuid + ", svcId: " + svcId
             + ", reqId: " + remove.getRequestId() + ", sessionId: " + remove.getChatroomId()
             + ", removeMembersMaskingDuidList: " + remove.getRemovingMembersList(), TAG, this);

        byte[] gbl = remove.build().toByteArray();
        long timeoutMillis = 30000L;

        if (!TcpChannelManager.getInstance().isConnected(mMyMaskingDuid)) {
            // Not connected yet: allow extra time before the timer fires.
            long connTimeoutMillis = 30000L;
            timeoutMillis += connTimeoutMillis;
        }

        Bundle extra = new Bundle();
        extra.putLong("extra_session_id", mSessionId);
        TimerUtils.setTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", extra, requestId,
                timeoutMillis);

        result = TcpChannelManager.getInstance().write(mMyMaskingDuid,
                26, gbl, requestId);

        return result;
    }

    /**
     * Answers a ForwardOnlineMessage by echoing its request id under message type 17. No timeout
     * timer is set because nothing is awaited, and markAsRead is always false here.
     */
    private int sendForwardOnlineMessageReply(Message msg) {
        int result = -3;

        if (msg == null) {
            FLog.i("sendForwardOnlineMessageReply. Invalid message.", TAG, this);
            return result;
        }

        DecodedServerMessage serverMessage = (DecodedServerMessage) msg.obj;
        if (serverMessage == null) {
            FLog.i("sendForwardOnlineMessageReply. Invalid serverMessage.", TAG, this);
            return result;
        }

        // Only server message type 16 (ForwardOnlineMessage) is answered; any other type returns
        // -3.
        if (serverMessage.msgType != 16) {
            FLog.i("sendForwardOnlineMessageReply. Invalid serverMessage.msgType: "
                    + ServerMessage.getMsgTypeStr(serverMessage.msgType), TAG, this);
            return result;
        }

        SSMGPB.ForwardOnlineMessage gbl =
                (SSMGPB.ForwardOnlineMessage) serverMessage.gbl;
        if (gbl == null) {
            FLog.i("sendForwardOnlineMessageReply. Invalid ForwardOnlineMessage.", TAG, this);
            return result;
        }

        long requestId = gbl.getRequestId();

        // build and send ForwardOnlineMessageReply
        SSMGPB.ForwardOnlineMessageReply.Builder reply =
                SSMGPB.ForwardOnlineMessageReply.newBuilder();
        reply.setRequestId(requestId)
             .setChatroomId(mSessionId)
             .setMarkAsRead(false);

        FLog.i("sendForwardOnlineMessageReply. myMaskingDuid: " + mMyMaskingDuid
             + ", reqId: " + reply.getRequestId() + ", sessionId: " + reply.getChatroomId()
             + ", markAsRead: " + reply.getMarkAsRead(), TAG, this);

        byte[] reqGbl = reply.build().toByteArray();

        result = TcpChannelManager.getInstance().write(mMyMaskingDuid,
                17, reqGbl, requestId);

        return result;
    }

    /**
     * Sends a RemoveMemberRequest that carries only the request id and room id, with no members,
     * under message type 40 instead of the 26 used by removeMembersRequest. Uses the same 30 or 60
     * second timeout timer.
     */
    private int sendDestroyChatroomRequest(Message msg) {
        int result = -3;

        if (msg == null) {
            FLog.i("sendDestroyChatroomRequest. Invalid Message.", TAG, this);
            return result;
        }

        Bundle data = msg.getData();
        if (data == null) {
            FLog.i("sendDestroyChatroomRequest. Message has null data.", TAG, this);
            return result;
        }

        if (!data.containsKey("extra_req_id")) {
            FLog.i("sendDestroyChatroomRequest. No extra_req_id", TAG, this);
            return result;
        }

        long requestId = data.getLong("extra_req_id");
        int svcId = data.getInt("service_id", 1);

        // build and send the destroy chatroom request
        SSMGPB.RemoveMemberRequest.Builder destroy = SSMGPB.RemoveMemberRequest.newBuilder();
        destroy.setRequestId(requestId)
               .setChatroomId(mSessionId);

        FLog.i("sendDestroyChatroomRequest. myMaskingDuid: " + mMyMaskingDuid + ", svcId: " + svcId
             + ", reqId: " + destroy.getRequestId() + ", sessionId: " + destroy.getChatroomId(),
                TAG, this);

        byte[] gbl = destroy.build().toByteArray();

        long timeoutMillis = 30000L;

        if (!TcpChannelManager.getInstance().isConnected(mMyMaskingDuid)) {
            // Not connected yet: allow extra time before the timer fires.
            long connTimeoutMillis = 30000L;
            timeoutMillis += connTimeoutMillis;
        }

        Bundle extra = new Bundle();
        extra.putLong("extra_session_id", mSessionId);
        TimerUtils.setTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", extra, requestId,
                timeoutMillis);

        result = TcpChannelManager.getInstance().write(mMyMaskingDuid,
                40, gbl, requestId);

        return result;
    }

    /**
     * Sends a ChangeOwnerRequest (message type 28) naming one new owner, resolved by phone number
     * to a masked DUID. Returns -3 if the owner is absent, empty or unresolvable.
     */
    private int changeOwnerRequest(Message msg) {
        int result = -3;

        if (msg == null) {
            FLog.i("changeOwnerRequest. Invalid Message.", TAG, this);
            return result;
        }

        Bundle data = msg.getData();
        if (data == null) {
            FLog.i("changeOwnerRequest. Message has null data.", TAG, this);
            return result;
        }

        if (!data.containsKey("extra_req_id")) {
            FLog.i("changeOwnerRequest. No extra_req_id", TAG, this);
            return result;
        }

        if (!data.containsKey("extra_new_owner")) {
            FLog.i("changeOwnerRequest. No extra_remove_members_list", TAG, this);
            return result;
        }

        String newOwnerId = data.getString("extra_new_owner");

        if (TextUtils.isEmpty(newOwnerId)) {
            FLog.i("changeOwnerRequest. Empty extra_new_owner", TAG, this);
            return result;
        }

        long requestId = data.getLong("extra_req_id");
        int svcId = data.getInt("service_id", 1);

        if (TextUtils.isEmpty(newOwnerId)) {
            FLog.i("changeOwnerRequest. Invalid newOwnerId.", TAG, this);
            return result;
        }

        ArrayList<String> newOwnerIdList = new ArrayList<String>();
        newOwnerIdList.add(newOwnerId);
        ArrayList<Long> newOwnerDuidList = UserUtils.getDuidList(
                mContext, mDbHandler, newOwnerIdList, null, svcId);

        if (newOwnerDuidList == null
                || newOwnerDuidList.size() != newOwnerIdList.size()) {
            FLog.i("sendInviteChatRequest. Invalid newOwnerDuid.", TAG, this);
            return result;
        }
        // Safe to take index 0: the size check above guarantees exactly one entry.
        Long newOwnerMaskingDuid =
                DuidMasker.maskingServiceId(newOwnerDuidList.get(0).longValue(), svcId);

        // build and send ChangeOwnerRequest
        SSMGPB.ChangeOwnerRequest.Builder request = SSMGPB.ChangeOwnerRequest.newBuilder();
        request.setRequestId(requestId)
               .setChatroomId(mSessionId)
               .setNewOwner(newOwnerMaskingDuid);

        FLog.i("changeOwnerRequest. myMaskingDuid: " + mMyMaskingDuid + ", svcId: " + svcId
              + ", reqId: " + request.getRequestId() + ", sessionId: " + request.getChatroomId()
              + ", newOwnerId: " + request.getNewOwner(), TAG, this);

        byte[] gbl = request.build().toByteArray();
        long timeoutMillis = 30000L;

        if (!TcpChannelManager.getInstance().isConnected(mMyMaskingDuid)) {
            // Not connected yet: allow extra time before the timer fires.
            long connTimeoutMillis = 30000L;
            timeoutMillis += connTimeoutMillis;
        }

        Bundle extra = new Bundle();
        extra.putLong("extra_session_id", mSessionId);
        TimerUtils.setTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", extra, requestId,
                timeoutMillis);

        result = TcpChannelManager.getInstance().write(mMyMaskingDuid,
                28, gbl, requestId);

        return result;
    }

    /**
     * Sends a RecallMessageRequest (message type 38) for one sent message, identified by message
     * id and sent time, with the usual 30 or 60 second timeout timer.
     */
    private int sendRecallMsgRequest(Message msg) {
        int result = -3;

        if (msg == null) {
            FLog.i("sendRecallMsgRequest. Invalid Message.", TAG, this);
            return result;
        }

        Bundle data = msg.getData();
        if (data == null) {
            FLog.i("sendRecallMsgRequest. Message has null data.", TAG, this);
            return result;
        }

        // The value -1 marks a missing key. A real id or time of -1 is treated as missing and
        // rejects the request.
        long requestId = data.getLong("extra_req_id", -1L);
        if (requestId == -1L) {
            FLog.i("sendRecallMsgRequest. No extra_req_id", TAG, this);
            return result;
        }

        long msgId = data.getLong("extra_msg_id", -1L);
        if (msgId == -1L) {
            FLog.i("sendRecallMsgRequest. No extra_msg_id", TAG, this);
            return result;
        }

        long sentTime = data.getLong("extra_sent_time", -1L);
        if (sentTime == -1L) {
            FLog.i("sendRecallMsgRequest. No extra_sent_time", TAG, this);
            return result;
        }

        // build and send RecallMessageRequest
        SSMGPB.RecallMessageRequest.Builder recallReq = SSMGPB.RecallMessageRequest.newBuilder();
        recallReq.setRequestId(requestId)
                .setChatroomId(mSessionId)
                .setMsgId(msgId)
                .setSentTime(sentTime);

        FLog.i("sendRecallMsgRequest. myMaskingDuid: " + mMyMaskingDuid
                + ", reqId: " + requestId
                + ", sessionId: " + mSessionId
                + ", msgId: " + msgId
                + ", sentTime: " + sentTime, TAG, this);

        byte[] gbl = recallReq.build().toByteArray();
        long timeoutMillis = 30000L;

        if (!TcpChannelManager.getInstance().isConnected(mMyMaskingDuid)) {
            long connTimeoutMillis = 30000L;
            timeoutMillis += connTimeoutMillis;
        }

        Bundle extra = new Bundle();
        extra.putLong("extra_session_id", mSessionId);
        TimerUtils.setTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", extra, requestId,
                timeoutMillis);

        result = TcpChannelManager.getInstance().write(mMyMaskingDuid,
                38, gbl, requestId);

        return result;
    }

    /**
     * Parses an inbox entry received in msg.obj and dispatches it by message type: 3 recall, 4
     * notification, 5 answer back, 6 delivery ack, 10 read timed-chat ack, anything else general.
     * Returns null when msg or the entry is null.
     */
    private Bundle parseForwardUnreadMessage(Message msg) {
        if (msg == null) {
            FLog.e("parseForwardUnreadMessage. Invalid Message.", TAG, this);
            return null;
        }

        SSMGPB.InboxEntry inboxEntry = (SSMGPB.InboxEntry) msg.obj;
        if (inboxEntry == null) {
            FLog.e("parseForwardUnreadMessage. Invalid inboxEntry.", TAG, this);
            return null;
        }

        long sessionId = inboxEntry.getChatroomId();
        SSMGPB.MsgType msgType = inboxEntry.getMsgType();
        mChatType = inboxEntry.getChatType();

        // A zero chatroom id keeps the current mSessionId, while mChatType above is always
        // overwritten from the entry.
        if (sessionId != 0L) {
            mSessionId = sessionId;
        }

        switch (msgType.getNumber()) {
            case 3:
                return parseInboxMessageForRecall(inboxEntry);
            case 4:
                return parseInboxMessageForNoti(inboxEntry);
            case 5:
                return parseInboxMessageForAnswerBack(inboxEntry);
            case 6:
                return parseInboxMessageForDeliveryAck(inboxEntry);
            case 10:
                return parseInboxMessageForReadTimedChatAck(inboxEntry);
            // Message types without a dedicated parser go to the general parser with true. The
            // online path passes false; that flag is the only difference between the two default
            // branches.
            default:
                return parseInboxMessage(inboxEntry, true);
        }
    }

    /**
     * Parses the inbox entry wrapped in a ForwardOnlineMessage (server type 16) and dispatches it
     * by message type like parseForwardUnreadMessage. Returns null if any layer is missing or the
     * type differs.
     */
    private Bundle parseForwardOnlineMessage(Message msg) {
        if (msg == null) {
            FLog.i("parseForwardOnlineMessage. Invalid Message.", TAG, this);
            return null;
        }

        DecodedServerMessage serverMessage = (DecodedServerMessage) msg.obj;
        if (serverMessage == null) {
            FLog.i("parseForwardOnlineMessage. Invalid ServerMessage.", TAG, this);
            return null;
        }

        if (serverMessage.msgType != 16) {
            FLog.i("parseForwardOnlineMessage. This is not ForwardOnlineMessage.", TAG, this);
            return null;
        }

        SSMGPB.ForwardOnlineMessage gbl =
                (SSMGPB.ForwardOnlineMessage) serverMessage.gbl;
        if (gbl == null) {
            FLog.i("parseForwardOnlineMessage. Invalid ForwardOnlineMessage.", TAG, this);
            return null;
        }

        gbl.getRequestId();
        long sessionId = gbl.getChatroomId();
        mChatType = gbl.getChatType();
        SSMGPB.InboxEntry inboxMessage = gbl.getInboxEntry();

        // The room id and chat type are updated before the inbox entry is checked, so they change
        // even when this method then returns null.
        if (sessionId != 0L) {
            mSessionId = sessionId;
        }

        if (inboxMessage == null) {
            FLog.e("parseForwardOnlineMessage. Invalid InboxMessage.", TAG, this);
            return null;
        }

        SSMGPB.MsgType msgType = inboxMessage.getMsgType();
        switch (msgType.getNumber()) {
            case 3:
                return parseInboxMessageForRecall(inboxMessage);
            case 4:
                return parseInboxMessageForNoti(inboxMessage);
            case 5:
                return parseInboxMessageForAnswerBack(inboxMessage);
            case 6:
                return parseInboxMessageForDeliveryAck(inboxMessage);
            case 10:
                return parseInboxMessageForReadTimedChatAck(inboxMessage);
            default:
                // Passes false where parseForwardUnreadMessage passes true.
                return parseInboxMessage(inboxMessage, false);
        }
    }
}
