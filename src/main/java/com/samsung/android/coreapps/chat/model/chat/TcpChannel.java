/*
 * Keeps one encrypted TCP connection to the message proxy server for a single masked account id,
 * on a dedicated HandlerThread. connect() posts a request to that thread, which opens the socket
 * (trying the second server when the first times out or refuses), sends a channel auth request and
 * then blocks reading. Each server message is either handled here as the auth reply or forwarded
 * as ARG_READ to the caller's Messenger. Outgoing payloads queued with addToWriteQ are written
 * once an auth reply arrives. An idle timer closes the channel after ten minutes without non-echo
 * traffic. start() must run before connect(), because connect() posts to the handler that start()
 * creates.
 */
package com.samsung.android.coreapps.chat.model.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.samsung.android.coreapps.chat.MessageInterface.ResultCode;
import com.samsung.android.coreapps.chat.db.MessageProfileTable;
import com.samsung.android.coreapps.chat.json.KeySet;
import com.samsung.android.coreapps.chat.model.profile.ProfileManager;
import com.samsung.android.coreapps.chat.model.provision.LoginManager;
import com.samsung.android.sdk.ssf.message.io.SSMGPB;
import com.samsung.android.coreapps.chat.server.message.ServerMessage;
import com.samsung.android.coreapps.chat.server.message.SocketChannel;
import com.samsung.android.coreapps.chat.server.message.TcpWifiManager;
import com.samsung.android.coreapps.chat.transaction.FreeMessageBroadcaster;
import com.samsung.android.coreapps.chat.util.DuidMasker;
import com.samsung.android.coreapps.chat.util.Pref;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.util.FLog;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

public class TcpChannel {
    private static final String TAG = TcpChannel.class.getSimpleName();
    private static final int SOCKET_TIMEOUT = 10 * 1000; // 10 sec
    /**
     * Scratch buffer handed to every SocketChannel.read call in the read loop; the loop allocates
     * it once per connection attempt.
     */
    private static final int BUF_SIZE = 6;

    // Connection Status
    private static final int CONNECT_REQUEST = 1;
    private static final int CONNECT_ESTABLISHED = 2;

    private static final int REQ_NONE = 10;
    private static final int REQ_CONNECT = 11;
    private static final int REQ_CONNECT_SECONDARY = 12;
    private static final int REQ_WRITE_PAYLOAD_FROM_QUEUE = 13;

    /**
     * Holds 0 (idle, also written as CONNECT_REQUEST - 1), CONNECT_REQUEST or CONNECT_ESTABLISHED;
     * handleSocketException reads it to decide whether to broadcast a disconnect.
     */
    private int mConnectStatus = 0;
    private String mMyMaskingDuid = null;
    /**
     * Encrypts and decrypts ordinary payloads; mCipherChannelAuth is used only for the auth
     * request and its reply. Both stay null when the key set is missing, and write() then refuses
     * every payload.
     */
    private AesCipher mCipher;
    private AesCipher mCipherChannelAuth;
    private SocketChannel mChannel;
    private Handler mTcpChannelHandler = null;
    private Handler mAsyncHandler = null;
    private HandlerThread mThread;
    /**
     * System.nanoTime() value of the latest auth request; replies carrying any other id are
     * ignored.
     */
    private long mChannelAuthReqID;

    /**
     * Created lazily under mLock by initWriteQInstance, so it is null until the first add or
     * remove call.
     */
    private Queue <PayloadWrite> mWriteQ = null;
    private Context mContext = CommonApplication.getContext();;

    /**
     * Guards every access to mWriteQ, which the caller's thread and the handler thread both touch.
     */
    private Object mLock = new Object();

