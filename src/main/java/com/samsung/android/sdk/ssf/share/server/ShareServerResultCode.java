/*
 * Extends ResultCode with negative constants. ShareFileResponseListener.parseError stores them as
 * SsfResult.serverErrorCode when a server error body carries a known rcode, and uses RESULT_ERROR
 * as its default internal result code. Values are distinct within this class, so a new code should
 * be checked against this list and ResultCode before it is used.
 */
package com.samsung.android.sdk.ssf.share.server;

import com.samsung.android.sdk.ssf.common.model.ResultCode;

/**
 * Extend server result code.
 * 
 *
 * @hide
 */
public class ShareServerResultCode extends ResultCode {
    
    //4000201001
    public static final int HEADER_DUID_REQUIRED = -63;

    /**
     * Chosen for server rcode 4000201002, the neighbour of the rcode noted above
     * HEADER_DUID_REQUIRED.
     */
    public static final int HEADER_DUID_BAD_FORMAT = -64;
    /**
     * Chosen for server rcode 4000201028.
     */
    public static final int RESULT_MAXIMUM_REQUEST_COUNT_EXCEEDS = -60;

    /**
     * Starting resultCode in parseError; it is kept when the error type matches none of that
     * method's checks.
     */
    public static final int RESULT_ERROR = -1;
    public static final int RESULT_SHARED_FILE_NOT_EXIST = -41;
    public static final int RESULT_NOT_GENERATED_THUMBNAIL_IMAGE = -42;
    public static final int RESULT_NOT_REGISTERED_USER = -43;
    public static final int RESULT_MAX_SHARE_NUMBER_EXCEEDS = -44;
    public static final int RESULT_HEADER_TIMEZONE_REQUIRED = -45;
    public static final int RESULT_INVALID_ACCESS_TOKEN = -46;
    public static final int RESULT_BAD_JSON_FORMAT = -47;
    /**
     * Chosen for server rcode 4150201001.
     */
    public static final int RESULT_NOT_SUPPORTED_CONTENT_TYPE = -18;
    public static final int RESULT_HEADER_TIMEZONE_INVALID = -49;
    public static final int RESULT_BAD_PHONE_NUMBER_FORMAT = -50;
    public static final int RESULT_INVALID_GROUP_ID = -51;
    public static final int RESULT_MAXIMUM_SHARE_CONTENTS_EXCEEDS = -52;
    public static final int RESULT_SERVICE_STATUS_OFF = -53;
    public static final int RESULT_CANT_ADD_ONESELF = -54;
    public static final int RESULT_PARAMETER_CID_REQUIRED = -55;
    public static final int RESULT_PARAMETER_CID_BAD_FORMAT = -56;
    public static final int RESULT_HEADER_APPID_REQUIRED = -57;
    public static final int RESULT_PARAMETER_MODIFIED_AFTER = -58;
    public static final int RESULT_PARAMETER_REQUEST_TYPE_REQUIRED = -59;
    public static final int RESULT_PARAMETER_CONTENT_START_INVALID = -61;
    public static final int RESULT_PARAMETER_CONTENT_COUNT_BAD_FORMAT = -62;
    public static final int RESULT_INVALID_RECIPIENT_OR_CONTENT = -65;
    public static final int RESULT_NOT_A_SHARE_MEMBER = -66;
    public static final int RESULT_NOT_ALLOWED_OPERATION = -67;
    public static final int RESULT_PARAMETER_CONTENT_TOKEN_INVALID = -68;

}
