package com.samsung.android.coreapps.chat.model.chat;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.coreapps.chat.AnswerBackData;
import com.samsung.android.coreapps.chat.DeliveryAckData;
import com.samsung.android.coreapps.chat.db.DBHandler;
import com.samsung.android.coreapps.chat.model.profile.ProfileManager;
import com.samsung.android.coreapps.chat.server.message.SSMGPB;
import com.samsung.android.coreapps.chat.util.DuidMasker;
import com.samsung.android.coreapps.chat.util.UserUtils;
import com.samsung.android.coreapps.common.util.FLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat room model. Among other things it builds notification bundles for inbox and water-mark
 * entries (answer back, delivery ack, read timed chat, recall) and tracks message ids with their
 * types and senders.
 */
public class EhMessageRoom {

    private static String TAG = EhMessageRoom.class.getSimpleName();
    private final Context mContext;
    private final ArrayList<Long> mNormalChatMsgIds = new ArrayList<>();
    /**
     * Keyed by message id. Each value lists the (type, sender) pairs recorded for that id by
     * putMsgId.
     */
    private final LongSparseArray<ArrayList<MessageEntry>> mMsgMap = new LongSparseArray<>();
    public long mSessionId;
    private SSMGPB.ChatType mChatType;
    private long mThreadId;
    private String mMyMaskingDuid;
    private DBHandler mDbHandler;

    /**
     * Builds an answer-back bundle from one inbox entry. It returns null if the entry is null, its
     * type is not 5, or no non-empty MSISDN is found for the receiver. Otherwise the bundle holds
     * the session id, type 5 and a one-element list.
     */
    private Bundle parseInboxMessageForAnswerBack(SSMGPB.InboxEntry inboxMessageList) {

        Bundle result = null;

        if (inboxMessageList != null) {
            ArrayList<AnswerBackData> answerBackDataList = new ArrayList();
            long msgId = inboxMessageList.getMsgId();
            int msgType = inboxMessageList.getMsgType().getNumber();
            long sentTime = inboxMessageList.getSentTime();
            long receiverDuid = inboxMessageList.getReceiver();

            FLog.i("parseInboxMessageForAnswerBack. msgId: " + msgId, TAG, this);

            // Other types return null after an info log, not an error log, so the same entry can
            // be offered to each parser in turn.
            if (msgType == 5) {
                // The receiver arrives masked and is unmasked before the lookup. The caller's own
                // service id and unmasked id are derived again from mMyMaskingDuid on every call.
                receiverDuid = DuidMasker.unmaskingServiceId(receiverDuid);
                FLog.i("parseInboxMessageForAnswerBack. receiverDuid: " + receiverDuid, TAG, this);

                ArrayList<Long> duidList = new ArrayList<>();
                duidList.add(receiverDuid);

                ArrayList<String> cachedMsisdnList = UserUtils.getMsisdnList(mContext, mDbHandler, duidList, null,
                        (int) DuidMasker.getServiceId(mMyMaskingDuid),
                        DuidMasker.unmaskingServiceId(mMyMaskingDuid));

                // Only the first element is read, since exactly one id was asked for.
                if ((cachedMsisdnList != null) && (cachedMsisdnList.size() != 0)) {
                    if (!TextUtils.isEmpty(cachedMsisdnList.get(0))) {
                        AnswerBackData answerBackData = new AnswerBackData();
                        answerBackData.msgId = msgId;
                        answerBackData.sentTime = sentTime;
                        answerBackData.receiver = cachedMsisdnList.get(0);
                        answerBackDataList.add(answerBackData);
                    } else {
                        FLog.i("parseInboxMessageForAnswerBack. Failed to get receiverMsisdn.", TAG, this);
                        return result;
                    }
                } else {
                    FLog.i("parseInboxMessageForAnswerBack. Failed to get receiverMsisdn.", TAG, this);
                    return result;
                }

                if (answerBackDataList.size() == 0) {
                    FLog.i("parseInboxMessageForAnswerBack. Failed to get AnswerBackDataList.", TAG, this);
                    return result;
                } else {
                    result = new Bundle();
                    result.putLong("extra_session_id", mSessionId);
                    result.putInt("extra_msg_type", 5);
                    result.putParcelableArrayList("extra_answer_back", answerBackDataList);
                }
            } else {
                FLog.i("parseInboxMessageForAnswerBack. Skip InboxMessage. msgType: " + msgType, TAG, this);
            }
        } else {
            FLog.i("parseInboxMessageForAnswerBack. Invalid InboxMessageList.", TAG, this);
            return result;
        }

        return result;
    }

