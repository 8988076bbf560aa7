/*
 * Shared constants: an account type string and time spans in milliseconds, for example ONE_HOUR =
 * 60 × 60,000 = 3,600,000.
 */
package com.samsung.android.coreapps.easysignup;

public class Config {
    public static final String SAMSUNG_ACCCOUNT_TYPE = "com.osp.app.signin";

    /**
     * Time constant
     */
    public static final int ONE_SECOND = 1000;
    public static final int ONE_MINUTE = 60000;
    public static final int ONE_HOUR = 3600000;
    public static final long ONE_DAY = 86400000;
}
