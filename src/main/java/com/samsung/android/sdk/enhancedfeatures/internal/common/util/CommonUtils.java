/*
 * Static helpers that turn JSON text or an Integer list into an int array, and that close a
 * Closeable while only logging its IOException.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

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
        if (jsonArray == null) {
            return null;
        }
        try {
            // Text that is not a JSON array, or any element getInt cannot read as an int, makes
            // the call return null rather than a partial array; "[]" gives an empty array.
            JSONArray array = new JSONArray(jsonArray);
            int[] result = new int[array.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = array.getInt(i);
            }
            return result;
        } catch (JSONException e) {
            SDKLog.e("convertToIntArray. " + e, TAG);
            return null;
        }
    }

    public static int[] convertToIntArray(ArrayList<Integer> list) {
        if (list == null) {
            return null;
        }
        // Each element is unboxed, so the list must hold no null; an empty list gives an empty
        // array.
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is caught; a runtime exception from close() still reaches the
                // caller.
                closeable.close();
            } catch (IOException e) {
                SDKLog.e("closeSilently. " + e, TAG);
            }
        }
    }
}
