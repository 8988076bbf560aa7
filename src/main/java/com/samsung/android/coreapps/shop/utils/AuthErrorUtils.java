package com.samsung.android.coreapps.shop.utils;

import com.samsung.android.coreapps.shop.network.entries.ErrorEntry;

public class AuthErrorUtils {


    /**
     * True for any of the three codes checked separately by isInvalidAccessTokenError and
     * isInvalidRefreshTokenError, so keep the three lists in step. A null entry gives false.
     */
    public static boolean isInvalidTokens(ErrorEntry errorEntry) {
        boolean isInvalid = false;

        if(errorEntry != null && ((errorEntry.rcode == 4000401112L) || (errorEntry.rcode == 4000400112L) || (errorEntry.rcode == 4000402111L))) {
            isInvalid = true;
        } else {
            isInvalid = false;
        }

        return isInvalid;
    }


    public static boolean isInvalidAccessTokenError(long rcode) {

        boolean isInvalidAccessTokenError;

        if((rcode == 4000401112L) || (rcode == 4000400112L)) {
            isInvalidAccessTokenError = true;
        } else {
            isInvalidAccessTokenError = false;
        }

        return isInvalidAccessTokenError;
    }

    /**
     * Checked by updatePrefInCaseInvalidTokens only after the access-token codes, so no code
     * should be in both lists.
     */
    public static boolean isInvalidRefreshTokenError(long rcode) {

        boolean isInvalidRefreshTokenError;

        if(rcode == 4000402111L) {
            isInvalidRefreshTokenError = true;
        } else {
            isInvalidRefreshTokenError = false;
        }

        return isInvalidRefreshTokenError;
    }
}
