package com.samsung.android.coreapps.chat.model.chat;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.LongSparseArray;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.protobuf.GeneratedMessageLite;
import com.samsung.android.coreapps.chat.AnswerBackData;
import com.samsung.android.coreapps.chat.ChangeMemberData;
import com.samsung.android.coreapps.chat.DeliveryAckData;
import com.samsung.android.coreapps.chat.MessageInterface.ResultCode;
import com.samsung.android.coreapps.chat.ReadMessageItem;
import com.samsung.android.coreapps.chat.db.DBHandler;
import com.samsung.android.coreapps.chat.db.UserEntry;
import com.samsung.android.coreapps.chat.json.MsisdnDuid;
import com.samsung.android.coreapps.chat.json.RequestDuidResp;
import com.samsung.android.coreapps.chat.json.RequestMsisdnResp;
import com.samsung.android.coreapps.chat.model.contact.CAgentUtil;
import com.samsung.android.coreapps.chat.model.profile.ProfileManager;
import com.samsung.android.sdk.ssf.message.io.SSMGPB.AllowChatRequest;
import com.samsung.android.sdk.ssf.message.io.SSMGPB.ChatMessageParam;
import com.samsung.android.sdk.ssf.message.io.SSMGPB.ChatRequest;
import com.samsung.android.sdk.ssf.message.io.SSMGPB.ChatType;
import com.samsung.android.sdk.ssf.message.io.SSMGPB.CreateChatroomRequest;
import com.samsung.android.sdk.ssf.message.io.SSMGPB.InboxEntry;
import com.samsung.android.sdk.ssf.message.io.SSMGPB.MsgType;
import com.samsung.android.sdk.ssf.message.io.SSMGPB.ReadMessageRequest;
import com.samsung.android.sdk.ssf.message.io.SSMGPB.UnsealMessageRequest;
import com.samsung.android.sdk.ssf.message.io.SSMGPB;
import com.samsung.android.coreapps.chat.server.message.ServerMessage;
import com.samsung.android.coreapps.chat.transaction.FileTransactionManager;
import com.samsung.android.coreapps.chat.transaction.FreeMessageBroadcaster;
import com.samsung.android.coreapps.chat.util.DuidMasker;
import com.samsung.android.coreapps.chat.util.MsisdnBuilder;
import com.samsung.android.coreapps.chat.util.TimerUtils;
import com.samsung.android.coreapps.chat.util.UserUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.datainterface.ContactType;
import com.samsung.android.coreapps.common.transaction.HandlerState;
import com.samsung.android.coreapps.common.transaction.StateHandler;
import com.samsung.android.coreapps.common.util.FLog;
import com.samsung.android.coreapps.local.EasySignUpInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One chat room per session id. Public entry points run on the caller's thread: they check the
 * bundle, fix the masking DUID, then post a coded message. The states on this room's own handler
 * thread do the actual work.
 */
public class EhMessageRoom {
    private static String TAG = EhMessageRoom.class.getSimpleName();

    /**
     * Every message id a SendChatState entry reads is added here before the send is tried, so ids
     * whose send failed are also kept.
     */
    private final ArrayList<Long> mNormalChatMsgIds = new ArrayList<>();

    /**
     * Keyed by message id. Each value lists the (type, sender) pairs recorded for that id by
     * putMsgId.
     */
    private final LongSparseArray<ArrayList<MessageEntry>> mMsgMap = new LongSparseArray<>();

    /**
     * StateHandler has worker thread to handle requests.
     */
    private final StateHandler mStHandler;
    private HandlerThread mStHandlerThread;

    private final HandlerState mIdleState = new IdleState();
    // States
    private final HandlerState mInitChatState = new InitChatState();
    private final HandlerState mAllowChatState = new AllowChatState();
    private final HandlerState mSendChatState = new SendChatState();
    private final HandlerState mReadChatState = new ReadChatState();
    private final HandlerState mReadTimedChatState = new ReadTimedChatState();
    private final HandlerState mInviteChatState = new InviteChatState();
    private final HandlerState mForwardUnreadMessageState = new ForwardUnreadMessageState();
    private final HandlerState mForwardOnlineMessageState = new ForwardOnlineMessageState();
    private final HandlerState mGetUidState = new GetDuidState();
    private final HandlerState mGetMsisdnState = new GetMsisdnState();
    /**
     * One DoneState instance is shared by every request state, so each exit path must record its
     * own error or success on it.
     *
     * Declared as HandlerState, so every use casts it to DoneState to set the result.
     *
     * Declared as HandlerState, but every state casts it to DoneState to record the result, so it
     * must stay a DoneState instance.
     *
     * Created as a DoneState, which the casts in both states depend on. Both states share this one
     * instance and put their result in it before or after moving to it.
     *
     * One done-state instance is shared by every state here, so each path sets its error or result
     * on this object before or around the transition.
     */
    private final HandlerState mDoneState = new DoneState();
    private final HandlerState mRemoveMembersState = new RemoveMembersState();
    private final HandlerState mDestroyChatroomState = new DestroyChatroomState();
    private final HandlerState mChangeOwnerState = new ChangeOwnerState();
    private final HandlerState mRecallMsgState = new RecallMsgState();
    private final HandlerState mIsTypingState = new IsTypingState();
    private final HandlerState mSubscribeTypingStatusState = new SubscribeTypingStatusState();
    private final HandlerState mUnsubscribeTypingStatusState = new UnsubscribeTypingStatusState();

    private final Context mContext;

    private ArrayList<Long> mInitChatDuidList = null;
    private long mAllowChatReqId = 0;
    private boolean bAllowChat;
    private DBHandler mDbHandler;

    private long mThreadId;
    private String mMyMsisdn;
    /**
     * Used together with the request id to drop a timed-out payload from the TCP write queue.
     *
     * Used only together with a request id to remove a timed-out payload from the TCP write queue.
     */
    private String mMyMaskingDuid;
    /**
     * Used as the chatroom id in normal, read and timed-read requests and put into every timeout
     * timer bundle.
     *
     * Replaced by the parse methods whenever an inbound entry carries a nonzero chatroom id; every
     * outgoing request uses the current value.
     *
     * Sent in the bundle that clears a request timer when a request state exits.
     *
     * 0 is treated as "no session" when checking unsubscribe replies.
     *
     * Server messages are matched against this id, and 0 means no session.
     */
    public long mSessionId;
    private String mReceivedImsi;
    private String mChatRoomTitle;
    private SSMGPB.ChatType mChatType;
    private int mServiceID;

    public EhMessageRoom(Context context, long sessionId) {
        bAllowChat = false;
        mContext = context;
        mSessionId = sessionId;

        // Each room gets its own looper thread, named after the session id. Requests for one room
        // are therefore handled one at a time, in the order they were posted.
        mStHandlerThread = new HandlerThread("Session - " + String.valueOf(sessionId));
        mStHandlerThread.start();
        mStHandler = new StateHandler(mStHandlerThread.getLooper(), "Session - " + String.valueOf(sessionId));
        // Every request code posted below reaches whichever state is current. A room starts in the
        // idle state.
        mStHandler.setInitialState(mIdleState);

        mDbHandler = DBHandler.open(mContext);
    }

    public void onConnected() {
        FLog.i("onConnected.", TAG, this);
        // Only a code is posted here; the current state decides what a connection means for this
        // room.
        mStHandler.sendEmptyMessage(ChatEvent.EVENT_SOCKET_OPENED);
    }

    public void onConnectionError() {
        FLog.i("onConnectionError.", TAG, this);
        mStHandler.sendEmptyMessage(ChatEvent.EVENT_NET_ERROR);
    }

    /**
     * Within this class the flag is set only here and in the constructor. allowChat() does not set
     * it, so subscribeTypingStatus() keeps calling allowChat() until some caller sets it.
     */
    public void setFlagAllowChat(boolean bCondition) {
        bAllowChat = bCondition;
        FLog.i("setFlagAllowChat. set " + bAllowChat, TAG);
    }

    /**
     * Hands a decoded server message to the state handler.
     *
     * @param message decoded server message
     */
    public void onRead(DecodedServerMessage message, String maskingDuid) {
        FLog.i("onRead.", TAG, this);

        // The first masking DUID stored wins. A later call with a different DUID does not replace
        // it here; only receive(), allowChat() and terminateConnection() overwrite it.
        if (TextUtils.isEmpty(mMyMaskingDuid)) {
            mMyMaskingDuid = maskingDuid;
        }


        Message m = mStHandler.obtainMessage();
        m.what = ChatEvent.EVENT_MESSAGE_FROM_SERVER;
        m.arg1 = message.msgType;
        m.obj = message;

        if (m.getData() == null) {
            m.setData(new Bundle());
        }
        // The service id comes from this call's maskingDuid, even when a different stored DUID was
        // kept above. It is narrowed to int for the bundle.
        m.getData().putInt("service_id", (int)DuidMasker.getServiceId(maskingDuid));
        mStHandler.sendMessage(m);
    }

    /**
     * Handles the request time out.
     *
     * @param data timer id {@link com.samsung.android.coreapps.chat.util.TimerUtils#setTimer(String, Bundle, long, long)}
     */
    public void onTimeout(Bundle data) {
        if (data == null) {
            FLog.e("onTimeout. Invalid data.", TAG, this);
            return;
        }

        // The timer id is only logged here. The whole bundle is forwarded so the current state can
        // match it to a pending request.
        long timerId = data.getLong("extra_timer_id");
        FLog.i("onTimeout. timerId: " + timerId, TAG, this);

        Message message = Message.obtain(mStHandler, ChatEvent.EVENT_TIME_OUT);
        message.setData(data);

        mStHandler.sendMessage(message);
    }

    public void onForwardUnreadMessage(SSMGPB.InboxEntry inboxEntry, String maskingDuid) {
        FLog.i("onForwardUnreadMessage.", TAG, this);

        // A null entry is dropped before any state change, so the stored DUID is left untouched.
        if (inboxEntry == null) {
            FLog.e("onForwardUnreadMessage. Invalid InboxEntry.", TAG, this);
            return;
        }

        if (TextUtils.isEmpty(mMyMaskingDuid)) {
            mMyMaskingDuid = maskingDuid;
        }

        Message message = mStHandler.obtainMessage();
        message.what = ChatEvent.EVENT_FORWARD_UNREAD_MESSAGE;
        message.obj = inboxEntry;

        if (message.getData() == null) {
            message.setData(new Bundle());
        }
        message.getData().putInt("service_id", (int)DuidMasker.getServiceId(maskingDuid));

        mStHandler.sendMessage(message);
    }

    /**
     * Init a one to one or group chat message room.
     *
     * @param data contains imsi
     */
    public void init(Bundle data) {
        if (data == null) {
            FLog.e("init. Invalid data.", TAG, this);
            return;
        }

        String imsi = data.getString("extra_imsi");

        FLog.i("init.", TAG, this);
        FLog.d("imsi: " + imsi, TAG, this);

        // Our own DUID is resolved and masked only while none is stored. The service id defaults
        // to 1 when the bundle has none.
        if (TextUtils.isEmpty(mMyMaskingDuid)) {
            String myDuid = ProfileManager.getMyDuid(mContext, imsi);
            int svcId = data.getInt("service_id", 1);
            mMyMaskingDuid = DuidMasker.maskingServiceId(myDuid, svcId);
        }

        Message message = Message.obtain(mStHandler, ChatEvent.EVENT_INIT_CHAT);
        message.setData(data);

        mStHandler.sendMessage(message);
    }

    /**
     * Process the received push message.
     *
     * @param pushEntry contains chatroom status information.
     * @param reqId  is request id ahead.
     */
    public void receive(PushEntry pushEntry, long reqId) {
        FLog.i("receive.", TAG, this);

        if (pushEntry == null) {
            FLog.e("receive. Invalid PushEntry.", TAG, this);
            return;
        }

        Bundle data = new Bundle();

        data.putLong("extra_req_id", reqId);
        FLog.i("receive. Put reqId: " + reqId, TAG, this);
        // Unlike the other entry points, a push always replaces the stored masking DUID with the
        // one it carries.
        mMyMaskingDuid = pushEntry.duid;
        // The chat type is resolved on the caller's thread, before the push is queued.
        if (pushEntry.chatType != null) {
            mChatType = SSMGPB.ChatType.valueOf(pushEntry.chatType.intValue());
        }

        Message message = Message.obtain(mStHandler, ChatEvent.EVENT_PUSH_RECEIVED);
        message.obj = pushEntry;
        message.setData(data);

        mStHandler.sendMessage(message);
    }

    public void isTyping(Bundle data) {
        if (data == null) {
            FLog.e("isTyping. Invalid data.", TAG, this);
            return;
        }

        String imsi = data.getString("extra_imsi");
        FLog.i("isTyping.", TAG, this);
        FLog.i("imsi: " + imsi, TAG, this);

        if (TextUtils.isEmpty(mMyMaskingDuid)) {
            FLog.d("isTyping. mMyMaskingDuid null", TAG, this);
            String myDuid = ProfileManager.getMyDuid(mContext, imsi);
            int svcId = data.getInt("service_id", 1);
            mMyMaskingDuid = DuidMasker.maskingServiceId(myDuid, svcId);
            FLog.d("isTyping. get mMyMaskingDuid : " + mMyMaskingDuid, TAG, this);
        }

        Message msg = Message.obtain(mStHandler, ChatEvent.EVENT_ISTYPING);
        msg.setData(data);
        mStHandler.sendMessage(msg);
    }

    public void subscribeTypingStatus(Bundle data) {
        if (data == null) {
            FLog.e("subscribeTypingStatus. Invalid data.", TAG, this);
            return;
        }

        String imsi = data.getString("extra_imsi");
        FLog.i("subscribeTypingStatus.", TAG, this);
        FLog.i("imsi: " + imsi, TAG, this);

        if (TextUtils.isEmpty(mMyMaskingDuid)) {
            FLog.d("subscribeTypingStatus. mMyMaskingDuid null", TAG, this);
            String myDuid = ProfileManager.getMyDuid(mContext, imsi);
            int svcId = data.getInt("service_id", 1);
            mMyMaskingDuid = DuidMasker.maskingServiceId(myDuid, svcId);
            FLog.d("subscribeTypingStatus. get mMyMaskingDuid : " + mMyMaskingDuid, TAG, this);
        }

        // allowChat() is posted before the subscribe request. The handler takes messages in order,
        // so the allow request reaches the state machine first. It also replaces the stored
        // masking DUID with one built from the sign-up DUID.
        if (!bAllowChat) {
            FLog.i("subscribeTypingStatus. call allowChat.", TAG);
            allowChat(data);
        }

        Message msg = Message.obtain(mStHandler, ChatEvent.EVENT_SUBSCRIBE_TYPING_STATUS);
        msg.setData(data);
        mStHandler.sendMessage(msg);
    }

    public void unsubscribeTypingStatus(Bundle data) {
        if (data == null) {
            FLog.e("unSubscribeTypingStatus. Invalid data.", TAG, this);
            return;
        }

        String imsi = data.getString("extra_imsi");
        FLog.i("unSubscribeTypingStatus.", TAG, this);
        FLog.i("imsi: " + imsi, TAG, this);

        if (TextUtils.isEmpty(mMyMaskingDuid)) {
            FLog.d("unsubscribeTypingStatus. mMyMaskingDuid null", TAG, this);
            String myDuid = ProfileManager.getMyDuid(mContext, imsi);
            int svcId = data.getInt("service_id", 1);
            mMyMaskingDuid = DuidMasker.maskingServiceId(myDuid, svcId);
            FLog.d("unsubscribeTypingStatus. get mMyMaskingDuid : " + mMyMaskingDuid, TAG, this);
        }

        Message msg = Message.obtain(mStHandler, ChatEvent.EVENT_UNSUBSCRIBE_TYPING_STATUS);
        msg.setData(data);
        mStHandler.sendMessage(msg);
    }

    public void allowChat(Bundle data) {
        FLog.i("allowChat.", TAG, this);

        if (data == null) {
            FLog.e("allowChat. Invalid data.", TAG, this);
            return;
        }

        int svcId = data.getInt("service_id", 1);
        // A bundle without a request id stores -1.
        mAllowChatReqId = data.getLong("extra_req_id", -1);
        // This is always recomputed from the sign-up DUID, even when a masking DUID is already
        // stored.
        mMyMaskingDuid = DuidMasker.maskingServiceId(EasySignUpInterface.getDuid(), svcId);

        Message message = Message.obtain(mStHandler, ChatEvent.EVENT_ALLOW_CHAT);
        message.setData(data);

        mStHandler.sendMessage(message);
    }

    /**
     * Sends the Chat text message to the server.
     *
     * @param data contains message.
     */
    public void send(Bundle data) {

        if (data == null) {
            FLog.e("send. Invalid data.", TAG, this);
            return;
        }

        String imsi = data.getString("extra_imsi");

        FLog.i("send.", TAG, this);
        FLog.d("imsi: " + imsi, TAG, this);

        if (TextUtils.isEmpty(mMyMaskingDuid)) {
            String myDuid = ProfileManager.getMyDuid(mContext, imsi);
            int svcId = data.getInt("service_id", 1);
            mMyMaskingDuid = DuidMasker.maskingServiceId(myDuid, svcId);
        }

        Message message = Message.obtain(mStHandler, ChatEvent.EVENT_SEND_CHAT);
        message.setData(data);

        mStHandler.sendMessage(message);
    }

    /**
     * Reads one message.
     *
     * @param data contains imsi.
     */
    public void read(Bundle data) {
        if (data == null) {
            FLog.e("read. Invalid data.", TAG, this);
            return;
        }

        String imsi = data.getString("extra_imsi");
        FLog.d("read. imsi: " + imsi, TAG, this);

        if (TextUtils.isEmpty(mMyMaskingDuid)) {
            String myDuid = ProfileManager.getMyDuid(mContext, imsi);
            int svcId = data.getInt("service_id", 1);
            mMyMaskingDuid = DuidMasker.maskingServiceId(myDuid, svcId);
        }

        Message msg = Message.obtain(mStHandler, ChatEvent.EVENT_READ_CHAT);
        msg.setData(data);
        mStHandler.sendMessage(msg);
    }


    public void readTimed(Bundle data) {
        if (data == null) {
            FLog.e("readTimed. Invalid data.", TAG, this);
            return;
        }

        String imsi = data.getString("extra_imsi");
        FLog.d("readTimed. imsi: " + imsi, TAG, this);

        if (TextUtils.isEmpty(mMyMaskingDuid)) {
            String myDuid = ProfileManager.getMyDuid(mContext, imsi);
            int svcId = data.getInt("service_id", 1);
            mMyMaskingDuid = DuidMasker.maskingServiceId(myDuid, svcId);
        }

        Message msg = Message.obtain(mStHandler, ChatEvent.EVENT_READ_TIMED_CHAT);
        msg.setData(data);
        mStHandler.sendMessage(msg);
    }

