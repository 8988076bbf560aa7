/*
 * Keeps one encrypted TCP channel to a proxy server open and runs it as a three-state machine on
 * its own handler thread. Public calls only post messages to mStateHandler. While the channel is
 * not authenticated, IdleState defers each message and moves to ConnectState if the socket is
 * unconnected or closed, or to ChannelAuthState if it is connected. Connecting, the auth write and
 * the blocking read loop run on a separate AsyncSocketHandler thread, which reports each result
 * and each received payload back to mStateHandler as a token. Once authenticated, IdleState writes
 * requests, queues those expecting a reply with a timer, and matches replies by request id and
 * type. Results reach the listener through DeliveryHandler, on the thread that built this object.
 */
package com.samsung.android.sdk.ssf.message.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.protobuf.CodedOutputStream;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.common.model.ResultCode;
import com.samsung.android.sdk.ssf.common.transaction.HandlerState;
import com.samsung.android.sdk.ssf.common.transaction.StateHandler;
import com.samsung.android.sdk.ssf.message.MessageChannelListener;
import com.samsung.android.sdk.ssf.message.io.KeySet;
import com.samsung.android.sdk.ssf.message.io.MessageResultCode;
import com.samsung.android.sdk.ssf.message.io.SSMGPB.ChannelAuthReply;
import com.samsung.android.sdk.ssf.message.io.SSMGPB.ClientEcho;
import com.samsung.android.sdk.ssf.message.io.SSMGPB.Result;
import com.samsung.android.sdk.ssf.message.server.MessagePayload;
import com.samsung.android.sdk.ssf.message.server.MessagePayload.Type;
import com.samsung.android.sdk.ssf.message.server.MessageServerResultCode;
import com.samsung.android.sdk.ssf.message.server.MessageServerProtocol;
import com.samsung.android.sdk.ssf.message.util.AesCipher;
import com.samsung.android.sdk.ssf.message.util.DuidMasker;
import com.samsung.android.sdk.ssf.message.util.MessageLog;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;

public class ChannelSocket {

	private static final String TAG = ChannelSocket.class.getSimpleName();

	/**
	 * Connect timeout in milliseconds for each Socket.connect attempt, so the primary and the
	 * secondary proxy get 10 seconds each.
	 */
	private static final int SOCKET_TIMEOUT = 10000;
	private static final int INPUT_BUFFER_SIZE = 6; // 1(version) + 1(type) + 4(size)
	/**
	 * Positive tokens name requests, and AsyncSocketHandler echoes a connect token back on
	 * success. Negative tokens are error results, and TOKEN_ERROR also serves as the "no reply
	 * expected" marker in arg1.
	 */
	private static final int TOKEN_REQ_CONNECT_PRIMARY = 1;
	private static final int TOKEN_REQ_CONNECT_SECONDARY = 2;
	private static final int TOKEN_REQ_AUTHENTICATE = 3;
	private static final int TOKEN_REQ_WRITE = 4;
	private static final int TOKEN_REQ_READ = 5;
	private static final int TOKEN_ERROR = -1;
	private static final int TOKEN_ERROR_BUT_TRY_SECONDARY = -2;
	private static final int TOKEN_ERROR_FAILED_TO_READ = -3;
	private static final int TOKEN_ERROR_TIMEOUT_TO_INITIALIZE_CHANNEL = -4;
	private static final int TOKEN_ERROR_TIMEOUT = -5;

	/**
	 * Bundle keys that carry requests, replies, caller data and error details from the state
	 * thread to DeliveryHandler.
	 */
	private static final String KEY_CHANNEL_MSG = "key_channel_msg";
	private static final String KEY_USER_DATA = "key_user_data";
	private static final String KEY_REQUEST_CHANNEL_MESSAGE = "key_request_channel_message";
	private static final String KEY_RESULT_MSG = "key_result_msg";
	private static final String KEY_RESULT_CODE = "key_result_code";
	/**
	 * Message codes for mUiHandler, one per kind of listener callback.
	 */
	private static final int DELIVERY_REPLY = 2001;
	private static final int DELIVERY_MESSAGE = 2002;
	private static final int DELIVERY_AUTH_FAIL = 2003;
	private static final int DELIVERY_REQ_ERROR = 2004;

	/**
	 * Each state exists once and is reused on every transition, so fields such as mReqId and
	 * mResultMsg are reset in exit().
	 */
	private final HandlerState mIdleState = new IdleState();
	private final HandlerState mConnectState = new ConnectState();
	private final HandlerState mChannelAuthState = new ChannelAuthState();

	/**
	 * Volatile because connect() replaces it on the state thread while AsyncSocketHandler uses it
	 * on the socket thread.
	 */
	private volatile Socket mSocket;
	private final StateHandler mStateHandler;
	/**
	 * Holds requests that were written and still wait for a reply; it is touched only on the state
	 * thread.
	 */
	private final ChannelRequestQueue mRequestQueue;

	/**
	 * mCipher encrypts and decrypts normal traffic, while mChannelAuthCipher is used only for the
	 * channel auth request and reply.
	 */
	private AesCipher mCipher = null;
	private AesCipher mChannelAuthCipher = null;
	/**
	 * Set true only by ChannelAuthState on a SUCCEEDED reply and cleared by IdleState after a read
	 * failure; IdleState refuses to write while it is false.
	 */
	private boolean mIsChannelAuthenticated = false;

	private MessageChannelListener mListener = null;
	/**
	 * DeliveryHandler for listener callbacks; the socket thread exists only after the first
	 * connect(), while the state thread lives from construction until close().
	 */
	private final DeliveryHandler mUiHandler;
	private HandlerThread mAsyncSocketHandlerThread = null;
	private HandlerThread mAsyncStateHandlerThread;
	private AsyncSocketHandler mAsyncSocketHandler = null;

	private SsfClient mClient = null;
	private int mSvcId;
	private InetSocketAddress mPrimaryProxy = null;
	private InetSocketAddress mSecondaryProxy = null;

