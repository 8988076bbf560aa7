/*
 * Shared constants for thread pool sizes, time units in milliseconds, byte sizes, and the default
 * timeout, retry count and backoff multiplier that ConnectTimeout starts from. Most are final, but
 * RSHARE_RECIPIENT_SIZE is a plain static int that any code can reassign at run time.
 */
package com.samsung.android.sdk.ssf.common;

public class CommonConfig {

    public static final Integer NETWORK_THREAD_POOL_SIZE = 8;
    public static final Integer NETWORK_THREAD_POOL_SIZE_FOR_BAD_NETWORK = 4;

    /**
     * Stored as the text "20", not as a number like the other limits here.
     */
    public static final String SHOP_MAX_COUNT = "20";


    public static int RSHARE_RECIPIENT_SIZE = 10;
    public static final int UPLOAD_PROGRESS_UNIT = 512 * 1024;
    /**
     * The product is computed in int arithmetic: 24 * 3600 * 1000 = 86,400,000, which fits below
     * the int limit before it is widened to long.
     */
    public static final long ONE_DAY = 24 * 3600 * 1000;
    public static final int ONE_HOUR = 3600 * 1000;
    public static final int ONE_MINUTE = 60 * 1000;
    public static final int ONE_SECOND = 1000;
    public static final int ONE_KILO = 1024;
    public static final int ONE_MEGA = 1024 * 1024;
    public static final int HTTP_FILE_UPLOAD_BUFFER_SIZE = 4096;


    public static final int TIME_OUT_5_SECONDS = 5 * 1000;
    public static final int TIME_OUT_10_SECONDS = 10 * 1000;
    public static final int TIME_OUT_15_SECONDS = 15 * 1000;
    public static final int TIME_OUT_20_SECONDS = 20 * 1000;
    public static final int TIME_OUT_30_SECONDS = 30 * 1000;
    public static final int TIME_OUT_40_SECONDS = 40 * 1000;
    public static final int TIME_OUT_50_SECONDS = 50 * 1000;
    public static final int TIME_OUT_75_SECONDS = 75 * 1000;
    /**
     * Together with DEFAULT_RETRY and DEFAULT_BACKOFF below, this gives a first try of 5,000 ms,
     * one retry and a multiplier of 1.
     */
    public static final int DEFAULT_TIME_OUT = TIME_OUT_5_SECONDS;

    public static final int RETRY_0_TIME = 0;
    public static final int RETRY_1_TIME = 1;
    public static final int RETRY_2_TIMES = 2;
    public static final int DEFAULT_RETRY = RETRY_1_TIME;

    public static final float BACKOFF_0X = 0f;
    public static final float BACKOFF_1X = 1f;
    public static final float BACKOFF_2X = 2f;
    public static final float DEFAULT_BACKOFF = BACKOFF_1X;


    public static final int MAX_MSG_CNT_FORWARD_UNREAD = 100;

}
