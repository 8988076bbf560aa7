/*
 * Builds strings of random decimal digits from one shared SecureRandom; for example, count 4 may
 * give "0371", with leading zeros kept, and count 0 gives "".
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import java.security.SecureRandom;

public class RandomStringUtils {

    private static final SecureRandom sRandom = new SecureRandom();

    /** A string of count random decimal digits. */
    public static String randomNumeric(int count) {
        // A negative count throws NegativeArraySizeException here.
        StringBuilder builder = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            builder.append((char) ('0' + sRandom.nextInt(10)));
        }
        return builder.toString();
    }
}