    /**
     * Delivery-ack counterpart of parseInboxMessageForAnswerBack for type 6 entries. It has three
     * outcomes. It returns null for a null entry, another type, or a failed lookup. For chat type
     * 1 it returns an ignore bundle. Otherwise it returns a bundle with session id, type 6 and a
     * one-element list.
     */
    private Bundle parseInboxMessageForDeliveryAck(SSMGPB.InboxEntry inboxMessageList) {

        Bundle result = null;

        if (inboxMessageList != null) {
            ArrayList<DeliveryAckData> deliveryAckDataList = new ArrayList();
            long msgId = inboxMessageList.getMsgId();
            int msgType = inboxMessageList.getMsgType().getNumber();
            long sentTime = inboxMessageList.getSentTime();
            long receiverDuid = inboxMessageList.getReceiver();

            FLog.i("parseInboxMessageForDeliveryAck. msgId: " + msgId, TAG, this);

            if (msgType == 6) {
                // group chats are not acknowledged here
                if ((mChatType == null) || (mChatType.getNumber() != 1)) {
                    receiverDuid = DuidMasker.unmaskingServiceId(receiverDuid);

                    ArrayList<Long> duidList = new ArrayList<>();
                    duidList.add(receiverDuid);

                    ArrayList<String> cachedMsisdnList = UserUtils.getMsisdnList(mContext, mDbHandler, duidList, null,
                            (int) DuidMasker.getServiceId(mMyMaskingDuid),
                            DuidMasker.unmaskingServiceId(mMyMaskingDuid));

                    if ((cachedMsisdnList != null) && (cachedMsisdnList.size() != 0)) {
                        if (!TextUtils.isEmpty(cachedMsisdnList.get(0))) {
                            DeliveryAckData deliveryAckData = new DeliveryAckData();
                            deliveryAckData.msgId = msgId;
                            deliveryAckData.sentTime = sentTime;
                            deliveryAckData.receiver = cachedMsisdnList.get(0);
                            deliveryAckDataList.add(deliveryAckData);
                        } else {
                            FLog.i("parseInboxMessageForDeliveryAck. Failed to get receiverMsisdn.", TAG, this);
                            return result;
                        }
                    } else {
                        FLog.i("parseInboxMessageForDeliveryAck. Failed to get receiverMsisdn.", TAG, this);
                        return result;
                    }

                    if (deliveryAckDataList.size() == 0) {
                        FLog.i("parseInboxMessageForDeliveryAck. Failed to get deliveryAckDataList.", TAG, this);
                        return result;
                    } else {
                        result = new Bundle();
                        result.putLong("extra_session_id", mSessionId);
                        result.putInt("extra_msg_type", 6);
                        result.putParcelableArrayList("extra_delivery_ack", deliveryAckDataList);
                    }
                } else {
                    // The ignore bundle is non-null, so a caller can tell a deliberately skipped
                    // entry from a failed parse. It carries only "extra_ignore", with no session
                    // id or type.
                    FLog.i("parseInboxMessageForDeliveryAck. Skip InboxMessage. ChatType.GROUP_VALUE", TAG, this);
                    result = new Bundle();
                    result.putBoolean("extra_ignore", true);
                }
            } else {
                FLog.i("parseInboxMessageForDeliveryAck. Skip InboxMessage. msgType: " + msgType, TAG, this);
            }
        } else {
            FLog.i("parseInboxMessageForDeliveryAck. Invalid InboxMessageList.", TAG, this);
            return result;
        }

        return result;
    }

