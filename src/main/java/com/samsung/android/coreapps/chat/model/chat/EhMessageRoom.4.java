package com.samsung.android.coreapps.chat.model.chat;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.samsung.android.coreapps.chat.ChangeMemberData;
import com.samsung.android.coreapps.chat.db.DBHandler;
import com.samsung.android.coreapps.chat.model.profile.ProfileManager;
import com.samsung.android.coreapps.chat.server.message.SSMGPB;
import com.samsung.android.coreapps.chat.transaction.FileTransactionManager;
import com.samsung.android.coreapps.chat.util.DuidMasker;
import com.samsung.android.coreapps.chat.util.UserUtils;
import com.samsung.android.coreapps.common.util.FLog;

import java.util.ArrayList;

public class EhMessageRoom {
    private static String TAG = EhMessageRoom.class.getSimpleName();

    private final Context mContext;
    private String mMyMaskingDuid;
    private DBHandler mDbHandler;

    private String mMyMsisdn;
    public long mSessionId;
    private SSMGPB.ChatType mChatType;


   private Bundle parseInboxMessage(SSMGPB.InboxEntry inboxMessage, boolean shouldCheckGroupChatType) {
        if (inboxMessage == null) {
            FLog.i("parseInboxMessage. Invalid InboxMessage.", TAG, this);
            return null;
        }

        final long msgId = inboxMessage.getMsgId();
        final int msgType = inboxMessage.getMsgType().getNumber();
        final long sentTime = inboxMessage.getSentTime();
        long senderDuid = inboxMessage.getSender();
        String chatMsg = inboxMessage.getChatMsg();

        FLog.i("parseInboxMessage. msgId: " + msgId + ", msgType: " + msgType, TAG, this);

        // The duplicate check and the record below both key on the sender id as received, before
        // it is unmasked. Keep both calls on the same form of the id, or repeats will no longer
        // match.
        if (hasMsgId(msgId, msgType, senderDuid)) {
            FLog.i("Discard same message, msgId : " + msgId + ", msgType : " + msgType + ", senderDuid : " + senderDuid, TAG, this);
            return null;
        }

        // This records the message as seen before any validation. A message later rejected for an
        // empty body, a failed msisdn lookup or bad JSON stays recorded, so a redelivery of it is
        // discarded above.
        putMsgId(msgId, msgType, senderDuid);

        senderDuid = DuidMasker.unmaskingServiceId(senderDuid);

        FLog.i("parseInboxMessage. senderDuid: " + senderDuid, TAG, this);

        if (TextUtils.isEmpty(chatMsg)) {
            FLog.i("parseInboxMessage. Invalid ChatMsg.", TAG, this);
            return null;
        }

        FLog.d("parseInboxMessage. chatMsg: " + chatMsg, TAG, this);

        String senderMsisdn = null;
        ArrayList<Long> duidList = new ArrayList<>();
        duidList.add(senderDuid);

        // The service id and the unmasked form of my own id both come from mMyMaskingDuid. Only
        // the first returned msisdn is used, since the list holds just the sender.
        ArrayList<String> msisdnList =
                UserUtils.getMsisdnList(mContext, mDbHandler, duidList, null, (int) DuidMasker.getServiceId(mMyMaskingDuid), DuidMasker.unmaskingServiceId(mMyMaskingDuid));
        if (msisdnList == null || msisdnList.size() == 0 || TextUtils.isEmpty(msisdnList.get(0))) {
            FLog.i("parseInboxMessage. Failed to get senderMsisdn.", TAG, this);
            return null;
        } else {
            senderMsisdn = msisdnList.get(0);
        }

        // -1 means the entry has no TTL. Both TTL extras are then left out of the bundle.
        int msgTtl = -1;
        if (inboxMessage.hasMsgTtl()) {
            msgTtl = inboxMessage.getMsgTtl();
        }

        FLog.i("parseInboxMessage. msgTtl: " + msgTtl, TAG, this);

        int mediaType = -1;
        Uri mediaUri = null;
        ArrayList<String> shopContentIdList = null;
        String url = null;
        String latitude = null;
        String longitude = null;

        // Only message type 1 is unpacked. Every other type passes chatMsg through unchanged.
        switch (msgType) {
            // Media message: the chat message carries a MediaChat as JSON.
            case 1:
                Gson gson = new Gson();

                MediaChat mediaChat = null;
                try {
                    mediaChat = gson.fromJson(chatMsg, MediaChat.class);
                } catch (JsonSyntaxException e) {
                    FLog.e("parseInboxMessage. " + e, TAG, this);
                    return null;
                }

                if (mediaChat == null) {
                    FLog.i("parseInboxMessage. Invalid MediaChat.", TAG, this);
                    return null;
                }

                // An empty caption becomes null, so extra_chat_msg is omitted for a media message
                // without text.
                chatMsg = !TextUtils.isEmpty(mediaChat.getMessage()) ? mediaChat.getMessage() : null;
                url = mediaChat.getUrl();
                mediaType = mediaChat.getType();

                FLog.i("parseInboxMessage. mediaType: " + mediaType, TAG, this);

                switch (mediaType) {
                    case 0:
                        // Media type 0 needs its file contents stored first. A null Uri rejects
                        // the whole message.
                        mediaUri = FileTransactionManager.insert(mediaChat.getFileContents(), senderDuid);
                        if (mediaUri == null) {
                            FLog.i("parseInboxMessage. Invalid mediaUri.", TAG, this);
                            return null;
                        }
                        break;

                    case 1:
                        shopContentIdList = mediaChat.getShopContentIds();
                        if (shopContentIdList == null || shopContentIdList.size() == 0) {
                            FLog.i("parseInboxMessage. Invalid shopContentIdList.", TAG, this);
                            return null;
                        }

                        // The result of each query is never read. The cursor is only opened and
                        // closed for every sticker id.
                        Uri sticker_uri = Uri.parse("content://com.sec.orca.shopagent.provider/sticker_item/sticker_frame_path/");
                        for (String shopContentId : shopContentIdList) {
                            Uri stickerItemUri = sticker_uri.buildUpon().appendPath(shopContentId).build();
                            FLog.i("Check and download stickers if not available locally. Sticker id: " + shopContentId, TAG);
                            Cursor sticker_cursor = mContext.getContentResolver().query(stickerItemUri, null, null, null, null);
                            if (sticker_cursor != null) {
                                sticker_cursor.close();
                            }                        }
                            break;

                    case 2:
                        latitude = mediaChat.getLatitude();
                        longitude = mediaChat.getLongitude();
                        break;

                    default:
                        break;
                }

                break;

            default:
                break;
        }

        // The chat type is taken from the first message that gets this far and is kept afterwards.
        // Later messages never replace it.
        if (mChatType == null) {
            mChatType = inboxMessage.getChatType();
        }

        Bundle bundle = new Bundle();
        bundle.putLong("extra_session_id", mSessionId);
        bundle.putInt("extra_chat_type", mChatType.getNumber());
        bundle.putLong("extra_msg_id", msgId);
        bundle.putInt("extra_msg_type", msgType);
        bundle.putLong("extra_sent_time", sentTime);
        bundle.putString("extra_sender_msisdn", senderMsisdn);

        if (!TextUtils.isEmpty(chatMsg)) {
            bundle.putString("extra_chat_msg", chatMsg);
        }

        if (msgTtl != -1) {
            bundle.putInt("extra_msg_ttl", msgTtl);
            bundle.putLong("extra_bomb_ttl", msgTtl);
        }

        // mediaType stays -1 unless a media message was parsed, so non-media messages carry no
        // media type.
        if (mediaType >= 0) {
            bundle.putInt("extra_media_type", mediaType);
        }

        if (mediaUri != null) {
            bundle.putParcelable("extra_media_uri", mediaUri);

            try {
                // parseId fails for a Uri that does not end in a numeric id. Then only media_id is
                // dropped, and extra_media_uri is still sent.
                long media_id = ContentUris.parseId(mediaUri);
                bundle.putLong("media_id", media_id);
            } catch (UnsupportedOperationException e) {
                FLog.e("parseInboxMessage. " + e.toString(), TAG);

            } catch (NumberFormatException e) {
                FLog.e("parseInboxMessage. " + e.toString(), TAG);
            }
        }

        if (shopContentIdList != null && shopContentIdList.size() > 0) {
            bundle.putStringArrayList("extra_shop_content_id_list", shopContentIdList);
        }

        if (!TextUtils.isEmpty(url)) {
            bundle.putString("extra_url", url);
        }

        // A location is sent only when both coordinates are present. A half location is dropped.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            bundle.putString("extra_latitude", latitude);
            bundle.putString("extra_longitude", longitude);
        }

