package com.samsung.android.coreapps.easysignup;

/**
 * Values match Android's RESULT_OK (-1) and RESULT_CANCELED (0); the others start at
 * RESULT_FIRST_USER (1).
 */
public class ActivityConstant {

    /**
     * The standard result for something is ok.
     */
    public static final int ACTIVITY_RESULT_OK = -1;

    /**
     * The standard result for operation was failed.
     */
    public static final int ACTIVITY_RESULT_FAILED = 1;

    /**
     * The extra result code for the result >= RESULT_FIRST_USER.
     */
    public static final int ACTIVITY_RESULT_RETRY = 4;

    public static final int ACTIVITY_RESULT_CANCELED = 0;

    public static final int ACTIVITY_RESULT_SKIP = 7;
}
