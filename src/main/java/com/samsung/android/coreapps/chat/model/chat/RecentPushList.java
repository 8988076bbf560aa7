/*
 * Remembers recent pushes, each as a message ID, a numeric session ID and the time it was stored,
 * to spot duplicates and bursts. put records an entry after trimming the oldest one. hasMessage
 * matches by message and session ID, and ignorePush matches any entry from the same session stored
 * less than a second ago.
 */
package com.samsung.android.coreapps.chat.model.chat;

import android.text.TextUtils;

import com.samsung.android.coreapps.common.util.FLog;

import java.util.ArrayList;

public class RecentPushList {

    private static final String TAG = RecentPushList.class.getSimpleName();
    /**
     * Trimming happens before each add, so the list tops out at 11 entries: at 11, the next put
     * removes one and then adds one.
     */
    private final int MAX_MESSAGE_COUNT = 10;
    private final ArrayList<RecentPushEntry> mList;

    public RecentPushList() {
        mList = new ArrayList<RecentPushEntry>();
    }

    public boolean hasMessage(PushEntry pushObject) {
        // Uses the same validity checks as put, so a push that put would reject is never reported
        // as stored. sessionID must be a decimal long string for Long.parseLong.
        if (pushObject != null && pushObject.msgID > 0 && !TextUtils.isEmpty(pushObject.sessionID)) {
            // check each item
            for (RecentPushEntry item : mList) {
                if (item.msgId == pushObject.msgID &&
                        item.sessionId == Long.parseLong(pushObject.sessionID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Pushes within a short duration (1s) for the same chatroom are ignored.
     */
    public boolean ignorePush(PushEntry pushObject) {

        /* Start getting most recent push to compare with current push*/
        int last = mList.size() - 1;
        for (; last >= 0; last--) {
            RecentPushEntry item = mList.get(last);
            // Example: an entry stored at time T causes pushes for that session to be ignored up
            // to T+999 ms, and at T+1000 they pass. Any entry in the list can match, not only the
            // newest one.
            if (item.sessionId == Long.parseLong(pushObject.sessionID) &&
                    System.currentTimeMillis() - item.timestamp < 1000) {
                return true;
            }
        }
        return false;
    }

    public void put(PushEntry pushObject) {
        if (pushObject == null || pushObject.msgID <= 0 || TextUtils.isEmpty(pushObject.sessionID)) {
            FLog.i("PushEntry not well-formed, entry : " + pushObject, TAG);
            return;
        }

        checkCapacityAndClear();

        RecentPushEntry item = new RecentPushEntry();
        item.msgId = pushObject.msgID;
        item.sessionId = Long.parseLong(pushObject.sessionID);
        // The stored time is the local receipt time, not the push's sentTime, because ignorePush
        // compares it with System.currentTimeMillis().
        item.timestamp = System.currentTimeMillis();

        mList.add(item);
    }

    public void clear() {
        mList.clear();
    }

    public void checkCapacityAndClear() {
        // clear before adding
        if (mList.size() > MAX_MESSAGE_COUNT) {
            FLog.i("remove the first item", TAG);
            mList.remove(0);
        }
    }
}
