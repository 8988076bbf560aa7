/*
 * Classifies server error codes as authentication-token failures: two codes mean the access token
 * was rejected and one means the refresh token was rejected. isInvalidTokens checks all three on
 * an error entry, while the two rcode checks split them so callers can clear only the token that
 * failed.
 */
package com.samsung.android.coreapps.shop.utils;

import com.samsung.android.coreapps.shop.network.code.RErrorCodeValue;
import com.samsung.android.coreapps.shop.network.entries.ErrorEntry;

public class AuthErrorUtils {


    /**
     * Returns false for a null entry, so callers need not check for null first.
     */
    public static boolean isInvalidTokens(ErrorEntry errorEntry) {
        boolean isInvalid = false;

        if(errorEntry != null && ((errorEntry.rcode == RErrorCodeValue.AuthFaultCode.AUTH_INVALID_ACCESS_TOKEN_BY_DA) || (errorEntry.rcode == RErrorCodeValue.AuthFaultCode.AUTH_INVALID_ACCESS_TOKEN_BY_PROXY) || (errorEntry.rcode == RErrorCodeValue.AuthFaultCode.AUTH_INVALID_REFRESH_TOKEN))) {
            isInvalid = true;
        } else {
            isInvalid = false;
        }

        return isInvalid;
    }


    /**
     * The refresh-token code is left out here and is checked by isInvalidRefreshTokenError
     * instead.
     */
    public static boolean isInvalidAccessTokenError(long rcode) {

        boolean isInvalidAccessTokenError;

        if((rcode == RErrorCodeValue.AuthFaultCode.AUTH_INVALID_ACCESS_TOKEN_BY_DA) || (rcode == RErrorCodeValue.AuthFaultCode.AUTH_INVALID_ACCESS_TOKEN_BY_PROXY)) {
            isInvalidAccessTokenError = true;
        } else {
            isInvalidAccessTokenError = false;
        }

        return isInvalidAccessTokenError;
    }

    public static boolean isInvalidRefreshTokenError(long rcode) {

        boolean isInvalidRefreshTokenError;

        if(rcode == RErrorCodeValue.AuthFaultCode.AUTH_INVALID_REFRESH_TOKEN) {
            isInvalidRefreshTokenError = true;
        } else {
            isInvalidRefreshTokenError = false;
        }

        return isInvalidRefreshTokenError;
    }
}
