package com.samsung.android.coreapps.common.util;

import android.content.Context;
import android.os.UserManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;

public class CommonUtils {
    private static final String TAG = CommonUtils.class.getSimpleName();

    /**
     * Parses a service id list stored as a JSON array, e.g. "[1,2]". Returns null for null or
     * unparsable text.
     */
    public static int[] convertToIntArray(String jsonArray) {
        ArrayList<Integer> list = convertToArrayList(jsonArray);
        if (list == null) {
            return null;
        }
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    public static ArrayList<Integer> convertToArrayList(String jsonArray) {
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

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                CommonLog.e("closeSilently. " + e, TAG);
            }
        }
    }

    /** True when the app runs as the device's owner (system) user. */
    public static boolean isOwner(Context context) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return userManager != null && userManager.isSystemUser();
    }
}