    /**
     * Invites members to a group chat.
     *
     * @param data contains invitees' information or chatroom information.
     */
    public void invite(Bundle data) {

        if (data == null) {
            FLog.e("invite. Invalid data.", TAG, this);
            return;
        }

        String imsi = data.getString("extra_imsi");
        FLog.d("invite. imsi: " + imsi, TAG, this);

        if (TextUtils.isEmpty(mMyMaskingDuid)) {
            String myDuid = ProfileManager.getMyDuid(mContext, imsi);
            int svcId = data.getInt("service_id", 1);
            mMyMaskingDuid = DuidMasker.maskingServiceId(myDuid, svcId);
        }

        Message msg = Message.obtain(mStHandler, ChatEvent.EVENT_INVITE_CHAT);
        msg.setData(data);
        mStHandler.sendMessage(msg);
    }

    /**
     * Removes members from a grou chat.
     *
     * @param data contains removees' information.
     */
    public void removeMembers(Bundle data) {
        if (data == null) {
            FLog.e("removeMembers. Invalid data.", TAG, this);
            return;
        }

        String imsi = data.getString("extra_imsi");
        FLog.d("removeMembers. imsi: " + imsi, TAG, this);

        if (TextUtils.isEmpty(mMyMaskingDuid)) {
            String myDuid = ProfileManager.getMyDuid(mContext, imsi);
            int svcId = data.getInt("service_id", 1);
            mMyMaskingDuid = DuidMasker.maskingServiceId(myDuid, svcId);
        }

        Message msg = Message.obtain(mStHandler, ChatEvent.EVENT_REMOVE_MEMBERS);
        msg.setData(data);
        mStHandler.sendMessage(msg);
    }

    /**
     * Removes chat room from the server.
     *
     * @param data contains chat room information
     */
    public void destroyChatroom(Bundle data) {
        if (data == null) {
            FLog.e("destroyChatroom. Invalid data.", TAG, this);
            return;
        }

        String imsi = data.getString("extra_imsi");
        FLog.d("destroyChatroom. imsi: " + imsi, TAG, this);

        if (TextUtils.isEmpty(mMyMaskingDuid)) {
            String myDuid = ProfileManager.getMyDuid(mContext, imsi);
            int svcId = data.getInt("service_id", 1);
            mMyMaskingDuid = DuidMasker.maskingServiceId(myDuid, svcId);
        }

        Message msg = Message.obtain(mStHandler, ChatEvent.EVENT_DESTROY_CHATROOM);
        msg.setData(data);
        mStHandler.sendMessage(msg);
    }

    /**
     * Changes the owner of a chatroom.
     *
     * @param data the contains the information for the chatroom and the member to change the owner
     */
    public void changeOwner(Bundle data) {

        if (data == null) {
            FLog.e("changeOwner. Invalid data.", TAG, this);
            return;
        }

        String imsi = data.getString("extra_imsi");
        FLog.d("changeOwner. imsi: " + imsi, TAG, this);

        if (TextUtils.isEmpty(mMyMaskingDuid)) {
            String myDuid = ProfileManager.getMyDuid(mContext, imsi);
            int svcId = data.getInt("service_id", 1);
            mMyMaskingDuid = DuidMasker.maskingServiceId(myDuid, svcId);
        }

        Message msg = Message.obtain(mStHandler, ChatEvent.EVENT_REQ_CHANGE_OWNER);
        msg.setData(data);
        mStHandler.sendMessage(msg);
    }

    public void recallMsg(Bundle bundle) {
        if (bundle == null) {
            FLog.e("recallMsg. Invalid bundle.", TAG, this);
            return;
        }

        String imsi = bundle.getString("extra_imsi");
        FLog.i("recallMsg. imsi: " + imsi, TAG, this);

        if (TextUtils.isEmpty(mMyMaskingDuid)) {
            String myDuid = ProfileManager.getMyDuid(mContext, imsi);
            int svcId = bundle.getInt("service_id", 1);
            mMyMaskingDuid = DuidMasker.maskingServiceId(myDuid, svcId);
        }

        Message msg = Message.obtain(mStHandler, ChatEvent.EVENT_RECALL_MSG);
        msg.setData(bundle);
        mStHandler.sendMessage(msg);
    }

    public void terminateConnection(Bundle data) {
        // Without a service id nothing is disconnected and the stored masking DUID is kept.
        if (data.containsKey("service_id")) {
            int svcId = data.getInt("service_id");
            mMyMaskingDuid = DuidMasker.maskingServiceId(EasySignUpInterface.getDuid(), svcId);
            // The channel is chosen by masking DUID, so only the channel for this service id is
            // closed.
            TcpChannelManager.getInstance().disconnect(mMyMaskingDuid);
        } else {
            FLog.e("terminateConnection. Invalid service id", TAG);
        }
    }

    /**
     * Sends IsTyping message to the server.
     *
     * @param message contains the IsTyping status for sending.
     * @return result of the write, -3 if the message is invalid.
     */
    private int sendIsTyping(Message message) {
        // This returns -3 when the message, its bundle or its request id is missing; otherwise it
        // returns the channel's write result. Unlike the subscribe calls, no timeout timer is
        // armed here.
        int ret = -3;

        if (message == null) {
            FLog.i("sendIsTyping. Invalid Message.", TAG, this);
        } else {
            Bundle data = message.getData();
            if (data == null) {
                FLog.i("sendIsTyping. Message has null data.", TAG, this);
            } else if (!data.containsKey("extra_req_id")) {
                FLog.i("sendIsTyping. No extra_req_id", TAG, this);
            } else {
                long reqId = data.getLong("extra_req_id");
                String IsTypingState = data.getString("extra_istyping_state");

                FLog.i("sendIsTyping. IsTypingState : " + IsTypingState, TAG, this);

                SSMGPB.IsTyping.Builder builder = SSMGPB.IsTyping.newBuilder();
                builder.setRequestId(reqId)
                        .setChatroomId(mSessionId)
                        .setState(IsTypingState)
                        .setContentType(SSMGPB.IsTypingContentType.CONTENT_TEXT);

                byte[] payload = builder.build().toByteArray();
                ret = TcpChannelManager.getInstance().write(mMyMaskingDuid, ServerMessage.IsTyping,
                        payload, reqId);
            }
        }

        return ret;
    }

    private int sendSubscribeTypingStatus(Message message) {
        // This returns -3 when the message, its bundle or its request id is missing; otherwise it
        // returns the channel's write result.
        int ret = -3;

        if (message == null) {
            FLog.i("sendSubscribeTypingStatus. Invalid Message.", TAG, this);
        } else {
            Bundle data = message.getData();
            if (data == null) {
                FLog.i("sendSubscribeTypingStatus. Message has null data.", TAG, this);
            } else if (!data.containsKey("extra_req_id")) {
                FLog.i("sendSubscribeTypingStatus. No extra_req_id", TAG, this);
            } else {
                long reqId = data.getLong("extra_req_id");

                SSMGPB.SubscribeTypingStatus.Builder builder = SSMGPB.SubscribeTypingStatus.newBuilder();
                builder.setRequestId(reqId)
                        .setChatroomId(mSessionId);

                byte[] payload = builder.build().toByteArray();

                // Allow extra time when the channel still has to connect.
                long timeoutInMillis = 30000L;
                if (!TcpChannelManager.getInstance().isConnected(mMyMaskingDuid)) {
                    // This gives 30000 ms when the channel is already connected, and 60000 ms when
                    // it still has to connect.
                    timeoutInMillis += 30000L;
                }

                Bundle timerData = new Bundle();
                // The timer bundle carries only the session id; the request id goes in as the
                // timer id.
                timerData.putLong("extra_session_id", mSessionId);

                // The timer is armed before the write, so the timeout still fires when the write
                // fails or the server never answers.
                TimerUtils.setTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", timerData, reqId,
                        timeoutInMillis);
                ret = TcpChannelManager.getInstance().write(mMyMaskingDuid, ServerMessage.SubscribeTypingStatus,
                        payload, reqId);
            }
        }

