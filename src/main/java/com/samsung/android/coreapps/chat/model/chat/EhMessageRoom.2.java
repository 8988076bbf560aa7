package com.samsung.android.coreapps.chat.model.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.samsung.android.coreapps.chat.ReadMessageItem;
import com.samsung.android.coreapps.chat.db.DBHandler;
import com.samsung.android.coreapps.chat.server.message.SSMGPB;
import com.samsung.android.coreapps.chat.server.message.SSMGPB.AllowChatRequest;
import com.samsung.android.coreapps.chat.server.message.SSMGPB.ChatMessageParam;
import com.samsung.android.coreapps.chat.server.message.SSMGPB.ChatRequest;
import com.samsung.android.coreapps.chat.server.message.SSMGPB.ChatType;
import com.samsung.android.coreapps.chat.server.message.SSMGPB.CreateChatroomRequest;
import com.samsung.android.coreapps.chat.server.message.SSMGPB.InboxEntry;
import com.samsung.android.coreapps.chat.server.message.SSMGPB.MsgType;
import com.samsung.android.coreapps.chat.server.message.SSMGPB.ReadMessageRequest;
import com.samsung.android.coreapps.chat.server.message.SSMGPB.UnsealMessageRequest;
import com.samsung.android.coreapps.chat.util.DuidMasker;
import com.samsung.android.coreapps.chat.util.TimerUtils;
import com.samsung.android.coreapps.chat.util.UserUtils;
import com.samsung.android.coreapps.common.util.FLog;

import java.util.ArrayList;

/**
 * One chat room's request sender. Each send method validates the Message bundle and builds a
 * protobuf request. It then arms a timeout timer and writes the bytes on the TCP channel of
 * mMyMaskingDuid. Every method returns -3 on invalid input.
 */
public class EhMessageRoom {
  private final Context mContext;
  private SSMGPB.ChatType mChatType;
  private String mMyMaskingDuid;
  /**
   * Used as the chatroom id in normal, read and timed-read requests and put into every timeout
   * timer bundle.
   */
  public long mSessionId;
  private ArrayList<Long> mInitChatDuidList = null;
  private DBHandler mDbHandler;
  private static String TAG = EhMessageRoom.class.getSimpleName();

