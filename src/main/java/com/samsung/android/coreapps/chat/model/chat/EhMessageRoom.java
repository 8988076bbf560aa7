package com.samsung.android.coreapps.chat.model.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.LongSparseArray;
import com.samsung.android.coreapps.chat.db.DBHandler;
import com.samsung.android.coreapps.chat.model.profile.ProfileManager;
import com.samsung.android.coreapps.chat.server.message.SSMGPB;
import com.samsung.android.coreapps.chat.util.DuidMasker;
import com.samsung.android.coreapps.chat.util.TimerUtils;
import com.samsung.android.coreapps.common.transaction.HandlerState;
import com.samsung.android.coreapps.common.transaction.StateHandler;
import com.samsung.android.coreapps.common.util.FLog;
import com.samsung.android.coreapps.local.EasySignUpInterface;

import java.util.ArrayList;

/**
 * One chat room per session id. Public entry points run on the caller's thread: they check the
 * bundle, fix the masking DUID, then post a coded message. The states on this room's own handler
 * thread do the actual work.
 */
public class EhMessageRoom {
    private static String TAG = EhMessageRoom.class.getSimpleName();

    private final ArrayList<Long> mNormalChatMsgIds = new ArrayList<>();

    private final LongSparseArray<ArrayList<MessageEntry>> mMsgMap = new LongSparseArray<>();

    /**
     * StateHandler has worker thread to handle requests.
     */
    private final StateHandler mStHandler;
    private HandlerThread mStHandlerThread;

    private final HandlerState mIdleState = new IdleState();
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
    private String mMyMaskingDuid;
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
        mStHandler.sendEmptyMessage(10001);
    }

    public void onConnectionError() {
        FLog.i("onConnectionError.", TAG, this);
        mStHandler.sendEmptyMessage(10009);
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
        m.what = 10008;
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

        Message message = Message.obtain(mStHandler, 10010);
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
        message.what = 10017;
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

        Message message = Message.obtain(mStHandler, 10003);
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
        mChatType = SSMGPB.ChatType.valueOf(pushEntry.chatType);

        Message message = Message.obtain(mStHandler, 10004);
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

        Message msg = Message.obtain(mStHandler, 10025);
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

        Message msg = Message.obtain(mStHandler, 10026);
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

        Message msg = Message.obtain(mStHandler, 10028);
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

        Message message = Message.obtain(mStHandler, 10023);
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

        Message message = Message.obtain(mStHandler, 10005);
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

        Message msg = Message.obtain(mStHandler, 10006);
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

        Message msg = Message.obtain(mStHandler, 10018);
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

        Message msg = Message.obtain(mStHandler, 10007);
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

        Message msg = Message.obtain(mStHandler, 10020);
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

        Message msg = Message.obtain(mStHandler, 10021);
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

        Message msg = Message.obtain(mStHandler, 10022);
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
            int svcId = bundle.getInt("service_id");
            mMyMaskingDuid = DuidMasker.maskingServiceId(myDuid, svcId);
        }

        Message msg = Message.obtain(mStHandler, 10024);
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
                ret = TcpChannelManager.getInstance().write(mMyMaskingDuid, 36,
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
                ret = TcpChannelManager.getInstance().write(mMyMaskingDuid, 32,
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
                ret = TcpChannelManager.getInstance().write(mMyMaskingDuid, 34,
                        payload, reqId);
            }
        }

        return ret;
    }
}