    /**
     * Builds a flat bundle for a type 10 entry rather than a list. It holds the message id,
     * receiver MSISDN, sent time, type and, when known, the media type.
     */
    private Bundle parseInboxMessageForReadTimedChatAck(SSMGPB.InboxEntry inboxEntry) {

        Bundle result = null;

        if (inboxEntry != null) {
            long msgId = inboxEntry.getMsgId();
            int msgType = inboxEntry.getMsgType().getNumber();
            long receiverDuid = inboxEntry.getReceiver();
            long sentTime = inboxEntry.getSentTime();
            String chatMsg = inboxEntry.getChatMsg();

            FLog.i("parseInboxMessageForReadTimedChatAck. msgId: " + msgId, TAG, this);

            if (msgType != 10) {
                FLog.i("parseInboxMessageForReadTimedChatAck. Wrong msgType: " + msgType, TAG, this);
                return result;
            }

            receiverDuid = DuidMasker.unmaskingServiceId(receiverDuid);
            FLog.i("parseInboxMessageForReadTimedChatAck. receiverDuid: " + receiverDuid, TAG, this);

            ArrayList<Long> duidList = new ArrayList<>();
            duidList.add(receiverDuid);

            ArrayList<String> cachedMsisdnList = UserUtils.getMsisdnList(mContext, mDbHandler, duidList, null,
                    (int) DuidMasker.getServiceId(mMyMaskingDuid),
                    DuidMasker.unmaskingServiceId(mMyMaskingDuid));

            // A null or empty lookup result and an empty first MSISDN are checked separately, but
            // both end in null.
            String receiverMsisdn;
            if ((cachedMsisdnList != null) && (cachedMsisdnList.size() != 0)) {
                receiverMsisdn = cachedMsisdnList.get(0);
            } else {
                FLog.i("parseInboxMessageForReadTimedChatAck. Failed to get receiverMsisdn.", TAG, this);
                return result;
            }

            if (TextUtils.isEmpty(receiverMsisdn)) {
                FLog.i("parseInboxMessageForReadTimedChatAck. Invalid receiverMsisdn.", TAG, this);
                return result;
            }

            // -1 means no media type, and then the extra is left out. A reader calling getInt
            // without a default gets 0 in that case, not -1.
            int mediaType = -1;

            if (!TextUtils.isEmpty(chatMsg)) {
                FLog.d("parseInboxMessageForReadTimedChatAck. chatMsg: " + chatMsg, TAG, this);
                Gson gson = new Gson();
                MediaChat mediaChat;
                // A chatMsg that is not valid JSON drops the whole result and returns null. An
                // empty chatMsg still yields a bundle, only without a media type.
                try {
                    mediaChat = gson.fromJson(chatMsg, MediaChat.class);
                } catch (JsonSyntaxException e) {
                    FLog.e("parseInboxMessageForReadTimedChatAck. " + e, TAG, this);
                    return result;
                }
                mediaType = mediaChat.getType();
            }

            result = new Bundle();
            result.putLong("extra_session_id", mSessionId);
            result.putLong("extra_msg_id", msgId);
            result.putString("extra_receiver_msisdn", receiverMsisdn);
            result.putLong("extra_sent_time", sentTime);
            result.putInt("extra_msg_type", msgType);
            if (mediaType != -1) {
                result.putInt("extra_media_type", mediaType);
            }
        } else {
            FLog.i("parseInboxMessageForReadTimedChatAck. Invalid InboxEntry.", TAG, this);
            return result;
        }

        return result;
    }