        return ret;
    }

    private int sendUnsubscribeTypingStatus(Message message) {
        // Same rules as the subscribe request: -3 for a missing message, bundle or request id,
        // otherwise the channel's write result.
        int ret = -3;

        if (message == null) {
            FLog.i("sendUnsubscribeTypingStatus. Invalid Message.", TAG, this);
        } else {
            Bundle data = message.getData();
            if (data == null) {
                FLog.i("sendUnsubscribeTypingStatus. Message has null data.", TAG, this);
            } else if (!data.containsKey("extra_req_id")) {
                FLog.i("sendUnsubscribeTypingStatus. No extra_req_id", TAG, this);
            } else {
                long reqId = data.getLong("extra_req_id");

                SSMGPB.UnsubscribeTypingStatus.Builder builder = SSMGPB.UnsubscribeTypingStatus.newBuilder();
                builder.setRequestId(reqId)
                        .setChatroomId(mSessionId);

                byte[] payload = builder.build().toByteArray();

                // Allow extra time when the channel still has to connect.
                long timeoutInMillis = 30000L;
                if (!TcpChannelManager.getInstance().isConnected(mMyMaskingDuid)) {
                    // This gives 30000 ms when connected and 60000 ms when the channel still has
                    // to connect.
                    timeoutInMillis += 30000L;
                }

                Bundle timerData = new Bundle();
                timerData.putLong("extra_session_id", mSessionId);

                // The timer is armed before the write, so a failed or unanswered write still ends
                // in a timeout.
                TimerUtils.setTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", timerData, reqId,
                        timeoutInMillis);
                ret = TcpChannelManager.getInstance().write(mMyMaskingDuid, ServerMessage.UnsubscribeTypingStatus,
                        payload, reqId);
            }
        }

        return ret;
    }

    /*
     * One chat room's request sender. Each send method validates the Message bundle and builds a
     * protobuf request. It then arms a timeout timer and writes the bytes on the TCP channel of
     * mMyMaskingDuid. Every method returns -3 on invalid input.
     */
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
      ret = TcpChannelManager.getInstance().write(mMyMaskingDuid, ServerMessage.CreateChatroomRequest, sendData, reqId);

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
      if (msg.what == ChatEvent.EVENT_PUSH_RECEIVED) {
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
      ret = TcpChannelManager.getInstance().write(mMyMaskingDuid, ServerMessage.AllowChatRequest, sendData, reqId);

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
      ret = TcpChannelManager.getInstance().write(mMyMaskingDuid, ServerMessage.ChatRequest, sendData, reqId);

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
      ret = TcpChannelManager.getInstance().write(mMyMaskingDuid, ServerMessage.ReadMessageRequest, sendData, reqId);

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
      ret = TcpChannelManager.getInstance().write(mMyMaskingDuid, ServerMessage.UnsealMessageRequest, sendData, reqId);

      return ret;
  }

    /*
     * Builds request messages for the chat room mSessionId and writes them over the TCP channel of
     * mMyMaskingDuid. Also parses inbound inbox entries for that room, updating mSessionId and
     * mChatType from them.
     */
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
                ServerMessage.InviteRequest, gbl, requestId);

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
                ServerMessage.RemoveMemberRequest, gbl, requestId);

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
        if (serverMessage.msgType != ServerMessage.ForwardOnlineMessage) {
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
                ServerMessage.ForwardOnlineMessageReply, reqGbl, requestId);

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
                ServerMessage.DestroyChatroomRequest, gbl, requestId);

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
                ServerMessage.ChangeOwnerRequest, gbl, requestId);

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
                ServerMessage.RecallMessageRequest, gbl, requestId);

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

        if (serverMessage.msgType != ServerMessage.ForwardOnlineMessage) {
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

    /*
     * Chat room model. Among other things it builds notification bundles for inbox and water-mark
     * entries (answer back, delivery ack, read timed chat, recall) and tracks message ids with their
     * types and senders.
     */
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

    /*
     * Per-room request handling driven by mStHandler. Each request state sends on enter, then waits
     * for its reply, a lost connection or its own timeout, and always finishes by moving to
     * mDoneState.
     */

    private class RecallMsgState extends HandlerState {

        private long mReqId = -1;

        /**
         * -3 means no request was sent. It is the reset value and is distinct from the negative
         * codes a failed send can return.
         */
        private int mSendResultCode = -3;

        @Override
        protected void enter(Message message) {

            FLog.i("[RecallMsgState] enter. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);
            Bundle data = message.getData();
            if (data == null) {
                FLog.i("[RecallMsgState] enter. Message has null data.", TAG, EhMessageRoom.this);

            } else {
                // A missing key yields -1, the same value as "no request", so the state then sends
                // nothing and mSendResultCode stays -3.
                mReqId = data.getLong("extra_req_id", -1);
                if (mReqId == -1) {
                    FLog.i("[RecallMsgState] enter. Invalid reqId.", TAG, EhMessageRoom.this);

                } else {
                    FLog.i("[RecallMsgState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);
                    mSendResultCode = sendRecallMsgRequest(message);
                }
            }
        }

        @Override
        protected void processMessage(Message message) {

            FLog.i("[RecallMsgState] processMessage. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);
            // Nothing was sent, so no reply or timer can arrive. The triggering message is
            // deferred so it is handled again after the move to DoneState.
            if (mSendResultCode == -3) {
                FLog.e("[RecallMsgState] processMessage. mSendResultCode: " + mSendResultCode, TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState)mDoneState).setError(ResultCode.BAD_REQUEST, "invalid extra_msg_id");
                mStHandler.transTo(mDoneState);

            } else if (mSendResultCode < 0) {
                FLog.e("[RecallMsgState] processMessage. mSendResultCode: " + mSendResultCode, TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState)mDoneState).setError(ResultCode.ERROR, "fail to connect");
                mStHandler.transTo(mDoneState);

            } else {
                switch (message.what) {
                case ChatEvent.EVENT_MESSAGE_FROM_SERVER:
                    DecodedServerMessage msg = (DecodedServerMessage) message.obj;
                    if (msg == null) {
                        FLog.i("[RecallMsgState] processMessage. Message has null ServerMessage.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }
                    FLog.i("[RecallMsgState] processMessage. ServerMessage.msgType: " + ServerMessage.getMsgTypeStr(msg.msgType), TAG, EhMessageRoom.this);
                    // Only type 39 is this state's reply. Other server messages are deferred so
                    // they are not lost while this request is pending.
                    if (msg.msgType != ServerMessage.RecallMessageReply) {
                        mStHandler.deferMessage(message);
                        break;
                    }
                    SSMGPB.RecallMessageReply recallMessageReply = (SSMGPB.RecallMessageReply) msg.gbl;
                    if (recallMessageReply == null) {
                        FLog.e("[RecallMsgState] processMessage. ServerMessage has null recallMessageReply.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }
                    // check reqId
                    long reqId = recallMessageReply.getRequestId();
                    // A reply carrying another request id is dropped without deferring, and the
                    // state keeps waiting for its own reply or timeout.
                    if (mReqId != reqId) {
                        FLog.e("[RecallMsgState] processMessage. recallMessageReply is not for this session., mReqId: " + mReqId + ", reqId: " + reqId, TAG, EhMessageRoom.this);
                        break;
                    }
                    if (!recallMessageReply.hasResult()) {
                        FLog.i("[RecallMsgState] processMessage. recallMessageReply has no result.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }

                    SSMGPB.Result result = recallMessageReply.getResult();
                    if (result == null) {
                        FLog.e("[RecallMsgState] processMessage. recallMessageReply has null result.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }

                    // The transition is requested before the outcome is recorded on mDoneState.
                    // Both branches below set it, and 1000 is the only code treated as success.
                    mStHandler.transTo(mDoneState);
                    int resultCode = result.getCode();
                    String resultMsg = result.getMsg();
                    if (resultCode != ResultCode.SERVER_SUCCESS) {
                        FLog.i("[RecallMsgState] processMessage. recallMessageReply has resultCode: " + resultCode + ", resultMsg: " + resultMsg, TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(resultCode, resultMsg, recallMessageReply);

                    } else {
                        ((DoneState)mDoneState).setSuccess(recallMessageReply);
                    }
                    break;

                case ChatEvent.EVENT_NET_ERROR:
                    FLog.e("[RecallMsgState] processMessage. Lost connection.", TAG, EhMessageRoom.this);
                    ((DoneState)mDoneState).setError(ResultCode.NET_ERROR, "fail to connect");
                    mStHandler.transTo(mDoneState);
                    break;

                case ChatEvent.EVENT_TIME_OUT:
                    long timerId = TimerUtils.getTimerId(message);
                    // Timeouts are keyed by request id. A timeout for another request is deferred
                    // so its own state can still see it.
                    if (mReqId != timerId) {
                        FLog.i("[RecallMsgState] processMessage. Time out for other TCP request. timerId: "+ timerId, TAG, EhMessageRoom.this);
                        mStHandler.deferMessage(message);
                        break;
                    }
                    // The request never completed, so its payload is taken off the write queue for
                    // this masking duid and request id. The result is only logged.
                    boolean isSuccess = TcpChannelManager.getInstance().removePayloadWriteQ(mMyMaskingDuid, mReqId);
                    FLog.e("[RecallMsgState] processMessage. TCP request is timed out. Payload is removed from write-queue: " + isSuccess, TAG, EhMessageRoom.this);
                    ((DoneState)mDoneState).setError(ResultCode.GENERAL_TIMEOUT, "timeout");
                    mStHandler.transTo(mDoneState);
                    break;

                default:
                    mStHandler.deferMessage(message);
                    break;
                }
            }
        }

        @Override
        protected void exit(Message msg) {
            FLog.i("[RecallMsgState] exit. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);
            // A timer exists only if a request was sent. It is not cleared when leaving because of
            // the timeout, since that timer has already fired.
            if (mSendResultCode != -3 && msg.what != ChatEvent.EVENT_TIME_OUT) {
                Bundle timerData = new Bundle();
                timerData.putLong("extra_session_id", mSessionId);
                TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", timerData, mReqId);
            }

            // The fields are reset so the next entry starts from "no request" and never reuses an
            // old request id.
            mReqId = -1;
            mSendResultCode = -3;
        }
    }

    private class ChangeOwnerState extends HandlerState {

        private long mReqId = -1;

        private int mSendResultCode = -3;

        private String newOwnerId = null;

        @Override
        protected void enter(Message message) {

            FLog.i("[ChangeOwnerState] enter. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);
            Bundle data = message.getData();
            if (data == null) {
                FLog.i("[ChangeOwnerState] enter. Message has null data.", TAG, EhMessageRoom.this);

            } else {
                mReqId = data.getLong("extra_req_id", -1);
                if (mReqId == -1) {
                    FLog.i("[ChangeOwnerState] enter. Invalid reqId.", TAG, EhMessageRoom.this);

                } else {
                    FLog.i("[ChangeOwnerState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);
                    newOwnerId = data.getString("extra_new_owner");
                    if (TextUtils.isEmpty(newOwnerId)) {
                        FLog.i("[ChangeOwnerState] newOwnerId is empty. ", TAG, EhMessageRoom.this);
                    } else {
                        mSendResultCode = changeOwnerRequest(message);
                    }
                }
            }
        }

        @Override
        protected void processMessage(Message message) {

            FLog.i("[ChangeOwnerState] processMessage. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);
            // The checks run in order: request id, new owner, then send result. A missing id or an
            // empty owner leaves mSendResultCode at -3, so a later check catches those cases.
            if (mReqId == -1) {
                FLog.i("[ChangeOwnerState] processMessage. Invalid reqId.", TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState)mDoneState).setError(ResultCode.BAD_REQUEST, "invalid extra_msg_id");
                mStHandler.transTo(mDoneState);

            } else if (TextUtils.isEmpty(newOwnerId)) {
                FLog.i("[ChangeOwnerState] processMessage. Invalid newOwnerId.", TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid extra_new_owner");
                mStHandler.transTo(mDoneState);

            } else if (mSendResultCode < 0) {
                FLog.i("[ChangeOwnerState] processMessage. mSendResultCode: " + mSendResultCode, TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState)mDoneState).setError(ResultCode.ERROR, "fail to connect");
                mStHandler.transTo(mDoneState);

            } else {
                switch (message.what) {
                case ChatEvent.EVENT_MESSAGE_FROM_SERVER:
                    DecodedServerMessage msg = (DecodedServerMessage) message.obj;
                    if (msg == null) {
                        FLog.i("[ChangeOwnerState] processMessage. Message has null ServerMessage.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }
                    FLog.i("[ChangeOwnerState] processMessage. ServerMessage.msgType: " + ServerMessage.getMsgTypeStr(msg.msgType), TAG, EhMessageRoom.this);
                    // Type 29 is the change-owner reply. Anything else belongs to another state
                    // and is deferred.
                    if (msg.msgType != ServerMessage.ChangeOwnerReply) {
                        mStHandler.deferMessage(message);
                        break;
                    }
                    SSMGPB.ChangeOwnerReply changeOwnerReply = (SSMGPB.ChangeOwnerReply) msg.gbl;
                    if (changeOwnerReply == null) {
                        FLog.e("[ChangeOwnerState] processMessage. ServerMessage has null changeOwnerReply.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }
                    // check reqId
                    if (mReqId != changeOwnerReply.getRequestId()) {
                        FLog.e("[ChangeOwnerState] processMessage. changeOwnerReply is not for this session. reqId: " + changeOwnerReply.getRequestId(), TAG, EhMessageRoom.this);
                        break;
                    }
                    if (!changeOwnerReply.hasResult()) {
                        FLog.i("[ChangeOwnerState] processMessage. changeOwnerReply has no result.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }

                    SSMGPB.Result result = changeOwnerReply.getResult();
                    if (result == null) {
                        FLog.e("[ChangeOwnerState] processMessage. changeOwnerReply has null result.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }

                    // As in recall, the move to DoneState is requested first and the outcome is
                    // recorded right after. Code 1000 is success.
                    mStHandler.transTo(mDoneState);
                    if (result.getCode() != ResultCode.SERVER_SUCCESS) {
                        FLog.i("[ChangeOwnerState] processMessage. changeOwnerReply has resultCode: " + result.getCode() + ", resultMessage: " + result.getMsg(), TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(result.getCode(), result.getMsg(), changeOwnerReply);

                    } else {
                        ((DoneState)mDoneState).setSuccess(changeOwnerReply);
                    }
                    break;

                case ChatEvent.EVENT_NET_ERROR:
                    FLog.e("[ChangeOwnerState] processMessage. Lost connection.", TAG, EhMessageRoom.this);
                    ((DoneState)mDoneState).setError(ResultCode.ERROR, "fail to connect");
                    mStHandler.transTo(mDoneState);
                    break;

                case ChatEvent.EVENT_TIME_OUT:
                    long timerId = TimerUtils.getTimerId(message);
                    // Only the timer started with this request id ends the state. Other timeouts
                    // are deferred.
                    if (mReqId != timerId) {
                        FLog.i("[ChangeOwnerState] processMessage. Time out for other TCP request. timerId: "+ timerId, TAG, EhMessageRoom.this);
                        mStHandler.deferMessage(message);
                        break;
                    }
                    boolean isSuccess = TcpChannelManager.getInstance().removePayloadWriteQ(mMyMaskingDuid, mReqId);
                    FLog.e("[ChangeOwnerState] processMessage. TCP request is timed out. Payload is removed from write-queue: " + isSuccess, TAG, EhMessageRoom.this);
                    ((DoneState)mDoneState).setError(ResultCode.GENERAL_TIMEOUT, "timeout");
                    mStHandler.transTo(mDoneState);
                    break;

                default:
                    mStHandler.deferMessage(message);
                    break;
                }
            }
        }

        @Override
        protected void exit(Message msg) {
            FLog.i("[ChangeOwnerState] exit. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);
            // Skipped when nothing was sent (-3) or when the exit is the timeout itself, because
            // neither case leaves a live timer.
            if (mSendResultCode != -3 && msg.what != ChatEvent.EVENT_TIME_OUT) {
                Bundle timerData = new Bundle();
                timerData.putLong("extra_session_id", mSessionId);
                TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", timerData, mReqId);
            }

            mReqId = -1;
            mSendResultCode = -3;
            // Cleared with the other fields, because the non-empty check in processMessage relies
            // on it.
            newOwnerId = null;
        }
    }

    /**
     * Updates the user DB from the given notifications: deregistered or disabled users
     * have their masking duid deleted, users that entered, left, were enabled or are
     * chat room members are stored.
     * @param notiArray notifications to apply
     */
    private void updateUserDBfromNoti(NotiMessage[] notiArray) {

    	// A null array throws here. An empty array changes nothing.
    	for(int i=0; i< notiArray.length; i++) {
    		boolean validPnn = false;
    		UserEntry user = null;

            // TextUtils.equals accepts null, so a notification with a null type matches no branch
            // and is only logged.
            if (TextUtils.equals(notiArray[i].type, "DEREGISTERED") ||
                    TextUtils.equals(notiArray[i].type, "DISABLED")) {
                mDbHandler.deleteMaskingDuid(String.valueOf(notiArray[i].userId));
                FLog.i("updateUserDBfromNoti, deleteMaskingDuid : " + notiArray[i].userId, TAG, this);

            } else if (TextUtils.equals(notiArray[i].type, "ENTER") ||
                TextUtils.equals(notiArray[i].type, "CHATROOM_MEMBER") ||
                    TextUtils.equals(notiArray[i].type, "ENABLED") ||
                    TextUtils.equals(notiArray[i].type, "LEAVE")) {
                // LEAVE is stored like ENTER, not deleted. Only DEREGISTERED and DISABLED remove
                // the masking duid.
                validPnn = true;
            }

            // Types matching no branch leave user null and skip the DB write.
            if (validPnn) {
                user = new UserEntry(notiArray[i].data1, notiArray[i].userId, true);
            }

            if (user != null) {
                // The write is made with this session's masking duid, so the entry is tied to the
                // current user.
                mDbHandler.updateUserDB(user, mMyMaskingDuid);
            }

            FLog.i("updateUserDBfromNoti, duid : " + notiArray[i].userId, TAG, this);
            FLog.d("Msisdn: " + notiArray[i].data1, TAG, this);
		}
    }

    public String getSessionMyMaskingDuid() {
        return mMyMaskingDuid;
    }

    /**
     * Request states for one chat room. Each state sends one request on enter, waits for the matching
     * reply, a lost connection or its own timeout, then records the outcome in DoneState and moves
     * there.
     *
     * Per-room request state. DoneState turns a finished request's server reply into a reply broadcast
     * or listener call, then returns the handler to mIdleState. mSessionId is public and can change
     * while a reply is handled, and EhMessageRoomManager is told about each change.
     * Final step of a request. The fields hold that request's outcome. If nothing sets them, the
     * code is 1000 (treated as success below), with no message and no server reply. Each case
     * casts mServerReply to the reply type that matches msg.what, so the two must be paired when
     * the outcome is stored.
     */
    public class DoneState extends HandlerState {
        private long mReqId = -1;

        /**
         * 1000 is the success code: setSuccess stores it and the replies are checked against it.
         */
        private int mResultCode = ResultCode.SERVER_SUCCESS;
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
            mResultCode = ResultCode.SERVER_SUCCESS;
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
            if (mResultCode == ResultCode.GENERAL_TIMEOUT && !TextUtils.isEmpty(mMyMaskingDuid)) {
                FLog.e("[DoneState] processMessage. disconnect TcpChannel by GENERAL_TIMEOUT error", TAG);
                TcpChannelManager.getInstance().disconnect(mMyMaskingDuid);
            }

            // Because of short-circuit evaluation, sendReply runs only for these five codes. If it
            // returns false, the per-event switch still runs, so these codes can reach the
            // broadcast at the end as well.
            if ((mResultCode == ResultCode.GENERAL_TIMEOUT ||
                    mResultCode == ResultCode.NO_DATA ||
                    mResultCode == ResultCode.BAD_REQUEST ||
                    mResultCode == ResultCode.ERROR ||
                    mResultCode == ResultCode.NET_ERROR) &&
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
                    case ChatEvent.EVENT_INIT_CHAT:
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
                                mResultCode = ResultCode.ERROR;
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
                            if (mResultCode != ResultCode.SERVER_SUCCESS) {
                                FLog.i("[DoneState] processMessage. Failed to init chat.", TAG, EhMessageRoom.this);
                                switch (mResultCode) {
                                    case ResultCode.SERVER_SUCCESS_PARTIAL:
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
                                    case ResultCode.SERVER_INVALID_RECEIVER: // fall through ...
                                    case ResultCode.SERVER_NOT_ENABLED_RECEIVER:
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
                                    case ResultCode.SERVER_MEMBERSHIP_VIOLATION:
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
                                mResultCode = ResultCode.ERROR;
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
                            mResultCode = ResultCode.BAD_REQUEST;
                        }
                        break;
                    }
                    case ChatEvent.EVENT_PUSH_RECEIVED:
                        // 10004 without a PushEntry stops here. With one, it falls through and is
                        // handled exactly like 10023.
                        if ((PushEntry) msg.obj == null) {
                            FLog.i("[DoneState] processMessage. Invalid PushEntry.", TAG, EhMessageRoom.this);
                            break;
                        }
                        // fall through
                    case ChatEvent.EVENT_ALLOW_CHAT:
                    {
                        // Allow-chat replies only update state and log. No intent is created, so
                        // nothing is broadcast for 10004 or 10023.
                        Bundle receivedBundle = msg.getData();
                        if (receivedBundle != null && receivedBundle.size() != 0) {
                            if (mResultCode != ResultCode.SERVER_SUCCESS) {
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
                            mResultCode = ResultCode.BAD_REQUEST;
                        }
                        break;
                    }
                    case ChatEvent.EVENT_SEND_CHAT:
                    {
                        // For send replies the request bundle is copied into the intent late,
                        // after the media payload is rewritten. Any break before that point
                        // broadcasts only the result code and message.
                        intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_SEND_CHAT_REPLY");

                        Bundle receivedBundle = msg.getData();
                        if (receivedBundle != null && receivedBundle.size() != 0) {
                            if (mResultCode != ResultCode.SERVER_SUCCESS) {
                                FLog.i("[DoneState] processMessage. Failed to send chat.", TAG, EhMessageRoom.this);
                                switch (mResultCode) {
                                    case ResultCode.SERVER_INVALID_RECEIVER:
                                    case ResultCode.SERVER_NOT_ENABLED_RECEIVER: {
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
                                mResultCode = ResultCode.ERROR;
                                mResultMessage = "invalid server reply";
                                break;
                            }

                            long sessionId = reply.getChatroomId();
                            // Only the first processed entry is read. An empty list is treated as
                            // an invalid reply, and only -1 is broadcast.
                            if (reply.getProcessedMessageEntriesCount() <= 0) {
                                FLog.i("[DoneState] processMessage. Invalid ProcessedMessageEntriesCount.", TAG, EhMessageRoom.this);
                                mResultCode = ResultCode.ERROR;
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
                                mResultCode = ResultCode.ERROR;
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
                            mResultCode = ResultCode.BAD_REQUEST;
                        }
                        break;
                    }
                    case ChatEvent.EVENT_READ_CHAT:
                    {
                        intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_READ_CHAT_REPLY");
                        Bundle receivedBundle = msg.getData();
                        if (receivedBundle != null && receivedBundle.size() != 0) {
                            intent.putExtras(receivedBundle);
                            if (mResultCode != ResultCode.SERVER_SUCCESS) {
                                FLog.i("[DoneState] processMessage. Failed to read chat.", TAG, EhMessageRoom.this);
                            }

                            SSMGPB.ReadMessageReply reply = (SSMGPB.ReadMessageReply) mServerReply;
                            if (reply == null) {
                                FLog.i("[DoneState] processMessage. Invalid ReadMessageReply.", TAG, EhMessageRoom.this);
                                mResultCode = ResultCode.ERROR;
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
                            mResultCode = ResultCode.BAD_REQUEST;
                        }
                        break;
                    }
                    case ChatEvent.EVENT_INVITE_CHAT:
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
                                mResultCode = ResultCode.ERROR;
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

                            if (mResultCode != ResultCode.SERVER_SUCCESS) {
                                FLog.i("[DoneState] processMessage. Failed to invite chat.", TAG, EhMessageRoom.this);
                                switch (mResultCode) {
                                    case ResultCode.SERVER_SUCCESS_PARTIAL:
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
                                    case ResultCode.SERVER_INVALID_RECEIVER:
                                    case ResultCode.SERVER_NOT_ENABLED_RECEIVER:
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
                            mResultCode = ResultCode.BAD_REQUEST;
                        }
                        break;
                    }
                    case ChatEvent.EVENT_READ_TIMED_CHAT:
                    {
                        intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_READ_TIMED_CHAT_REPLY");
                        Bundle receivedBundle = msg.getData();
                        if (receivedBundle != null && receivedBundle.size() != 0) {
                            intent.putExtras(receivedBundle);
                            if (mResultCode != ResultCode.SERVER_SUCCESS) {
                                FLog.i("[DoneState] processMessage. Failed to read timed chat.", TAG, EhMessageRoom.this);
                            }

                            SSMGPB.UnsealMessageReply reply = (SSMGPB.UnsealMessageReply) mServerReply;
                            if (reply == null) {
                                FLog.i("[DoneState] processMessage. Invalid UnsealMessageReply.", TAG, EhMessageRoom.this);
                                mResultCode = ResultCode.ERROR;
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
                            mResultCode = ResultCode.BAD_REQUEST;
                        }
                        break;
                    }
                    case ChatEvent.EVENT_FORWARD_UNREAD_MESSAGE:
                    {
                        // Incoming messages with a non-1000 result are dropped. Since no intent is
                        // built, nothing is broadcast and the state still returns to idle.
                        if (mResultCode != ResultCode.SERVER_SUCCESS) {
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
                    case ChatEvent.EVENT_MESSAGE_FROM_SERVER:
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
                        case ServerMessage.ForwardOnlineMessage:
                        {
                            if (mResultCode != ResultCode.SERVER_SUCCESS) {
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
                        case ServerMessage.TypingUpdated:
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
                    case ChatEvent.EVENT_REMOVE_MEMBERS:
                    {
                        intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_REMOVE_MEMBERS_REPLY");
                        Bundle receivedBundle = msg.getData();
                        if (receivedBundle != null && receivedBundle.size() != 0) {
                            intent.putExtras(receivedBundle);

                            SSMGPB.RemoveMemberReply reply = (SSMGPB.RemoveMemberReply) mServerReply;
                            if (reply == null) {
                                FLog.i("[DoneState] processMessage. Invalid removeMembersReply.", TAG, EhMessageRoom.this);
                                mResultCode = ResultCode.ERROR;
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


                            if (mResultCode != ResultCode.SERVER_SUCCESS) {
                                FLog.i("[DoneState] processMessage. Failed to Remove Members.", TAG, EhMessageRoom.this);

                                switch (mResultCode) {
                                    case ResultCode.SERVER_INVALID_RECEIVER:
                                    case ResultCode.SERVER_NOT_ENABLED_RECEIVER:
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
                            mResultCode = ResultCode.BAD_REQUEST;
                        }
                        break;
                    }
                    case ChatEvent.EVENT_DESTROY_CHATROOM:
                    {
                        intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_DESTROY_CHATROOM_REPLY");
                        Bundle receivedBundle = msg.getData();
                        if (receivedBundle != null && receivedBundle.size() != 0) {
                            intent.putExtras(receivedBundle);

                            SSMGPB.DestroyChatroomReply reply = (SSMGPB.DestroyChatroomReply) mServerReply;
                            if (reply == null) {
                                FLog.i("[DoneState] processMessage. Invalid destroyChatroomReply.", TAG, EhMessageRoom.this);
                                mResultCode = ResultCode.ERROR;
                                mResultMessage = "invalid server reply";
                                break;
                            }

                            // The destroy reply is checked only for null. Its request id and
                            // result are read but not put into the intent.
                            long reqId = reply.getRequestId();
                            SSMGPB.Result result = reply.getResult();

                            if (mResultCode != ResultCode.SERVER_SUCCESS) {
                                FLog.i("[DoneState] processMessage. Failed to Remove Members.", TAG, EhMessageRoom.this);
                            }
                        } else {
                            FLog.i("[DoneState] processMessage. Invalid Bundle.", TAG, EhMessageRoom.this);
                            mResultCode = ResultCode.BAD_REQUEST;
                        }
                        break;
                    }
                    case ChatEvent.EVENT_REQ_CHANGE_OWNER:
                    {
                        intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_CHANGE_OWNER_REPLY");
                        Bundle receivedBundle = msg.getData();
                        if (receivedBundle != null && receivedBundle.size() != 0) {
                            intent.putExtras(receivedBundle);

                            SSMGPB.ChangeOwnerReply reply = (SSMGPB.ChangeOwnerReply) mServerReply;
                            if (reply == null) {
                                FLog.i("[DoneState] processMessage. Invalid changeOwnerReply.", TAG, EhMessageRoom.this);
                                mResultCode = ResultCode.ERROR;
                                mResultMessage = "invalid server reply";
                                break;
                            }

                            long reqId = reply.getRequestId();
                            long sentTime = reply.getSentTime();
                            SSMGPB.Result result = reply.getResult();

                            if (mResultCode != ResultCode.SERVER_SUCCESS) {
                                FLog.i("[DoneState] processMessage. Failed to Change Owner.", TAG, EhMessageRoom.this);
                            }
                            // The sent time is taken from the server reply even when the result is
                            // not 1000.
                            intent.putExtra("extra_sent_time", sentTime);
                            FLog.i("[DoneState] processMessage. Put sentTime: " + sentTime, TAG, EhMessageRoom.this);

                        } else {
                            FLog.i("[DoneState] processMessage. Invalid Bundle.", TAG, EhMessageRoom.this);
                            mResultCode = ResultCode.BAD_REQUEST;
                        }
                        break;
                    }
                    case ChatEvent.EVENT_RECALL_MSG:
                    {
                        // Recall results go to ChatEventListener instead of a broadcast. No intent
                        // is created, so the broadcast block is skipped.
                        Bundle receivedBundle = msg.getData();
                        if (receivedBundle != null && receivedBundle.size() != 0) {

                            SSMGPB.RecallMessageReply reply = (SSMGPB.RecallMessageReply) mServerReply;
                            // When a -101 result comes without a reply, that code is kept and
                            // reported through onError instead of being replaced by -1.
                            if (reply == null && mResultCode != ResultCode.NET_ERROR) {
                                FLog.e("[DoneState] processMessage. Invalid recallMessageReply.", TAG, EhMessageRoom.this);
                                mResultCode = ResultCode.ERROR;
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

                            if (mResultCode == ResultCode.SERVER_SUCCESS) {
                                ChatEventListener.getInstance().onSuccess(ChatEvent.EVENT_RECALL_MSG, receivedBundle);
                            } else {
                                ChatEventListener.getInstance().onError(ChatEvent.EVENT_RECALL_MSG, receivedBundle);
                                FLog.e("[DoneState] processMessage. Failed to recall msg. mResultCode: " + mResultCode +
                                        ", mResultMessage: " + mResultMessage, TAG, EhMessageRoom.this);
                            }
                        } else {
                            FLog.e("[DoneState] processMessage. Invalid Bundle.", TAG, EhMessageRoom.this);
                            mResultCode = ResultCode.BAD_REQUEST;
                        }
                        break;
                    }
                    case ChatEvent.EVENT_SUBSCRIBE_TYPING_STATUS:
                    {
                        intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_SUBSCRIBE_TYPING_STATUS_REPLY");
                        Bundle receivedBundle = msg.getData();
                        if (receivedBundle != null && receivedBundle.size() != 0) {
                            intent.putExtras(receivedBundle);

                            if (mResultCode != ResultCode.SERVER_SUCCESS) {
                                FLog.i("[DoneState] processMessage. Failed to subscribe typing status.", TAG, EhMessageRoom.this);
                            }

                            // The cast comes before the null check. This is fine for null, because
                            // casting null succeeds and the check on mServerReply stops the case
                            // before reply is used.
                            SSMGPB.SubscribeTypingStatusReply reply = (SSMGPB.SubscribeTypingStatusReply) mServerReply;
                            if (mServerReply == null) {
                                FLog.i("[DoneState] processMessage. Invalid subscribeTypingStatusReply.", TAG, EhMessageRoom.this);
                                mResultCode = ResultCode.ERROR;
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
                            mResultCode = ResultCode.BAD_REQUEST;
                        }
                        break;
                    }
                    case ChatEvent.EVENT_UNSUBSCRIBE_TYPING_STATUS:
                    {
                        intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_UNSUBSCRIBE_TYPING_STATUS_REPLY");
                        Bundle receivedBundle = msg.getData();
                        if (receivedBundle != null && receivedBundle.size() != 0) {
                            intent.putExtras(receivedBundle);

                            if (mResultCode != ResultCode.SERVER_SUCCESS) {
                                FLog.i("[DoneState] processMessage. Failed to unsubscribe typing status.", TAG, EhMessageRoom.this);
                            }

                            SSMGPB.UnsubscribeTypingStatusReply reply = (SSMGPB.UnsubscribeTypingStatusReply) mServerReply;
                            if (mServerReply == null) {
                                FLog.i("[DoneState] processMessage. Invalid subscribeTypingStatusReply.", TAG, EhMessageRoom.this);
                                mResultCode = ResultCode.ERROR;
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
                            mResultCode = ResultCode.BAD_REQUEST;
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

        @Override
        protected void exit(Message message) {
            FLog.i("[DoneState] exit. message.what: " + ChatEvent.getString(message.what) + " consumed.", TAG, EhMessageRoom.this);
            // These reset to the defaults the fields start with, so each entry into DoneState
            // begins without an earlier result.
            mReqId = -1L;
            mResultCode = ResultCode.SERVER_SUCCESS;
            mResultMessage = null;
            mServerReply = null;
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
                ((DoneState) mDoneState).setError(ResultCode.BAD_REQUEST, "invalid extra_msg_id");
                mStHandler.transTo(mDoneState);
                return;
            }

            // Both a negative send result and the unsent -3 value count as a connection failure.
            if(mSendResultCode < 0){
                FLog.i("[DestroyChatroomState] processMessage. mSendResultCode: "+mSendResultCode, TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState) mDoneState).setError(ResultCode.ERROR, "fail to connect");
                mStHandler.transTo(mDoneState);
                return;
            }

            long timerId;
            boolean removeResult;
            switch (message.what) {
                /** DestroyChatroomReply 가 오면 이곳으로 옴 */
                case ChatEvent.EVENT_MESSAGE_FROM_SERVER:
                    //====================================================================//
                    // Server Msg
                    //====================================================================/
                    DecodedServerMessage decodedServerMessage = (DecodedServerMessage)message.obj;
                    if(decodedServerMessage == null){
                        FLog.i("[DestroyChatroomState] processMessage. Message has null ServerMessage.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }
                    FLog.i("[DestroyChatroomState] processMessage. ServerMessage.msgType: " + ServerMessage.getMsgTypeStr(decodedServerMessage.msgType), TAG, EhMessageRoom.this);

                    // Server messages of other types belong to other requests and are deferred.
                    // Only type 41 is cast to DestroyChatroomReply below.
                    if(decodedServerMessage.msgType != ServerMessage.DestroyChatroomReply){
                        mStHandler.deferMessage(message);
                        break;
                    }

                    SSMGPB.DestroyChatroomReply destroyChatroomReply = (SSMGPB.DestroyChatroomReply)decodedServerMessage.gbl;
                    if(destroyChatroomReply == null){
                        FLog.e("[DestroyChatroomState] processMessage. ServerMessage has null destroyChatroomReply.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server reply");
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
                        ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    SSMGPB.Result destroyChatroomReplyResult = destroyChatroomReply.getResult();
                    if(destroyChatroomReplyResult == null){
                        FLog.e("[DestroyChatroomState] processMessage. destroyChatroomReply has null result.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    // The transition is requested before the result is recorded. Both branches
                    // below still set DoneState's result before this method returns.
                    mStHandler.transTo(mDoneState);
                    if(destroyChatroomReplyResult.getCode() != ResultCode.SERVER_SUCCESS){
                        FLog.i("[DestroyChatroomState] processMessage. destroyChatroomReply has resultCode: "+destroyChatroomReplyResult.getCode()
                                +", resultMessage: "+destroyChatroomReplyResult.getMsg(), TAG, EhMessageRoom.this);

                        ((DoneState) mDoneState).setError(destroyChatroomReplyResult.getCode(), destroyChatroomReplyResult.getMsg(), destroyChatroomReply);
                        break;
                    }
                    ((DoneState) mDoneState).setSuccess(destroyChatroomReply);

                    break;

                /** 중간중간 지나가는 이벤트들 */
                case ChatEvent.EVENT_NET_ERROR:
                    FLog.e("[DestroyChatroomState] processMessage. Lost connection.", TAG, EhMessageRoom.this);
                    ((DoneState) mDoneState).setError(ResultCode.ERROR, "fail to connect");
                    mStHandler.transTo(mDoneState);
                    break;

                case ChatEvent.EVENT_TIME_OUT:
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

                    ((DoneState) mDoneState).setError(ResultCode.GENERAL_TIMEOUT, "timeout");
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
                if(message.what != ChatEvent.EVENT_TIME_OUT) {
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
                ((DoneState) mDoneState).setError(ResultCode.BAD_REQUEST, "invalid extra_msg_id");
                mStHandler.transTo(mDoneState);
                return;
            }

            if(mRemoveMembersList == null || mRemoveMembersList.size() == 0){
                FLog.i("[RemoveMembersState] processMessage. Invalid mRemoveMembersList list.", TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid extra_remove_members_list");
                mStHandler.transTo(mDoneState);
                return;
            }

            if(mSendResultCode < 0){
                FLog.i("[RemoveMembersState] processMessage. mSendResultCode: "+mSendResultCode, TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState) mDoneState).setError(ResultCode.ERROR, "fail to connect");
                mStHandler.transTo(mDoneState);
                return;
            }

            long timerId;
            boolean removeResult;
            switch (message.what) {
                /** RemoveMemberReply 가 오면 이곳으로 옴 */
                case ChatEvent.EVENT_MESSAGE_FROM_SERVER:
                    //====================================================================//
                    // Server Msg
                    //====================================================================/
                    DecodedServerMessage decodedServerMessage = (DecodedServerMessage)message.obj;
                    if(decodedServerMessage == null){
                        FLog.i("[RemoveMembersState] processMessage. Message has null ServerMessage.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }
                    FLog.i("[RemoveMembersState] processMessage. ServerMessage.msgType: " + ServerMessage.getMsgTypeStr(decodedServerMessage.msgType), TAG, EhMessageRoom.this);

                    // Only type 27 is treated as a RemoveMemberReply. All other server messages
                    // are deferred.
                    if(decodedServerMessage.msgType != ServerMessage.RemoveMemberReply){
                        mStHandler.deferMessage(message);
                        break;
                    }

                    SSMGPB.RemoveMemberReply removeMemberReply = (SSMGPB.RemoveMemberReply)decodedServerMessage.gbl;
                    if(removeMemberReply == null){
                        FLog.e("[RemoveMembersState] processMessage. ServerMessage has null removeMemberReply.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server reply");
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
                        ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    SSMGPB.Result removeMemberReplyResult = removeMemberReply.getResult();
                    if(removeMemberReplyResult == null){
                        FLog.e("[RemoveMembersState] processMessage. removeMemberReply has null result.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    // The transition is requested first, and the result is set on both paths
                    // before returning.
                    mStHandler.transTo(mDoneState);
                    if(removeMemberReplyResult.getCode() != ResultCode.SERVER_SUCCESS){
                        FLog.i("[RemoveMembersState] processMessage. removeMemberReply has resultCode: "+removeMemberReplyResult.getCode()
                                +", resultMessage: "+removeMemberReplyResult.getMsg(), TAG, EhMessageRoom.this);

                        ((DoneState) mDoneState).setError(removeMemberReplyResult.getCode(), removeMemberReplyResult.getMsg(), removeMemberReply);
                        break;
                    }
                    ((DoneState) mDoneState).setSuccess(removeMemberReply);
                    break;

                /** 중간중간 지나가는 이벤트들 */
                case ChatEvent.EVENT_NET_ERROR:
                    FLog.e("[RemoveMembersState] processMessage. Lost connection.", TAG, EhMessageRoom.this);
                    ((DoneState) mDoneState).setError(ResultCode.ERROR, "fail to connect");
                    mStHandler.transTo(mDoneState);
                    break;


                case ChatEvent.EVENT_TIME_OUT:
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

                    ((DoneState) mDoneState).setError(ResultCode.GENERAL_TIMEOUT, "timeout");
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
                if(message.what != ChatEvent.EVENT_TIME_OUT) {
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

    /*
     * Holds the done state and the msisdn lookup state that resolves chat user
     * numbers before a message room continues.
     */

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
                ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid extra_receivers_list");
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
                case ChatEvent.EVENT_NET_ERROR:
                    FLog.e("[GetMsisdnState] processMessage. Server error / Lost connection.", TAG, EhMessageRoom.this);
                    ((DoneState) mDoneState).setError(ResultCode.ERROR, "fail to connect");
                    mStHandler.transTo(mDoneState);
                    break;
                case ChatEvent.EVENT_TIME_OUT:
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
                    ((DoneState) mDoneState).setError(ResultCode.GENERAL_TIMEOUT, "timeout");
                    mStHandler.transTo(mDoneState);
                    break;
                case ChatEvent.EVENT_GET_MSISDN:
                    RequestMsisdnResp resp = (RequestMsisdnResp) message.obj;
                    if(resp == null) {
                        FLog.i("[GetMsisdnState] processMessage. RequestMsisdnResp is null.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }
                    // The reply must hold exactly one entry per looked-up Duid. For example, three
                    // Duids need three MsisdnDuid entries, and two or four are rejected as a
                    // whole.
                    if(resp.msisdnList == null || resp.msisdnList.size() != mDuidList.size()) {
                        FLog.i("[GetMsisdnState] processMessage. Invalid msisdnList.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server reply");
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

    /*
     * Holds the handler states for a message room; mStHandler drives them, and each state hands its
     * message on by deferring it before switching states.
     */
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
                ((DoneState) mDoneState).setError(ResultCode.BAD_REQUEST, "invalid extra_msg_id");
                mStHandler.transTo(mDoneState);
                return;
            }

            do {
                // The list is empty because enter() rejected the extras. The error text is chosen
                // from msg.what: 10020 for removed members, 10022 for a new owner, and the
                // receivers list otherwise.
                if (mPhoneNumberList == null || mPhoneNumberList.size() == 0) {
                    if (msg.what == ChatEvent.EVENT_REMOVE_MEMBERS) {
                        FLog.i("[GetDuidState] processMessage. Invalid removeMembersrList.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid extra_remove_members_list");

                    } else if (msg.what == ChatEvent.EVENT_REQ_CHANGE_OWNER) {
                        FLog.i("[GetDuidState] " +
                                "processMessage. Invalid newOwnerId.",
                                TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid extra_new_owner");

                    } else {
                        FLog.i("[GetDuidState] processMessage. Invalid phoneNumberList.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid extra_receivers_list");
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

                        if (msg.what == ChatEvent.EVENT_REMOVE_MEMBERS) {
                            ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid extra_remove_members_list");
                        } else if (msg.what == ChatEvent.EVENT_REQ_CHANGE_OWNER) {
                            ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid extra_new_owner");
                        } else {
                            ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid extra_receivers_list");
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
                    case ChatEvent.EVENT_NET_ERROR: {
                        FLog.e("[GetDuidState] processMessage. Server error / Lost connection.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(ResultCode.ERROR, "fail to connect");
                        mStHandler.transTo(mDoneState);
                        break;
                    }

                    case ChatEvent.EVENT_GET_DUID: {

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

                            ((DoneState) mDoneState).setError(ResultCode.NO_DATA, "invalid extra_receivers_list");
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

                    case ChatEvent.EVENT_TIME_OUT: {
                        timerId = TimerUtils.getTimerId(msg);

                        // A timer for another request is deferred and the state keeps waiting;
                        // only this request's timer ends it with -20.
                        if (mReqId != timerId) {
                            FLog.i("[GetDuidState] processMessage. Time out for other request. timerId: " + timerId, TAG, EhMessageRoom.this);
                            mStHandler.deferMessage(msg);
                            break;
                        }

                        FLog.e("[GetDuidState] processMessage. Request time out.", TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(ResultCode.GENERAL_TIMEOUT, "timeout");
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
                ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server message");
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
                    ((DoneState) mDoneState).setError(ResultCode.ERROR, "fail to connect");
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
                ((DoneState) mDoneState).setError(ResultCode.IGNORE_OPERATION, "ignore operation");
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

    /*
     * Holds the request states of one chat room, driven by mStHandler. Every state ends by moving to
     * mDoneState and recording there either an error code or the server reply.
     */
    /**
     * state for forwarding a parsed unread message to the done state
     */
    private class ForwardUnreadMessageState extends HandlerState {

        /**
         * Parsed once in enter and read by processMessage; null or empty means parsing failed. It
         * is cleared in exit, so a later entry never sees a stale parse.
         */
        Bundle mBundle = null;

        @Override
        protected void enter(Message message) {
            FLog.i("[ForwardUnreadMessageState] enter. message.what: " + ChatEvent.getString(message.what),
                    TAG, EhMessageRoom.this);

            Bundle bundle = message.getData();
            if (bundle == null) {
                FLog.e("[ForwardUnreadMessageState] enter. message.getData() is null", TAG);
            } else {
                // getInt returns -1 when the key is absent, so only containsKey tells an absent id
                // from a stored -1 in the log.
                int serviceId = bundle.getInt("service_id", -1);
                FLog.i("[ForwardUnreadMessageState] enter. service id is "
                        + (bundle.containsKey("service_id") ? serviceId : "not contained"), TAG);
            }

            mBundle = parseForwardUnreadMessage(message);
        }

        @Override
        protected void processMessage(Message message) {
            FLog.i("[ForwardUnreadMessageState] processMessage. message.what: " + ChatEvent.getString(message.what),
                    TAG, EhMessageRoom.this);

            // -1 stands for "no service id", so a stored value of -1 is never copied into the
            // parsed bundle.
            int serviceId = -1;
            Bundle bundle = message.getData();
            if (bundle == null) {
                FLog.e("[ForwardUnreadMessageState] processMessage. message.getData() is null", TAG);
            } else {
                serviceId = bundle.getInt("service_id", -1);
                FLog.i("[ForwardUnreadMessageState] processMessage. service id is "
                        + (bundle.containsKey("service_id") ? serviceId : "not contained"), TAG);
            }

            // Every outcome defers the incoming message and then moves to DoneState. Only the
            // error code differs: -1 for a failed or empty parse, -9 for an ignored message.
            if (mBundle == null || mBundle.size() == 0) {
                FLog.i("[ForwardUnreadMessageState] processMessage. Failed to parse parseForwardUnreadMessage.",
                        TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server message");
                mStHandler.transTo(mDoneState);
            } else if (mBundle.getBoolean("extra_ignore", false)) {
                FLog.i("[ForwardOnlineMessageState] processMessage. ignore server message", TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState) mDoneState).setError(ResultCode.IGNORE_OPERATION, "ignore operation");
                mStHandler.transTo(mDoneState);
            } else {
                // The caller's service id is carried onto the parsed data, which then replaces the
                // message's own data before it is deferred.
                if (serviceId != -1) {
                    mBundle.putInt("service_id", serviceId);
                }

                message.setData(mBundle);
                mStHandler.deferMessage(message);
                mStHandler.transTo(mDoneState);
            }
        }

        @Override
        protected void exit(Message message) {
            FLog.i("[ForwardUnreadMessageState] exit. message.what: " + ChatEvent.getString(message.what),
                    TAG, EhMessageRoom.this);

            mBundle = null;
        }
    }


    /**
     * TCP SEND - Invite Chat Request
     *
     * state for Invite Chat Request
     */
    private class InviteChatState extends HandlerState {

        /**
         * -1 means no valid request id was read in enter, and -3 means no send was attempted. Both
         * sentinels are restored in exit and decide which error processMessage reports.
         */
        private long mReqId = -1;
        private int mSendResultCode = -3;

        private ArrayList<String> mPhoneNumberList = null;

        @Override
        protected void enter(Message message) {
            FLog.i("[InviteChatState] enter. message.what: " + ChatEvent.getString(message.what),
                    TAG, EhMessageRoom.this);

            final Bundle bundle = message.getData();
            if (bundle == null) {
                FLog.i("[InviteChatState] enter. Message has null data.", TAG, EhMessageRoom.this);
                // These early returns leave the sentinels in place. The next message then fails
                // with -7 when there is no request id, or with -1 when there are no receivers.
                return;
            }

            mReqId = bundle.getLong("extra_req_id", -1);
            if (mReqId == -1) {
                FLog.i("[InviteChatState] enter. Invalid reqId.", TAG, EhMessageRoom.this);
                return;
            }
            FLog.i("[InviteChatState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);


            if (!bundle.containsKey("extra_receivers_list")) {
                FLog.i("[InviteChatState] enter. No extra_receivers_list", TAG, EhMessageRoom.this);
                return;
            }

            mPhoneNumberList = bundle.getStringArrayList("extra_receivers_list");

            if (mPhoneNumberList == null || mPhoneNumberList.size() == 0) {
                return;
            }

            // A negative result means the send failed, and processMessage then reports "fail to
            // connect".
            mSendResultCode = sendInviteChatRequest(message);
        }

        @Override
        protected void processMessage(Message message) {
            FLog.i("[InviteChatState] processMessage. message.what: " + ChatEvent.getString(message.what),
                    TAG, EhMessageRoom.this);

            // The checks run in this order, so a missing request id is reported before an empty
            // receiver list, and that before a failed send.
            if (mReqId == -1) {
                FLog.i("[InviteChatState] processMessage. Invalid reqId.", TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);

                ((DoneState) mDoneState).setError(ResultCode.BAD_REQUEST, "invalid extra_msg_id");
                mStHandler.transTo(mDoneState);
                return;
            }

            if (mPhoneNumberList == null || mPhoneNumberList.size() == 0) {
                FLog.i("[InviteChatState] processMessage. Invalid phonenumber list.", TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);

                ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid extra_receivers_list");
                mStHandler.transTo(mDoneState);
                return;
            }

            if (mSendResultCode < 0) {
                FLog.i("[InviteChatState] processMessage. mSendResultCode: " + mSendResultCode,
                        TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);

                ((DoneState) mDoneState).setError(ResultCode.ERROR, "fail to connect");
                mStHandler.transTo(mDoneState);
                return;
            }

            SSMGPB.InviteReply inviteChatReply;
            SSMGPB.Result result;

            switch (message.what) {

                case ChatEvent.EVENT_MESSAGE_FROM_SERVER: // decoded server message received
                    DecodedServerMessage serMsg = (DecodedServerMessage) message.obj;

                    // A null decoded message ends the state without deferring it, unlike the
                    // validation failures above.
                    if (serMsg == null) {
                        FLog.i("[InviteChatState] processMessage. Message has null ServerMessage.",
                                TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }
                    FLog.i("[InviteChatState] processMessage. ServerMessage.msgType: "
                            + ServerMessage.getMsgTypeStr(serMsg.msgType), TAG, EhMessageRoom.this);

                    // Only type 25 carries the InviteReply this state waits for. Other types are
                    // deferred rather than dropped, so they stay available after the state
                    // changes.
                    if (serMsg.msgType != ServerMessage.InviteReply) {
                        mStHandler.deferMessage(message);
                        break;
                    }

                    inviteChatReply = (SSMGPB.InviteReply) serMsg.gbl;

                    if (inviteChatReply == null) {
                        FLog.e("[InviteChatState] processMessage. ServerMessage has null InviteChatReply.",
                                TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }

                    // A reply for another request id is dropped without being deferred and without
                    // a transition, so the state keeps waiting for its own reply or its timer.
                    if (mReqId != inviteChatReply.getRequestId()) {
                        FLog.e("[InviteChatState] processMessage. InviteChatReply is not for this session. reqId: "
                                + inviteChatReply.getRequestId(), TAG, EhMessageRoom.this);
                        break;
                    }

                    if (!inviteChatReply.hasResult()) {
                        FLog.i("[InviteChatState] processMessage. InviteChatReply has no result.",
                                TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }

                    result = inviteChatReply.getResult();

                    if (result == null) {
                        FLog.e("[InviteChatState] processMessage. InviteChatReply has null result.",
                                TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }


                    // common logic for success/fail
                    mStHandler.transTo(mDoneState);


                    // The transition is requested once for both outcomes, and the result is
                    // recorded on mDoneState after it in the same call. Code 1000 is success. Any
                    // other code goes to DoneState with the server message and the full reply.
                    if (result.getCode() != ResultCode.SERVER_SUCCESS) {
                        FLog.i("[InviteChatState] processMessage. InviteChatReply has resultCode: "
                                + result.getCode() + ", resultMessage: " + result.getMsg(), TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(result.getCode(), result.getMsg(), inviteChatReply);
                        break;
                    }

                    ((DoneState) mDoneState).setSuccess(inviteChatReply);
                    break;

                case ChatEvent.EVENT_NET_ERROR: // connection lost
                    FLog.e("[InviteChatState] processMessage. Lost connection.", TAG, EhMessageRoom.this);
                    ((DoneState) mDoneState).setError(ResultCode.ERROR, "fail to connect");
                    mStHandler.transTo(mDoneState);
                    break;

                case ChatEvent.EVENT_TIME_OUT: // request timer expired

                    // Timer ids are compared with request ids. A timeout for another request is
                    // deferred, not handled here.
                    long toReqId = TimerUtils.getTimerId(message);

                    if (mReqId != toReqId) {
                        FLog.i("[InviteChatState] processMessage. Time out for other TCP request. timerId: " + toReqId,
                                TAG, EhMessageRoom.this);
                        mStHandler.deferMessage(message);
                        break;
                    }

                    // The pending payload is looked up by this device key and the request id.
                    // removed only reports whether it was still queued.
                    boolean removed = TcpChannelManager.getInstance().removePayloadWriteQ(mMyMaskingDuid, mReqId);

                    FLog.e("[InviteChatState] processMessage. TCP request is timed out. Payload is removed from write-queue: "
                            + removed, TAG, EhMessageRoom.this);

                    ((DoneState) mDoneState).setError(ResultCode.GENERAL_TIMEOUT, "timeout");
                    mStHandler.transTo(mDoneState);
                    break;

                default:
                    mStHandler.deferMessage(message);
                    break;
            }
        }

        @Override
        protected void exit(Message message) {
            FLog.i("[InviteChatState] exit. message.what: " + ChatEvent.getString(message.what),
                    TAG, EhMessageRoom.this);

            // The timer is cleared only when a send was attempted. It is not cleared when the
            // state is left on its own timer expiry (10010), since that timer has already fired.
            if (mSendResultCode != -3
                    && message.what != ChatEvent.EVENT_TIME_OUT) {

                Bundle bundle = new Bundle();
                bundle.putLong("extra_session_id", mSessionId);
                // The action, session id and request id identify which timer is cleared.
                TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", bundle, mReqId);
            }

            mReqId = -1;
            mSendResultCode = -3;
            mPhoneNumberList = null;
        }
    }

    /**
     * TCP SEND - Read Timed Chat Request
     *
     * state for Read Timed Chat Request
     */
    private class ReadTimedChatState extends HandlerState {

        /**
         * Same sentinels as InviteChatState: -1 for no request id and -3 for no send attempted.
         * This request has no receiver list to validate.
         */
        private long mReqId = -1;
        private int mSendResultCode = -3;

        @Override
        protected void enter(Message message) {
            FLog.i("[ReadTimedChatState] enter. message.what: " + ChatEvent.getString(message.what),
                    TAG, EhMessageRoom.this);

            final Bundle bundle = message.getData();
            if (bundle == null) {
                FLog.i("[ReadTimedChatState] enter. Message has null data.", TAG, EhMessageRoom.this);
                return;
            }

            mReqId = bundle.getLong("extra_req_id", -1);
            if (mReqId == -1) {
                FLog.i("[ReadTimedChatState] enter. Invalid reqId.", TAG, EhMessageRoom.this);
                return;
            }
            FLog.i("[ReadTimedChatState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);

            mSendResultCode = sendReadTimedChatRequest(message);
        }

        @Override
        protected void processMessage(Message message) {
            FLog.i("[ReadTimedChatState] processMessage. message.what: " + ChatEvent.getString(message.what),
                    TAG, EhMessageRoom.this);

            if (mReqId == -1) {
                FLog.i("[ReadTimedChatState] processMessage. Invalid reqId.", TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);

                ((DoneState) mDoneState).setError(ResultCode.BAD_REQUEST, "invalid extra_req_id");
                mStHandler.transTo(mDoneState);
                return;
            }

            if (mSendResultCode < 0) {
                FLog.i("[ReadTimedChatState] processMessage. mSendResultCode: " + mSendResultCode,
                        TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);

                ((DoneState) mDoneState).setError(ResultCode.ERROR, "fail to connect");
                mStHandler.transTo(mDoneState);
                return;
            }

            SSMGPB.UnsealMessageReply unsealMessageReply;
            SSMGPB.Result result;

            switch (message.what) {

                case ChatEvent.EVENT_MESSAGE_FROM_SERVER: // decoded server message received
                    DecodedServerMessage serMsg = (DecodedServerMessage) message.obj;

                    if (serMsg == null) {
                        FLog.i("[ReadTimedChatState] processMessage. Message has null ServerMessage.",
                                TAG, EhMessageRoom.this);

                        ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }

                    FLog.i("[ReadTimedChatState] processMessage. ServerMessage.msgType: "
                            + ServerMessage.getMsgTypeStr(serMsg.msgType), TAG, EhMessageRoom.this);

                    // Only type 47 carries the UnsealMessageReply this state waits for; other
                    // types are deferred.
                    if (serMsg.msgType != ServerMessage.UnsealMessageReply) {
                        mStHandler.deferMessage(message);
                        break;
                    }

                    unsealMessageReply = (SSMGPB.UnsealMessageReply) serMsg.gbl;
                    if (unsealMessageReply == null) {
                        FLog.e("[ReadTimedChatState] processMessage. ServerMessage has null UnsealMessageReply.",
                                TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }

                    if (mReqId != unsealMessageReply.getRequestId()) {
                        FLog.e("[ReadTimedChatState] processMessage. UnsealMessageReply is not for this session. reqId: "
                                + unsealMessageReply.getRequestId(), TAG, EhMessageRoom.this);
                        break;
                    }

                    if (!unsealMessageReply.hasResult()) {
                        FLog.i("[ReadTimedChatState] processMessage. UnsealMessageReply has no result.",
                                TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }

                    result = unsealMessageReply.getResult();

                    if (result == null) {
                        FLog.e("[ReadTimedChatState] processMessage. UnsealMessageReply has null result.",
                                TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        break;
                    }


                    // common logic for success/fail
                    mStHandler.transTo(mDoneState);


                    // Unlike InviteChatState, a failure code is passed on without the reply
                    // object.
                    if (result.getCode() != ResultCode.SERVER_SUCCESS) {
                        FLog.i("[ReadTimedChatState] processMessage. UnsealMessageReply has resultCode: "
                                + result.getCode() + ", resultMessage: " + result.getMsg(), TAG, EhMessageRoom.this);
                        ((DoneState) mDoneState).setError(result.getCode(), result.getMsg());
                        break;
                    }

                    // success
                    ((DoneState) mDoneState).setSuccess(unsealMessageReply);
                    break;

                case ChatEvent.EVENT_NET_ERROR: // connection lost
                    FLog.e("[ReadTimedChatState] processMessage. Lost connection.", TAG, EhMessageRoom.this);
                    ((DoneState) mDoneState).setError(ResultCode.ERROR, "fail to connect");
                    mStHandler.transTo(mDoneState);
                    break;

                case ChatEvent.EVENT_TIME_OUT: // request timer expired

                    long toReqId = TimerUtils.getTimerId(message);

                    if (mReqId != toReqId) {
                        FLog.i("[ReadTimedChatState] processMessage. Time out for other TCP request. timerId: " + toReqId,
                                TAG, EhMessageRoom.this);
                        mStHandler.deferMessage(message);
                        break;
                    }

                    boolean removed = TcpChannelManager.getInstance().removePayloadWriteQ(mMyMaskingDuid, mReqId);

                    FLog.e("[ReadTimedChatState] processMessage. TCP request is timed out. Payload is removed from write-queue: "
                            + removed, TAG, EhMessageRoom.this);

                    ((DoneState) mDoneState).setError(ResultCode.GENERAL_TIMEOUT, "timeout");
                    mStHandler.transTo(mDoneState);
                    break;

                default:
                    mStHandler.deferMessage(message);
                    break;
            }
        }

        @Override
        protected void exit(Message message) {
            FLog.i("[ReadTimedChatState] exit. message.what: " + ChatEvent.getString(message.what),
                    TAG, EhMessageRoom.this);

            // Same timer-clearing rule as InviteChatState: skipped when nothing was sent or when
            // leaving on the timer's own expiry.
            if (mSendResultCode != -3
                    && message.what != ChatEvent.EVENT_TIME_OUT) {

                Bundle bundle = new Bundle();
                bundle.putLong("extra_session_id", mSessionId);
                TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", bundle, mReqId);
            }

            mReqId = -1;
            mSendResultCode = -3;
        }
    }

    /*
     * Drives one chat request through a state per request type. Each state sends in enter(), ends on
     * the matching reply, a lost connection or its own time-out, and then moves to mDoneState with the
     * outcome recorded on it.
     */


    private class ReadChatState extends HandlerState {
        /**
         * -1 means no usable request id was found in enter(); processMessage() then ends the
         * request with error -7.
         */
        private long mReqId = -1L;
        /**
         * -3 means no send was tried. exit() uses it to tell whether a time-out timer may exist,
         * and any value below zero makes processMessage() end with "fail to connect".
         */
        private int mSendResultCode = -3;

        @Override
        protected void enter(final Message message) {
            FLog.i("[ReadChatState] enter. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);

            // Get extended data
            final Bundle bundle = message.getData();
            // An early return here leaves both fields at their sentinels, so the first message
            // handled afterwards ends the request.
            if (bundle == null) {
                FLog.i("[ReadChatState] enter. Message has null data.", TAG,EhMessageRoom.this);
                return;
            }
            mReqId = bundle.getLong("extra_req_id", -1);
            if (mReqId == -1) {
                FLog.i("[ReadChatState] enter. Invalid reqId.", TAG, EhMessageRoom.this);
                return;
            }
            FLog.i("[ReadChatState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);

            // Send ReadChat.req message
            mSendResultCode = sendReadChatRequest(message);
        }

        @Override
        protected void processMessage(final Message message) {
            FLog.i("[ReadChatState] processMessage. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);
            // The message is deferred rather than dropped, so the state entered next still
            // receives it.
            if (mReqId == (-1L)) {
                FLog.i("[ReadChatState] processMessage. Invalid reqId.", TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState)mDoneState).setError(ResultCode.BAD_REQUEST, "invalid extra_req_id");
                mStHandler.transTo(mDoneState);
                return;
            }

            if (mSendResultCode < 0) {
                FLog.i("[ReadChatState] processMessage. mSendResultCode: " + mSendResultCode, TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState)mDoneState).setError(ResultCode.ERROR, "fail to connect");
                mStHandler.transTo(mDoneState);
                return;
            }

            // Each case below moves to mDoneState only for its own request. Anything that is not
            // for it is deferred or ignored, and the state stays put.
            switch (message.what) {
                case ChatEvent.EVENT_MESSAGE_FROM_SERVER: {
                    DecodedServerMessage ssMessage = null;
                    SSMGPB.Result result = null;
                    SSMGPB.ReadMessageReply reply = null;

                    // Get the server message
                    ssMessage = (DecodedServerMessage)message.obj;
                    if (ssMessage == null) {
                        FLog.i("[ReadChatState] processMessage. Message has null ServerMessage.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }
                    FLog.i("[ReadChatState] processMessage. ServerMessage.msgType: " + ServerMessage.getMsgTypeStr(ssMessage.msgType), TAG, EhMessageRoom.this);
                    // Only type 21 is cast to ReadMessageReply. Other server messages are deferred
                    // for a later state.
                    if (ssMessage.msgType != ServerMessage.ReadMessageReply) {
                        mStHandler.deferMessage(message);
                        return;
                    }

                    // Handle ReadChat reply from the server
                    reply = (SSMGPB.ReadMessageReply)ssMessage.gbl;
                    if (reply == null) {
                        FLog.e("[ReadChatState] processMessage. ServerMessage has null ReadMessageReply.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }
                    // A reply to another request is consumed and not deferred. This state keeps
                    // waiting for its own reply or its time-out.
                    if (mReqId != reply.getRequestId()) {
                        FLog.e("[ReadChatState] processMessage. ReadMessageReply is not for this session. reqId: " + reply.getRequestId(), TAG, EhMessageRoom.this);
                        break;
                    }
                    if (reply.hasResult() == false) {
                        FLog.i("[ReadChatState] processMessage. ReadMessageReply has no result.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }
                    result = reply.getResult();
                    if (result == null) {
                        FLog.e("[ReadChatState] processMessage. ReadMessageReply has null result.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    // Transit to done state
                    mStHandler.transTo(mDoneState);

                    // Handle error
                    if (result.getCode() != ResultCode.SERVER_SUCCESS) {
                        // Any code other than 1000 is passed on as the error code, with the
                        // server's message text.
                        FLog.i("[ReadChatState] processMessage. ReadMessageReply has resultCode: " + result.getCode() + ", resultMessage: " + result.getMsg(), TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(result.getCode(), result.getMsg());
                        break;
                    }

                    // Handle SUCCESS
                    ((DoneState)mDoneState).setSuccess(reply);
                } break;
                // Read and send report a lost connection with different codes: -1 here and -101 in
                // SendChatState.
                case ChatEvent.EVENT_NET_ERROR: {
                    FLog.e("[ReadChatState] processMessage. Lost connection.", TAG, EhMessageRoom.this);
                    ((DoneState)mDoneState).setError(ResultCode.ERROR, "fail to connect");
                    mStHandler.transTo(mDoneState);
                } break;
                case ChatEvent.EVENT_TIME_OUT: {
                    long timerId = TimerUtils.getTimerId(message);
                    // Timers are keyed by request id, so a time-out for another request is
                    // deferred and not treated as this one's.
                    if (mReqId != timerId) {
                        FLog.i("[ReadChatState] processMessage. Time out for other TCP request. timerId: " + timerId, TAG, EhMessageRoom.this);
                        mStHandler.deferMessage(message);
                        break;
                    }

                    // The request timed out: remove its payload from the write-queue.
                    boolean foundInQueue = TcpChannelManager.getInstance().removePayloadWriteQ(mMyMaskingDuid, mReqId);
                    // The removal result is only logged. The request ends with -20 whether or not
                    // the payload was still queued.
                    FLog.e("[ReadChatState] processMessage. TCP request is timed out. Payload is removed from write-queue: " + foundInQueue, TAG, EhMessageRoom.this);

                    ((DoneState)mDoneState).setError(ResultCode.GENERAL_TIMEOUT, "timeout");
                    mStHandler.transTo(mDoneState);
                } break;
                default :{
                    mStHandler.deferMessage(message);
                } break;
            }
        }

        @Override
        protected void exit(final Message message) {
            FLog.i("[ReadChatState] exit. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);

            // If the request was sent and this exit is not caused by its time-out,
            // clear the time-out timer.
            if ((mSendResultCode != -3) && (message.what != ChatEvent.EVENT_TIME_OUT)) {
                // On a time-out exit the timer has already fired, so it is not cleared again. The
                // session id must match the one used when the timer was set, for clearTimer to
                // find it.
                final Bundle extra = new Bundle();
                extra.putLong("extra_session_id", mSessionId);
                TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", extra, mReqId);
            }

            // The state object is reused, so both fields go back to their sentinels for the next
            // entry.
            mReqId = -1L;
            mSendResultCode = -3;
        }
    }
    /**
     * Same flow as ReadChatState, but for a normal chat send with reply type 11. It also checks
     * the reply's chatroom id against mSessionId.
     */
    private class SendChatState extends HandlerState {
        private long mReqId = -1L;
        private int mSendResultCode = -3;

        @Override
        protected void enter(final Message message) {
            FLog.i("[SendChatState] enter. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);

            // Get extended data
            final Bundle bundle = message.getData();
            if (bundle == null) {
                FLog.i("[SendChatState] enter. Message has null data.", TAG, EhMessageRoom.this);
                return;
            }
            mReqId = bundle.getLong("extra_req_id", -1L);
            if (mReqId == (-1L)) {
                FLog.e("[SendChatState] enter. Invalid reqId.", TAG, EhMessageRoom.this);
                return;
            }
            FLog.i("[SendChatState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);

            // With no message id the request id is already set but mSendResultCode stays -3, so
            // processMessage() ends with "fail to connect" instead of -7.
            if (!bundle.containsKey("extra_msg_id")) {
                FLog.i("[SendChatState] enter. No extra_msg_id", TAG, EhMessageRoom.this);
                return;
            }

            // Remember the message ID
            final long msgId = bundle.getLong("extra_msg_id");
            mNormalChatMsgIds.add(msgId);

            // The thread id is only replaced when the bundle carries one. Otherwise the value from
            // an earlier send is kept.
            mThreadId = bundle.getLong("extra_thread_id", mThreadId);

            //Send "SendChat.req"
            mSendResultCode = sendNormalChatRequest(message);
        }

        @Override
        protected void processMessage(final Message message) {
            FLog.i("[SendChatState] processMessage. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);
            // If error occurs in enter()
            if (mReqId == (-1)) {
                FLog.i("[SendChatState] processMessage. Invalid reqId.", TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState)mDoneState).setError(ResultCode.BAD_REQUEST, "invalid extra_msg_id");
                mStHandler.transTo(mDoneState);
                return;
            }

            if (mSendResultCode < 0) {
                FLog.i("[SendChatState] processMessage. mSendResultCode: " + mSendResultCode, TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState)mDoneState).setError(ResultCode.ERROR, "fail to connect");
                mStHandler.transTo(mDoneState);
                return;
            }

            switch (message.what) {
                case ChatEvent.EVENT_MESSAGE_FROM_SERVER: {
                    DecodedServerMessage ssMessage = null;
                    SSMGPB.Result result = null;
                    SSMGPB.ChatReply reply = null;
                    int resultCode;

                    // Get the server message
                    ssMessage = (DecodedServerMessage)message.obj;
                    if (ssMessage == null) {
                        FLog.i("[SendChatState] processMessage. Message has null ServerMessage.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }
                    FLog.i("[SendChatState] processMessage. ServerMessage.msgType: " + ServerMessage.getMsgTypeStr(ssMessage.msgType), TAG, EhMessageRoom.this);
                    // Only type 11 is cast to ChatReply. Other server messages are deferred.
                    if (ssMessage.msgType != ServerMessage.ChatReply) {
                        mStHandler.deferMessage(message);
                        return;
                    }

                    // Handle SendChat reply from the server
                    reply = (SSMGPB.ChatReply)ssMessage.gbl;
                    if (reply == null) {
                        FLog.e("[SendChatState] processMessage. ServerMessage has null ChatReply.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }
                    if (mReqId != reply.getRequestId()) {
                        FLog.e("[SendChatState] processMessage. ChatReply is not for this session. reqId: " + reply.getRequestId(), TAG, EhMessageRoom.this);
                        break;
                    }
                    if (reply.hasResult() == false) {
                        FLog.i("[SendChatState] processMessage. ChatReply has no result.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }
                    result = reply.getResult();
                    if (result == null) {
                        FLog.e("[SendChatState] processMessage. ChatReply has null result.", TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }
                    // A reply with a matching request id but another chatroom, or one that arrives
                    // while mSessionId is 0, ends the request only if it reports failure. A
                    // success for another room is ignored and the state keeps waiting.
                    resultCode = result.getCode();

                    // Check sessionId
                    if (mSessionId == 0 || mSessionId != reply.getChatroomId()) {
                        FLog.e("[SendChatState] processMessage. ChatReply is not for this session. sessionId: " + reply.getChatroomId(), TAG, EhMessageRoom.this);
                        if (mReqId == reply.getRequestId() &&
                                resultCode != ResultCode.SERVER_SUCCESS) {
                            ((DoneState)mDoneState).setError(resultCode, result.getMsg());
                            mStHandler.transTo(mDoneState);
                        }
                        break;
                    }

                    // Transit to done state
                    mStHandler.transTo(mDoneState);

                    // Set result code
                    if (resultCode != ResultCode.SERVER_SUCCESS) {
                        // Unlike ReadChatState, the failing reply itself is also handed to
                        // mDoneState.
                        FLog.i("[SendChatState] processMessage. ChatReply has resultCode: " + resultCode + ", resultMessage: " + result.getMsg(), TAG, EhMessageRoom.this);
                        ((DoneState)mDoneState).setError(resultCode, result.getMsg(), reply);
                        break;
                    }

                    // Handle SUCCESS
                    ((DoneState)mDoneState).setSuccess(reply);
                } break;
                case ChatEvent.EVENT_NET_ERROR: {
                    FLog.e("[SendChatState] processMessage. Lost connection.", TAG, EhMessageRoom.this);
                    ((DoneState)mDoneState).setError(ResultCode.NET_ERROR, "fail to connect");
                    mStHandler.transTo(mDoneState);
                } break;
                // Same time-out handling as ReadChatState: other request ids are deferred, and
                // this one's payload is pulled from the write queue.
                case ChatEvent.EVENT_TIME_OUT: {
                    long timerId = TimerUtils.getTimerId(message);
                    if (mReqId != timerId) {
                        FLog.i("[SendChatState] processMessage. Time out for other TCP request. timerId: " + timerId, TAG, EhMessageRoom.this);
                        mStHandler.deferMessage(message);
                        break;
                    }

                    // The request timed out: remove its payload from the write-queue.
                    boolean foundInQueue = TcpChannelManager.getInstance().removePayloadWriteQ(mMyMaskingDuid, mReqId);
                    FLog.e("[SendChatState] processMessage. TCP request is timed out. Payload is removed from write-queue: " + foundInQueue, TAG, EhMessageRoom.this);

                    ((DoneState)mDoneState).setError(ResultCode.GENERAL_TIMEOUT, "timeout");
                    mStHandler.transTo(mDoneState);
                } break;
                default :{
                    mStHandler.deferMessage(message);
                } break;
            }
        }

        @Override
        protected void exit(final Message message) {
            FLog.i("[SendChatState] exit. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);

            // If the request was sent and this exit is not caused by its time-out,
            // clear the time-out timer.
            if ((mSendResultCode != -3) && (message.what != ChatEvent.EVENT_TIME_OUT)) {
                final Bundle extra = new Bundle();
                extra.putLong("extra_session_id", mSessionId);
                TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", extra, mReqId);
            }

            mReqId = -1L;
            mSendResultCode = -3;
        }
    }

    /**
     * Drives one allow-chat request. enter() sends it, and processMessage() waits for the matching
     * reply, a timeout or a lost connection. Every path that fills DoneState with an error or
     * success also requests a transition to it. The only exceptions are a reply for another
     * request and a foreign push, which leave the state waiting.
     */
    private class AllowChatState extends HandlerState {
        /**
         * -3 means no request was sent. exit() uses this to decide whether a timer needs clearing,
         * so it must differ from any value sendAllowChatRequest returns.
         */
        private int mSendResultCode = -3;
        /**
         * -1 means there is no valid request id. processMessage() treats it as fatal, and exit()
         * restores it.
         */
        private long mReqId = -1L;
        /**
         * This list is not cleared in exit(), so it survives re-entry into the state. The check
         * before rebuilding it depends on that.
         */
        ArrayList<UserEntry> mAllowChatChatMember = null;

        @Override protected void enter(Message message) {
            FLog.i("[AllowChatState] enter. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);
            Bundle bundle = message.getData();
            // Returning here leaves mReqId at -1 and mSendResultCode at -3. The first processed
            // message then fails with -7, and exit() skips the timer clear.
            if (bundle == null) {
                FLog.i("[AllowChatState] enter. Message has null data.", TAG, EhMessageRoom.this);
                return;
            }

            mReqId = bundle.getLong("extra_req_id", -1L);
            if (mReqId == -1L) {
                FLog.i("[AllowChatState] enter. Invalid reqId.", TAG, EhMessageRoom.this);
                return;
            }

            FLog.i("[AllowChatState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);
            // A negative result is only acted on in processMessage(), which defers the pending
            // message and fails with -1.
            mSendResultCode = sendAllowChatRequest(message);
        }

        @Override protected void processMessage(Message message) {
            FLog.i("[AllowChatState] processMessage. message.what: " + ChatEvent.getString(message.what), TAG,
                    EhMessageRoom.this);
            if (mReqId == -1L) {
                FLog.i("[AllowChatState] processMessage. Invalid reqId.", TAG, EhMessageRoom.this);
                // The message is deferred before leaving so the next state still receives it.
                mStHandler.deferMessage(message);
                ((DoneState) mDoneState).setError(ResultCode.BAD_REQUEST, "invalid extra_msg_id");
                mStHandler.transTo(mDoneState);
                return;
            }

            if (mSendResultCode < 0) {
                FLog.i("[AllowChatState] processMessage. mSendResultCode: " + mSendResultCode, TAG, EhMessageRoom.this);
                mStHandler.deferMessage(message);
                ((DoneState) mDoneState).setError(ResultCode.ERROR, "fail to connect");
                mStHandler.transTo(mDoneState);
                return;
            }

            switch (message.what) {
            case ChatEvent.EVENT_MESSAGE_FROM_SERVER:
                DecodedServerMessage serverMessage = (DecodedServerMessage) message.obj;
                if (serverMessage == null) {
                    FLog.e("[AllowChatState] processMessage. Message has null ServerMessage.", TAG, EhMessageRoom.this);
                    ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                    mStHandler.transTo(mDoneState);
                    return;
                }

                FLog.i("[AllowChatState] processMessage. ServerMessage.msgType: "
                        + ServerMessage.getMsgTypeStr(serverMessage.msgType), TAG, EhMessageRoom.this);
                // Only msgType 13 is cast to AllowChatReply below. Every other decoded server
                // message is deferred for a later state.
                if (serverMessage.msgType != ServerMessage.AllowChatReply) {
                    mStHandler.deferMessage(message);
                    break;
                }

                SSMGPB.AllowChatReply allowChatReply = (SSMGPB.AllowChatReply) serverMessage.gbl;
                if (allowChatReply == null) {
                    FLog.e("[AllowChatState] processMessage. ServerMessage has null AllowChatReply.", TAG,
                            EhMessageRoom.this);
                    ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                    mStHandler.transTo(mDoneState);
                    return;
                }

                // A reply for another request is dropped without a transition, so this state keeps
                // waiting for its own reply or timeout.
                if (mReqId != allowChatReply.getRequestId()) {
                    FLog.e("[AllowChatState] processMessage. AllowChatReply is not for this session. reqId: "
                            + allowChatReply.getRequestId(), TAG, EhMessageRoom.this);
                    return;
                }

                if (!allowChatReply.hasResult()) {
                    FLog.i("[AllowChatState] processMessage. AllowChatReply has no result.", TAG, EhMessageRoom.this);
                    ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                    mStHandler.transTo(mDoneState);
                    return;
                }

                SSMGPB.Result result = allowChatReply.getResult();
                if (result == null) {
                    FLog.e("[AllowChatState] processMessage. AllowChatReply has null result.", TAG,
                            EhMessageRoom.this);
                    ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                    mStHandler.transTo(mDoneState);
                    return;
                }

                // The transition is requested before the result checks. The error and success
                // branches below only fill in DoneState's outcome.
                mStHandler.transTo(mDoneState);
                final int resultCode = result.getCode();
                // Only 1000 counts as success. Any other code and message from the server are
                // passed through unchanged.
                if (resultCode != ResultCode.SERVER_SUCCESS) {
                    FLog.i("[AllowChatState] processMessage. AllowChatReply has resultCode: " + result.getCode()
                            + ", resultMessage: " + result.getMsg(), TAG, EhMessageRoom.this);
                    ((DoneState) mDoneState).setError(result.getCode(), result.getMsg());
                    break;
                }

                if (allowChatReply.getOrderedChatroomMemberListList() == null
                        || allowChatReply.getOrderedChatroomMemberListList().size() == 0) {
                    FLog.i("[AllowChatState] processMessage. Invalid memberDuidList.", TAG, EhMessageRoom.this);
                    ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                    break;
                }

                ((DoneState) mDoneState).setSuccess(allowChatReply);

                final ArrayList<String> myMsisdnList = ProfileManager.getAvailableMyMsisdn();
                // The member list is built on the first reply. After that it is rebuilt only when
                // mAllowChatReqId names this request. Resetting mAllowChatReqId to 0 means a later
                // request must set it again to force a rebuild.
                if (mAllowChatChatMember == null || mAllowChatReqId == mReqId) {
                    mAllowChatReqId = 0;
                    mAllowChatChatMember = new ArrayList<UserEntry>();
                    for (SSMGPB.ChatroomMemberStatus info : allowChatReply.getOrderedChatroomMemberListList()) {
                        boolean matchedMsisdn = false;
                        if (myMsisdnList != null) {
                            for (String str : myMsisdnList) {
                                if (TextUtils.equals(info.getName(), str)) {
                                    matchedMsisdn = true;
                                    break;
                                }
                            }
                        }

                        // Members whose name equals one of my own MSISDNs are left out of both the
                        // user DB update and the change broadcast.
                        if (matchedMsisdn) {
                            FLog.i("[AllowChatState] processMessage. skip my number", TAG, EhMessageRoom.this);
                            continue;
                        }

                        UserEntry user = new UserEntry(info.getName(), info.getUserId(), info.getAvailable());
                        mDbHandler.updateUserDB(user, mMyMaskingDuid);
                        mAllowChatChatMember.add(user);
                    }

                    if (mAllowChatChatMember.size() > 0) {
                        FLog.i("[AllowChatState] processMessage. CHATROOM_MEMBER_VALUE", TAG, EhMessageRoom.this);
                        FLog.d(mAllowChatChatMember.toString(), TAG, EhMessageRoom.this);
                        // My MSISDN is resolved at most once, from the unmasked DUID, and only
                        // when a masked DUID is known.
                        if (!TextUtils.isEmpty(mMyMaskingDuid) && TextUtils.isEmpty(mMyMsisdn)) {
                            String myDuid = DuidMasker.unmaskingServiceId(mMyMaskingDuid);
                            mMyMsisdn = ProfileManager.getMsisdn(mContext, myDuid);
                        }

                        ArrayList<ChangeMemberData> changeMemberList = null;
                        for (UserEntry newMember : mAllowChatChatMember) {
                            if (changeMemberList == null) {
                                changeMemberList = new ArrayList<ChangeMemberData>();
                            }

                            String changeType = null;
                            // Available members are sent with a null change type. Only unavailable
                            // ones are tagged DISABLED.
                            if (!newMember.available) {
                                changeType = "DISABLED";
                            }

                            ChangeMemberData changeMemberData = new ChangeMemberData(
                                    3, newMember.msisdn, changeType);
                            changeMemberList.add(changeMemberData);
                        }

                        Bundle data = new Bundle();
                        data.putParcelableArrayList("extra_change_member", changeMemberList);
                        data.putInt("extra_msg_type", 4);
                        data.putString("extra_session_id", String.valueOf(mSessionId));
                        data.putLong("extra_req_id", mReqId);
                        if (mChatType != null) {
                            data.putInt("extra_chat_type", mChatType.getNumber());
                        }

                        Intent broadcastIntent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_ANNOUNCE_CHANGE");
                        broadcastIntent.putExtras(data);
                        // The service id taken from my masked DUID selects the broadcast target
                        // and is narrowed to int.
                        int svcId = (int) DuidMasker.getServiceId(mMyMaskingDuid);
                        FreeMessageBroadcaster.sendBroadcast(svcId, broadcastIntent);

                        // This is always non-null here, because the list has at least one member
                        // and the loop above created it.
                        if (changeMemberList != null) {
                            for (ChangeMemberData changeMemberData : changeMemberList) {
                                FLog.d("changeMemberData: " + changeMemberData.toString(), TAG, EhMessageRoom.this);
                            }
                        }
                    }
                }

                // Collects the DUIDs of other participants from read acks first, then delivery
                // acks. A delivery ack whose DUID already came from a read ack is skipped.
                // Example: read acks {A, B} and delivery acks {B, C} give [A, B, C]. Read acks are
                // not deduplicated among themselves.
                ArrayList<Long> rcachedDuidList = new ArrayList<Long>();
                if (allowChatReply.getReadAckEntriesCount() > 0) {
                    for (SSMGPB.WaterMarkEntry info : allowChatReply.getReadAckEntriesList()) {
                        long userId = info.getUserId();
                        // My own entry is found by comparing the masked DUID string with the
                        // numeric user id as text.
                        if (TextUtils.equals(mMyMaskingDuid, String.valueOf(userId))) {
                            continue;
                        }

                        long duid = DuidMasker.unmaskingServiceId(userId);
                        rcachedDuidList.add(duid);
                        FLog.i("[AllowChatState] ReadAck from receiverDuid: " + duid, TAG, EhMessageRoom.this);
                    }
                }

                if (allowChatReply.getDeliveryAckEntriesCount() > 0) {
                    for (SSMGPB.WaterMarkEntry info : allowChatReply.getDeliveryAckEntriesList()) {
                        long userId = info.getUserId();
                        if (TextUtils.equals(mMyMaskingDuid, String.valueOf(userId))) {
                            continue;
                        }

                        long duid = DuidMasker.unmaskingServiceId(userId);

                        boolean isDuplicated = false;
                        for (long tempDuid : rcachedDuidList) {
                            if (duid == tempDuid) {
                                isDuplicated = true;
                                break;
                            }
                        }

                        if (isDuplicated) {
                            continue;
                        }

                        rcachedDuidList.add(duid);
                        FLog.i("[AllowChatState] DeliveryAck from receiverDuid: " + duid, TAG, EhMessageRoom.this);
                    }
                }

                // GetMsisdnState is entered only when another participant acknowledged something.
                // Otherwise DoneState is the only transition requested.
                if (rcachedDuidList.size() > 0) {
                    ((GetMsisdnState) mGetMsisdnState).setDuidList(rcachedDuidList);
                    mStHandler.transTo(mGetMsisdnState);
                }

                // This is reached only on the success path, because every error branch above
                // breaks first.
                mChatRoomTitle = allowChatReply.getTitle();
                break;

            case ChatEvent.EVENT_NET_ERROR:
                FLog.e("[AllowChatState] processMessage. Lost connection.", TAG, EhMessageRoom.this);
                ((DoneState) mDoneState).setError(ResultCode.ERROR, "fail to connect");
                mStHandler.transTo(mDoneState);
                break;

            case ChatEvent.EVENT_PUSH_RECEIVED:
                Bundle bundle = message.getData();
                if (bundle == null) {
                    FLog.i("[AllowChatState] processMessage. Message has null data.", TAG, EhMessageRoom.this);
                    break;
                }

                long reqId = bundle.getLong("extra_req_id", -1L);
                // A push for another request is dropped. A push for this request is deferred so
                // the next state handles it.
                if (mReqId != reqId) {
                    FLog.i("[AllowChatState] processMessage. Ignore push message. reqId: " + reqId, TAG,
                            EhMessageRoom.this);
                    break;
                }

                mStHandler.deferMessage(message);
                break;

            case ChatEvent.EVENT_TIME_OUT:
                long timerId = TimerUtils.getTimerId(message);
                // A timeout for another TCP request is deferred rather than dropped, so its owner
                // still sees it.
                if (mReqId != timerId) {
                    FLog.i("[AllowChatState] processMessage. Time out for other TCP request. timerId: " + timerId, TAG,
                            EhMessageRoom.this);
                    mStHandler.deferMessage(message);
                    break;
                }

                // This request's payload is removed from the write queue so it is not sent after
                // the timeout has been reported.
                boolean ret = TcpChannelManager.getInstance().removePayloadWriteQ(mMyMaskingDuid, mReqId);
                FLog.e("[AllowChatState] processMessage. TCP request is timed out."
                        + " Payload is removed from write-queue: " + ret, TAG, EhMessageRoom.this);
                ((DoneState) mDoneState).setError(ResultCode.GENERAL_TIMEOUT, "timeout");
                mStHandler.transTo(mDoneState);
                break;

            default:
                mStHandler.deferMessage(message);
                break;
            }
        }

        @Override protected void exit(Message message) {
            FLog.i("[AllowChatState] exit. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);
            // A timer exists only if a send was attempted. If the exit was caused by this timeout,
            // the timer has already fired and is not cleared.
            if (mSendResultCode != -3) {
                if (message.what != ChatEvent.EVENT_TIME_OUT) {
                    final Bundle timerData = new Bundle();
                    timerData.putLong("extra_session_id", mSessionId);
                    TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", timerData, mReqId);
                }
            }

            // Both fields are reset so the next entry starts with no request id and no send
            // result.
            mReqId = -1L;
            mSendResultCode = -3;
        }
    }

    /**
     * Sends the create-chatroom request on entry, then waits for its reply, a lost connection or
     * its own timeout. Every outcome moves to mDoneState.
     */
    private class InitChatState extends HandlerState {
        private long mReqId = -1;
        private int mSendResultCode = -3;

        @Override
        protected void enter(Message msg) {
            FLog.i("[InitChatState] enter. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);

            Bundle data = msg.getData();
            if (data == null) {
                FLog.i("[InitChatState] enter. Message has null data.", TAG, EhMessageRoom.this);
                return;
            }

            // -1 is the "no request id" sentinel; processMessage checks for it before anything
            // else.
            mReqId = data.getLong("extra_req_id", -1);
            if (mReqId == -1) {
                FLog.i("[InitChatState] enter. Invalid reqId.", TAG, EhMessageRoom.this);
                return;
            }
            FLog.i("[InitChatState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);
            // Negative values mean the send failed; -3 means no send was attempted, which exit
            // relies on.
            mSendResultCode = sendInitChatRequest(msg);
        }

        @Override
        protected void processMessage(Message msg) {
            FLog.i("[InitChatState] processMessage. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);
            // Without a request id from enter, nothing was sent, so the first message of any kind
            // ends the state with -7. The message goes to deferMessage first so it is not consumed
            // here.
            if (mReqId == -1) {
                FLog.i("[InitChatState] processMessage. Invalid reqId.", TAG, EhMessageRoom.this);

                mStHandler.deferMessage(msg);
                ((DoneState)mDoneState).setError(ResultCode.BAD_REQUEST, "invalid extra_msg_id");
                mStHandler.transTo(mDoneState);
                return;
            }

            // A negative send result means the request never went out, so no reply or timer can
            // arrive. Whatever message comes first ends the state with -1 and is handed to
            // deferMessage.
            if (mSendResultCode < 0){
                FLog.i("[InitChatState] processMessage. mSendResultCode: " + mSendResultCode, TAG, EhMessageRoom.this);

                mStHandler.deferMessage(msg);
                ((DoneState)mDoneState).setError(ResultCode.ERROR, "fail to connect");
                mStHandler.transTo(mDoneState);
                return;
            }

            switch (msg.what) {
                case ChatEvent.EVENT_MESSAGE_FROM_SERVER:
                    DecodedServerMessage dsMsg = (DecodedServerMessage) msg.obj;
                    if (dsMsg == null) {
                        FLog.i("[InitChatState] processMessage. Message has null ServerMessage.", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    FLog.i("[InitChatState] processMessage. ServerMessage.msgType: " + ServerMessage.getMsgTypeStr(dsMsg.msgType), TAG, EhMessageRoom.this);

                    // Only CreateChatroomReply (type 9) is handled here; other server messages are
                    // handed to deferMessage.
                    if (dsMsg.msgType != ServerMessage.CreateChatroomReply) {
                        mStHandler.deferMessage(msg);
                        break;
                    }

                    SSMGPB.CreateChatroomReply crReply = (SSMGPB.CreateChatroomReply) dsMsg.gbl;
                    if (crReply == null) {
                        FLog.e("[InitChatState] processMessage. ServerMessage has null InitChatReply.", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    // A reply carrying another request id is dropped, not deferred, and the state
                    // keeps waiting for its own reply.
                    if (mReqId != crReply.getRequestId()) {
                        FLog.e("[InitChatState] processMessage. InitChatReply is not for this session. reqId: " + crReply.getRequestId(), TAG, EhMessageRoom.this);
                        break;
                    }

                    if (crReply.hasResult() == false) {
                        FLog.e("[InitChatState] processMessage. InitChatReply has no result", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    SSMGPB.Result result = crReply.getResult();
                    if (result == null){
                        FLog.e("[InitChatState] processMessage. InitChatReply has null result.", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }
                    // From here on, every path ends in DoneState; the lines below only choose
                    // whether it carries success or an error.
                    mStHandler.transTo(mDoneState);

                    // Any code other than 1000 reaches DoneState as an error together with the
                    // reply.
                    if (result.getCode() != ResultCode.SERVER_SUCCESS) {
                        FLog.i("[InitChatState] processMessage. InitChatReply has resultCode: " + result.getCode() + ", resultMessage: " + result.getMsg(), TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(result.getCode(), result.getMsg(), crReply);
                        return;
                    }

                    // Even with code 1000, a reply without a chatroom id is treated as an invalid
                    // server reply.
                    if (crReply.hasChatroomId() == false) {
                        FLog.e("[InitChatState] processMessage. InitChatReply has no sessionId", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    ((DoneState)mDoneState).setSuccess(crReply);
                    break;
                // A lost connection ends the wait with -101, whatever request is pending.
                case ChatEvent.EVENT_NET_ERROR:
                    FLog.e("[InitChatState] processMessage. Lost connection.", TAG, EhMessageRoom.this);
                    ((DoneState)mDoneState).setError(ResultCode.NET_ERROR, "fail to connect");
                    mStHandler.transTo(mDoneState);
                    break;
                case ChatEvent.EVENT_TIME_OUT:
                    long timerId = TimerUtils.getTimerId(msg);
                    // Timers are matched by request id; a timeout for another request is handed to
                    // deferMessage so its owner can still see it.
                    if (mReqId != timerId) {
                        FLog.i("[InitChatState] processMessage. Time out for other TCP request. timerId: " + timerId, TAG, EhMessageRoom.this);

                        mStHandler.deferMessage(msg);
                        break;
                    }

                    // The request timed out before it was written, so its payload is taken off the
                    // write queue, keyed by mMyMaskingDuid and the request id. The result is only
                    // logged.
                    boolean succeedToRemove = TcpChannelManager.getInstance().removePayloadWriteQ(mMyMaskingDuid, mReqId);
                    FLog.e("[InitChatState] processMessage. TCP request is timed out. Payload is removed from write-queue: " + succeedToRemove, TAG, EhMessageRoom.this);

                    ((DoneState)mDoneState).setError(ResultCode.GENERAL_TIMEOUT, "timeout");
                    mStHandler.transTo(mDoneState);
                    break;
                // Events this state does not handle are handed to deferMessage rather than
                // dropped.
                default:
                    mStHandler.deferMessage(msg);
                    break;
            }
        }

        @Override
        protected void exit(Message msg) {
            FLog.i("[InitChatState] exit. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);

            // The timer is cleared only if enter got as far as sending (the result is no longer
            // -3). When exit is caused by the timeout message (10010), the timer has already fired
            // and is left alone.
            if (mSendResultCode != -3 && msg.what != ChatEvent.EVENT_TIME_OUT) {
                Bundle data = new Bundle();
                data.putLong("extra_session_id", mSessionId);
                TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", data, mReqId);
            }
            // Reset to the sentinels so that the next entry starts with no request id and no send
            // result.
            mReqId = -1;
            mSendResultCode = -3;
        }
    }

    /**
     * Same flow as InitChatState for the unsubscribe-typing-status request. It also requires the
     * reply to name this session's chatroom.
     */
    private class UnsubscribeTypingStatusState extends HandlerState {
        private long mReqId = -1;
        private int mSendResultCode = -3;

        @Override
        protected void enter(Message msg) {
            FLog.i("[UnsubscribeTypingStatusState] enter. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);

            Bundle data = msg.getData();
            if (data == null) {
                FLog.i("[UnsubscribeTypingStatusState] enter. Message has null data.", TAG, EhMessageRoom.this);
                return;
            }

            mReqId = data.getLong("extra_req_id", -1);
            if (mReqId == -1) {
                FLog.i("[UnsubscribeTypingStatusState] enter. Invalid reqId.", TAG, EhMessageRoom.this);
                return;
            }
            FLog.i("[UnsubscribeTypingStatusState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);
            mSendResultCode = sendUnsubscribeTypingStatus(msg);
        }

        @Override
        protected void processMessage(Message msg) {
            FLog.i("[UnsubscribeTypingStatusState] processMessage. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);

            if (mReqId == -1) {
                FLog.i("[UnsubscribeTypingStatusState] processMessage. Invalid reqId.", TAG, EhMessageRoom.this);

                mStHandler.deferMessage(msg);
                ((DoneState)mDoneState).setError(ResultCode.BAD_REQUEST, "invalid extra_msg_id");
                mStHandler.transTo(mDoneState);
                return;
            }

            if (mSendResultCode < 0){
                FLog.i("[UnsubscribeTypingStatusState] processMessage. mSendResultCode: " + mSendResultCode, TAG, EhMessageRoom.this);
                mStHandler.deferMessage(msg);
                ((DoneState)mDoneState).setError(ResultCode.ERROR, "fail to connect");
                mStHandler.transTo(mDoneState);
                return;
            }

            switch (msg.what) {
                case ChatEvent.EVENT_MESSAGE_FROM_SERVER:
                    DecodedServerMessage dsMsg = (DecodedServerMessage) msg.obj;
                    if (dsMsg == null) {
                        FLog.i("[UnsubscribeTypingStatusState] processMessage. Message has null ServerMessage.", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    FLog.i("[UnsubscribeTypingStatusState] processMessage. ServerMessage.msgType: " + ServerMessage.getMsgTypeStr(dsMsg.msgType), TAG, EhMessageRoom.this);
                    // Only UnsubscribeTypingStatusReply (type 35) is handled here; other server
                    // messages are handed to deferMessage.
                    if (dsMsg.msgType != ServerMessage.UnsubscribeTypingStatusReply) {
                        mStHandler.deferMessage(msg);
                        break;
                    }

                    SSMGPB.UnsubscribeTypingStatusReply utsReply = (SSMGPB.UnsubscribeTypingStatusReply) dsMsg.gbl;
                    if (utsReply == null) {
                        FLog.e("[UnsubscribeTypingStatusState] processMessage. ServerMessage has null UnsubscribeTypingStatusReply.", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    // A reply carrying another request id is dropped, not deferred, and the state
                    // keeps waiting.
                    if (mReqId != utsReply.getRequestId()) {
                        FLog.e("[UnsubscribeTypingStatusState] processMessage. UnsubscribeTypingStatusReply is not for this session. reqId: " + utsReply.getRequestId(), TAG, EhMessageRoom.this);
                        break;
                    }

                    if (utsReply.hasResult() == false) {
                        FLog.i("[UnsubscribeTypingStatusState] processMessage. UnsubscribeTypingStatusReply has no result.", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    SSMGPB.Result result = utsReply.getResult();
                    if (result == null) {
                        FLog.e("[UnsubscribeTypingStatusState] processMessage. UnsubscribeTypingStatusReply has null result.", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    int resultCode = result.getCode();

                    // A session id of 0 never matches. A reply for this request but another room
                    // ends the state only when its code is not 1000; a success for another room is
                    // ignored and the state keeps waiting.
                    if (mSessionId == 0 || mSessionId != utsReply.getChatroomId()) {
                        FLog.e("[UnsubscribeTypingStatusState] processMessage. UnsubscribeTypingStatusReply is not for this session. sessionId: " + utsReply.getChatroomId(), TAG, EhMessageRoom.this);

                        if (mReqId == utsReply.getRequestId() && resultCode != ResultCode.SERVER_SUCCESS) {
                            ((DoneState)mDoneState).setError(resultCode, result.getMsg());
                            mStHandler.transTo(mDoneState);
                        }
                        break;
                    }

                    mStHandler.transTo(mDoneState);

                    if (resultCode != ResultCode.SERVER_SUCCESS) {
                        FLog.i("[UnsubscribeTypingStatusState] processMessage. UnsubscribeTypingStatusReply has resultCode: " + resultCode + ", resultMessage: " + result.getMsg(), TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(resultCode, result.getMsg(), utsReply);
                        return;
                    }

                    ((DoneState)mDoneState).setSuccess(utsReply);
                    break;
                case ChatEvent.EVENT_NET_ERROR:
                    FLog.e("[UnsubscribeTypingStatusState] processMessage. Lost connection.", TAG, EhMessageRoom.this);
                    ((DoneState)mDoneState).setError(ResultCode.NET_ERROR, "fail to connect");
                    mStHandler.transTo(mDoneState);
                    break;
                case ChatEvent.EVENT_TIME_OUT:
                    long timerId = TimerUtils.getTimerId(msg);
                    // A timeout for another request is handed to deferMessage so its owner can
                    // still see it.
                    if (mReqId != timerId) {
                        FLog.i("[UnsubscribeTypingStatusState] processMessage. Time out for other TCP request. timerId: " + timerId, TAG, EhMessageRoom.this);

                        mStHandler.deferMessage(msg);
                        break;
                    }

                    // The timed-out payload is taken off the write queue; the result is only
                    // logged.
                    boolean succeedToRemove = TcpChannelManager.getInstance().removePayloadWriteQ(mMyMaskingDuid, mReqId);
                    FLog.e("[UnsubscribeTypingStatusState] processMessage. TCP request is timed out. Payload is removed from write-queue: " + succeedToRemove, TAG, EhMessageRoom.this);

                    ((DoneState)mDoneState).setError(ResultCode.GENERAL_TIMEOUT, "timeout");
                    mStHandler.transTo(mDoneState);
                    break;
                default:
                    mStHandler.deferMessage(msg);
                    break;
            }
        }

        @Override
        protected void exit(Message msg) {
            FLog.i("[UnsubscribeTypingStatusState] exit. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);

            if (mSendResultCode != -3 && msg.what != ChatEvent.EVENT_TIME_OUT) {
                Bundle data = new Bundle();
                data.putLong("extra_session_id", mSessionId);
                TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", data, mReqId);
            }
            mReqId = -1;
            mSendResultCode = -3;
        }
    }

    /*
     * Holds the per-room request states; each state sends one request on entry and ends in the shared
     * done state with an error or a result.
     */
    private class IsTypingState extends HandlerState {
        private long mReqId = -1L;
        /**
         * -3 marks "nothing sent yet"; exit relies on it to decide whether a timeout timer may be
         * running.
         */
        private int mSendResultCode = -3;

        /**
         * Returning early leaves mReqId at -1, so the first message processed in this state ends
         * it with error -7 instead of sending anything.
         */
        @Override
        protected void enter(Message msg) {
            FLog.i("[IsTypingState] enter. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);

            Bundle data = msg.getData();
            if (data == null) {
                FLog.i("[IsTypingState] enter. Message has null data.", TAG, EhMessageRoom.this);
                return;
            }

            mReqId = data.getLong("extra_req_id", -1L);
            if (mReqId == -1L) {
                FLog.i("[IsTypingState] enter. Invalid reqId.", TAG, EhMessageRoom.this);
                return;
            }
            FLog.i("[IsTypingState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);

            // A negative return counts as a failed send and is reported on the next processed
            // message.
            mSendResultCode = sendIsTyping(msg);
        }

        @Override
        protected void processMessage(Message message) {
            FLog.i("[IsTypingState] processMessage. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);

            // The incoming message is deferred, not dropped, so it stays queued for the done
            // state.
            if (mReqId == -1L) {
                FLog.i("[IsTypingState] processMessage. Invalid reqId.", TAG, EhMessageRoom.this);

                mStHandler.deferMessage(message);

                ((DoneState)mDoneState).setError(ResultCode.BAD_REQUEST, "invalid extra_msg_id");
                mStHandler.transTo(mDoneState);
                return;
            }

            // A failed send also ends the state without consuming the message.
            if (mSendResultCode < 0) {
                FLog.i("[IsTypingState] processMessage. mSendResultCode: "+ mSendResultCode, TAG, EhMessageRoom.this);

                mStHandler.deferMessage(message);

                ((DoneState)mDoneState).setError(ResultCode.ERROR, "fail to connect");
                mStHandler.transTo(mDoneState);
                return;
            }

            switch (message.what) {
                case ChatEvent.EVENT_NET_ERROR:
                    FLog.e("[IsTypingState] processMessage. Lost connection.", TAG, EhMessageRoom.this);

                    ((DoneState)mDoneState).setError(ResultCode.NET_ERROR, "fail to connect");
                    mStHandler.transTo(mDoneState);
                    break;

                case ChatEvent.EVENT_TIME_OUT:
                    // Timeout events carry the request id of the timer that fired; they are
                    // compared with this state's request id.
                    long timerId = TimerUtils.getTimerId(message);
                    if (mReqId != timerId) {
                        FLog.i("[IsTypingState] processMessage. Time out for other TCP request. timerId: "
                                + timerId, TAG, EhMessageRoom.this);
                        // A timer for a different request is deferred so that request's owner can
                        // still handle it.
                        mStHandler.deferMessage(message);
                        break;
                    }

                    // Removes this request's payload from the write queue so it is not sent after
                    // the timeout is reported.
                    boolean isRemovedFromWiteQ = TcpChannelManager.getInstance().
                            removePayloadWriteQ(mMyMaskingDuid, mReqId);
                    FLog.e("[IsTypingState] processMessage. TCP request is timed out. Payload is removed from write-queue: "
                            + isRemovedFromWiteQ, TAG, EhMessageRoom.this);

                    ((DoneState)mDoneState).setError(ResultCode.GENERAL_TIMEOUT, "timeout");
                    mStHandler.transTo(mDoneState);
                    break;

                // Completion sets neither error nor success, so the done state keeps whatever was
                // set on it before.
                case ChatEvent.EVENT_ISTYPING:
                    FLog.i("[IsTypingState] processMessage. IsTyping Called.", TAG, EhMessageRoom.this);

                    mStHandler.deferMessage(message);

                    mStHandler.transTo(mDoneState);
                    break;

                default:
                    mStHandler.deferMessage(message);
                    break;
            }
        }

        @Override
        protected void exit(Message message) {
            FLog.i("[IsTypingState] exit. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);

            // The timer is only cleared when a send was attempted and the exit was not caused by
            // that same timer firing.
            if (mSendResultCode != -3 && message.what != ChatEvent.EVENT_TIME_OUT) {
                // stop the ACTION_TIME_OUT timer
                Bundle timerData = new Bundle();
                timerData.putLong("extra_session_id", mSessionId);
                TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", timerData, mReqId);
            }

            // Resetting both fields lets the state instance be entered again for a new request.
            mReqId = -1L;
            mSendResultCode = -3;
        }
    }

    /**
     * Same flow as IsTypingState, but it waits for a SubscribeTypingStatusReply from the server
     * instead of an event.
     */
    private class SubscribeTypingStatusState extends HandlerState {
        private long mReqId = -1L;
        private int mSendResultCode = -3;

        @Override
        protected void enter(Message msg) {
            FLog.i("[SubscribeTypingStatusState] enter. message.what: " + ChatEvent.getString(msg.what), TAG, EhMessageRoom.this);

            Bundle data = msg.getData();
            if (data == null) {
                FLog.i("[SubscribeTypingStatusState] enter. Message has null data.", TAG, EhMessageRoom.this);
                return;
            }

            mReqId = data.getLong("extra_req_id", -1L);
            if (mReqId == -1L) {
                FLog.i("[SubscribeTypingStatusState] enter. Invalid reqId.", TAG, EhMessageRoom.this);
                return;
            }
            FLog.i("[SubscribeTypingStatusState] enter. reqId: " + mReqId, TAG, EhMessageRoom.this);

            mSendResultCode = sendSubscribeTypingStatus(msg);
        }

        @Override
        protected void processMessage(Message message) {
            FLog.i("[SubscribeTypingStatusState] processMessage. message.what: "
                    + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);

            if (mReqId == -1L) {
                FLog.i("[SubscribeTypingStatusState] processMessage. Invalid reqId.", TAG, EhMessageRoom.this);

                mStHandler.deferMessage(message);

                ((DoneState)mDoneState).setError(ResultCode.BAD_REQUEST, "invalid extra_msg_id");
                mStHandler.transTo(mDoneState);
                return;
            }

            if (mSendResultCode < 0) {
                FLog.i("[SubscribeTypingStatusState] processMessage. mSendResultCode: " + mSendResultCode, TAG, EhMessageRoom.this);

                mStHandler.deferMessage(message);

                ((DoneState)mDoneState).setError(ResultCode.ERROR, "fail to connect");
                mStHandler.transTo(mDoneState);
                return;
            }

            SSMGPB.SubscribeTypingStatusReply subscribeTypingStatusReply;

            switch (message.what) {
                case ChatEvent.EVENT_MESSAGE_FROM_SERVER:
                    DecodedServerMessage serverMessage = (DecodedServerMessage)message.obj;
                    if (serverMessage == null) {
                        FLog.i("[SubscribeTypingStatusState] processMessage. Message has null ServerMessage.", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }
                    FLog.i("[SubscribeTypingStatusState] processMessage. ServerMessage.msgType: "
                            + ServerMessage.getMsgTypeStr(serverMessage.msgType), TAG, EhMessageRoom.this);

                    // Only message type 33 is handled here; other server messages are deferred for
                    // other states.
                    switch (serverMessage.msgType) {
                        case ServerMessage.SubscribeTypingStatusReply:
                            break;
                        default:
                            mStHandler.deferMessage(message);
                            return;
                    }

                    // The cast expects any type-33 message to carry a SubscribeTypingStatusReply.
                    subscribeTypingStatusReply = (SSMGPB.SubscribeTypingStatusReply)serverMessage.gbl;
                    if (subscribeTypingStatusReply == null) {
                        FLog.e("[SubscribeTypingStatusState] processMessage. ServerMessage has null subscribeTypingStatusReply.", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    // A reply with a different request id is consumed without deferring, and the
                    // state keeps waiting.
                    if (mReqId != subscribeTypingStatusReply.getRequestId()) {
                        FLog.e("[SubscribeTypingStatusState] processMessage. subscribeTypingStatusReply is not for this session. reqId: "
                                        + subscribeTypingStatusReply.getRequestId(), TAG, EhMessageRoom.this);
                        return;
                    }

                    if (!subscribeTypingStatusReply.hasResult()) {
                        FLog.i("[SubscribeTypingStatusState] processMessage. subscribeTypingStatusReply has no result.", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }

                    SSMGPB.Result result = subscribeTypingStatusReply.getResult();
                    if (result == null) {
                        FLog.e("[SubscribeTypingStatusState] processMessage. subscribeTypingStatusReply has null result.", TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setError(ResultCode.ERROR, "invalid server reply");
                        mStHandler.transTo(mDoneState);
                        return;
                    }
                    int resultCode = result.getCode();

                    // A session id of 0 never matches, so such a reply always falls through to the
                    // mismatch branch.
                    if (mSessionId != 0 && mSessionId == subscribeTypingStatusReply.getChatroomId()) {
                        // The transition is requested before the outcome is set; the outcome must
                        // still be set before this method returns.
                        mStHandler.transTo(mDoneState);

                        // 1000 is the only result code treated as success.
                        if (resultCode != ResultCode.SERVER_SUCCESS) {
                            FLog.i("[SubscribeTypingStatusState] processMessage. subscribeTypingStatusReply has resultCode: "
                                            + resultCode + ", resultMessage: " + result.getMsg(), TAG, EhMessageRoom.this);

                            ((DoneState)mDoneState).setError(resultCode, result.getMsg(), subscribeTypingStatusReply);
                            return;
                        }

                        FLog.i("[SubscribeTypingStatusState] processMessage. subscribeTypingStatusReply has resultCode: "
                                + resultCode + ", resultMessage: " + result.getMsg(), TAG, EhMessageRoom.this);

                        ((DoneState)mDoneState).setSuccess(subscribeTypingStatusReply);
                        return;
                    }

                    FLog.e("[SubscribeTypingStatusState] processMessage. subscribeTypingStatusReply"
                            + " is not for this session. sessionId: " + subscribeTypingStatusReply.getChatroomId(), TAG, EhMessageRoom.this);

                    // For a reply naming another chatroom, only a failure code ends the state; a
                    // success leaves it waiting.
                    if (mReqId == subscribeTypingStatusReply.getRequestId()) {
                        if (resultCode != ResultCode.SERVER_SUCCESS) {
                            ((DoneState)mDoneState).setError(resultCode, result.getMsg());
                            mStHandler.transTo(mDoneState);
                        }
                    }
                    break;

                case ChatEvent.EVENT_NET_ERROR:
                    FLog.e("[SubscribeTypingStatusState] processMessage. Lost connection.", TAG, EhMessageRoom.this);

                    ((DoneState)mDoneState).setError(ResultCode.NET_ERROR, "fail to connect");
                    mStHandler.transTo(mDoneState);
                    break;

                case ChatEvent.EVENT_TIME_OUT:
                    long timerId = TimerUtils.getTimerId(message);
                    if (mReqId != timerId) {
                        FLog.i("[SubscribeTypingStatusState] processMessage. Time out for other TCP request. timerId: "
                                + timerId, TAG, EhMessageRoom.this);
                        mStHandler.deferMessage(message);
                        break;
                    }

                    // Same timeout handling as in IsTypingState: drop the queued payload, then
                    // report -20.
                    boolean isRemovedFromWiteQ = TcpChannelManager.getInstance().
                            removePayloadWriteQ(mMyMaskingDuid, mReqId);
                    FLog.e("[SubscribeTypingStatusState] processMessage. TCP request is timed out. Payload is removed from write-queue: "
                            + isRemovedFromWiteQ, TAG, EhMessageRoom.this);

                    ((DoneState)mDoneState).setError(ResultCode.GENERAL_TIMEOUT, "timeout");
                    mStHandler.transTo(mDoneState);
                    break;

                default:
                    mStHandler.deferMessage(message);
                    break;
            }
        }

        @Override
        protected void exit(Message message) {
            FLog.i("[SubscribeTypingStatusState] exit. message.what: "
                    + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);

            if (mSendResultCode != -3 && message.what != ChatEvent.EVENT_TIME_OUT) {
                // stop the ACTION_TIME_OUT timer
                Bundle timerData = new Bundle();
                timerData.putLong("extra_session_id", mSessionId);
                TimerUtils.clearTimer("com.samsung.android.coreapps.chat.intent.ACTION_TIME_OUT", timerData, mReqId);
            }

            mReqId = -1L;
            mSendResultCode = -3;
        }
    }

    /*
     * Per-room state machine: IdleState hands each chat event or server message to a task state,
     * inserting DUID or MSISDN lookups first where needed.
     */
    // Routes incoming chat events and server messages to the matching states.
    private class IdleState extends HandlerState {
        @Override
        protected void enter(Message message) {
            FLog.i("[IdleState] enter. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);
        }

        @Override
        protected void processMessage(Message message) {
            FLog.i("[IdleState] processMessage. message.what: " + ChatEvent.getString(message.what), TAG,
                    EhMessageRoom.this);

            switch (message.what) {
                case ChatEvent.EVENT_INIT_CHAT:
                    // Routed events are deferred before the transition, so the state entered next
                    // gets the same message; keep defer ahead of transTo.
                    mStHandler.deferMessage(message);

                    ((GetDuidState) mGetUidState).setNextState(mInitChatState);
                    mStHandler.transTo(mGetUidState);

                    break;

                case ChatEvent.EVENT_INVITE_CHAT:
                    mStHandler.deferMessage(message);

                    ((GetDuidState) mGetUidState).setNextState(mInviteChatState);
                    mStHandler.transTo(mGetUidState);

                    break;

                case ChatEvent.EVENT_READ_CHAT:
                    mStHandler.deferMessage(message);

                    ((GetDuidState) mGetUidState).setNextState(mReadChatState);
                    mStHandler.transTo(mGetUidState);

                    break;

                // Sending needs no DUID lookup, so it goes straight to its state, as do destroy,
                // recall and the typing events.
                case ChatEvent.EVENT_SEND_CHAT:
                    mStHandler.deferMessage(message);
                    mStHandler.transTo(mSendChatState);

                    break;

                // Both events are handled by AllowChatState.
                case ChatEvent.EVENT_PUSH_RECEIVED:
                case ChatEvent.EVENT_ALLOW_CHAT:
                    mStHandler.deferMessage(message);
                    mStHandler.transTo(mAllowChatState);

                    break;

                case ChatEvent.EVENT_READ_TIMED_CHAT:
                    mStHandler.deferMessage(message);

                    ((GetDuidState) mGetUidState).setNextState(mReadTimedChatState);
                    mStHandler.transTo(mGetUidState);

                    break;

                case ChatEvent.EVENT_REQ_CHANGE_OWNER:
                    mStHandler.deferMessage(message);

                    ((GetDuidState) mGetUidState).setNextState(mChangeOwnerState);
                    mStHandler.transTo(mGetUidState);

                    break;

                case ChatEvent.EVENT_REMOVE_MEMBERS:
                    mStHandler.deferMessage(message);

                    ((GetDuidState) mGetUidState).setNextState(mRemoveMembersState);
                    mStHandler.transTo(mGetUidState);

                    break;

                case ChatEvent.EVENT_DESTROY_CHATROOM:
                    mStHandler.deferMessage(message);
                    mStHandler.transTo(mDestroyChatroomState);

                    break;

                case ChatEvent.EVENT_RECALL_MSG:
                    mStHandler.deferMessage(message);
                    mStHandler.transTo(mRecallMsgState);

                    break;

                case ChatEvent.EVENT_ISTYPING:
                    mStHandler.deferMessage(message);

                    mStHandler.transTo(mIsTypingState);

                    break;

                case ChatEvent.EVENT_SUBSCRIBE_TYPING_STATUS:
                    mStHandler.deferMessage(message);

                    mStHandler.transTo(mSubscribeTypingStatusState);

                    break;

                case ChatEvent.EVENT_UNSUBSCRIBE_TYPING_STATUS:
                    mStHandler.deferMessage(message);

                    mStHandler.transTo(mUnsubscribeTypingStatusState);

                    break;

                case ChatEvent.EVENT_MESSAGE_FROM_SERVER:
                    DecodedServerMessage decodedMessage = (DecodedServerMessage) message.obj;
                    // A null payload is dropped without deferring or changing state.
                    if (decodedMessage == null) {
                        FLog.i("[IdleState] processMessage. Invalid serverMessage. Ignore it.", TAG, EhMessageRoom.this);
                        break;
                    }
                    // Type 16 is logged later with its request id, so it is left out here to avoid
                    // a second log line.
                    if(decodedMessage.msgType != ServerMessage.ForwardOnlineMessage) {
                        FLog.i("[IdleState] processMessage. ServerMessage.msgType: "
                                + ServerMessage.getMsgTypeStr(decodedMessage.msgType), TAG, EhMessageRoom.this);
                    }

                    // Only types 16 and 37 defer the message; any other type is logged and dropped
                    // while staying in IdleState.
                    switch (decodedMessage.msgType) {
                        case ServerMessage.ForwardOnlineMessage: {
                            // Deferred before validation, so the error paths below still carry the
                            // message into DoneState along with the -1 error.
                            mStHandler.deferMessage(message);

                            SSMGPB.ForwardOnlineMessage forwardOnlineMessage =
                                    (SSMGPB.ForwardOnlineMessage) decodedMessage.gbl;
                            if (forwardOnlineMessage == null) {
                                FLog.i("[IdleState] processMessage. Invalid ForwardOnlineMessage.", TAG,
                                        EhMessageRoom.this);

                                ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server message");
                                mStHandler.transTo(mDoneState);
                                break;
                            }

                            // A session id of 0 never matches, so server messages are rejected
                            // until mSessionId is set, even if the chatroom id is also 0.
                            if (mSessionId == 0 || mSessionId != forwardOnlineMessage.getChatroomId()) {
                                FLog.i("[IdleState] processMessage. ForwardOnlineMessage is not for this session.", TAG,
                                        EhMessageRoom.this);

                                ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server message");
                                mStHandler.transTo(mDoneState);
                                break;
                            }

                            FLog.i("[IdleState] processMessage. ServerMessage.msgType : forwardOnlineMessage, requestId : "
                                    + forwardOnlineMessage.getRequestId(), TAG, EhMessageRoom.this);
                            SSMGPB.InboxEntry inboxEntry = forwardOnlineMessage.getInboxEntry();
                            if (inboxEntry == null) {
                                FLog.i("[IdleState] processMessage. Invalid InboxMessage.", TAG, EhMessageRoom.this);

                                ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server message");
                                mStHandler.transTo(mDoneState);
                                break;
                            }

                            int msgType = inboxEntry.getMsgType().getNumber();
                            ArrayList<Long> duidList = new ArrayList<Long>();
                            long senderUid;
                            switch (msgType) {
                                // For these inbox message types the receiver id is looked up
                                // instead of the sender, and a receiver of 0 is not rejected.
                                case 5:
                                case 6:
                                case 10: {
                                    senderUid = inboxEntry.getReceiver();
                                    duidList.add(DuidMasker.unmaskingServiceId(senderUid));
                                    break;
                                }
                                default: {
                                    senderUid = inboxEntry.getSender();
                                    if (senderUid == 0) {
                                        FLog.i("[IdleState] processMessage. Invalid senderUid.", TAG, EhMessageRoom.this);

                                        ((DoneState) mDoneState).setError(ResultCode.ERROR,
                                                "invalid server message");
                                        mStHandler.transTo(mDoneState);
                                        // Returning here leaves processMessage; nothing follows
                                        // the outer switch, so this ends the same way as a break.
                                        return;
                                    }

                                    duidList.add(DuidMasker.unmaskingServiceId(senderUid));
                                    break;
                                }
                            }

                            ((GetMsisdnState) mGetMsisdnState).setNextState(mForwardOnlineMessageState);
                            ((GetMsisdnState) mGetMsisdnState).setDuidList(duidList);
                            mStHandler.transTo(mGetMsisdnState);

                            break;
                        }
                        // Goes to DoneState without setting an error, with the message deferred
                        // for DoneState.
                        case ServerMessage.TypingUpdated:
                            mStHandler.deferMessage(message);
                            mStHandler.transTo(mDoneState);
                            break;
                        default:
                            FLog.i("[IdleState] processMessage. Ignore it. EVENT_MESSAGE_FROM_SERVER", TAG,
                                    EhMessageRoom.this);
                            break;
                    }

                    break;

                case ChatEvent.EVENT_FORWARD_UNREAD_MESSAGE: {
                    // Unlike server messages, this event is deferred before the null check, and a
                    // null entry leaves the machine in IdleState.
                    mStHandler.deferMessage(message);

                    final SSMGPB.InboxEntry inboxEntry = (SSMGPB.InboxEntry) message.obj;
                    if (null == inboxEntry) {
                        FLog.e("[IdleState] processMessage. Invalid inboxEntry. Ignore it.", TAG, EhMessageRoom.this);
                        break;
                    }

                    if (mSessionId != 0 && mSessionId == inboxEntry.getChatroomId()) {
                        // A message id of 0 is treated as invalid even when the chatroom matches.
                        if (inboxEntry.getMsgId() == 0) {
                            FLog.e("[IdleState] processMessage. ForwardUnreadMessage MsgId == 0.",
                                    TAG, EhMessageRoom.this);

                            ((DoneState) mDoneState).setError(ResultCode.ERROR,
                                    "invalid server message");
                            mStHandler.transTo(mDoneState);
                            break;
                        }

                        ArrayList<Long> duidList = new ArrayList<Long>();
                        long senderUid;

                        senderUid = inboxEntry.getSender();

                        // With no sender id there is nothing to look up, so the MSISDN step is
                        // skipped and the entry goes straight to ForwardUnreadMessageState.
                        if (senderUid != 0) {
                            duidList.add(DuidMasker.unmaskingServiceId(senderUid));
                            ((GetMsisdnState) mGetMsisdnState).setNextState(mForwardUnreadMessageState);
                            ((GetMsisdnState) mGetMsisdnState).setDuidList(duidList);

                            mStHandler.transTo(mGetMsisdnState);
                        } else {
                            mStHandler.transTo(mForwardUnreadMessageState);
                        }
                    } else {
                        FLog.e("[IdleState] processMessage. ForwardUnreadMessage is not for this session.", TAG,
                                EhMessageRoom.this);

                        ((DoneState) mDoneState).setError(ResultCode.ERROR, "invalid server message");
                        mStHandler.transTo(mDoneState);
                    }

                    break;
                }
                // Unknown events are logged and ignored without deferring.
                default:
                    FLog.i("[IdleState] processMessage. Ignore it.", TAG, EhMessageRoom.this);
                    break;
            }
        }

        @Override
        protected void exit(Message message) {
            FLog.i("[IdleState] exit. message.what: " + ChatEvent.getString(message.what), TAG, EhMessageRoom.this);
        }
    }
}
