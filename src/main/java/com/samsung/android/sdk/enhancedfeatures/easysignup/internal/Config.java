/*
 * Holds the sign-in account type string and millisecond time units; ONE_DAY equals 24 × 3,600,000
 * = 86,400,000 ms.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal;

public class Config {

    public static final String SAMSUNG_ACCCOUNT_TYPE = "com.osp.app.signin";

    public static final int ONE_SECOND = 1000;
    public static final int ONE_MINUTE = 60 * ONE_SECOND;
    public static final int ONE_HOUR = 60 * ONE_MINUTE;
    public static final long ONE_DAY = 24 * ONE_HOUR;

}
