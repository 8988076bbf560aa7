/*
 * Wraps a blocking TCP socket to the chat server and frames messages on it. Each frame is a 6-byte
 * header (version byte, type byte, 4-byte big-endian payload length) followed by the payload. open
 * must succeed before read, write or the status checks are used, because they all go through the
 * socket it creates. read fills a caller-supplied header buffer and returns a ServerMessage, and
 * write emits the same framing with version 0.
 */
package com.samsung.android.coreapps.chat.server.message;

import com.google.protobuf.CodedOutputStream;
import com.samsung.android.coreapps.common.util.FLog;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

public class SocketChannel {

    private static final String TAG = SocketChannel.class.getSimpleName();
    private InetSocketAddress localAddress;
    private Socket mSocket;
    private BufferedInputStream mInput;


    /**
     * The largest payload accepted, 500,000 bytes; read rejects anything bigger.
     */
    private static final int TCP_MAX_BODYSIZE_LENGTH = 500 * 1000;
    /**
     * The header is 1 version byte, 1 type byte and 4 length bytes.
     */
    public static final int TCP_HEADER_TOTAL_LENGTH = 6;
    private static final int TCP_HEADER_BODYSIZE_LENGTH = 4;
    private static final int TCP_HEADER_TYPE_LENGTH = 1;
    private static final int TCP_HEADER_VERSION_LENGTH = 1;

    private SocketChannel() {

    }

    public static SocketChannel open(InetSocketAddress remote, int timeout) throws IOException {
        Socket sk = new Socket();
        // Linger on with a timeout of 0 makes close reset the connection at once, dropping unsent
        // data instead of waiting for it.
        sk.setSoLinger(true, 0);
        sk.setTcpNoDelay(true);
        sk.setKeepAlive(true);
        // Blocks for up to timeout milliseconds; under Socket.connect, 0 means wait without limit.
        sk.connect(remote, timeout);

        SocketChannel ch = new SocketChannel();
        ch.mSocket = sk;
        ch.mInput = new BufferedInputStream(sk.getInputStream());
        return ch;
    }

    public void close() throws IOException {
        if (mInput != null)
            mInput.close();
        if (mSocket != null)
            mSocket.close();
    }

    public boolean isOpen() {
        return mSocket.isConnected() && !mSocket.isClosed();
    }

    /**
     * headerArr must hold at least 6 bytes. It is zeroed first and afterwards holds the header of
     * the message just read.
     */
    public ServerMessage read(byte[] headerArr) throws IOException {
        Arrays.fill(headerArr, (byte) 0);

        int nread = 0;
        int nreadTotal = 0;
        int n2read = TCP_HEADER_TOTAL_LENGTH;

        // A single read may return fewer bytes than asked for, so the loop repeats until the
        // header is full; a return of -1 means the stream has ended.
        while (n2read > 0) {
            nread = mInput.read(headerArr, nreadTotal, n2read);
            if (nread < 0) {
                throw new IOException("BufferedInputStream is closed");
            }
            nreadTotal += nread;
            n2read -= nread;
        }

        // Bytes are signed, so a header byte above 127 becomes a negative value here.
        int version = headerArr[0];
        int msgType = headerArr[1];
        // Body length is a 4-byte big-endian value following version and type
        int payloadSize = ((headerArr[2] & 0xff) << 24) + ((headerArr[3] & 0xff) << 16)
                + ((headerArr[4] & 0xff) << 8) + (headerArr[5] & 0xff);

        // Example: length bytes 00 00 01 2C give 300. A first length byte of 0x80 or more makes
        // the sum negative. Both that case and sizes above the limit return null without reading
        // the body.
        if (payloadSize < 0 || payloadSize > TCP_MAX_BODYSIZE_LENGTH) {
            FLog.e("read. bodyLength: " + payloadSize + ", wrong", TAG);
            return null;
        }

        byte payload[] = new byte[payloadSize];
        n2read = payloadSize;
        nreadTotal = 0;
        // Uses the same loop as the header, so read blocks until the whole body has arrived.
        while (n2read > 0) {
            nread = mInput.read(payload, nreadTotal, n2read);
            if (nread < 0) {
                throw new IOException("BufferedInputStream is closed");
            }
            nreadTotal += nread;
            n2read -= nread;
        }

        ServerMessage fullMessage = new ServerMessage(version, msgType, payload);
        FLog.i("read(" + headerArr.length + ")", TAG);
        return fullMessage;
    }

    public boolean isClosing() {
        return false;
    }

    public boolean isClosed() {
        return mSocket.isClosed();
    }

    public InetSocketAddress getLocalAddress() {
        return localAddress;
    }

    /**
     * Writes the 6-byte header and then the body, flushes, and returns the body length only,
     * without the header bytes.
     */
    public int write(String myId, int reqType, byte[] protoSerialized) throws IOException {
        OutputStream os = mSocket.getOutputStream();

        CodedOutputStream cosm = CodedOutputStream.newInstance(new DataOutputStream(os));

        // Version is always written as 0, and writeRawByte keeps only the low 8 bits of reqType.
        cosm.writeRawByte(0);
        cosm.writeRawByte(reqType);
        int serializedSize = protoSerialized.length;
        // Length goes out big-endian to match read; e.g. 300 is sent as 00 00 01 2C.
        cosm.writeRawByte((byte) (serializedSize >> 24));
        cosm.writeRawByte((byte) (serializedSize >> 16));
        cosm.writeRawByte((byte) (serializedSize >> 8));
        cosm.writeRawByte((byte) (serializedSize));

        cosm.writeRawBytes(protoSerialized);

        FLog.i("write(" + serializedSize + "), type : " + reqType, TAG);
        cosm.flush();

        return serializedSize;
    }

}
