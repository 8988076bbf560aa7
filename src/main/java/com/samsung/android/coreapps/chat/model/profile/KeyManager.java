/*
 * Keeps a process-wide map from duid to KeySet. An empty duid is stored under the key "temp", and
 * getKeySet with an empty duid returns whichever entry the HashMap yields first, or null when the
 * map is empty.
 */
package com.samsung.android.coreapps.chat.model.profile;

import android.text.TextUtils;

import com.samsung.android.coreapps.chat.json.KeySet;

import java.util.HashMap;
import java.util.Iterator;

public class KeyManager {
    public static HashMap<String, KeySet> mKeyMap = new HashMap<>();

    public static void putKeySet(String duid, KeySet getKeyResp) {
        if (TextUtils.isEmpty(duid)) {
            duid = "temp";
        }
        mKeyMap.put(duid, getKeyResp);
    }

    public static KeySet getKeySet(String duid) {
        if (TextUtils.isEmpty(duid)) {
            Iterator<KeySet> iters = mKeyMap.values().iterator();
            if (iters.hasNext()) {
                return iters.next();
            }
        }
        return mKeyMap.get(duid);
    }

    public static boolean hasKey() {
        return (mKeyMap.size() > 0) ? true : false;
    }

    public static void removeKey() {
        mKeyMap.clear();
    }

    /**
     * Returns the live map, not a copy, so changes made through it reach every caller.
     */
    public static HashMap<String, KeySet> getKeyMap() {
        return mKeyMap;
    }

}
