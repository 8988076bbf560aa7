/*
 * Keeps waiting channel requests in arrival order in one LinkedList, and every method locks on
 * that list so several threads can add, poll and match. add rejects a request whose message shares
 * reqId and type with one already waiting. remove finds the request that a reply answers, and
 * timeout finds a request by its own id and type.
 */
package com.samsung.android.sdk.ssf.message.network;

import com.samsung.android.sdk.ssf.message.server.MessagePayload;
import com.samsung.android.sdk.ssf.message.util.MessageLog;

import java.util.Iterator;
import java.util.LinkedList;

public class ChannelRequestQueue {
	private static final String TAG = ChannelRequestQueue.class.getSimpleName();
	private final LinkedList<ChannelRequest> mWaitingRequestList = new LinkedList<ChannelRequest>();

	public int size() {
		synchronized (mWaitingRequestList) {
			return mWaitingRequestList.size();
		}
	}

	public boolean add(ChannelRequest newRequest) {
		if (newRequest == null) {
			MessageLog.e("add. Invalid newRequest.", TAG);
			return false;
		} else {
			synchronized (mWaitingRequestList) {
				// Linear scan; null entries and entries without a request message are skipped.
				for (ChannelRequest waitingRequest : mWaitingRequestList) {
					if (waitingRequest == null)
						continue;

					ChannelMessage waitingReqChannelMsg = waitingRequest.getReqChannelMsg();
					if (waitingReqChannelMsg == null)
						continue;					

					ChannelMessage newReqChannelMsg = newRequest.getReqChannelMsg();
					// Duplicate means same reqId and same request type: a waiting 7/A blocks
					// another 7/A, but 7/B is accepted.
					if (waitingReqChannelMsg.getReqId() == newReqChannelMsg.getReqId() &&
							waitingReqChannelMsg.getType() == newReqChannelMsg.getType()) {
						// Duplicated request
						return false;
					}
				}

				mWaitingRequestList.add(newRequest);
				return true;
			}			
		}
	}

	public ChannelRequest poll() {
		synchronized (mWaitingRequestList) {
			return mWaitingRequestList.poll();
		}
	}

	public ChannelRequest remove(long replyChannelMsgReqId, MessagePayload.Type replyChannelMsgType) {
		Iterator<ChannelRequest> iterator;
		ChannelRequest waitingRequest;
		synchronized (mWaitingRequestList) {
			iterator = mWaitingRequestList.iterator();
			while (iterator.hasNext()) {
				waitingRequest = iterator.next();
				if (waitingRequest == null) {
					continue;
				}

				ChannelMessage waitingReqChannelMsg = waitingRequest.getReqChannelMsg();
				if (waitingReqChannelMsg == null) {
					continue;
				}

				// Matches on the request's reqId but on the expected reply type, so a request 7
				// sent as A expecting B is returned by remove(7, B), not by remove(7, A).
				if (waitingReqChannelMsg.getReqId() == replyChannelMsgReqId && 
						waitingRequest.getReplyChannelMsgType() == replyChannelMsgType) {
					// Returning right after removing ends the loop, so the iterator never advances
					// over the changed list.
					mWaitingRequestList.remove(waitingRequest);
					return waitingRequest;
				}
			}
		}

		return null;
	}
	
	public ChannelRequest timeout(long requestChannelMsgReqId, MessagePayload.Type requestChannelMsgType) {
		Iterator<ChannelRequest> iterator;
		ChannelRequest waitingRequest;		
		synchronized (mWaitingRequestList) {
			iterator = mWaitingRequestList.iterator();
			while (iterator.hasNext()) {
				waitingRequest = iterator.next();
				if (waitingRequest == null) {
					continue;
				}

				ChannelMessage waitingReqChannelMsg = waitingRequest.getReqChannelMsg();
				if (waitingReqChannelMsg == null) {
					continue;
				}

				// Matches the request message's own type, so timeout(7, A) returns the request
				// from the example above; only the first match is taken out.
				if (waitingReqChannelMsg.getReqId() == requestChannelMsgReqId && 
						waitingReqChannelMsg.getType() == requestChannelMsgType) {
					mWaitingRequestList.remove(waitingRequest);
					return waitingRequest;
				}
			}
		}

		return null;
	}
}
