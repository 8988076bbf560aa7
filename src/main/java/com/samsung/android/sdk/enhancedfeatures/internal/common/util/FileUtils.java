/*
 * Keeps the Context given to init in a static field, replacing any earlier one.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.content.Context;

public class FileUtils {

    private static Context mContext = null;

    public static void init(Context context) {
        mContext = context;
    }
}
