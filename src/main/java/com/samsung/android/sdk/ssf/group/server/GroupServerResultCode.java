/*
 * Integer result codes for group operations, built on ResultCode, which supplies the inherited
 * codes used elsewhere such as CANCELED and NETWORK_ERROR. GroupErrorResponse maps server
 * responses onto these values, and GroupException turns them back into text.
 */
package com.samsung.android.sdk.ssf.group.server;

import com.samsung.android.sdk.ssf.common.model.ResultCode;

public class GroupServerResultCode extends ResultCode {
    
    /** 
     * Server error codes
     */
    public static final int RESULT_ERROR                        = -1;
    /**
     * Zero is success, and every failure code declared in this class is negative.
     */
    public static final int RESULT_SUCCESS                      = 0;   

    /**
     * Codes -101 to -115, with -121 and -122 below, are produced only from 400 responses carrying
     * a known rcode in GroupErrorResponse.
     */
    public static final int PARAMETER_REQUIRED                  = -101;
    public static final int HEADER_MISSING                      = -102;
    public static final int HEADER_BAD_FORMAT                   = -103;
    public static final int REQUEST_BODY_BAD_FORMAT             = -104;
    public static final int JSON_BAD_FORMAT                     = -105;
    public static final int PARAMETER_BAD_FORMAT                = -106;
    public static final int INVALID_PHONE_NUMBER                = -107;
    public static final int INVALID_GROUP_ID                    = -108;
    public static final int INVALID_GROUP_TYPE                  = -109;
    public static final int EXCEEDS_LIMIT                       = -110;
    public static final int PUSH_REQUEST_FAILED                 = -111;
    public static final int ACCESSING_MEMBER_DB_FAILED          = -112;
    public static final int INVALID_ACTION_RESPONSE             = -113;
    public static final int INVALID_MEMBER_ID                   = -114;
    public static final int ALREADY_ACCEPTED                    = -115;
    public static final int ACCESSING_GROUP_DB_FAILED           = -121;
    public static final int INVALID_ACCESS_TOKEN                = -122;
    
    /**
     * These come from the status alone (404, 406, 408, 415) or, for AUTH_REQUIRED, from a 401 with
     * its rcode. Values are not in declaration order, so check every number in use before adding
     * one; -116 to -122 are all taken.
     */
    public static final int NOT_SUPPORTED_CONTENT_TYPE          = -116;
    public static final int CONTENT_NOT_FOUND                   = -118;
    public static final int CONTENT_NOT_ACCEPTED                = -119;
    public static final int REQUEST_TIME_OUT                    = -120;
    public static final int AUTH_REQUIRED                       = -117;

    public static final int FAIL_PARSE_JSON                     = -200;
    public static final int FAIL_HASH_STRING                    = -201;
    public static final int FAIL_BYTE_STRING                    = -202;
    public static final int FAIL_ENCRYPT_STRING                 = -203;
    public static final int FAIL_DECRYPT_STRING                 = -204;
    /**
     * Returned both for a 500 status and for a 400 carrying rcode 4000701162.
     */
    public static final int INTERNAL_SERVER_ERROR               = -205;
    public static final int UNREGISTERED_USER                   = -206;

}