	public ChannelSocket(SsfClient client, KeySet serverKeySet, int svcId, InetSocketAddress primaryProxy,
			InetSocketAddress secondaryProxy, MessageChannelListener listener) {

		mClient = client;

		mRequestQueue = new ChannelRequestQueue();
		mCipher = AesCipher.get(serverKeySet.getKey());
		mChannelAuthCipher = AesCipher.get(serverKeySet.getGpbauthkey());

		mPrimaryProxy = primaryProxy;
		mSecondaryProxy = secondaryProxy;

		mListener = listener;

		// The state thread must be started before getLooper() is called, since that call waits for
		// the thread's looper to exist.
		mAsyncStateHandlerThread = new HandlerThread(TAG + DuidMasker.maskingServiceId(mClient.getDuid(), svcId));
		mAsyncStateHandlerThread.start();
		mStateHandler = new StateHandler(mAsyncStateHandlerThread.getLooper(), TAG);
		mStateHandler.setInitialState(mIdleState);

		// The no-argument Handler constructor binds to the calling thread's Looper, so this object
		// must be built on a thread that has one.
		mUiHandler = new DeliveryHandler();

		// A fresh, unconnected socket makes the first request move IdleState to ConnectState.
		mSocket = new Socket();

		mSvcId = svcId;
	}

	/**
	 * Replaces only the traffic cipher; the auth cipher stays as built. Returns true when
	 * AesCipher.get gave a cipher, but mCipher is assigned even when it gave null.
	 */
	public boolean updateKey(KeySet keySet) {
		boolean isUpdated = false;

		mCipher = AesCipher.get(keySet.getKey());
		if (mCipher != null) {
			isUpdated = true;
		}

		return isUpdated;
	}

	/**
	 * Closes the socket and quits both threads. The return value reflects only the socket close,
	 * and messages posted after this are not processed by the stopped state thread.
	 */
	public boolean close() {
		boolean isClosed = false;

		try {
			mSocket.close();
			isClosed = true;

		} catch (IOException e) {
			MessageLog.e("close. " + e, TAG);
		}

		// The socket thread is created lazily by connect(), so it may not exist yet.
		if (mAsyncSocketHandlerThread != null) {
			mAsyncSocketHandlerThread.quit();
		}
		mAsyncStateHandlerThread.quit();

		return isClosed;
	}

	/**
	 * Posts a write that expects a reply of replyChannelMsgType within timeoutInSecs; the work
	 * happens later on the state thread, and results come back through the listener.
	 */
	public void send(ChannelMessage reqChannelMsg, Type replyChannelMsgType, Bundle userData, int timeoutInSecs)
			throws IllegalArgumentException {
		if (reqChannelMsg == null) {
			throw new IllegalArgumentException("Invalid reqChannelMsg.");
		}
		if (replyChannelMsgType == null) {
			throw new IllegalArgumentException("Invalid replyChannelMsgType.");
		}

		// request to write
		Message message = mStateHandler.obtainMessage();
		message.what = TOKEN_REQ_WRITE;
		message.obj = reqChannelMsg;
		// arg1 carries the reply type value, which IdleState treats as "reply expected" when it is
		// zero or more; arg2 is the timeout in seconds.
		message.arg1 = replyChannelMsgType.getValue();
		message.arg2 = timeoutInSecs;
		if (userData != null) {
			// The caller's bundle travels as Message data and is handed back with the reply or the
			// error.
			message.setData(userData);
		}
		mStateHandler.sendMessage(message);
	}

	/**
	 * Posts a one-way write with no reply tracking and no timer.
	 */
	public void send(ChannelMessage channelMsg) throws IllegalArgumentException {
		if (channelMsg == null) {
			throw new IllegalArgumentException("Invalid channelMsg.");
		}

		// request to write
		Message message = Message.obtain(mStateHandler);
		message.what = TOKEN_REQ_WRITE;
		message.obj = channelMsg;
		// A negative arg1 tells IdleState to write without queueing or timing the request.
		message.arg1 = TOKEN_ERROR;

		mStateHandler.sendMessage(message);
	}

	/**
	 * Encrypts the auth request with the auth cipher and hands it to the socket thread, which
	 * writes it and then starts reading.
	 */
	public void authenticate(ChannelMessage channelMsg) {
		if (channelMsg == null) {
			MessageLog.e("authenticate. Invalid channelMsg.", TAG);
			return;
		}

		long reqId = channelMsg.getReqId();
		MessageLog.i("authenticate. reqId: " + reqId, TAG);

		MessagePayload payload = MessagePayload.buildFrom(channelMsg, mChannelAuthCipher);

		// Relies on connect() having already created mAsyncSocketHandler for the current socket.
		Message message = Message.obtain(mAsyncSocketHandler);
		message.what = TOKEN_REQ_AUTHENTICATE;
		message.obj = payload;

		mAsyncSocketHandler.sendMessage(message);
	}

	/**
	 * Each call starts a new HandlerThread and replaces mAsyncSocketHandler, so the secondary
	 * attempt runs on its own thread. Results come back to mStateHandler. Each attempt gets a new
	 * Socket, since a socket whose connect failed is closed and cannot connect again.
	 */
	private void connect(int token, InetSocketAddress proxy) {
		MessageLog.i("connect.", TAG);

		mSocket = new Socket();
		if (mAsyncSocketHandlerThread != null) {
			// quit() stops the old looper only after its current message, so a thread blocked in
			// the read loop runs until that loop ends.
			mAsyncSocketHandlerThread.quit();
		}
		mAsyncSocketHandlerThread = new HandlerThread(TAG + DuidMasker.maskingServiceId(mClient.getDuid(), mSvcId));
		mAsyncSocketHandlerThread.start();
		mAsyncSocketHandler = new AsyncSocketHandler(mAsyncSocketHandlerThread.getLooper(), mStateHandler);
		Message message = Message.obtain(mAsyncSocketHandler);
		message.what = token;
		message.obj = proxy;
		mAsyncSocketHandler.sendMessage(message);
	}

