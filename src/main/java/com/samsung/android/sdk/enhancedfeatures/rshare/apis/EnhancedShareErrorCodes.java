/*
 * Defines the integer result codes for enhanced-share operations. Zero and small positive values
 * report success or transfer states, and negative values report failures. RESULT_OK and
 * RESULT_SUCCESS are both 0. The constants are compile-time ints, so callers compare them with ==
 * or switch on them, and a switch cannot name two constants that share a value.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis;

public interface EnhancedShareErrorCodes {

    // preset result
    int RESULT_OK = 0;

    // success
    int RESULT_SUCCESS = 0;
    /**
     * Codes 1 to 7 are progress states of a transfer, not errors.
     */
    int RESULT_START = 1;
    int RESULT_PROGRESS = 2;
    int RESULT_STOP = 3;
    int RESULT_PAUSE = 4;
    int RESULT_CANCEL = 5;
    int RESULT_UPLOAD_DONE = 6;
    int RESULT_EACH_FILE_UPLOADED = 7;


    /**
     * Failure codes count down from -1. The values -28 and -29 are unused, and -70 to -100 are
     * skipped before the group further down.
     */
    int RESULT_ERROR = -1;
    int RESULT_NETWORK_TIMEOUT = -2;
    int RESULT_BAD_ACCESS_TOKEN = -3;
    int RESULT_DB_ERROR = -4;
    @Deprecated
    int RESULT_NO_DATA = -5;
    int RESULT_FILE_NOT_FOUND = -6;
    int RESULT_BAD_REQUEST = -7;

    int RESULT_CANCELED_ALREADY = -8;
    int RESULT_STARTED_ALREADY = -9;
    int RESULT_NO_NETWORK_CONNECTION = -10;
    int RESULT_SERVER_ERROR = -11;
    int RESULT_NETWORK_ERROR = -12;
    int RESULT_AUTH_ERROR = -13;
    int RESULT_LOCAL_TIMEOUT = -14;
    int RESULT_ESU_AUTH_FAILURE = -15;
    @Deprecated
    int RESULT_OUT_OF_SERVER_STORAGE = -16;
    int RESULT_EXCEED_CONTENT_LENGTH_LIMIT = -17;
    int RESULT_NOT_SUPPORTED_CONTENT_TYPE = -18;
    int RESULT_EXCEED_DOWNLOAD_COUNT = -19;
    int RESULT_EXCEED_DAILY_UPLOAD_SIZE_LIMIT = -20;
    int RESULT_FILE_INVALID = -21;
    @Deprecated
    int RESULT_INVALID_QUATA_TIMESTAMP = -22;
    int RESULT_INVALID_DOWNLOAD_PATH = -23;
    int RESULT_EXCEED_DAILY_UPLOAD_COUNT_LIMIT = -24;
    int RESULT_EXCEED_DOWNLOAD_COUNT_AT_SAME_TIME = -25;

    int RESULT_RENAME_FAIL = -26;
    int RESULT_SERVICE_DISABLED = -27;

    int RESULT_FILE_IO_ERROR = -30;
    int RESULT_ORS_CLOSE_CONNECTION = -31;
    int RESULT_ORS_FILE_NOT_EXISTS = -32;
    int RESULT_REMOVED_MEDIA = -33;

    int RESULT_EXCEED_UPLOAD_COUNT_LIMIT_PER_MEDIA = -34;
    int RESULT_WRONG_CONTACT_NUMBER = -35;


    int RESULT_SIM_ABSENT = -36;
    /**
     * -37 is shared with RESULT_AUTH_CODE_INVALID_VALUE, so a received -37 cannot tell the two
     * apart.
     */
    int RESULT_ERROR_UNAVAILABLE_RECIPIENTS = -37;
    int RESULT_AUTH_CODE_INVALID_VALUE = -37;
    int RESULT_RESOURCE_DOESNOT_EXIST = -38;

    int RESULT_PUBLIC_TOKEN_INVALID = -39;
    int RESULT_SHARE_SESSION_BUSY = -40;
    int RESULT_SHARED_FILE_NOT_EXIST = -41;
    int RESULT_NOT_GENERATED_THUMBNAIL_IMAGE = -42;
    int RESULT_NOT_REGISTERED_USER = -43;
    int RESULT_MAX_SHARE_NUMBER_EXCEEDS = -44;

    int RESULT_HEADER_TIMEZONE_REQUIRED = -45;
    /**
     * -46 and -47 are each shared by two names, as -37 is above, so these pairs cannot be told
     * apart by value either.
     */
    int RESULT_PERMISSION_ERROR = -46;
    int RESULT_INVALID_ACCESS_TOKEN = -46;
    int RESULT_BAD_JSON_FORMAT = -47;
    int RESULT_FOLDER_TOKEN_INVALID = -47;
    int RESULT_GROUP_ID_INVALID = -48;

    int RESULT_HEADER_TIMEZONE_INVALID = -49;
    int RESULT_BAD_PHONE_NUMBER_FORMAT = -50;
    int RESULT_INVALID_GROUP_ID = -51;
    int RESULT_MAXIMUM_SHARE_CONTENTS_EXCEEDS = -52;

    int RESULT_SERVICE_STATUS_OFF = -53;
    int RESULT_CANT_ADD_ONESELF = -54;
    int RESULT_PARAMETER_CID_REQUIRED = -55;
    int RESULT_PARAMETER_CID_BAD_FORMAT = -56;
    int RESULT_HEADER_APPID_REQUIRED = -57;
    int RESULT_PARAMETER_MODIFIED_AFTER = -58;
    int RESULT_PARAMETER_REQUEST_TYPE_REQUIRED = -59;
    int RESULT_MAXIMUM_REQUEST_COUNT_EXCEEDS = -60;

    int RESULT_PARAMETER_CONTENT_START_INVALID = -61;
    int RESULT_PARAMETER_CONTENT_COUNT_BAD_FORMAT = -62;
    /**
     * These two lack the RESULT_ prefix but continue the same negative sequence.
     */
    int HEADER_DUID_REQUIRED = -63;
    int HEADER_DUID_BAD_FORMAT = -64;

    int RESULT_INVALID_RECIPIENT_OR_CONTENT = -65;
    int RESULT_NOT_A_SHARE_MEMBER = -66;
    int RESULT_NOT_ALLOWED_OPERATION = -67;
    int RESULT_PARAMETER_CONTENT_TOKEN_INVALID = -68;
    int RESULT_DB_DISK_FULL_ERROR = -69;


    /**
     * Codes below -100 form a second group that is not in numeric order; for example, -141 is
     * listed before -139.
     */
    int RESULT_INVALID_OPERATION = -141;
    int RESULT_INVALID_RECIPIENTS = -139;

    int RESULT_NO_SUCH_CONTENT_TOKEN = -101;
    int RESULT_OUT_OF_DAILY_SERVER_UPLOAD_SIZE_LIMIT = -102;

    /**
     * This -137 is separate from RESULT_ERROR_UNAVAILABLE_RECIPIENTS at -37, and -142 below is
     * separate from RESULT_INVALID_RECIPIENT_OR_CONTENT at -65.
     */
    int RESULT_UNAVAILABLE_RECIPIENTS = -137;
    int RESULT_UNEXPECTED_ERROR = -138;
    int RESULT_INVALID_CONTENT_OR_RECIPIENT = -142;
}
