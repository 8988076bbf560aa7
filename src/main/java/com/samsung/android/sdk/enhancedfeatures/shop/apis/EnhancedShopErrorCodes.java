/*
 * Extends ResultCode with shop results: network codes start at 11000, with no connection at 11002;
 * server codes start at 12000, with a bad access token at 12001; 70001 means a deregistered user.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.apis;

import com.samsung.android.sdk.ssf.common.model.ResultCode;

public class EnhancedShopErrorCodes extends ResultCode {

    public static final int NETWORK_ERROR = 11000;
    public static final int NETWORK_NO_CONNECTION = NETWORK_ERROR + 2;

    public static final int SERVER_ERROR = 12000;
    public static final int SERVER_BAD_ACCESS_TOKEN = SERVER_ERROR + 1;

    public static final int USER_DEREGISTERED = 70001;
}