	/**
	 * Frames a payload as a 6-byte header plus the encrypted body and returns the total bytes
	 * written. It returns 0 when the type or body is missing or an IOException occurs, and callers
	 * treat 0 as failure. For example, a 300-byte body returns 306.
	 */
	private int write(MessagePayload payload) {
		int writeBytes = 0;

		int version = payload.getProtocolVersion();
		Type type = payload.getType();
		byte[] encryptedBody = payload.getEncryptedBody();

		if (type == null) {
			MessageLog.e("write. Invalid type.", TAG);
			return writeBytes;
		}

		if (encryptedBody == null || encryptedBody.length == 0) {
			MessageLog.e("write. Invalid encryptedBody.", TAG);
			return writeBytes;
		}

		int encryptedBodySize = encryptedBody.length;
		MessageLog.i("write. version: " + version + ", type: " + type + ", encryptedBodySize: " + encryptedBodySize, TAG);

		try {
			OutputStream os = mSocket.getOutputStream();
			DataOutputStream dos = new DataOutputStream(os);
			// CodedOutputStream buffers its output, so without the flush below the frame could
			// stay unsent.
			CodedOutputStream cos = CodedOutputStream.newInstance(dos);

			/* write the protocol header: version, type and body length (4 bytes) */
			cos.writeRawByte(version);
			cos.writeRawByte(type.getValue());
			// The body size goes out big-endian: 300 = 0x0000012C is written as 00 00 01 2C.
			cos.writeRawByte((byte) (encryptedBodySize >> 24));
			cos.writeRawByte((byte) (encryptedBodySize >> 16));
			cos.writeRawByte((byte) (encryptedBodySize >> 8));
			cos.writeRawByte((byte) encryptedBodySize);

			/* write the protocol body */
			cos.writeRawBytes(encryptedBody);

			/* flush the buffered bytes */
			cos.flush();

			writeBytes = INPUT_BUFFER_SIZE + encryptedBodySize;
			MessageLog.i("write. Total " + writeBytes + " bytes.", TAG);

		} catch (IOException e) {
			MessageLog.e("write. " + e, TAG);
		}

		return writeBytes;
	}

	/**
	 * Returns null for an out-of-range size or an unknown type, which ends the read loop in
	 * AsyncSocketHandler. A closed stream during the header or the body throws instead.
	 */
	private MessagePayload read(BufferedInputStream bis, byte[] buffer) throws IOException {
		MessagePayload payload = null;

		// Clears leftovers from the previous frame, because the same header buffer is reused for
		// every read.
		Arrays.fill(buffer, (byte) 0);

		// Read header only
		int bytesLeft = INPUT_BUFFER_SIZE;
		int position = 0;
		int bytesRead = 0;
		// A single read may return fewer bytes than asked, so this loops until all 6 header bytes
		// arrive or read returns -1.
		while (bytesLeft > 0 && (bytesRead = bis.read(buffer, position, bytesLeft)) >= 0) {
			position += bytesRead;
			bytesLeft -= bytesRead;
		}
		// bytesRead keeps the last read result, which is negative only if the stream ended before
		// the header was complete.
		if (bytesRead < 0) {
			throw new IOException("BufferedInputStream is closed");
		}

		// parse 6 bytes header
		int version = buffer[0];
		// Version and type are signed Java bytes, so header values above 127 become negative here.
		int typeValue = buffer[1];
		// Each byte is masked to unsigned before shifting: 00 00 01 2C gives 300. A top byte of
		// 0x80 or more yields a negative size, which the check below rejects.
		int bodySize = ((buffer[2] & 0xff) << 24) + ((buffer[3] & 0xff) << 16) + ((buffer[4] & 0xff) << 8) + (buffer[5] & 0xff);
		MessageLog.i("read. version: " + version + ", type: " + typeValue + ", bodySize: " + bodySize, TAG);

		// Caps the body at 500000 bytes before allocating, so a corrupt header cannot trigger a
		// huge allocation.
		if (bodySize < 0 || bodySize > 500000) {
			MessageLog.e("read. Invalid bodySize.", TAG);
			return payload;
		}

		// A size of 0 gives an empty body, and the loop below never reads.
		byte[] body = new byte[bodySize];

		// Read message body
		bytesLeft = bodySize;
		bytesRead = 0;
		position = 0;
		while (bytesLeft > 0 && ((bytesRead = bis.read(body, position, bytesLeft)) >= 0)) {
			position += bytesRead;
			bytesLeft -= bytesRead;
		}
		if (bytesRead < 0) {
			throw new IOException("BufferedInputStream is closed");
		}
		MessageLog.i("read. Total " + position + " bytes.", TAG);

		// The type is checked only after the body has been consumed, and an unknown value returns
		// null, which ends the read loop.
		Type type = Type.valueOf(typeValue);
		if (type == null) {
			MessageLog.e("read. Unknown type.", TAG);
			return payload;
		}

		payload = new MessagePayload(version, type, body);

		return payload;
	}

	/**
	 * Runs blocking socket work off the state thread. It connects, writes the auth request, and
	 * then loops reading frames, posting each payload and a final result token to
	 * mCallbackHandler.
	 */
	private class AsyncSocketHandler extends Handler {

		private Handler mCallbackHandler = null;

		public AsyncSocketHandler(Looper looper, Handler callbackHandler) {
			super(looper);
			mCallbackHandler = callbackHandler;
		}