    /**
     * Builds a recall bundle for type 3 entries. Both the sender and receiver MSISDNs must be
     * non-empty, or null is returned.
     */
    private Bundle parseInboxMessageForRecall(SSMGPB.InboxEntry inboxEntry) {

        Bundle result = null;

        if (inboxEntry != null) {
            long msgId = inboxEntry.getMsgId();
            int msgType = inboxEntry.getMsgType().getNumber();
            long receiverDuid = inboxEntry.getReceiver();
            long sentTime = inboxEntry.getSentTime();
            String chatMsg = inboxEntry.getChatMsg();
            long senderDuid = inboxEntry.getSender();

            if (msgType != 3) {
                FLog.e("parseInboxMessageForRecall. Wrong msgType: " + msgType, TAG, this);
                return result;
            }

            receiverDuid = DuidMasker.unmaskingServiceId(receiverDuid);
            senderDuid = DuidMasker.unmaskingServiceId(senderDuid);

            FLog.i("parseInboxMessageForRecall. senderDuid: " + senderDuid + ", receiverDuid: " + receiverDuid, TAG, this);

            // Only the sender goes through getMsisdnList. The receiver's MSISDN comes from
            // ProfileManager, keyed by the unmasked id as a string.
            ArrayList<Long> duidList = new ArrayList<>();
            duidList.add(senderDuid);

            ArrayList<String> cachedMsisdnList = UserUtils.getMsisdnList(mContext, mDbHandler, duidList, null,
                    (int) DuidMasker.getServiceId(mMyMaskingDuid),
                    DuidMasker.unmaskingServiceId(mMyMaskingDuid));

            if (cachedMsisdnList == null) {
                FLog.e("parseInboxMessageForRecall. Failed to get receiverMsisdn. null cachedMsisdnList", TAG, this);
                return result;
            }

            // Requires exactly one result per requested id, which here means a list of size 1.
            if (cachedMsisdnList.size() != duidList.size()) {
                FLog.e("parseInboxMessageForRecall. Failed to get receiverMsisdn. cachedMsisdnList.size: " +
                        cachedMsisdnList.size() + ", duidList.size: " + duidList.size(), TAG, this);
                return result;
            }
            String receiverMsisdn = ProfileManager.getMsisdn(mContext, String.valueOf(receiverDuid));

            String senderMsisdn = cachedMsisdnList.get(0);

            if (TextUtils.isEmpty(receiverMsisdn) || TextUtils.isEmpty(senderMsisdn)) {
                FLog.e("parseInboxMessageForRecall. receiverMsisdn: " + receiverMsisdn + ", senderMsisdn: " + senderMsisdn, TAG, this);
                return result;
            }

            if (!TextUtils.isEmpty(chatMsg)) {
                FLog.d("parseInboxMessageForRecall. chatMsg: " + chatMsg, TAG, this);
            }

            FLog.i("parseInboxMessageForRecall. msgId: " + msgId + ", senderDuid: " + senderDuid + ", receiverDuid: " + receiverDuid, TAG, this);
            FLog.d("receiverMsisdn: " + receiverMsisdn + ", senderMsisdn: " + senderMsisdn, TAG, this);

            result = new Bundle();
            result.putLong("extra_session_id", mSessionId);
            result.putLong("extra_msg_id", msgId);
            result.putString("extra_receiver_msisdn", receiverMsisdn);
            result.putString("extra_sender_msisdn", senderMsisdn);
            result.putLong("extra_sent_time", sentTime);
            result.putInt("extra_msg_type", msgType);
        } else {
            FLog.e("parseInboxMessageForRecall. Invalid InboxEntry.", TAG, this);
            return result;
        }

        return result;
    }