  /**
   * Builds a CreateChatroomRequest for the members in mInitChatDuidList. Requires extra_req_id,
   * extra_chat_type and extra_thread_id, and a chat type that ChatType recognises.
   */
  private int sendInitChatRequest(Message msg) {
      if (msg == null) {
          FLog.i("sendInitChatRequest. Invalid Message.", TAG, this);
          return -3;
      }

      Bundle data = msg.getData();
      if (data == null) {
          FLog.i("sendInitChatRequest. Message has null data.", TAG, this);
          return -3;
      }

      if (!data.containsKey("extra_req_id")) {
          FLog.i("sendInitChatRequest. No extra_req_id", TAG, this);
          return -3;
      }

      if (!data.containsKey("extra_chat_type")) {
          FLog.i("sendInitChatRequest. No extra_chat_type", TAG, this);
          return -3;
      }

      ChatType chatType = ChatType.valueOf(data.getInt("extra_chat_type"));
      if (chatType == null) {
          FLog.i("sendInitChatRequest. Invalid chatType.", TAG, this);
          return -3;
      }

      // extra_thread_id must be present, although its value is not read here.
      if (!data.containsKey("extra_thread_id")) {
          FLog.i("sendInitChatRequest. No extra_thread_id", TAG, this);
          return -3;
      }

      // ready
      long reqId = data.getLong("extra_req_id");
      int chatTypeInt = data.getInt("extra_chat_type");
      String chatRoomTitle = data.getString("extra_title");
      int serviceId = data.getInt("service_id", 1);

      // Members must be stored in mInitChatDuidList before this call; an empty or null list
      // rejects the request.
      if (mInitChatDuidList == null || mInitChatDuidList.size() == 0) {
          FLog.e("sendInitChatRequest. No chatroom member.", TAG, this);
          return -3;
      }

      ArrayList<Long> receiverMaskingDuidList = new ArrayList<>();
      for (long receiverDuid : mInitChatDuidList) {
          // Each member DUID is masked with the request's service id, which defaults to 1 when
          // service_id is absent.
          receiverMaskingDuidList.add(DuidMasker.maskingServiceId(receiverDuid, serviceId));
      }

      // build
      CreateChatroomRequest.Builder builder = CreateChatroomRequest.newBuilder();
      builder.setRequestId(reqId)
              .setChatType(ChatType.valueOf(chatTypeInt))
              .addAllReceivers(receiverMaskingDuidList);

      // An empty or null title is omitted rather than sent as an empty string.
      if (!TextUtils.isEmpty(chatRoomTitle)) {
          builder.setChatroomTitle(chatRoomTitle);
      }

      FLog.i("sendInitChatRequest."
              + " myMaskingDuid: " + mMyMaskingDuid
              + ", svcId: " + serviceId
              + ", reqId: " + builder.getRequestId()
              + ", chatType: " + builder.getChatType()
              + ", receiverMaskingDuidList: " + builder.getReceiversList()
              + ", hasChatRoomTitle: " + builder.hasChatroomTitle(), TAG, this);
      // The title goes only to the debug log; the info log records just whether it is set.
      FLog.d("sendInitChatRequest. chatRoomTitle: " + builder.getChatroomTitle(), TAG, this);

      // send
      byte[] sendData = builder.build().toByteArray();
      int ret;
      // The timeout is 30000, doubled to 60000 when the channel for mMyMaskingDuid is not
      // connected yet. This allows extra time for connecting before the reply.
      long timeout = 30000L;
      if (!TcpChannelManager.getInstance().isConnected(mMyMaskingDuid)) {
          timeout += 30000L;
      }
      Bundle timerBundle = new Bundle();
      timerBundle.putLong("extra_session_id", mSessionId);
      // The timer is armed before the write and keyed by reqId. Its bundle holds this room's
      // session id so that ACTION_TIME_OUT can be matched back to the room.
      TimerUtils.setTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", timerBundle, reqId, timeout);
      // Returns whatever the channel write returns; every validation failure above returns -3
      // instead.
      ret = TcpChannelManager.getInstance().write(mMyMaskingDuid, 8, sendData, reqId);

      return ret;
  }

