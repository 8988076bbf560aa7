/*
 * Server error body for group requests, building on ErrorResponse, whose rcode and rmsg fields are
 * read here. getStatusCode turns the HTTP status plus the server rcode into one of the
 * GroupServerResultCode values, and toString formats rcode and rmsg for logs.
 */
package com.samsung.android.sdk.ssf.group.io;

import com.samsung.android.sdk.ssf.account.io.ErrorResponse;
import com.samsung.android.sdk.ssf.group.server.GroupServerResultCode;

/**
 * Group error response class 
 *
 */

public class GroupErrorResponse extends ErrorResponse {
    /**
     * Falls back to NETWORK_IO_ERROR when the status is not one of 400, 401, 404, 406, 408, 415 or
     * 500, or when a 400 or 401 carries an rcode not listed. For example, status 400 with rcode
     * 4000701153 gives INVALID_GROUP_ID (-108), while status 404 gives CONTENT_NOT_FOUND whatever
     * rcode holds.
     */
    public int getStatusCode(int statusCode) {
        int retCode = GroupServerResultCode.NETWORK_IO_ERROR;
        switch (statusCode) {
            case 400:
                // The literals carry the L suffix because these ten-digit codes exceed the int
                // range.
                if (rcode == 4000701011L) {
                    retCode = GroupServerResultCode.PARAMETER_REQUIRED;
                } else if (rcode == 4000701021L) {
                    retCode = GroupServerResultCode.HEADER_MISSING;
                } else if (rcode == 4000701022L) {
                    retCode = GroupServerResultCode.HEADER_BAD_FORMAT;
                } else if (rcode == 4000701031L) {
                    retCode = GroupServerResultCode.REQUEST_BODY_BAD_FORMAT;
                } else if (rcode == 4000701051L) {
                    retCode = GroupServerResultCode.JSON_BAD_FORMAT;
                } else if (rcode == 4000701052L) {
                    retCode = GroupServerResultCode.PARAMETER_BAD_FORMAT;
                } else if (rcode == 4000701122L) {
                    retCode = GroupServerResultCode.INVALID_PHONE_NUMBER;
                } else if (rcode == 4000701153L) {
                    retCode = GroupServerResultCode.INVALID_GROUP_ID;
                } else if (rcode == 4000701154L) {
                    retCode = GroupServerResultCode.INVALID_GROUP_TYPE;
                } else if (rcode == 4000701155L) {
                    retCode = GroupServerResultCode.EXCEEDS_LIMIT;
                } else if (rcode == 4000701156L) {
                    retCode = GroupServerResultCode.PUSH_REQUEST_FAILED;
                } else if (rcode == 4000701157L) {
                    retCode = GroupServerResultCode.ACCESSING_MEMBER_DB_FAILED;
                } else if (rcode == 4000701158L) {
                    retCode = GroupServerResultCode.INVALID_ACTION_RESPONSE;
                } else if (rcode == 4000701159L) {
                    retCode = GroupServerResultCode.INVALID_MEMBER_ID;
                } else if (rcode == 4000701160L) {
                    retCode = GroupServerResultCode.ALREADY_ACCEPTED;
                } else if (rcode == 4000701161L) {
                    retCode = GroupServerResultCode.ACCESSING_GROUP_DB_FAILED;
                } else if (rcode == 4000701162L) {
                    retCode = GroupServerResultCode.INTERNAL_SERVER_ERROR;
                } else if (rcode == 4000701163L) {
                    retCode = GroupServerResultCode.UNREGISTERED_USER;
                }else if (rcode == 4000400112L) {
                    retCode = GroupServerResultCode.INVALID_ACCESS_TOKEN;
                }
                break;
            case 401:
                // For a 401 only this rcode is recognised; any other 401 body stays
                // NETWORK_IO_ERROR.
                if (rcode == 4010701001L) {
                    retCode = GroupServerResultCode.AUTH_REQUIRED;
                }
                break;
            // From here on the status alone decides, and rcode is ignored.
            case 404:
                retCode = GroupServerResultCode.CONTENT_NOT_FOUND;
                break;
            case 406:
                retCode = GroupServerResultCode.CONTENT_NOT_ACCEPTED;
                break;
            case 408:
                retCode = GroupServerResultCode.REQUEST_TIME_OUT;
                break;
            case 415:
                retCode = GroupServerResultCode.NOT_SUPPORTED_CONTENT_TYPE;
                break;
            case 500:
                // A 400 with rcode 4000701162 and a bare 500 both end up as INTERNAL_SERVER_ERROR,
                // so callers cannot tell them apart by result code alone.
                retCode = GroupServerResultCode.INTERNAL_SERVER_ERROR;
                break;
        }
        return retCode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // With rcode 4010701001 and rmsg "x" this yields Error [rcode=4010701001, rmsg=x]; a null
        // rmsg prints as null.
        builder.append("Error [rcode=").append(rcode).append(", rmsg=").append(rmsg).append("]");
        return builder.toString();
    }

}
