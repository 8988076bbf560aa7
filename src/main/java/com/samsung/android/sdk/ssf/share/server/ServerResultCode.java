package com.samsung.android.sdk.ssf.share.server;

/**
 * internal error mapping code , used in response method of request listener
 *
 */
public class ServerResultCode {
    /**
     * Server failures use the 12000 range and network failures the 11000 range. parseError writes
     * these into SsfResult.
     */
    public static final int RESULT_SERVER_ERROR = 12000;
    public static final int RESULT_BAD_ACCESS_TOKEN = 12001;

    public static final int RESULT_NETWORK_ERROR = 11000;
    public static final int RESULT_NETWORK_TIMEOUT = 11001;
    public static final int RESULT_NO_NETWORK_CONNECTION = 11002;
}
