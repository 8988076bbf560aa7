/*
 * Logging helper built on CommonLog that initializes it with a fixed tag and masks sensitive
 * strings in ship builds.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.text.TextUtils;

import com.samsung.android.sdk.ssf.common.util.CommonLog;

public class SDKLog extends CommonLog {

    static {
        init("EFSDK_1.1.28");
    }

    /**
     * When mShipBuild is "true", only the last four characters are kept: "0123456789" becomes
     * "XXXX...6789", and four or fewer become "XXXX".
     */
    public static String debugStr(String str) {
        if ("true".equalsIgnoreCase(mShipBuild) && !TextUtils.isEmpty(str)) {
            int len = str.length();
            if (len > 4) {
                return "XXXX..." + str.substring(len - 4, len);
            } else {
                return "XXXX";
            }
        } else {
            return str;
        }
    }
}