  /**
   * Builds an AllowChatRequest. The chatroom id comes from a PushEntry in msg.obj when one is
   * attached, otherwise from extra_session_id. At most 10 entries are asked for, together with
   * read acks, an ordered member list and room metadata.
   */
  private int sendAllowChatRequest(Message msg) {
      if (msg == null) {
          FLog.i("sendAllowChatRequest. Invalid Message.", TAG, this);
          return -3;
      }

      Bundle data = msg.getData();
      if (data == null) {
          FLog.i("sendAllowChatRequest. Message has null data.", TAG, this);
          return -3;
      }

      if (!data.containsKey("extra_req_id")) {
          FLog.i("sendAllowChatRequest. No extra_req_id", TAG, this);
          return -3;
      }

      long sessionId;
      // A PushEntry must carry a non-empty sessionID and senderID and a chat type that ChatType
      // recognises.
      if (msg.obj != null) {
          PushEntry push = (PushEntry) msg.obj;
          if (push == null) {
              FLog.i("sendAllowChatRequest. Message has null obj.", TAG, this);
              return -3;
          }
          if (TextUtils.isEmpty(push.sessionID)) {
              FLog.i("sendAllowChatRequest. Invalid sessionId.", TAG, this);
              return -3;
          }
          if (push.chatType == null) {
              FLog.i("sendAllowChatRequest. Null chatType.", TAG, this);
              return -3;
          }
          ChatType chatType = ChatType.valueOf(push.chatType.intValue());
          if (chatType == null) {
              FLog.i("sendAllowChatRequest. Invalid chatType.", TAG, this);
              return -3;
          }
          if (TextUtils.isEmpty(push.senderID)) {
              FLog.i("sendAllowChatRequest. Invalid senderId.", TAG, this);
              return -3;
          }
          // A non-numeric sessionID makes parseLong throw NumberFormatException, which is not
          // caught here.
          sessionId = Long.parseLong(push.sessionID);
      } else {
          // Without a PushEntry the chatroom id comes from the bundle and is -1 when
          // extra_session_id is absent.
          sessionId = data.getLong("extra_session_id", -1L);
      }

      long reqId = data.getLong("extra_req_id");
      int maxCount = 10;

      AllowChatRequest.Builder builder = AllowChatRequest.newBuilder();
      builder.setRequestId(reqId)
              .setChatroomId(sessionId)
              .setMaxCount(maxCount)
              .setNeedReadAck(true)
              .setNeedOrderedChatroomMemberList(true)
              .setNeedChatroomMeta(true);
      // When the room's chat type number is 1, needDeliveryAck is left unset, which reads back as
      // false in the log.
      if (mChatType != null && mChatType.getNumber() == 1) {
          FLog.i("sendAllowChatRequest. don't request setNeedDeliveryAck", TAG, this);
      } else {
          builder.setNeedDeliveryAck(true);
      }
      // Only what == 10004 marks the allow as automatic; every other caller counts as
      // app-triggered.
      if (msg.what == 10004) {
          builder.setIsAutoAllow(true);
      } else {
          FLog.i("sendAllowChatRequest. triggered by app", TAG, this);
      }

      FLog.i("sendAllowChatRequest."
              + " myMaskingDuid: " + mMyMaskingDuid
              + ", reqId: " + builder.getRequestId()
              + ", sessionId: " + builder.getChatroomId()
              + ", maxCount: " + builder.getMaxCount()
              + ", needReadAck: " + builder.getNeedReadAck()
              + ", needDeliveryAck: " + builder.getNeedDeliveryAck()
              + ", needOrderedChatroomMemberList: " + builder.getNeedOrderedChatroomMemberList(), TAG, this);

      // send
      byte[] sendData = builder.build().toByteArray();
      int ret;
      long timeout = 30000L;
      if (!TcpChannelManager.getInstance().isConnected(mMyMaskingDuid)) {
          timeout += 30000L;
      }
      Bundle timerBundle = new Bundle();
      // The timer carries mSessionId, not the sessionId sent above, so for a push-driven allow the
      // two can differ.
      timerBundle.putLong("extra_session_id", mSessionId);
      TimerUtils.setTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", timerBundle, reqId, timeout);
      ret = TcpChannelManager.getInstance().write(mMyMaskingDuid, 12, sendData, reqId);

      return ret;
  }