		@Override
		public void handleMessage(Message message) {
			MessageLog.i("AsyncSocketHandler. message.what: " + message.what, TAG);

			// The callback starts with the request's own token, so a successful connect reports
			// TOKEN_REQ_CONNECT_PRIMARY or TOKEN_REQ_CONNECT_SECONDARY unchanged.
			Message callback = Message.obtain(mCallbackHandler);
			callback.what = message.what;

			switch (message.what) {
			case TOKEN_REQ_CONNECT_PRIMARY:
			case TOKEN_REQ_CONNECT_SECONDARY:
				if (mSocket == null) {
					MessageLog.e("AsyncSocketHandler. Invalid Socket.", TAG);
					callback.what = TOKEN_ERROR;
					break;
				}

				if (message.obj == null) {
					MessageLog.e("AsyncSocketHandler. Invalid ProxyServer address.", TAG);
					callback.what = TOKEN_ERROR;
					break;
				}

				InetSocketAddress proxy = (InetSocketAddress) message.obj;
				String host = proxy.getHostName();
				int port = proxy.getPort();
				MessageLog.d("AsyncSocketHandler. connect " + host + ":" + port, TAG);

				try {
					// A linger of 0 makes close reset the connection and drop unsent data.
					// No-delay sends small frames at once instead of batching them, and keep-alive
					// probes an idle connection.
					mSocket.setSoLinger(true, 0);
					mSocket.setTcpNoDelay(true);
					mSocket.setKeepAlive(true);

					// Blocks this thread for up to SOCKET_TIMEOUT while connecting.
					mSocket.connect(proxy, SOCKET_TIMEOUT);

				} catch (SocketTimeoutException e) {
					MessageLog.e("AsyncSocketHandler. " + e, TAG);

					// A timeout or refusal on the primary proxy asks ConnectState to try the
					// secondary; the same failure on the secondary is final.
					if (message.what == TOKEN_REQ_CONNECT_PRIMARY) {
						callback.what = TOKEN_ERROR_BUT_TRY_SECONDARY;
					} else {
						callback.what = TOKEN_ERROR;
					}

				} catch (ConnectException e) {
					MessageLog.e("AsyncSocketHandler. " + e, TAG);

					if (message.what == TOKEN_REQ_CONNECT_PRIMARY) {
						callback.what = TOKEN_ERROR_BUT_TRY_SECONDARY;
					} else {
						callback.what = TOKEN_ERROR;
					}

				} catch (SocketException e) {
					// Reached only by SocketExceptions other than ConnectException, because that
					// subclass is caught above; moving this catch first would stop the secondary
					// retry.
					MessageLog.e("AsyncSocketHandler. " + e, TAG);
					callback.what = TOKEN_ERROR;

				} catch (IllegalArgumentException e) {
					MessageLog.e("AsyncSocketHandler. " + e, TAG);
					callback.what = TOKEN_ERROR;

				} catch (IOException e) {
					MessageLog.e("AsyncSocketHandler. " + e, TAG);
					callback.what = TOKEN_ERROR;
				}
				break;

			case TOKEN_REQ_AUTHENTICATE:
				if (message.obj == null) {
					MessageLog.e("AsyncSocketHandler. Invalid ServerMessage.", TAG);
					callback.what = TOKEN_ERROR;
					break;
				}

				MessagePayload payload = (MessagePayload) message.obj;

				// The auth request is written on this thread, before the read loop starts on the
				// same socket.
				int writeBytes = write(payload);
				if (writeBytes == 0) {
					MessageLog.e("AsyncSocketHandler. Failed to send ChannelAuthRequest.", TAG);
					callback.what = TOKEN_ERROR;
					break;
				}
				// The auth request is sent; fall through and start reading server messages

			case TOKEN_REQ_READ:
				// Reached directly for TOKEN_REQ_READ, or by falling through after a successful
				// auth write.
				try {
					// Read server message
					BufferedInputStream bis = new BufferedInputStream(mSocket.getInputStream());

					byte[] buffer = new byte[INPUT_BUFFER_SIZE];

					// Runs for the life of the connection and leaves only on an invalid frame or
					// an IOException, such as the socket being closed. Until then this thread
					// handles no other message, and each frame is posted as its own
					// TOKEN_REQ_READ.
					while (true) {
						payload = ChannelSocket.this.read(bis, buffer);
						if (payload == null) {
							MessageLog.e("AsyncSocketHandler. Invalid ServerMessage.", TAG);
							callback.what = TOKEN_ERROR_FAILED_TO_READ;
							break;
						}

						MessageLog.i("AsyncSocketHandler. serverMessage.type: " + payload.getType(), TAG);

						Message readCallback = Message.obtain(mCallbackHandler);
						readCallback.obj = payload;
						readCallback.what = TOKEN_REQ_READ;
						mCallbackHandler.sendMessage(readCallback);
					}

				} catch (IOException e) {
					MessageLog.e("AsyncSocketHandler. " + e, TAG);
					callback.what = TOKEN_ERROR_FAILED_TO_READ;
				}
				break;

			// Unknown tokens return without sending any callback.
			default:
				MessageLog.e("AsyncSocketHandler. Unknown message.", TAG);
				return;
			}

			// Send callback
			MessageLog.i("AsyncSocketHandler. Send callback.what: " + callback.what, TAG);
			// Reports the connect result, an auth write failure, or the end of the read loop.
			mCallbackHandler.sendMessage(callback);
		}
	}

	/**
	 * Runs on the constructing thread and turns bundles from the state thread into listener calls;
	 * keys absent for a given code come back as null.
	 */
	class DeliveryHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();

			// Retrieve values
			ChannelMessage reqChannelMessage = bundle.getParcelable(KEY_REQUEST_CHANNEL_MESSAGE);
			// Each delivery code fills only some keys, so the other values read here may be null.
			ChannelMessage channelMsg = bundle.getParcelable(KEY_CHANNEL_MSG);
			Bundle userData = bundle.getParcelable(KEY_USER_DATA);

