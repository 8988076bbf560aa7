package com.samsung.android.sdk.enhancedfeatures.group.apis;

/**
 * Groups two sets of int codes. Some values appear in both sets: 12000 and 11003 carry the same
 * names, and -117 is AUTH_REQUIRED here but DEVICE_NOT_AUTHENTICATED in ResultCode. A check by
 * value against either class therefore matches the same input.
 */
public class EnhancedGroupErrorCodes {

    /**
     * Most server codes run from -101 to -122. -205 and -206 sit apart from that range.
     * SERVER_ERROR, LOGIN_FAILURE and NETWORK_IO_ERROR are positive and share their range with
     * ResultCode.
     */
    public static class ServerErrorCode {
        /**
         * Internal Server Error
         */
        public static final int INTERNAL_SERVER_ERROR = -205;
        /**
         * Unregistered User
         */
        public static final int UNREGISTERED_USER = -206;
        /**
         * Parameters required
         */
        public static final int PARAMETER_REQUIRED = -101;
        /**
         * Header required
         */
        public static final int HEADER_MISSING = -102;
        /**
         * Invalid header format
         */
        public static final int INVALID_HEADER_FORMAT = -103;
        /**
         * Invalid body format
         */
        public static final int REQUEST_INVALID_BODY_FORMAT = -104;
        /**
         * Invalid JSON format
         */
        public static final int INVALID_JSON_FORMAT = -105;
        /**
         * Invalid parameter format
         */
        public static final int INVALID_PARAMETER_FORMAT = -106;
        /**
         * Invalid phone number
         */
        public static final int INVALID_PHONE_NUMBER = -107;
        /**
         * Invalid Group ID
         */
        public static final int INVALID_GROUP_ID = -108;
        /**
         * Invalid Group Type
         */
        public static final int INVALID_GROUP_TYPE = -109;
        /**
         * Exceeds Limit
         */
        public static final int EXCEEDS_LIMIT = -110;
        /**
         * Push Request failed
         */
        public static final int PUSH_REQUEST_FAILED = -111;
        /**
         * Accessing Member DB Failed
         */
        public static final int ACCESSING_MEMBER_DB_FAILED = -112;
        /**
         * Invalid Action Response
         */
        public static final int INVALID_ACTION_RESPONSE = -113;
        /**
         * Invalid Member ID
         */
        public static final int INVALID_MEMBER_ID = -114;
        /**
         * Already Accepted
         */
        public static final int ALREADY_ACCEPTED = -115;
        /**
         * Not Supported Content Type
         */
        public static final int NOT_SUPPORTED_CONTENT_TYPE = -116;
        /**
         * Auth Required
         */
        public static final int AUTH_REQUIRED = -117;
        /**
         * Content Not Found
         */
        public static final int CONTENT_NOT_FOUND = -118;
        /**
         * Content Not Accepted
         */
        public static final int CONTENT_NOT_ACCEPTED = -119;
        /**
         * Request Timeout
         */
        public static final int REQUEST_TIMEOUT = -120;
        /**
         * Accessing Group DB Failed
         */
        public static final int ACCESSING_GROUP_DB_FAILED = -121;
        /**
         * Invalid Access Token
         */
        public static final int INVALID_ACCESS_TOKEN = -122;
        /**
         * Server Error
         */
        public static final int SERVER_ERROR = 12000;
        /**
         * Login failed
         */
        public static final int LOGIN_FAILURE = 12100;
        /**
         * Network I/O error
         */
        public static final int NETWORK_IO_ERROR = 11003;
    }

    /**
     * Codes here share one int space with ServerErrorCode. NETWORK_ERROR to NETWORK_IO_ERROR run
     * from 11000 to 11003, and RESULT_ERROR is -1.
     */
    public static class ResultCode {

        /**
         * Result Error
         */
        public static final int RESULT_ERROR = -1;
        /**
         * Server Error
         */
        public static final int SERVER_ERROR = 12000;
        /**
         * Network Error
         */
        public static final int NETWORK_ERROR = 11000;
        /**
         * Network Timeout Error
         */
        public static final int NETWORK_TIMEOUT = 11001;
        /**
         * Network no connection Error
         */
        public static final int NETWORK_NO_CONNECTION = 11002;
        /**
         * Network I/O Error
         */
        public static final int NETWORK_IO_ERROR = 11003;
        /**
         * Device Not Authenticated
         */
        public static final int DEVICE_NOT_AUTHENTICATED = -117;
        /**
         * Canceled
         */
        public static final int CANCELED = 10006;
    }

}