  /**
   * Sends one chat message to this room, using mSessionId as the chatroom id.
   */
  private int sendNormalChatRequest(Message msg) {
      if (msg == null) {
          FLog.i("sendNormalChatRequest. Invalid Message.", TAG, this);
          return -3;
      }

      Bundle data = msg.getData();
      if (data == null) {
          FLog.i("sendNormalChatRequest. Message has null data.", TAG, this);
          return -3;
      }

      if (!data.containsKey("extra_req_id")) {
          FLog.i("sendNormalChatRequest. No extra_req_id", TAG, this);
          return -3;
      }

      if (!data.containsKey("extra_msg_id")) {
          FLog.i("sendNormalChatRequest. No extra_msg_id", TAG, this);
          return -3;
      }

      ChatType chatType = ChatType.valueOf(data.getInt("extra_chat_type"));
      if (chatType == null) {
          FLog.i("sendNormalChatRequest. Invalid chatType.", TAG, this);
          return -3;
      }

      if (!data.containsKey("extra_msg_type")) {
          FLog.i("sendNormalChatRequest. No extra_msg_type", TAG, this);
          return -3;
      }

      if (!data.containsKey("extra_chat_msg")) {
          FLog.i("sendNormalChatRequest. No extra_chat_msg", TAG, this);
          return -3;
      }

      if (!data.containsKey("extra_thread_id")) {
          FLog.i("sendNormalChatRequest. No extra_thread_id", TAG, this);
          return -3;
      }

      // ready
      long reqId = data.getLong("extra_req_id");
      long msgId = data.getLong("extra_msg_id");
      data.getInt("extra_chat_type");
      int msgType = data.getInt("extra_msg_type");
      String chatMsg = data.getString("extra_chat_msg");
      long bombTtl = data.getLong("extra_bomb_ttl", -1L);
      int msgTtl = data.getInt("extra_msg_ttl", -1);
      int serviceId = data.getInt("service_id", 1);

      // build
      ChatMessageParam.Builder chatMessageParamBuilder = ChatMessageParam.newBuilder();
      chatMessageParamBuilder.setMsgId(msgId)
              .setMsgType(MsgType.valueOf(msgType))
              .setChatMsg(chatMsg);
      // A bomb TTL is used only when no message TTL was given, and the long is cast to int. For
      // example, extra_bomb_ttl 3600 with no extra_msg_ttl sends msgTtl 3600; if both are set,
      // extra_msg_ttl wins.
      if (bombTtl != -1L && msgTtl == -1) {
          FLog.i("sendNormalChatRequest. msgTtl is set from extra_bomb_ttl", TAG);
          msgTtl = (int) bombTtl;
      }
      // -1 means no TTL, so the field is left out of the request; the log below then prints -1.
      if (msgTtl != -1) {
          chatMessageParamBuilder.setMsgTtl(msgTtl);
      }

      ChatRequest.Builder builder = ChatRequest.newBuilder();
      builder.setRequestId(reqId)
              .setChatroomId(mSessionId)
              .addChatMessageParams(chatMessageParamBuilder);

      FLog.i("sendNormalChatRequest."
              + " myMaskingDuid: " + mMyMaskingDuid
              + ", svcId: " + serviceId
              + ", reqId: " + builder.getRequestId()
              + ", sessionId: " + builder.getChatroomId()
              + ", msgId: " + chatMessageParamBuilder.getMsgId()
              + ", msgType: " + chatMessageParamBuilder.getMsgType()
              + ", hasChatMsg: " + chatMessageParamBuilder.hasChatMsg()
              + ", msgTtl: " + (chatMessageParamBuilder.hasMsgTtl() ? chatMessageParamBuilder.getMsgTtl() : msgTtl), TAG, this);
      // The message body goes only to the debug log; the info log records just whether it is set.
      FLog.d("sendNormalChatRequest. chatMsg: " + chatMessageParamBuilder.getChatMsg(), TAG, this);

      // send
      byte[] sendData = builder.build().toByteArray();
      int ret;
      long timeout = 30000L;
      if (!TcpChannelManager.getInstance().isConnected(mMyMaskingDuid)) {
          timeout += 30000L;
      }
      Bundle timerBundle = new Bundle();
      timerBundle.putLong("extra_session_id", mSessionId);
      TimerUtils.setTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", timerBundle, reqId, timeout);
      ret = TcpChannelManager.getInstance().write(mMyMaskingDuid, 10, sendData, reqId);

      return ret;
  }