			switch (msg.what) {
			case DELIVERY_REPLY:
				MessageServerProtocol.deliverReply(mListener, mClient, reqChannelMessage, channelMsg, userData);
				break;

			case DELIVERY_MESSAGE:
				MessageServerProtocol.deliverMessage(ChannelSocket.this, mListener, mClient, channelMsg);
				break;

			// An auth failure carries the request under KEY_REQUEST_CHANNEL_MESSAGE, while a
			// request error carries it under KEY_CHANNEL_MSG.
			case DELIVERY_AUTH_FAIL:
				String resultMsg = bundle.getString(KEY_RESULT_MSG);
				int code = bundle.getInt(KEY_RESULT_CODE);
				MessageServerProtocol.deliverRequestError(mListener, reqChannelMessage, code, resultMsg, userData);
				break;

			case DELIVERY_REQ_ERROR:
				resultMsg = bundle.getString(KEY_RESULT_MSG);
				code = bundle.getInt(KEY_RESULT_CODE);
				MessageServerProtocol.deliverRequestError(mListener, channelMsg, code, resultMsg, userData);
				break;
			}
		}
	}

	/**
	 * Sends the channel auth request and waits for a matching ChannelAuthReply. Writes that arrive
	 * meanwhile are deferred, and every outcome returns to IdleState.
	 */
	private class ChannelAuthState extends HandlerState {

		private long mReqId = -1;
		private String mResultMsg = null;

		private ChannelAuthState() {
			super(ChannelAuthState.class.getSimpleName());
		}

		@Override
		protected void enter(Message message) {
			MessageLog.i("[ChannelAuthState] enter. message.what: " + message.what, TAG);

			// A nanosecond timestamp serves as this attempt's request id, so a reply to an older
			// attempt is recognised and ignored.
			mReqId = System.nanoTime();

			try {
				// If building the request throws, the state returns to IdleState at once and
				// exit() fails the deferred writes.
				MessageServerProtocol.sendChannelAuthRequest(ChannelSocket.this, mSvcId, mReqId, mClient);

			} catch (IllegalArgumentException e) {
				mResultMsg = e.toString();
				MessageLog.e("[ChannelAuthState] enter. " + mResultMsg, TAG);

				// State transition: ChannelAuthState -> IdleState
				mStateHandler.transTo(mIdleState);
				return;
			}

			/*
			 * Send a timeout message to initialize a channel.
			 */

			if (mStateHandler.hasMessages(TOKEN_ERROR_TIMEOUT_TO_INITIALIZE_CHANNEL)) {
				// A timer still pending from ConnectState is kept, so one 30-second budget covers
				// both connecting and authenticating; entering straight from IdleState starts a
				// new one.
				return;
			}

			Message timeoutMessage = mStateHandler.obtainMessage(TOKEN_ERROR_TIMEOUT_TO_INITIALIZE_CHANNEL);
			mStateHandler.sendMessageDelayed(timeoutMessage, 30000L);
		}

		@Override
		protected void processMessage(Message message) {
			MessageLog.i("[ChannelAuthState] processMessage. message.what: " + message.what, TAG);

			switch (message.what) {
			case TOKEN_REQ_READ:
				if (message.obj == null) {
					mResultMsg = "Invalid payload.";
					MessageLog.e("[ChannelAuthState] processMessage. " + mResultMsg, TAG);

					// State transition: ChannelAuthState -> IdleState
					mStateHandler.transTo(mIdleState);
					break;
				}

				MessagePayload payload = (MessagePayload) message.obj;
				// Auth replies are decrypted with the auth cipher, not the traffic cipher.
				ChannelMessage channelMsg = MessagePayload.parse(payload, mChannelAuthCipher);
				if (channelMsg == null) {
					mResultMsg = "Invalid channelMsg.";
					MessageLog.e("[ChannelAuthState] processMessage. " + mResultMsg, TAG);

					// State transition: ChannelAuthState -> IdleState
					mStateHandler.transTo(mIdleState);
					break;
				}

				ChannelAuthReply channelAuthReply = (ChannelAuthReply) channelMsg.getGpbMsg();

				// A reply with another request id leaves the state unchanged, so it keeps waiting
				// for its own reply or the timeout.
				if (mReqId != channelAuthReply.getRequestId()) {
					MessageLog.e("[ChannelAuthState] processMessage. channelAuthReply is not for this Channel. reqId: " + channelAuthReply.getRequestId(), TAG);
					break;
				}

				if (!channelAuthReply.hasResult()) {
					mResultMsg = "channelAuthReply has no result.";
					MessageLog.e("[ChannelAuthState] processMessage. " + mResultMsg, TAG);

					// State transition: ChannelAuthState -> IdleState
					mStateHandler.transTo(mIdleState);
					break;
				}

				Result serverResult = channelAuthReply.getResult();
				if (serverResult == null) {
					mResultMsg = "channelAuthReply has null result.";
					MessageLog.e("[ChannelAuthState] processMessage. " + mResultMsg, TAG);

					// State transition: ChannelAuthState -> IdleState
					mStateHandler.transTo(mIdleState);
					break;
				}

				int serverResultCode = serverResult.getCode();
				String serverResultMsg = serverResult.getMsg();
				MessageLog.i("[ChannelAuthState] processMessage. serverResultCode: " + serverResultCode + ", serverResultMsg: " + serverResultMsg, TAG);

				// Any code other than SUCCEEDED leaves mIsChannelAuthenticated false, so exit()
				// fails the deferred writes.
				switch (serverResultCode) {
				case MessageServerResultCode.SUCCEEDED:
					MessageLog.i("[ChannelAuthState] processMessage. Succeeded to authenticate this channel.", TAG);
					mIsChannelAuthenticated = true;
					break;

				default:
					mResultMsg = "Failed to authenticate this channel.";
					MessageLog.e("[ChannelAuthState] processMessage. " + mResultMsg, TAG);
					break;
				}

				// State transition: ChannelAuthState -> IdleState
				mStateHandler.transTo(mIdleState);
				break;

			case TOKEN_ERROR_TIMEOUT_TO_INITIALIZE_CHANNEL:
				mResultMsg = "Timed out to authenticate this channel.";
				MessageLog.e("[ChannelAuthState] processMessage. " + mResultMsg, TAG);

				// State transition: ChannelAuthState -> IdleState
				mStateHandler.transTo(mIdleState);
				break;

			case TOKEN_ERROR:
				mResultMsg = "Failed to authenticate this channel.";
				MessageLog.e("[ChannelAuthState] processMessage. " + mResultMsg, TAG);

				// State transition: ChannelAuthState -> IdleState
				mStateHandler.transTo(mIdleState);
				break;

			// Everything else, including writes and a read failure from the socket thread, is kept
			// until after the transition.
			default:
				/* to process the message later */
				mStateHandler.deferMessage(message);
				break;
			}
		}

		@Override
		protected void exit(Message message) {
			MessageLog.i("[ChannelAuthState] exit. message.what: " + message.what, TAG);

			// Removes the shared timer in every case, so a stale timeout cannot reach IdleState.
			mStateHandler.removeMessages(TOKEN_ERROR_TIMEOUT_TO_INITIALIZE_CHANNEL);

			// On success the deferred messages are left in place; on failure they are drained
			// here.
			if (!mIsChannelAuthenticated) {

				/*
				 * Process deferred Messages
				 */

				ArrayList<Message> deferredMessageList = mStateHandler.removeDeferredMessagesAll();
				if (deferredMessageList == null) {
					return;
				}

				for (Message deferredMessage : deferredMessageList) {
					if (deferredMessage == null) {
						continue;
					}

					// Only deferred writes get an error; other deferred tokens are dropped.
					if (deferredMessage.what == TOKEN_REQ_WRITE) {
						if (deferredMessage.obj == null) {
							MessageLog.e("[ChannelAuthState] exit. Invalid reqChannelMsg.", TAG);
							mListener.onError();
							continue;
						}

						ChannelMessage reqMsg = (ChannelMessage) deferredMessage.obj;

						// The error is posted to mUiHandler with CHANNEL_NOT_AUTHENTICATED and the
						// request's caller data.
						Message msg = Message.obtain(mUiHandler);
						msg.what = DELIVERY_AUTH_FAIL;

						Bundle bundle = new Bundle();
						bundle.putInt(KEY_RESULT_CODE, MessageResultCode.CHANNEL_NOT_AUTHENTICATED);
						bundle.putParcelable(KEY_REQUEST_CHANNEL_MESSAGE, reqMsg);
						bundle.putParcelable(KEY_USER_DATA, deferredMessage.getData());
						msg.setData(bundle);

						mUiHandler.sendMessage(msg);
					}
				}
			}

			// Resets per-attempt values, because this state object is reused on the next
			// authentication.
			mReqId = -1;
			mResultMsg = null;
		}
	}

	/**
	 * Connects to the primary proxy, then to the secondary after a timeout or refusal. It moves to
	 * ChannelAuthState once connected and to IdleState on failure or timeout.
	 */
	private class ConnectState extends HandlerState {

		private String mResultMsg = null;

		private ConnectState() {
			super(ConnectState.class.getSimpleName());
		}

		@Override
		protected void enter(Message message) {
			MessageLog.i("[ConnectState] enter. message.what: " + message.what, TAG);

			// Connect to ProxyServer
			connect(TOKEN_REQ_CONNECT_PRIMARY, mPrimaryProxy);

			/*
			 * Send a timeout message to connect ProxyServer.
			 */

			Message timeoutMessage = mStateHandler.obtainMessage(TOKEN_ERROR_TIMEOUT_TO_INITIALIZE_CHANNEL);
			mStateHandler.sendMessageDelayed(timeoutMessage, 30000L);
		}

		@Override
		protected void processMessage(Message message) {
			MessageLog.i("[ConnectState] processMessage. message.what: " + message.what, TAG);

			switch (message.what) {
			case TOKEN_REQ_CONNECT_PRIMARY:
			case TOKEN_REQ_CONNECT_SECONDARY:
				// A success token is double-checked against the socket, since only isConnected()
				// decides whether ConnectState moves on.
				if (!mSocket.isConnected()) {
					mResultMsg = "Failed to connect ProxyServer.";
					MessageLog.e("[ConnectState] processMessage. " + mResultMsg, TAG);

					// State transition: ConnectState -> IdleState
					mStateHandler.transTo(mIdleState);
					break;
				}
				MessageLog.i("[ConnectState] processMessage. Succeeded to connect ProxyServer.", TAG);

				// State transition: ConnectState -> ChannelAuthState
				mStateHandler.transTo(mChannelAuthState);
				break;

			case TOKEN_ERROR_BUT_TRY_SECONDARY:
				// connect() builds a new socket and thread for the secondary, while the timer
				// started in enter() keeps running.
				MessageLog.e("[ConnectState] processMessage. Try to connect secondary ProxyServer.", TAG);

				// Try again
				connect(TOKEN_REQ_CONNECT_SECONDARY, mSecondaryProxy);
				break;

			case TOKEN_ERROR_TIMEOUT_TO_INITIALIZE_CHANNEL:
				mResultMsg = "Timed out to connect ProxyServer.";
				MessageLog.e("[ConnectState] processMessage. " + mResultMsg, TAG);

				// State transition: ConnectState -> IdleState
				mStateHandler.transTo(mIdleState);
				break;

			case TOKEN_ERROR:
				mResultMsg = "Failed to connect ProxyServer.";
				MessageLog.e("[ConnectState] processMessage. " + mResultMsg, TAG);

				// State transition: ConnectState -> IdleState
				mStateHandler.transTo(mIdleState);
				break;

			default:
				/* to process the message later */
				mStateHandler.deferMessage(message);
				break;
			}
		}

		@Override
		protected void exit(Message message) {
			MessageLog.i("[ConnectState] exit. message.what: " + message.what, TAG);

			// Only a failed connect removes the timer and fails deferred writes; on success both
			// pass on to ChannelAuthState.
			if (!mSocket.isConnected()) {

				mStateHandler.removeMessages(TOKEN_ERROR_TIMEOUT_TO_INITIALIZE_CHANNEL);

				/*
				 * Process deferred Messages
				 */

				ArrayList<Message> deferredMessageList = mStateHandler.removeDeferredMessagesAll();
				if (deferredMessageList != null) {
					for (Message deferredMessage : deferredMessageList) {
						if (deferredMessage == null) {
							continue;
						}

						if (deferredMessage.what == TOKEN_REQ_WRITE) {
							if (deferredMessage.obj == null) {
								MessageLog.e("[ConnectState] exit. Invalid reqChannelMsg.", TAG);
								mListener.onError();
								continue;
							}

							ChannelMessage reqChannelMsg = (ChannelMessage) deferredMessage.obj;

							// Unlike ChannelAuthState, this delivers the error directly on the
							// state thread with CHANNEL_NOT_CONNECTED and this state's mResultMsg.
							MessageServerProtocol.deliverRequestError(mListener, reqChannelMsg, MessageResultCode.CHANNEL_NOT_CONNECTED, mResultMsg, deferredMessage.getData());
						}
					}
				}
			}

			mResultMsg = null;
		}
	}

	/**
	 * The working state. It writes requests, tracks replies with timers, answers echoes, forwards
	 * pushed messages, and drops the channel after a read failure; when unauthenticated, it only
	 * redirects.
	 */
	private class IdleState extends HandlerState {

		private IdleState() {
			super(IdleState.class.getSimpleName());
		}

		@Override
		protected void enter(Message message) {
			MessageLog.i("[IdleState] enter. message.what: " + message.what, TAG);
		}

		@Override
		protected void processMessage(Message message) {
			MessageLog.i("[IdleState] processMessage. message.what: " + message.what, TAG);

			// While unauthenticated, every message is deferred whatever its token and handled
			// again after the connect or auth states return here.
			if (!mIsChannelAuthenticated) {
				if (!mSocket.isConnected() || mSocket.isClosed()) {
					MessageLog.e("[IdleState] processMessage. Need to connect new channel.", TAG);

					/* to process the message later */
					mStateHandler.deferMessage(message);

					// State transition: IdleState -> ConnectState
					mStateHandler.transTo(mConnectState);

				} else {
					MessageLog.e("[IdleState] processMessage. Need to authenticate this channel.", TAG);

					/* to process the message later */
					mStateHandler.deferMessage(message);

					// State transition: IdleState -> ChannelAuthState
					mStateHandler.transTo(mChannelAuthState);
				}

				return;
			}

			ChannelMessage reqChannelMsg, channelMsg;
			Type replyChannelMsgType, reqChannelMsgType, channelMsgType;
			MessagePayload payload;
			String resultMsg;
			Bundle clientData;

			switch (message.what) {
			case TOKEN_REQ_WRITE:

				if (message.obj == null) {
					MessageLog.e("[IdleState] processMessage. Invalid message.obj.", TAG);
					break;
				}

				reqChannelMsg = (ChannelMessage) message.obj;
				int replyChannelMsgTypeValue = message.arg1;
				clientData = message.getData();

				long reqId = reqChannelMsg.getReqId();
				reqChannelMsgType = reqChannelMsg.getType();

				MessageLog.i("[IdleState] processMessage. reqId: " + reqId + ", channelMsgType: " + reqChannelMsgType, TAG);

				/*
				 * Build ServerMessage with reqChannelMsg
				 */
				payload = MessagePayload.buildFrom(reqChannelMsg, mCipher);
				if (payload == null) {
					MessageLog.e("[IdleState] processMessage. Invalid payload data.", TAG);
					break;
				}

				/*
				 * Write server message
				 */
				int writeBytes = write(payload);

				// Only requests expecting a reply are reported on write failure, with
				// NETWORK_IO_ERROR if the socket is still connected and CHANNEL_NOT_CONNECTED
				// otherwise; a failed one-way write is only logged.
				if (replyChannelMsgTypeValue >= 0) {
					/*
					 * Put the ChannelRequest into the Queue
					 */

					if (writeBytes <= 0) {
						int errorCode;
						if (mSocket.isConnected()) {
							errorCode = ResultCode.NETWORK_IO_ERROR;
						} else {
							errorCode = MessageResultCode.CHANNEL_NOT_CONNECTED;
						}

						resultMsg = "Failed to write payload.";

						MessageServerProtocol.deliverRequestError(mListener, reqChannelMsg, errorCode, resultMsg, clientData);
						break;
					}

					// An unknown reply type value leaves the written request neither queued nor
					// timed.
					replyChannelMsgType = Type.valueOf(replyChannelMsgTypeValue);
					if (replyChannelMsgType == null) {
						break;
					}

					ChannelRequest channelRequest = new ChannelRequest(reqChannelMsg, replyChannelMsgType, clientData);
					mRequestQueue.add(channelRequest);

					MessageLog.i("[IdleState] processMessage. channelRequest is queued.", TAG);

					int timeoutInSecs = message.arg2;
					int timeoutInMillis;
					// For example, 15 seconds becomes 15000 ms, and 0 or a negative value falls
					// back to 30000 ms.
					if (timeoutInSecs > 0) {
						timeoutInMillis = timeoutInSecs * 1000;
					} else {
						timeoutInMillis = 30000;
					}

					/*
					 * Send a timeout message for a request.
					 */

					Message timeoutMessage = mStateHandler.obtainMessage();
					// copyFrom keeps obj and the data bundle, so the timeout handler can find the
					// request's id and type.
					timeoutMessage.copyFrom(message);
					timeoutMessage.what = TOKEN_ERROR_TIMEOUT;
					mStateHandler.sendMessageDelayed(timeoutMessage, timeoutInMillis);

					MessageLog.i("[IdleState] processMessage. A timer is started. timeoutInMillis: " + timeoutInMillis, TAG);
				}
				break;

			case TOKEN_ERROR_TIMEOUT:

				if (message.obj == null) {
					MessageLog.e("[IdleState] processMessage. Invalid reqChannelMsg.", TAG);
					break;
				}

				reqChannelMsg = (ChannelMessage) message.obj;
				reqId = reqChannelMsg.getReqId();
				reqChannelMsgType = reqChannelMsg.getType();

				resultMsg = "Timed out for reqId: " + reqId;
				MessageLog.e("[IdleState] processMessage. " + resultMsg + ", reqChannelMsgType: " + reqChannelMsgType, TAG);

				// The lookup uses the request's own id and type; when it returns null, nothing is
				// delivered.
				ChannelRequest channelRequest = mRequestQueue.timeout(reqId, reqChannelMsgType);
				if (channelRequest == null) {
					MessageLog.e("[IdleState] processMessage. No channelRequest is waiting.", TAG);
					break;
				}

				Message msg = Message.obtain(mUiHandler);
				msg.what = DELIVERY_REQ_ERROR;

				Bundle bundle = new Bundle();
				bundle.putInt(KEY_RESULT_CODE, ResultCode.NETWORK_TIMEOUT);
				bundle.putString(KEY_RESULT_MSG, resultMsg);
				bundle.putParcelable(KEY_CHANNEL_MSG, reqChannelMsg);
				bundle.putParcelable(KEY_USER_DATA, channelRequest.getUserData());
				msg.setData(bundle);

				mUiHandler.sendMessage(msg);
				break;

			case TOKEN_REQ_READ:

				if (message.obj == null) {
					MessageLog.e("[IdleState] processMessage. Invalid payload.", TAG);
					break;
				}

				payload = (MessagePayload) message.obj;
				channelMsg = MessagePayload.parse(payload, mCipher);
				if (channelMsg == null) {
					MessageLog.e("[IdleState] processMessage. Invalid channelMsg.", TAG);
					break;
				}

				reqId = channelMsg.getReqId();
				channelMsgType = channelMsg.getType();
				if (channelMsgType == null) {
					MessageLog.e("[IdleState] processMessage. Invalid channelMsgType.", TAG);
					break;
				}

				MessageLog.i("[IdleState] processMessage. reqId: " + reqId + ", channelMsgType: " + channelMsgType, TAG);

				/*
				 * Check channelMsgType
				 */
				switch (channelMsgType) {
				// Server echoes are answered at once and never touch the request queue.
				case ClientEcho:
					ClientEcho clientEcho = (ClientEcho) channelMsg.getGpbMsg();
					MessageServerProtocol.sendClientEchoReply(ChannelSocket.this, clientEcho);
					break;

				case CreateChatroomReply:
				case ChatReply:
				case AllowChatReply:
				case GetAllUnreadMessageReply:
				case ReadMessageReply:
				case EndChatReply:
				case InviteReply:
				case RemoveMemberReply:
				case ChangeOwnerReply:
				case ChangeChatroomMetaReply:
				case SubscribeTypingStatusReply:
				case UnsubscribeTypingStatusReply:
				case DestroyChatroomReply:
				case RecallMessageReply:
				case UnsealMessageReply:
					// Replies are matched to queued requests by request id and reply type, and an
					// unmatched reply is only logged.
					channelRequest = mRequestQueue.remove(reqId, channelMsgType);
					if (channelRequest == null) {
						MessageLog.e("[IdleState] processMessage. No channelRequest is waiting.", TAG);
						break;
					}

					/*
					 * Return the channelMsg to the request sender.
					 */

					msg = Message.obtain(mUiHandler);
					msg.what = DELIVERY_REPLY;

					bundle = new Bundle();
					bundle.putParcelable(KEY_REQUEST_CHANNEL_MESSAGE, channelRequest.getReqChannelMsg());
					bundle.putParcelable(KEY_CHANNEL_MSG, channelMsg);
					bundle.putParcelable(KEY_USER_DATA, channelRequest.getUserData());
					msg.setData(bundle);

					mUiHandler.sendMessage(msg);
					break;

				// Server-pushed messages have no matching request and go straight to the listener.
				case TypingUpdated:
				case ForwardOnlineMessage:
				case ForwardUnreadMessage:

					/*
					 * Forward the channelMsg to UI.
					 */

					msg = Message.obtain(mUiHandler);
					msg.what = DELIVERY_MESSAGE;

					bundle = new Bundle();
					bundle.putParcelable(KEY_CHANNEL_MSG, channelMsg);
					msg.setData(bundle);

					mUiHandler.sendMessage(msg);
					break;

				default:
					MessageLog.i("[IdleState] processMessage. Unknown channelMsgType.", TAG);
					break;
				}
				break;

			case TOKEN_ERROR_FAILED_TO_READ:
				// The read loop has ended, so the channel is dropped: its socket is closed, queued
				// requests are failed, and the next request connects and authenticates again.
				mIsChannelAuthenticated = false;
				// Closing the socket makes the next request take the full connect-and-authenticate
				// path.
				try {
					mSocket.close();
				} catch (IOException e) {
					MessageLog.e("[IdleState] processMessage. " + e, TAG);
				}

				resultMsg = "Failed to read payload.";

				/*
				 * Deliver the error to request senders.
				 */

				while (mRequestQueue.size() != 0) {
					// Each queued request is failed with CHANNEL_NOT_CONNECTED until the queue is
					// empty, while their pending timeout messages remain scheduled.
					channelRequest = mRequestQueue.poll();
					if (channelRequest == null) {
						MessageLog.e("[IdleState] processMessage. Invalid channelRequest.", TAG);
						continue;
					}

					reqChannelMsg = channelRequest.getReqChannelMsg();

					msg = Message.obtain(mUiHandler);
					msg.what = DELIVERY_REQ_ERROR;

					bundle = new Bundle();
					bundle.putInt(KEY_RESULT_CODE, MessageResultCode.CHANNEL_NOT_CONNECTED);
					bundle.putString(KEY_RESULT_MSG, resultMsg);
					bundle.putParcelable(KEY_CHANNEL_MSG, reqChannelMsg);
					bundle.putParcelable(KEY_USER_DATA, channelRequest.getUserData());
					msg.setData(bundle);

					mUiHandler.sendMessage(msg);
				}
				break;

			default:
				MessageLog.i("[IdleState] processMessage. Ignore message.", TAG);
				break;
			}
		}

		@Override
		protected void exit(Message message) {
			MessageLog.i("[IdleState] exit. message.what: " + message.what, TAG);
		}
	}
}