        return bundle;
    }

    private Bundle parseInboxMessageForNoti(SSMGPB.InboxEntry inboxMessage) {
        if (inboxMessage == null) {
            FLog.i("parseInboxMessageForNoti. Invalid InboxMessage.", TAG, this);
            return null;
        }

        final long msgId = inboxMessage.getMsgId();
        final int msgType = inboxMessage.getMsgType().getNumber();
        long senderDuid = inboxMessage.getSender();
        final long sentTime = inboxMessage.getSentTime();
        final String notiMsg = inboxMessage.getChatMsg();

        FLog.i("parseInboxMessageForNoti. msgId: " + msgId + ", senderMaskingDuid: " + senderDuid, TAG, this);

        // Only notification messages are handled here.
        if (msgType != 4) {
            FLog.i("parseInboxMessageForNoti. Skip InboxMessage. msgType: " + msgType, TAG, this);
            return null;
        }

        // The type check above runs first, so only type-4 entries are recorded by this method.
        if (hasMsgId(msgId, msgType, senderDuid)) {
            FLog.i("parseInboxMessageForNoti. Discard same notiMessage msgId: " + msgId + ", senderMaskingDuid: " + senderDuid, TAG, this);
            return null;
        }

        putMsgId(msgId, msgType, senderDuid);

        if (TextUtils.isEmpty(notiMsg)) {
            FLog.i("parseInboxMessageForNoti. Invalid ChatMsg.", TAG, this);
            return null;
        }

        Gson gson = new Gson();

        NotiMessage[] notiMsgArray;
        try {
            // The body is a JSON array. One inbox entry can carry several notifications.
            notiMsgArray = gson.fromJson(notiMsg, NotiMessage[].class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }

        senderDuid = DuidMasker.unmaskingServiceId(senderDuid);

        FLog.i("parseInboxMessageForNoti. senderUnmaskingDuid: " + senderDuid, TAG, this);

        String my_duid = DuidMasker.unmaskingServiceId(mMyMaskingDuid);

        // Look up my msisdn if it is not known yet.
        if (TextUtils.isEmpty(mMyMsisdn)) {
            mMyMsisdn = ProfileManager.getMsisdn(mContext, my_duid);
        }

        ArrayList<ChangeMemberData> changeMemberDataList = null;
        String chatRoomMetaChangerMsisdn = null;
        String chatRoomTitle = null;
        int chatRoomMsgTtl = -1;

        // The user DB is updated from every notification in the array. This includes entries that
        // the loop below skips or ignores.
        updateUserDBfromNoti(notiMsgArray);

        for (NotiMessage notiMessage : notiMsgArray) {
            FLog.d("parseInboxMessageForNoti. notiMessage: " + notiMessage, TAG, this);

            // A title or TTL update stops the scan. Member entries seen before it are collected
            // but not returned, because the title and TTL bundles take precedence below.
            if (TextUtils.equals(notiMessage.type, "CHATROOM_TITLE_UPDATED")) {
                chatRoomMetaChangerMsisdn = notiMessage.data1;
                chatRoomTitle = notiMessage.data2;
                break;
            }

            if (TextUtils.equals(notiMessage.type, "CHATROOM_MSG_TTL_UPDATED")) {
                chatRoomMetaChangerMsisdn = notiMessage.data1;

                if (!TextUtils.isEmpty(notiMessage.data2)) {
                    try {
                        // A TTL that does not parse leaves chatRoomMsgTtl at -1. No TTL bundle is
                        // built then.
                        chatRoomMsgTtl = Integer.parseInt(notiMessage.data2);
                    } catch (NumberFormatException e) {
                        FLog.e("parseInboxMessageForNoti. " + e, TAG, this);
                    }
                }

                break;
            }

            // Does not need to handle any kind of noti msg about me, except ENTER noti msg.
            if (TextUtils.equals(notiMessage.data1, mMyMsisdn)
                    && !TextUtils.equals(notiMessage.type, "ENTER")) {
                FLog.i("parseInboxMessageForNoti. Skip notiMessage about me. notiMessage.type: " + notiMessage.type, TAG, this);
                FLog.d("notiMessage.data1: " + notiMessage.data1 + ", mMyMsisdn: " + mMyMsisdn, TAG, this);
                continue;
            }

            ChangeMemberData changeMemberData = new ChangeMemberData();
            changeMemberData.memberMsisdn = notiMessage.data1;

            // Status codes map ENTER=0, LEAVE=1, DEREGISTERED=2, CHATROOM_MEMBER=3, ENABLED=4,
            // DISABLED=5, EXPELLED=6. Any other type is dropped.
            if (TextUtils.equals(notiMessage.type, "ENTER")) {
                changeMemberData.status = 0;
            } else if (TextUtils.equals(notiMessage.type, "LEAVE")) {
                changeMemberData.status = 1;
            } else if (TextUtils.equals(notiMessage.type, "DEREGISTERED")) {
                changeMemberData.status = 2;
            } else if (TextUtils.equals(notiMessage.type, "CHATROOM_MEMBER")) {
                changeMemberData.status = 3;
            } else if (TextUtils.equals(notiMessage.type, "ENABLED")) {
                changeMemberData.status = 4;
            } else if (TextUtils.equals(notiMessage.type, "DISABLED")) {
                changeMemberData.status = 5;
            } else if (TextUtils.equals(notiMessage.type, "EXPELLED")) {
                changeMemberData.status = 6;
            } else {
                FLog.i("parseInboxMessageForNoti. Unknown notiMessage.type.", TAG, this);
                continue;
            }

            FLog.i("parseInboxMessageForNoti. notiMessage Type: " + notiMessage.type + ", userId: " + notiMessage.userId, TAG, this);

            // The list is created only when a member change is kept. If it stays null, the method
            // returns null.
            if (changeMemberDataList == null) {
                changeMemberDataList = new ArrayList<>();
            }
            changeMemberDataList.add(changeMemberData);
        }

        // Precedence is title update first, then TTL update, then member changes. A title update
        // needs both the changer and a non-empty title.
        if (!TextUtils.isEmpty(chatRoomMetaChangerMsisdn) && !TextUtils.isEmpty(chatRoomTitle)) {
            if (mChatType == null) {
                mChatType = inboxMessage.getChatType();
            }

            Bundle bundle = new Bundle();
            bundle.putInt("extra_msg_type", msgType);
            bundle.putLong("extra_session_id", mSessionId);
            bundle.putInt("extra_chat_type", mChatType.getNumber());
            bundle.putString("extra_imsi", ProfileManager.getImsi(mContext, my_duid));

            bundle.putString("extra_msisdn", chatRoomMetaChangerMsisdn);
            bundle.putString("extra_title", chatRoomTitle);

            FLog.i("parseInboxMessageForNoti. Put chatRoomTitle: " + chatRoomTitle, TAG, this);

            return bundle;

        } else if (!TextUtils.isEmpty(chatRoomMetaChangerMsisdn) && chatRoomMsgTtl != -1) {
            if (mChatType == null) {
                mChatType = inboxMessage.getChatType();
            }

            Bundle bundle = new Bundle();
            bundle.putInt("extra_msg_type", msgType);
            bundle.putLong("extra_session_id", mSessionId);
            bundle.putInt("extra_chat_type", mChatType.getNumber());
            bundle.putString("extra_imsi", ProfileManager.getImsi(mContext, my_duid));

            bundle.putString("extra_msisdn", chatRoomMetaChangerMsisdn);
            bundle.putInt("extra_msg_ttl", chatRoomMsgTtl);

            FLog.i("parseInboxMessageForNoti. Put chatRoomMsgTtl: " + chatRoomMsgTtl, TAG, this);

            return bundle;
        }

        if (changeMemberDataList != null) {
            String senderMsisdn = null;

            // Only the first member change decides whether the inviter is looked up. When that
            // change is an ENTER, the sender is the inviter. A zero unmasked sender id then
            // rejects the whole entry.
            if (changeMemberDataList.get(0).status == 0) {
                if (senderDuid == 0L) {
                    FLog.i("parseInboxMessageForNoti. Invalid senderUnmaskingDuid.", TAG, this);
                    return null;
                }

                ArrayList<Long> duidList = new ArrayList<>();
                duidList.add(senderDuid);

                ArrayList<String> msisdnList = UserUtils.getMsisdnList(mContext, mDbHandler, duidList, null, (int) DuidMasker.getServiceId(mMyMaskingDuid), DuidMasker.unmaskingServiceId(mMyMaskingDuid));
                if (msisdnList == null || msisdnList.size() == 0 || TextUtils.isEmpty(msisdnList.get(0))) {
                    FLog.i("parseInboxMessageForNoti. Failed to get senderMsisdn.", TAG, this);
                    return null;
                }

                senderMsisdn = msisdnList.get(0);
            }

            if (mChatType == null) {
                mChatType = inboxMessage.getChatType();
            }

            Bundle bundle = new Bundle();
            bundle.putLong("extra_session_id", mSessionId);
            bundle.putInt("extra_chat_type", mChatType.getNumber());

            bundle.putLong("extra_msg_id", msgId);
            bundle.putInt("extra_msg_type", msgType);
            bundle.putLong("extra_sent_time", sentTime);
            bundle.putParcelableArrayList("extra_change_member", changeMemberDataList);

            for (ChangeMemberData changeMemberData : changeMemberDataList) {
                FLog.d("parseInboxMessageForNoti. Put changeMemberData with memberMsisdn: " + changeMemberData.memberMsisdn + ", status: " + changeMemberData.status + ", data1: " + changeMemberData.data1, TAG, this);
            }

            bundle.putString("extra_imsi", ProfileManager.getImsi(mContext, my_duid));

            // extra_inviter is present only when the first member change was an ENTER and its
            // lookup succeeded.
            if (!TextUtils.isEmpty(senderMsisdn)) {
                bundle.putString("extra_inviter", senderMsisdn);
            }

            return bundle;
        }

        return null;
    }

}