  /**
   * Reports one received message as read. The sender is resolved from its MSISDN to a masked DUID.
   */
  private int sendReadChatRequest(Message msg) {
      if (msg == null) {
          FLog.i("sendReadChatRequest. Invalid Message.", TAG, this);
          return -3;
      }

      Bundle data = msg.getData();
      if (data == null) {
          FLog.i("sendReadChatRequest. Message has null data.", TAG, this);
          return -3;
      }

      if (!data.containsKey("extra_req_id")) {
          FLog.i("sendReadChatRequest. No extra_req_id", TAG, this);
          return -3;
      }

      if (!data.containsKey("extra_read_message_item")) {
          FLog.i("sendReadChatRequest. No extra_read_message_item", TAG, this);
          return -3;
      }

      // ready
      long reqId = data.getLong("extra_req_id");
      ReadMessageItem readMessageItem = (ReadMessageItem) data.getParcelable("extra_read_message_item");
      int serviceId = data.getInt("service_id", 1);

      if (readMessageItem == null) {
          FLog.i("sendReadChatRequest. Invalid ReadMessageItem.", TAG, this);
          return -3;
      }

      String senderMsisdn = readMessageItem.senderMsisdn;
      if (TextUtils.isEmpty(senderMsisdn)) {
          FLog.i("sendReadChatRequest. ReadMessageItem has invalid senderMsisdn.", TAG, this);
          return -3;
      }

      ArrayList<Long> senderDuidList;
      ArrayList<String> msisdnList;
      if (senderMsisdn.contains("+")) {
          // Only the first character is removed, so the '+' is expected to lead. For example,
          // "+15550100" becomes "15550100" before the DUID lookup.
          senderMsisdn = senderMsisdn.substring(1);
      }
      msisdnList = new ArrayList<>();
      msisdnList.add(senderMsisdn);
      senderDuidList = UserUtils.getDuidList(mContext, mDbHandler, msisdnList, null, serviceId);
      // The lookup must give exactly one DUID for the one MSISDN; any other size, or null, rejects
      // the request.
      if (senderDuidList == null || senderDuidList.size() != msisdnList.size()) {
          FLog.i("sendReadChatRequest. Invalid senderDuidList.", TAG, this);
          return -3;
      }

      long senderDuid = senderDuidList.get(0);
      // A DUID of 0 is treated as an unknown sender.
      if (senderDuid == 0) {
          FLog.i("sendReadChatRequest. Invalid senderDuid.", TAG, this);
          return -3;
      }
      long senderMaskingDuid = DuidMasker.maskingServiceId(senderDuid, serviceId);

      // build
      InboxEntry.Builder inboxEntryBuilder = InboxEntry.newBuilder();
      inboxEntryBuilder.setMsgId(readMessageItem.msgId)
              .setMsgType(MsgType.valueOf(readMessageItem.msgType))
              .setSender(senderMaskingDuid)
              .setSentTime(readMessageItem.sentTime);

      ReadMessageRequest.Builder builder = ReadMessageRequest.newBuilder();
      builder.setRequestId(reqId)
              .setChatroomId(mSessionId)
              .setInboxEntry(inboxEntryBuilder);

      FLog.i("sendReadChatRequest."
              + " myMaskingDuid: " + mMyMaskingDuid
              + ", svcId: " + serviceId
              + ", reqId: " + builder.getRequestId()
              + ", sessionId: " + builder.getChatroomId()
              + ", msgId: " + inboxEntryBuilder.getMsgId()
              + ", msgType: " + inboxEntryBuilder.getMsgType()
              + ", senderMaskingDuid: " + inboxEntryBuilder.getSender()
              + ", sentTime: " + inboxEntryBuilder.getSentTime(), TAG, this);

      // send
      byte[] sendData = builder.build().toByteArray();
      int ret;
      long timeout = 30000L;
      if (!TcpChannelManager.getInstance().isConnected(mMyMaskingDuid)) {
          timeout += 30000L;
      }
      Bundle timerBundle = new Bundle();
      timerBundle.putLong("extra_session_id", mSessionId);
      TimerUtils.setTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", timerBundle, reqId, timeout);
      ret = TcpChannelManager.getInstance().write(mMyMaskingDuid, 20, sendData, reqId);

      return ret;
  }