    /**
     * Builds one answer-back bundle from all watermark entries. Entries are skipped one by one
     * rather than failing the batch: those with msgId 0, those whose user id is this user's, and
     * those without a usable MSISDN. Null is returned when the list is null or empty, or when
     * nothing survives.
     */
    private Bundle parseAnswerBack(List<SSMGPB.WaterMarkEntry> allowChatWMList) {
        Bundle result = null;
        ArrayList<AnswerBackData> answerBackDataList = new ArrayList<>();

        if ((allowChatWMList != null) && (allowChatWMList.size() != 0)) {
            for (SSMGPB.WaterMarkEntry allowChatWatermarkEntry : allowChatWMList) {
                if (allowChatWatermarkEntry.getMsgId() == 0) {
                    FLog.i("parseAnswerBack. Invalid msgId.", TAG, this);
                    continue;
                }
                long receiverDuid = allowChatWatermarkEntry.getUserId();

                // The match is against mMyMaskingDuid as a decimal string of the still-masked id,
                // so it must run before unmasking; once unmasked the id would no longer equal it.
                // A null mMyMaskingDuid never matches, so no entry is skipped on that ground.
                if (TextUtils.equals(mMyMaskingDuid, String.valueOf(receiverDuid))) {
                    FLog.i("parseAnswerBack. Invalid WaterMarkEntry because receiver is me.", TAG, this);
                    continue;
                }

                receiverDuid = DuidMasker.unmaskingServiceId(receiverDuid);
                FLog.i("parseAnswerBack. receiverDuid: " + receiverDuid, TAG, this);

                ArrayList<Long> duidList = new ArrayList<>();
                duidList.add(receiverDuid);

                // One lookup per entry, so a list of n entries makes n getMsisdnList calls.
                ArrayList<String> cachedMsisdnList = UserUtils.getMsisdnList(mContext, mDbHandler, duidList, null,
                        (int) DuidMasker.getServiceId(mMyMaskingDuid),
                        DuidMasker.unmaskingServiceId(mMyMaskingDuid));

                if ((cachedMsisdnList != null) && (cachedMsisdnList.size() != 0)) {
                    if (!TextUtils.isEmpty(cachedMsisdnList.get(0))) {
                        AnswerBackData answerBackData = new AnswerBackData();
                        answerBackData.msgId = allowChatWatermarkEntry.getMsgId();
                        // The watermark timestamp stands in as the sent time.
                        answerBackData.sentTime = allowChatWatermarkEntry.getTimestamp();
                        answerBackData.receiver = cachedMsisdnList.get(0);
                        FLog.i("WaterMarkEntry receiver : " +
                                answerBackData.receiver + ", msgId : " +
                                answerBackData.msgId + ", sentTime : " +
                                answerBackData.sentTime, TAG);

                        answerBackDataList.add(answerBackData);
                    } else {
                        FLog.i("parseAnswerBack. Failed to get receiverMsisdn.", TAG, this);
                    }
                } else {
                    FLog.i("parseAnswerBack. Failed to get receiverMsisdn.", TAG, this);
                }
            }

            if (answerBackDataList.size() == 0) {
                FLog.i("parseAnswerBack. Failed to get AnswerBackDataList. it might be all unread", TAG, this);
            } else {
                result = new Bundle();
                result.putLong("extra_session_id", mSessionId);
                result.putInt("extra_msg_type", 5);
                result.putParcelableArrayList("extra_answer_back", answerBackDataList);
            }
        } else {
            FLog.i("parseAnswerBack. Invalid allowChatWMList.", TAG, this);
        }

        return result;
    }

