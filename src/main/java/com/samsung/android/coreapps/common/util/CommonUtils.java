/*
 * Adds to the SDK's CommonUtils a JSON-array-to-integer-list parser and a system-user check.
 */
package com.samsung.android.coreapps.common.util;

import android.content.Context;
import android.os.UserManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/** The SDK's CommonUtils (convertToIntArray, closeSilently) with the app's own helpers. */
public class CommonUtils extends com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonUtils {
    private static final String TAG = CommonUtils.class.getSimpleName();

    public static ArrayList<Integer> convertToArrayList(String jsonArray) {
        // Null input gives null, and so does any parse error. For example, "[1,2,3]" becomes [1,
        // 2, 3], while [1,"a"] fails at getInt and returns null rather than a partial list.
        if (jsonArray == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(jsonArray);
            ArrayList<Integer> list = new ArrayList<Integer>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getInt(i));
            }
            return list;
        } catch (JSONException e) {
            CommonLog.e("convertToArrayList. " + e, TAG);
            return null;
        }
    }

    /** True when the app runs as the device's owner (system) user. */
    public static boolean isOwner(Context context) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // A missing UserManager counts as not the system user.
        return userManager != null && userManager.isSystemUser();
    }
}
