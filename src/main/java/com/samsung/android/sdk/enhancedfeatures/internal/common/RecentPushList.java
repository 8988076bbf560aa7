/*
 * Filters repeated push intents by remembering the timestamp extras of the last twenty distinct
 * ones in a static list shared by the whole process. isDuplicated reads the extra through
 * getTimeStampExtra and reports true when that value is already listed. Otherwise it records the
 * value through put, which drops the oldest entry once twenty are held.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common;

import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

import java.util.ArrayList;

public class RecentPushList {
    private static final String TAG = RecentPushList.class.getSimpleName();
    private static final int MAX_LIST_COUNT = 20;
    private static ArrayList<Long> mTimeStampList = new ArrayList<Long>();

    public static boolean isDuplicated(Intent intent) {
        if (intent == null) {
            RLog.d("intent is null, isDuplicated returns FALSE", TAG);
            return false;
        }

        long timeStamp = getTimeStampExtra(intent);

        // A missing, unparseable or non-positive timestamp comes back as 0 or less, so such
        // intents are never called duplicates and are never recorded.
        if (timeStamp <= 0) {
            RLog.d("timeStamp is not available, isDuplicated returns FALSE", TAG);
            return false;
        }
        if (mTimeStampList.contains(timeStamp)) {
            RLog.d("isDuplicated returns TRUE", TAG);
            return true;
        } else {
            RLog.d("not duplicated, isDuplicated returns FALSE", TAG);
            put(timeStamp);
        }
        return false;
    }

    private static void put(long timeStamp) {
        if (mTimeStampList.size() >= MAX_LIST_COUNT) {
            // Removes the oldest entry by value, which is unambiguous because a value is only
            // added when not already present; e.g. with 20 stored, a 21st evicts index 0 first and
            // the size stays 20.
            mTimeStampList.remove(mTimeStampList.get(0));
        }
        mTimeStampList.add(timeStamp);
    }

    private static long getTimeStampExtra(Intent intent) {
        long timeStamp = 0;
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("timeStamp")) {
            Object objTimeStamp = extras.get("timeStamp");
            if (objTimeStamp != null) {
                // The extra is accepted either as a numeric String or as a Long; any other type,
                // or a String that fails to parse, leaves the result at 0.
                if (objTimeStamp instanceof String) {
                    try {
                        timeStamp = Long.valueOf((String) objTimeStamp);
                    } catch (NumberFormatException ne) {
                    }
                } else if (objTimeStamp instanceof Long) {
                    timeStamp = (Long) objTimeStamp;
                }
            }
        }
        return timeStamp;
    }
}
