/*
 * Integer result codes grouped into blocks of numbers: 10000s for success and progress states,
 * 11000s for network failures, 12000s for server failures. The protected starting values from
 * 20000 to 70000, one every 10000, set the base that feature-specific codes in subclasses or this
 * package count up from.
 */
package com.samsung.android.sdk.ssf.common.model;

public class ResultCode {
    public static final int SUCCEEDED = 10000;
    public static final int SUCCEEDED_PARTIALLY = 10001;
    public static final int STARTED = 10002;
    public static final int ON_PROGRESS = 10003;
    public static final int STOPPED = 10004;
    public static final int PAUSED = 10005;
    public static final int CANCELED = 10006;

    public static final int NETWORK_ERROR = 11000;
    public static final int NETWORK_TIMEOUT = 11001;
    public static final int NETWORK_NO_CONNECTION = 11002;
    public static final int NETWORK_IO_ERROR = 11003;

    public static final int SERVER_ERROR = 12000;
    public static final int SERVER_BAD_ACCESS_TOKEN = 12001;
    public static final int SERVER_INVALID_RESPONSE = 12002;

    /**
     * Visible only to subclasses and this package.
     */
    protected static final int ACCOUNT_START = 20000;
    protected static final int CONTACT_START = 30000;
    protected static final int FILE_START = 40000;
    protected static final int SHARE_START = 50000;
    protected static final int MESSAGE_START = 60000;
    protected static final int SHOP_START = 70000;

    private static final int SUCCEEDED_START = 10000;
    private static final int NETWORK_START = 11000;
    private static final int SERVER_START = 12000;
}
