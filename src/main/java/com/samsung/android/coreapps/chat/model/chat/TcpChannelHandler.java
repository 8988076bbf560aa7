/*
 * Routes messages from TcpChannel to chat rooms on the looper of the thread that creates this
 * object. Each message carries the masked account id in its data. ARG_READ payloads are decoded
 * and then go to either the account's room list, one room chosen by session id, or every room of
 * that account. Connection and auth errors reach every room in the session map plus the account's
 * room list, while auth success reaches only that account's rooms. Session-clear messages are
 * passed to EhMessageRoomManager.
 */
package com.samsung.android.coreapps.chat.model.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.samsung.android.coreapps.chat.MessageInterface.ResultCode;
import com.samsung.android.sdk.ssf.message.io.SSMGPB;
import com.samsung.android.coreapps.chat.server.message.ServerMessage;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.FLog;

import java.util.concurrent.ConcurrentHashMap;

public class TcpChannelHandler {
    private static final String TAG = TcpChannelHandler.class.getSimpleName();

    public final Handler mTcpChannelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Context context = CommonApplication.getContext();

            ConcurrentHashMap<Long, EhMessageRoom> sessionMap = EhMessageRoomManager.getInstance().getSessionMap();
            Bundle data = msg.getData();
            // Clear messages are sent with no data; the bundle is then empty and this is null,
            // which those cases do not use.
            String myMaskingDuid = data.getString("extra_my_masking_duid");

            switch (msg.what) {
                case ChannelMsg.ARG_READ:
                    DecodedServerMessage decoded = null;
                    try {
                        ServerMessage svcMsg = (ServerMessage) msg.obj;
                        // A protobuf parse failure leaves decoded null, and the message is dropped
                        // below.
                        decoded = DecodingServerMessage.getInstance().decodingServerMessage(svcMsg, myMaskingDuid);
                    } catch (InvalidProtocolBufferException e) {
                        e.printStackTrace();
                    }
                    if (null == decoded) {
                        FLog.e("ChannelMsg.ARG_READ decoded == null", TAG);
                        break;
                    }
                    //readSanityCheck can change decoded.sessionId
                    if (readSanityCheck(decoded, myMaskingDuid) == false) {
                        break;
                    }
                    switch (decoded.msgType) {
                        // These types go to the account-wide room list rather than to a single
                        // room.
                        case ServerMessage.ClientEcho:
                        case ServerMessage.ForwardUnreadMessage:
                        case ServerMessage.EndChatReply:
                        case ServerMessage.ChangeChatroomMetaReply:
                            EhMessageRoomsManager.getInstance().getSessions(myMaskingDuid).onRead(decoded);
                            break;
                        case ServerMessage.ChatReply:
                        case ServerMessage.AllowChatReply:
                        case ServerMessage.ForwardOnlineMessage:
                        case ServerMessage.ReadMessageReply:
                        case ServerMessage.InviteReply:
                        case ServerMessage.RemoveMemberReply:
                        case ServerMessage.ChangeOwnerReply:
                        case ServerMessage.SubscribeTypingStatusReply:
                        case ServerMessage.UnsubscribeTypingStatusReply:
                        case ServerMessage.TypingUpdated:
                        case ServerMessage.RecallMessageReply:
                        case ServerMessage.DestroyChatroomReply:
                        case ServerMessage.UnsealMessageReply:
                            // A room missing from the in-memory map is fetched or created through
                            // the manager by session id, so the reply is not lost.
                            EhMessageRoom session = sessionMap.get(decoded.sessionId);
                            if (session != null) {
                                session.onRead(decoded, myMaskingDuid);
                            } else {
                                session = EhMessageRoomManager.getInstance().getSession(context, decoded.sessionId);
                                session.onRead(decoded, myMaskingDuid);
                            }
                            break;
                        // Delivered to every session of the current account
                        case ServerMessage.CreateChatroomReply:
                            for (EhMessageRoom m : sessionMap.values()) {
                                if (TextUtils.equals(myMaskingDuid, m.getSessionMyMaskingDuid()))
                                    m.onRead(decoded, myMaskingDuid);
                            }
                            break;
                        default:
                            // do nothing.
                            break;
                    }
                    break;
                case ChannelMsg.ARG_CONNECTION_ERROR:
                // Errors are fanned out to every room in the map regardless of account, then to
                // this account's room list.
                case ChannelMsg.ARG_AUTH_ERR:
                    for (EhMessageRoom m : sessionMap.values()) {
                        m.onConnectionError();
                    }
                    EhMessageRoomsManager.getInstance().getSessions(myMaskingDuid).onConnectionError();
                    break;
                case ChannelMsg.ARG_AUTH_DONE:
                    FLog.i("Receiving ChannelMsg.ARG_AUTH_DONE, myMaskingDuid : " + myMaskingDuid, TAG);
                    // Notify all sessions of the current account.
                    for (EhMessageRoom m : sessionMap.values()) {
                        if (TextUtils.equals(myMaskingDuid, m.getSessionMyMaskingDuid()))
                            m.onConnected();
                    }
                    EhMessageRoomsManager.getInstance().getSessions(myMaskingDuid).onConnected();
                    break;
                case ChannelMsg.ARG_CLEAR_ALL_SESSION:
                    EhMessageRoomManager.getInstance().clearAllSession();
                    break;
                case ChannelMsg.ARG_CLEAR_ALLOW_CHAT:
                    EhMessageRoomManager.getInstance().clearAllowChat();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns false only for a ChatReply with session id 0 and a non-success result; every other
     * message passes unchanged. For such a reply with request id 42, the room of this account that
     * holds message id 42 gets its session id written into decoded and receives the reply here.
     * The false result then keeps the caller from routing it again. A negative request id, or no
     * matching room, drops the reply.
     */
    private boolean readSanityCheck(DecodedServerMessage decoded, String myMaskingDuid) {
        boolean bReadPass = true;
        switch (decoded.msgType) {
            case ServerMessage.ChatReply:
                if (decoded.sessionId == 0) {
                    FLog.i("readSanityCheck, ChatReply wrong sessionId from server", TAG);
                    SSMGPB.ChatReply r = (SSMGPB.ChatReply) decoded.gbl;
                    SSMGPB.Result result = r.getResult();
                    int resultCode = result.getCode();
                    String resultMsg = result.getMsg();
                    if (resultCode != ResultCode.SERVER_SUCCESS) {
                        FLog.e("ChatReply but result not success : " + resultCode + " " + resultMsg, TAG);
                        long msgId = r.getRequestId();
                        FLog.i("chat reply msgId : " + msgId, TAG);
                        if (msgId < 0) {
                            bReadPass = false;
                        } else {
                            bReadPass = false;
                            boolean bFound = false;
                            // Find the session that sent this chat and hand the reply to it
                            ConcurrentHashMap<Long, EhMessageRoom> sessionMap = EhMessageRoomManager.getInstance().getSessionMap();
                            for (EhMessageRoom room : sessionMap.values()) {
                                if (TextUtils.equals(myMaskingDuid, room.getSessionMyMaskingDuid()) && room.hasNormalChatMsgId(msgId)) {
                                    decoded.sessionId = room.mSessionId;
                                    room.onRead(decoded, myMaskingDuid);
                                    bFound = true;
                                    break;
                                }
                            }
                            if (bFound == false) {
                                FLog.e("readSanityCheck session is invalid", TAG);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        return bReadPass;
    }
}