  /**
   * Sends an UnsealMessageRequest for a timed message. The sender is resolved from
   * extra_sender_msisdn to a masked DUID the same way as for a read request.
   */
  private int sendReadTimedChatRequest(Message msg) {
      if (msg == null) {
          FLog.i("sendReadTimedChatRequest. Invalid Message.", TAG, this);
          return -3;
      }

      Bundle data = msg.getData();
      if (data == null) {
          FLog.i("sendReadTimedChatRequest. Message has null data.", TAG, this);
          return -3;
      }

      if (!data.containsKey("extra_req_id")) {
          FLog.i("sendReadTimedChatRequest. No extra_req_id", TAG, this);
          return -3;
      }

      if (!data.containsKey("extra_msg_id")) {
          FLog.i("sendReadTimedChatRequest. No extra_msg_id", TAG, this);
          return -3;
      }

      if (!data.containsKey("extra_sender_msisdn")) {
          FLog.i("sendReadTimedChatRequest. No extra_sender_msisdn", TAG, this);
          return -3;
      }

      // ready
      long reqId = data.getLong("extra_req_id");
      long msgId = data.getLong("extra_msg_id");
      String senderMsisdn = data.getString("extra_sender_msisdn");
      int mediaType = data.getInt("extra_media_type", -1);
      int serviceId = data.getInt("service_id", 1);

      if (TextUtils.isEmpty(senderMsisdn)) {
          FLog.i("sendReadTimedChatRequest. Invalid senderMsisdn.", TAG, this);
          return -3;
      }

      ArrayList<Long> senderDuidList;
      ArrayList<String> msisdnList;
      if (senderMsisdn.contains("+")) {
          senderMsisdn = senderMsisdn.substring(1);
      }
      msisdnList = new ArrayList<>();
      msisdnList.add(senderMsisdn);
      senderDuidList = UserUtils.getDuidList(mContext, mDbHandler, msisdnList, null, serviceId);
      if (senderDuidList == null || senderDuidList.size() != msisdnList.size()) {
          FLog.i("sendReadTimedChatRequest. Invalid senderDuidList.", TAG, this);
          return -3;
      }

      long senderDuid = senderDuidList.get(0);
      if (senderDuid == 0) {
          FLog.i("sendReadTimedChatRequest. Invalid senderDuid.", TAG, this);
          return -3;
      }
      long senderMaskingDuid = DuidMasker.maskingServiceId(senderDuid, serviceId);

      String msgDetails = null;
      // -1, the default for a missing extra_media_type, sends no msgDetail. Otherwise only the
      // media type is serialized; Gson leaves null fields out by default, and HTML escaping is off
      // so characters such as '<' and '=' stay literal.
      if (mediaType != -1) {
          Gson gson = new GsonBuilder().disableHtmlEscaping().create();
          MediaChat mediaChat = new MediaChat(mediaType, null, null, null, null, null, null);
          msgDetails = gson.toJson(mediaChat);
      }

      // build
      UnsealMessageRequest.Builder builder = UnsealMessageRequest.newBuilder();
      builder.setRequestId(reqId)
              .setChatroomId(mSessionId)
              .setMsgId(msgId)
              .setSender(senderMaskingDuid);
      // msgDetail is set only when JSON was produced, so the log prints the proto default when it
      // is absent.
      if (!TextUtils.isEmpty(msgDetails)) {
          builder.setMsgDetail(msgDetails);
      }

      FLog.i("sendReadTimedChatRequest."
              + " myMaskingDuid: " + mMyMaskingDuid
              + ", svcId: " + serviceId
              + ", reqId: " + builder.getRequestId()
              + ", sessionId: " + builder.getChatroomId()
              + ", msgId: " + builder.getMsgId()
              + ", senderMaskingDuid: " + builder.getSender()
              + ", msgDetails: " + builder.getMsgDetail(), TAG, this);

      // send
      byte[] sendData = builder.build().toByteArray();
      int ret;
      long timeout = 30000L;
      if (!TcpChannelManager.getInstance().isConnected(mMyMaskingDuid)) {
          timeout += 30000L;
      }
      Bundle timerBundle = new Bundle();
      timerBundle.putLong("extra_session_id", mSessionId);
      TimerUtils.setTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", timerBundle, reqId, timeout);
      ret = TcpChannelManager.getInstance().write(mMyMaskingDuid, 46, sendData, reqId);

      return ret;
  }
}
