/*
 * Keeps one TcpChannel per masking duid key in a lazily built singleton map and routes start,
 * write, queue removal, disconnect and close calls to the matching channel. Status codes are 0
 * (idle), 1 (connecting) and 2 (connected). start creates and starts a channel on first use, then
 * calls connect only while its status is 0. write sends directly only at status 2; otherwise it
 * asks EhMessageRoomManager to start for that key and queues the payload.
 */
package com.samsung.android.coreapps.chat.model.chat;

import android.os.Handler;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.util.FLog;

import java.io.IOException;
import java.net.SocketException;
import java.util.HashMap;

public class TcpChannelManager {
  private static final String TAG = TcpChannelManager.class.getSimpleName();
  private static TcpChannelManager sInstance;

  /**
   * Double-checked lazy creation. The outer null check skips the lock once the manager exists, and
   * the inner check stops two threads that both saw null from building two managers.
   */
  public static TcpChannelManager getInstance() {
    if (sInstance == null) {
      synchronized (TcpChannelManager.class) {
        if (sInstance == null) {
          sInstance = new TcpChannelManager();
        }
      }
    }
    return sInstance;
  }

  /**
   * Entries are added only by start and never removed here, so a channel object stays in the map
   * after disconnect or close.
   */
  private final HashMap<String, TcpChannel> mChannelMap = new HashMap<String, TcpChannel>();

  private TcpChannelManager() {
  }

  /**
   * Start a thread for connecting TCP channel
   */
  public void start(String myMaskingDuid, Handler tcpChannelHandler) {
    if (mChannelMap.get(myMaskingDuid) == null) {
      TcpChannel tcpChannel = new TcpChannel(myMaskingDuid);
      tcpChannel.start();
      mChannelMap.put(myMaskingDuid, tcpChannel);
    }

    TcpChannel tcpChannel = mChannelMap.get(myMaskingDuid);
    int channelStatus = tcpChannel.getStatus();
    // 0: idle, 1: connecting
    if (channelStatus == 0) {
      tcpChannel.setStatus(1);
      tcpChannel.connect(tcpChannelHandler);
    }
  }

  /**
   * Writes data to the TCP channel, or queues it if the channel is not connected
   *
   * @param myMaskingDuid the TCP channel of my user who writes some data
   * @return the channel's write result, 1 if queued, -5 on socket error, -4 on I/O error
   */
  public int write(String myMaskingDuid, int type, byte[] payload, long reqId) {
    TcpChannel tcpChannel = mChannelMap.get(myMaskingDuid);

    int res_value;
    // 2: connected
    if (tcpChannel == null || 2 != tcpChannel.getStatus()) {
      FLog.i("write tcpChannel is null or not connected", TAG);
      EhMessageRoomManager.getInstance().start(myMaskingDuid);
      // Re-read after EhMessageRoomManager.start, because the queue path expects that call to
      // leave a channel under this key.
      tcpChannel = mChannelMap.get(myMaskingDuid);
      PayloadWrite payloadWrite = new PayloadWrite(type, payload, reqId);
      tcpChannel.addToWriteQ(payloadWrite);
      res_value = 1;
    } else {
      try {
        // SocketException is caught first because it is a subclass of IOException; otherwise every
        // I/O error would map to -4.
        res_value = tcpChannel.write(type, payload);
      } catch (SocketException e) {
        e.printStackTrace();
        res_value = -5;
      } catch (IOException e) {
        e.printStackTrace();
        res_value = -4;
      }
    }
    return res_value;
  }

  public boolean removePayloadWriteQ(String myMaskingDuid, long reqId) {
    TcpChannel tcpChannel = mChannelMap.get(myMaskingDuid);
    if (tcpChannel != null) {
      return tcpChannel.removePayloadWriteQ(reqId);
    } else {
      return false;
    }
  }

  /**
   * Only clears the singleton reference. The next getInstance builds a manager with an empty map,
   * and channels held by this one are not closed or disconnected here.
   */
  public void destory() {
    FLog.i("destory", TAG);
    sInstance = null;
  }

  public void closeAll() {
    FLog.i("closeAll", TAG);
    for (TcpChannel tcpChannel : mChannelMap.values()) {
      tcpChannel.close();
    }
  }

  public void disconnect(String myMaskingDuid) {
    FLog.i("disconnect " + myMaskingDuid, TAG);
    TcpChannel tcpChannel = mChannelMap.get(myMaskingDuid);
    if (tcpChannel != null) {
      tcpChannel.disconnect();
    } else {
      FLog.e("no channel exist " + myMaskingDuid, TAG);
    }
  }

  public void disconnectAll() {
    FLog.i("disconnectAll", TAG);
    for (TcpChannel tcpChannel : mChannelMap.values()) {
      tcpChannel.disconnect();
    }
  }

  public int getChannelStatus(String myMaskingDuid) {
    TcpChannel tcpChannel = mChannelMap.get(myMaskingDuid);
    if (tcpChannel != null) {
      return tcpChannel.getStatus();
    } else {
      return 0;
    }
  }

  /**
   * A null or empty key returns false without a lookup. Otherwise this is true only at status 2,
   * so a connecting channel (1) counts as not connected.
   */
  public boolean isConnected(String myMaskingDuid) {
    boolean ret = false;
    if (TextUtils.isEmpty(myMaskingDuid)) {
      FLog.i("isConnected. Invalid myMaskingDuid.", TAG);
      return ret;
    }
    if (2 == getChannelStatus(myMaskingDuid)) {
      ret = true;
    }
    return ret;
  }

}