    /**
     * Same filtering rules as parseAnswerBack, applied to delivery-ack watermarks. The bundle
     * carries type 6.
     */
    private Bundle parseDeliveryAck(List<SSMGPB.WaterMarkEntry> allowChatDAList) {
        Bundle result = null;
        ArrayList<DeliveryAckData> deliveryAckDataList = new ArrayList<>();

        if ((allowChatDAList != null) && (allowChatDAList.size() != 0)) {
            for (SSMGPB.WaterMarkEntry deliveryAckEntry : allowChatDAList) {
                // Entries with msgId 0 are dropped before any lookup.
                if (deliveryAckEntry.getMsgId() == 0) {
                    FLog.i("parseDeliveryAck. Invalid msgId.", TAG, this);
                    continue;
                }

                long receiverDuid = deliveryAckEntry.getUserId();

                if (TextUtils.equals(mMyMaskingDuid, String.valueOf(receiverDuid))) {
                    FLog.i("parseDeliveryAck. Invalid WaterMarkEntry because receiver is me.", TAG, this);
                    continue;
                }

                receiverDuid = DuidMasker.unmaskingServiceId(receiverDuid);
                FLog.i("parseDeliveryAck. receiverDuid: " + receiverDuid, TAG, this);

                ArrayList<Long> duidList = new ArrayList<>();
                duidList.add(receiverDuid);

                ArrayList<String> cachedMsisdnList = UserUtils.getMsisdnList(mContext, mDbHandler, duidList, null,
                        (int) DuidMasker.getServiceId(mMyMaskingDuid),
                        DuidMasker.unmaskingServiceId(mMyMaskingDuid));

                if ((cachedMsisdnList != null) && (cachedMsisdnList.size() != 0)) {
                    if (!TextUtils.isEmpty(cachedMsisdnList.get(0))) {
                        DeliveryAckData deliveryAckData = new DeliveryAckData();
                        deliveryAckData.msgId = deliveryAckEntry.getMsgId();
                        deliveryAckData.sentTime = deliveryAckEntry.getTimestamp();
                        deliveryAckData.receiver = cachedMsisdnList.get(0);
                        FLog.i("deliveryAckEntry receiver : " + deliveryAckData.receiver + ", msgId : " +
                                deliveryAckData.msgId + ", sentTime : " + deliveryAckData.sentTime, TAG);
                        deliveryAckDataList.add(deliveryAckData);
                    } else {
                        FLog.i("parseDeliveryAck. Failed to get receiverMsisdn.", TAG, this);
                    }
                } else {
                    FLog.i("parseDeliveryAck. Failed to get receiverMsisdn.", TAG, this);
                }
            }

            if (deliveryAckDataList.size() == 0) {
                FLog.i("parseDeliveryAck. Failed to get deliveryAckDataList. it might be all undelivered", TAG, this);
            } else {
                result = new Bundle();
                result.putLong("extra_session_id", mSessionId);
                result.putInt("extra_msg_type", 6);
                result.putParcelableArrayList("extra_answer_back", deliveryAckDataList);
            }
        } else {
            FLog.i("parseDeliveryAck. Invalid allowChatDAList.", TAG, this);
        }

        return result;
    }

    /**
     * Reports whether this exact (msgId, msgType, senderId) triple was recorded by putMsgId.
     * Out-of-range input returns false, the same answer as "not seen". That covers a msgId of 0 or
     * below, a msgType outside 0..6, or a senderId of 0, so such input is never reported as a
     * duplicate.
     */
    private boolean hasMsgId(long msgId, int msgType, long senderId) {
        FLog.i("hasMsgId, msgId : " + msgId + ",msgType :" + msgType + ",senderId : " + senderId, TAG, this);
        if ((msgId <= 0) || (msgType < 0) || (msgType > 6) || (senderId == 0))
            return false;

        boolean isDuplicated = false;
        // One msgId can hold several entries that differ by type or sender. Only a match on both
        // type and sender counts as a duplicate.
        ArrayList<MessageEntry> msgEntryList = mMsgMap.get(msgId);

        if (msgEntryList != null) {
            for (MessageEntry msgEntry : msgEntryList) {
                if ((msgEntry.msgType == msgType) && (msgEntry.senderId == senderId))
                    isDuplicated = true;
            }
        }

        return isDuplicated;
    }

    /**
     * Records the triple after the same range check as hasMsgId, so anything hasMsgId rejects is
     * never stored. Repeats are not filtered here: two calls with the same triple add two equal
     * entries.
     */
    private void putMsgId(long msgId, int msgType, long senderId) {

        if ((msgId <= 0) || (msgType < 0) || (msgType > 6) || (senderId == 0))
            return;

        MessageEntry msgEntry = new MessageEntry();
        msgEntry.msgType = msgType;
        msgEntry.senderId = senderId;

        ArrayList<MessageEntry> msgEntryList = mMsgMap.get(msgId);

        // The list for a msgId is created on first use and appended to afterwards.
        if (msgEntryList == null) {
            ArrayList<MessageEntry> insert = new ArrayList<>();
            insert.add(msgEntry);
            mMsgMap.put(msgId, insert);
        } else {
            msgEntryList.add(msgEntry);
        }
    }

    public long getThreadId() {
        return mThreadId;
    }

    /**
     * Linear scan over mNormalChatMsgIds. A negative id returns false without scanning, while 0 is
     * still searched.
     */
    public boolean hasNormalChatMsgId(long msgId) {
        if(msgId < 0)
            return false;

        for (long id : mNormalChatMsgIds) {
            if (id == msgId)
                return true;
        }

        return false;
    }

}