    public TcpChannel(String myMaskingDuid) {
        // Create Thread
        mMyMaskingDuid = myMaskingDuid;
        // The thread is only created here; start() starts it and builds mAsyncHandler on its
        // looper.
        mThread = new HandlerThread("TcpChannel-" + myMaskingDuid);

        String myDuid = DuidMasker.unmaskingServiceId(myMaskingDuid);
        int svcId = (int) DuidMasker.getServiceId(myMaskingDuid);

        // Get key Set
        KeySet keySet = MessageProfileTable.getKeySet(myDuid, svcId);
        if (null == keySet) {
            FLog.e("TcpChannel. invalid keySet", TAG);
        } else {
            FLog.d("TcpChannel. keySet: " + keySet, TAG);

            // Get AesCipher
            String key = keySet.getKey();
            String channelAuthKey = keySet.getGpbauthkey();
            mCipher = AesCipher.get(key);
            mCipherChannelAuth= AesCipher.get(channelAuthKey);
        }
    }

    private static final int TIMEOUT_CHANNEL = 600000;   // 10 min

    /**
     * Built without a looper, so it runs on the looper of the thread that constructs this
     * TcpChannel. Every reset removes the pending what=0 message and posts a new one
     * TIMEOUT_CHANNEL ms ahead, so the channel closes only after ten minutes with no reset.
     */
    private final Handler mChannelCloseTimerHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (TcpChannel.this.isConnected() == true) {
                FLog.d("mChannelCloseTimerHandler, close channel by timeout", TAG);
                TcpChannel.this.close();
            } else {
                FLog.e("mChannelCloseTimerHandler, already disconnected", TAG);
            }
        }
    };

    public void start() {
        mThread.start();
        // HandlerThread.getLooper() waits until the thread has prepared its looper, and returns
        // null only if the thread is not alive.
        Looper looper = mThread.getLooper();
        if (null == looper) {
            FLog.e("start. Invalid Looper.", TAG);
        } else {
            mAsyncHandler = createAsyncHandler(looper);
        }
    }

    /**
     * Runs connection attempts on the TcpChannel thread. One message holds that thread for the
     * whole life of the socket, because the read loop runs until end of stream or an exception. A
     * secondary connect posted meanwhile is queued behind it.
     */
    private Handler createAsyncHandler(Looper looper) {
        return new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                String messageServer;
                int msgId = msg.what;
                switch (msgId) {
                    case REQ_CONNECT:
                    case REQ_CONNECT_SECONDARY:
                        if (msg.what == REQ_CONNECT) {
                            messageServer = Pref.getMessageProxyServer1();
                        } else {
                            messageServer = Pref.getMessageProxyServer2();
                        }

                        // The server string is expected as host:port. For example, "host:1234"
                        // with a Wi-Fi port result of 0 connects to host on port 1234. A positive
                        // Wi-Fi port result overrides the configured port.
                        String[] address = messageServer.split(":");
                        int sockport = TcpWifiManager.checkSPPWifiStatusResult();

                        if (sockport <= 0) {
                            sockport = Integer.valueOf(address[1]);
                        }

                        FLog.d("address = " + address[0] + " port = " + sockport, TAG);
                        InetSocketAddress sockaddr = new InetSocketAddress(address[0], sockport);
                        try {
                            // An already open socket is reused, so the message only re-sends the
                            // auth request and starts another read loop on it.
                            if (isConnected() == false) {
                                mChannel = SocketChannel.open(sockaddr, SOCKET_TIMEOUT);
                                FLog.i("socket open", TAG);

                                // Arms the idle timer as soon as the socket opens, before any
                                // traffic.
                                mChannelCloseTimerHandler.removeMessages(0);
                                mChannelCloseTimerHandler.sendEmptyMessageDelayed(0, TIMEOUT_CHANNEL);
                            }

                            // channelAuthRequest returns -1 when the write fails and -3 when there
                            // is no access token. Both tear the connection down and report
                            // ARG_CONNECTION_ERROR.
                            if (channelAuthRequest(mMyMaskingDuid) <= -1) {
                                handleSocketException(msg);
                                return;
                            }

                            byte[] buf = new byte[BUF_SIZE];
                            while (true) {
                                ServerMessage svcMsg = mChannel.read(buf);
                                if (svcMsg == null) {
                                    FLog.i("the end of the stream", TAG);
                                    break;
                                } else {
                                    int msgType = svcMsg.getMsgType();
                                    // Echo messages from the server do not count as activity, so a
                                    // channel that carries only echoes still closes after the
                                    // timeout.
                                    if (msgType != ServerMessage.ClientEcho) {
                                        mChannelCloseTimerHandler.removeMessages(0);
                                        mChannelCloseTimerHandler.sendEmptyMessageDelayed(0, TIMEOUT_CHANNEL);
                                    }
                                    if (msgType == ServerMessage.ChannelAuthReply) {
                                        checkChannelAuthReply(svcMsg, mMyMaskingDuid);
                                        // The write queue is drained after any matching or
                                        // non-matching auth reply, whatever its result code.
                                        // mHandler runs on the constructing thread, so the drain
                                        // happens off this blocking read thread.
                                        mHandler.sendEmptyMessage(REQ_WRITE_PAYLOAD_FROM_QUEUE);
                                    } else {
                                        Message replyMsg = Message.obtain();
                                        replyMsg.what = ChannelMsg.ARG_READ;
                                        replyMsg.obj = svcMsg;

                                        Bundle data = new Bundle();
                                        data.putString("extra_my_masking_duid", mMyMaskingDuid);

                                        FLog.i("ARG_READ, channel mMyMaskingDuid : " + mMyMaskingDuid, TAG);

                                        replyMsg.setData(data);
                                        try {
                                            // Non-auth messages go back through the Messenger
                                            // supplied with the connect request, tagged with the
                                            // masked id so the receiver can pick the account.
                                            msg.replyTo.send(replyMsg);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                        } catch (SocketTimeoutException e) {
                            FLog.e("SocketTimeoutException : " + e, TAG);
                            // Only a failure against the primary server (compared with the current
                            // preference value) falls back to the secondary. A failure on the
                            // secondary, or any other IOException, ends in handleSocketException.
                            if (messageServer.equals(Pref.getMessageProxyServer1())) {
                                FLog.i("try again message secondary server", TAG);
                                connectSecondary(msg.replyTo);
                            } else {
                                handleSocketException(msg);
                            }
                        } catch (ConnectException e) {
                            FLog.e("ConnectException : " + e, TAG);
                            if (messageServer.equals(Pref.getMessageProxyServer1())) {
                                FLog.i("try again message secondary server", TAG);
                                connectSecondary(msg.replyTo);
                            } else {
                                handleSocketException(msg);
                            }
                        } catch (IOException e) {
                            FLog.e("IOException : " + e, TAG);
                            handleSocketException(msg);
                        }
                        break;
                }
            }
        };
    }

    private boolean isConnected() {
        boolean isConnected;
        // A channel that is closing counts as disconnected, so a new connect request opens a fresh
        // socket instead of reusing it.
        if (mChannel != null && !(mChannel.isClosing()) && !(mChannel.isClosed())) {
            isConnected = true;
            FLog.i("isConnected is TRUE", TAG);
        } else {
            isConnected = false;
            FLog.i("isConnected is FALSE", TAG);
        }
        return isConnected;
    }

    /**
     * Remembers the handler for later auth results and session-clear messages, and wraps it in a
     * Messenger for read and error replies.
     */
    public void connect(Handler tcpChannelHandler) {
        FLog.i("connect, mMyMaskingDuid : " + mMyMaskingDuid, TAG);

        mTcpChannelHandler = tcpChannelHandler;
        Message msg = mAsyncHandler.obtainMessage(REQ_CONNECT);

        Bundle bundle = new Bundle();
        bundle.putString("extra_my_masking_duid", mMyMaskingDuid);
        msg.setData(bundle);

        msg.replyTo = new Messenger(tcpChannelHandler);
        mAsyncHandler.sendMessage(msg);
    }

    public void connectSecondary(Messenger messanger) {
        FLog.i("start connectSecondary", TAG);
        Message msg = mAsyncHandler.obtainMessage(REQ_CONNECT_SECONDARY);
        Bundle bundle = new Bundle();
        bundle.putString("extra_my_masking_duid", mMyMaskingDuid);
        msg.setData(bundle);
        msg.replyTo = messanger;
        mAsyncHandler.sendMessage(msg);
    }

    /**
     * Differs from disconnect() only by first asking the handler to clear all sessions; the idle
     * timer calls this.
     */
    public void close() {
        FLog.i("close", TAG);

        if (mTcpChannelHandler != null) {
            mTcpChannelHandler.sendEmptyMessage(ChannelMsg.ARG_CLEAR_ALL_SESSION);
        }

        disconnect();
    }

    /**
     * Resets state in this order: close the socket, mark idle, drop the channel, empty the write
     * queue, then clear allow-chat state. The last step goes through the handler when there is
     * one, and otherwise calls the room manager directly on the current thread.
     */
    public void disconnect() {
        FLog.i("disconnect", TAG);

        if (mChannel != null) {
            try {
                mChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            setStatus(CONNECT_REQUEST - 1); // CONNECT_IDLE
            mChannel = null;
        }

        // Queued payloads are dropped rather than kept for the next connection.
        clearWriteQ();
        if (mTcpChannelHandler != null) {
            mTcpChannelHandler.sendEmptyMessage(ChannelMsg.ARG_CLEAR_ALLOW_CHAT);
        } else {
            EhMessageRoomManager.getInstance().clearAllowChat();
        }
    }

    /**
     * Returns the channel's write result, or -1 without writing when there is no channel or
     * encryption yields null. It throws IOException when either cipher is missing. The idle timer
     * is reset before those checks, so even a failed write counts as activity unless it is an echo
     * reply.
     */
    public int write(int type, byte[] payload) throws IOException {
        int w = -1;
        if (type != ServerMessage.ClientEchoReply) {
            mChannelCloseTimerHandler.removeMessages(0);
            mChannelCloseTimerHandler.sendEmptyMessageDelayed(0, TIMEOUT_CHANNEL);
        }

        if (mCipherChannelAuth == null) {
            throw new IOException("mCipherChannelAuth is null.");
        }

        if (mCipher == null) {
            throw new IOException("mCipher is null.");
        }

        byte[] encrypted = null;
        // The auth request is encrypted with the auth key, and every other type with the session
        // key. checkChannelAuthReply mirrors this on the read side.
        if (type == ServerMessage.ChannelAuthRequest) {
            encrypted = mCipherChannelAuth.encrypt(payload);
        } else {
            encrypted = mCipher.encrypt(payload);
        }
        if (mChannel == null) {
            FLog.e("Failed to write on channel., mChannel is null", TAG);
            return w;
        }

        if (encrypted == null) {
            FLog.e("Failed to write on channel., Encrypted payload is null", TAG);
            return w;
        }

        w = mChannel.write(mMyMaskingDuid, type, encrypted);

        return w;
    }

    public int getStatus() {
        return mConnectStatus;
    }

    public void setStatus(int status) {
        mConnectStatus = status;
    }

    /**
     * Captures the old status before resetting it. A failure while the status is CONNECT_REQUEST
     * (1) sends no disconnect broadcast. From idle (0) or established (2), the broadcast goes to
     * the account's service id. The idle timer is cancelled and disconnect() runs before the error
     * reaches the reply Messenger.
     */
    private void handleSocketException(Message msg) {
        boolean isBroadcast = getStatus() != CONNECT_REQUEST;
        setStatus(CONNECT_REQUEST - 1); // CONNECT_IDLE
        Message message = Message.obtain();
        message.what = ChannelMsg.ARG_CONNECTION_ERROR;
        mChannelCloseTimerHandler.removeMessages(0);
        disconnect();

        Bundle bundle = new Bundle();
        bundle.putString("extra_my_masking_duid", mMyMaskingDuid);
        message.setData(bundle);

        try {
            msg.replyTo.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (isBroadcast) {
            long svcId = DuidMasker.getServiceId(mMyMaskingDuid);
            Intent intent = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_CHANNEL_DISCONNECTED");
            FreeMessageBroadcaster.sendBroadcast((int)svcId, intent);
        }
    }

    /**
     * Each call issues a new request id and overwrites the previous one, so only the reply to the
     * latest request is accepted. Long.parseLong requires the masked id to be a decimal number and
     * throws NumberFormatException otherwise; the same value is sent as both user id and device
     * id.
     */
    private int channelAuthRequest(String myMaskingDuid) {
        int w = -1;
        SSMGPB.ChannelAuthRequest.Builder builder = SSMGPB.ChannelAuthRequest.newBuilder();
        mChannelAuthReqID = System.nanoTime();

        long userId = Long.parseLong(myMaskingDuid);
        String myDuid = DuidMasker.unmaskingServiceId(myMaskingDuid);
        String accessToken = ProfileManager.getAccessToken(myDuid, mContext, (int) DuidMasker.getServiceId(myMaskingDuid));

        if (TextUtils.isEmpty(accessToken)) {
            FLog.e("channelAuthRequest. accessToken is invalid. myDuid:" + myDuid, TAG);
            w = -3;
            return w;
        }

        FLog.i("channelAuthRequest, requestID : " + mChannelAuthReqID + ", myDuid: " + myDuid + ", myMaskingDuid: " + myMaskingDuid, TAG);

        builder.setRequestId(mChannelAuthReqID)
                .setUserId(userId)
                .setDeviceId(userId)
                .setAccessToken(accessToken)
                .setAppId("YOUR_APP_ID");
        SSMGPB.ChannelAuthRequest authRequest = builder.build();
        byte[] payload;
        payload = authRequest.toByteArray();
        // SocketException is a subclass of IOException; both are only logged and leave w at -1.
        try {
            w = write(ServerMessage.ChannelAuthRequest, payload);
        } catch (SocketException soe) {
            FLog.e(soe, TAG);
        } catch (IOException io) {
            FLog.e(io, TAG);
        }
        return w;
    }

    /**
     * Returns false when the payload fails to decrypt or parse, or when the reply's request id is
     * not the current mChannelAuthReqID. Otherwise it acts on the result code and returns true. An
     * invalid-token result does not change the status; it starts a login whose outcome reaches
     * mLoginHandler.
     */
    private boolean checkChannelAuthReply(ServerMessage svcMsg, String myMaskingDuid) {
        boolean b = false;

        byte[] payload = svcMsg.getPayload();
        byte[] decrypt = mCipherChannelAuth.decrypt(payload);
        if (decrypt == null) {
            FLog.e("checkChannelAuthReply. invalid decrypt", TAG);
            return b;
        }

        SSMGPB.ChannelAuthReply caReply = null;
        try {
            caReply = SSMGPB.ChannelAuthReply.parseFrom(decrypt);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            return b;
        }

        long repliedRequestID = caReply.getRequestId();
        if (repliedRequestID != mChannelAuthReqID) {
            return b;
        }
        SSMGPB.Result result = caReply.getResult();
        int resultCode = result.getCode();
        String resultMsg = result.getMsg();

        // Marks the channel established and tells the handler with ARG_AUTH_DONE carrying the
        // masked id, so only that account's sessions react.
        if (resultCode == ResultCode.SERVER_SUCCESS) {
            setStatus(CONNECT_ESTABLISHED);
            Message msg = mTcpChannelHandler.obtainMessage(ChannelMsg.ARG_AUTH_DONE);
            Bundle data = new Bundle();
            data.putString("extra_my_masking_duid", myMaskingDuid);
            msg.setData(data);
            mTcpChannelHandler.sendMessage(msg);
        } else if (resultCode == ResultCode.SERVER_AUTH_INVALID_ACCESS_TOKEN) {
            FLog.e("error : " + resultCode + ", msg : " + resultMsg, TAG);

            String myDuid = DuidMasker.unmaskingServiceId(myMaskingDuid);
            String curAccessToken = ProfileManager.getAccessToken(myDuid, mContext, (int) DuidMasker.getServiceId(myMaskingDuid));

            LoginManager.loginRequest(curAccessToken, mLoginHandler);
        } else {
            FLog.e("error : " + resultCode + ", msg : " + resultMsg, TAG);
            setStatus(CONNECT_REQUEST - 1); // CONNECT_IDLE
            mTcpChannelHandler.sendEmptyMessage(ChannelMsg.ARG_AUTH_ERR);
        }

        return b = true;
    }

    /**
     * Polls one entry at a time under mLock but writes outside the lock, so addToWriteQ is not
     * blocked during socket I/O. A failed write is logged and the loop moves on, so that payload
     * is lost. The loop ends only when the queue is empty.
     */
    private void writeFromWriteQ() {
        if (mWriteQ == null) {
            FLog.e("writeFromWriteQ. Invalid mWriteQ.", TAG);
            return;
        }

        while (true) {
            PayloadWrite payloadWrite = null;
            synchronized (mLock) {
                if (mWriteQ.isEmpty()) {
                    FLog.d("writeFromWriteQ. mWriteQ is empty.", TAG);
                    break;
                }
                payloadWrite = mWriteQ.poll();
            }

            if (payloadWrite == null) {
                FLog.e("writeFromWriteQ. Invalid payloadWrite.", TAG);
                continue;
            }

            FLog.i("writeFromWriteQ. payloadWrite.type : " + payloadWrite.type, TAG);
            try {
                write(payloadWrite.type, payloadWrite.payload);
            } catch (SocketException soe) {
                soe.printStackTrace();
            } catch (IOException io) {
                io.printStackTrace();
            }
        }
    }

    private void clearWriteQ() {
        FLog.i("clearWriteQ", TAG);
        synchronized (mLock) {
            if (mWriteQ != null) {
                mWriteQ.clear();
            }
        }
    }

    /**
     * Returns the result of Queue.add; the queue is created on first use.
     */
    public boolean addToWriteQ(PayloadWrite p) {
        synchronized (mLock) {
            initWriteQInstance();
            boolean bResult = mWriteQ.add(p);
            return bResult;
        }
    }

    /**
     * Removes only the first entry whose reqId matches. Leaving the loop right after remove()
     * keeps the iterator from being used on the changed LinkedList, which would throw
     * ConcurrentModificationException.
     */
    public boolean removePayloadWriteQ(long reqId) {
        boolean bResult = false;

        synchronized (mLock) {
            initWriteQInstance();

            for (PayloadWrite payloadWrite : mWriteQ) {
                if (payloadWrite.reqId == reqId) {
                    try {
                        mWriteQ.remove(payloadWrite);
                        bResult = true;
                    } catch (NoSuchElementException e) {
                        FLog.e("removePayloadWriteQ(). " + e.getMessage(), TAG);
                        bResult = false;
                    }
                    break;
                }
            }

            return bResult;
        }
    }

    private void initWriteQInstance() {
        if (mWriteQ == null) {
            mWriteQ = new LinkedList<PayloadWrite>();
        }
    }

    /**
     * Handles the login started by an invalid-token auth reply. Result 1 is only logged; result 2
     * broadcasts not-authenticated with service id -1. Any other result stores auth info for the
     * service id (1 when the extra is absent) and sends a new auth request on this handler's
     * thread.
     */
    private final Handler mLoginHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1103) {
                Bundle data = msg.getData();
                int loginResult = data.getInt("extra_login_result");
                int svcId = data.getInt("service_id", 1);
                if (loginResult == 1) {
                    FLog.i("EasySignUp login result fail", TAG);
                } else if (loginResult == 2) {
                    Intent intentNotAuth = new Intent("com.samsung.android.coreapps.chat.intent.v2.ACTION_NOT_AUTHENTICATED");
                    FreeMessageBroadcaster.sendBroadcast(-1, intentNotAuth);
                    FLog.e("EasySignUp login result. You're not authenticated user.", TAG);
                } else {
                    ProfileManager.setAuthInfo(mContext, svcId);
                    channelAuthRequest(mMyMaskingDuid);
                }
            }
        }
    };

    /**
     * Built on the constructing thread's looper; its only job is draining the write queue after an
     * auth reply.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (null == msg) {
                FLog.e("mHandler.handleMessage. Invalid msg.", TAG);
                return;
            }

            FLog.d("mHandler.handleMessage. msg.what: " + msg.what, TAG);
            switch (msg.what) {
                case REQ_WRITE_PAYLOAD_FROM_QUEUE:
                    writeFromWriteQ();
                    break;
            }
        }
    };
}
