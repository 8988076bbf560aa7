/*
 * Holds the integer tokens, column names, bundle keys and request-type codes used by the share
 * wrapper, plus one static mapping of error codes. EnhancedShareWrapper extends this class, so its
 * methods and handler use these names unqualified. TOKEN_GET_CONTENT_INFO and
 * TOKEN_GET_NEXT_CONTENT_INFO arrive as Message.what values, the EXTRA_ keys name Bundle and
 * Intent extras, and the API_ codes pick a branch in callAPI.
 */
package com.samsung.android.coreapps.rshare.wrapper;

public class Constants {

    // Share constants
    public static final int TOKEN_QUERY_CONTENT_DOWNLOAD = 101;
    /**
     * Tokens 101 to 129 form one consecutive block, apart from 1004 and 1005 below. A new token
     * needs a value not taken by either group, since code that switches on these values cannot
     * tell equal tokens apart.
     */
    public static final int TOKEN_MEDIA_STATUS_UPDATE =  102;
    public static final int TOKEN_MEDIA_PROGRESS_UPDATE =  103;
    public static final int TOKEN_MEDIA_ERROR_UPDATE = 104;
    public static final int TOKEN_UPDATE_CONTENT_STATUS = 105;
    public static final int TOKEN_UPDATE_STATUS_CANCELLED = 106;
    public static final int TOKEN_MEDIA_STATUS_CANCEL_MEDIA = 107;
    public static final int TOKEN_MEDIA_STATUS_PAUSE_MEDIA = 108;
    public static final int TOKEN_QUERY_RETRY_DOWNLOAD = 109;
    public static final int TOKEN_QUERY_CONTENT_IDS = 110;
    public static final int TOKEN_QUERY_RETRY_SHARE = 111;
    public static final int TOKEN_GET_SHARED_INFO_LIST = 112;
    public static final int TOKEN_GET_SHARED_CONTENT = 113;
    public static final int TOKEN_INSERT_CONTENTS = 114;
    public static final int TOKEN_INSERT_MEDIA = 115;
    public static final int TOKEN_NEXT_MEDIA = 116;
    public static final int TOKEN_QUERY_MEDIA_FOR_UNSHARE = 117;
    public static final int TOKEN_QUERY_UNSHARED_OUTBOX_MEDIA = 118;
    public static final int TOKEN_QUERY_UNSHARED_OUTBOX_MEDIA_ERROR = 119;
    public static final int TOKEN_QUERY_MEDIA = 120;
    public static final int TOKEN_UPDATE_MEDIA_STATUS_DB = 121;
    public static final int TOKEN_QUERY_MEDIA_ID = 122;
    public static final int TOKEN_QUERY_CONTENTS = 123;
    public static final int TOKEN_UPDATE_CONTENTS_REMOTE_URL = 124;
    public static final int TOKEN_MEDIA_WIFI_ONLY_UPDATE = 125;
    public static final int TOKEN_UPDATE_GENERATED_CODE_URL = 126;
    public static final int TOKEN_MEDIA_INFO_SHARE_MEDIA = 127;
    public static final int TOKEN_CONTENT_INFO_SHARE_MEDIA = 128;
    public static final int TOKEN_UPDATE_REGENERATED_CODE = 129;


    /**
     * These two are the msg.what values APICbHandler switches on. 1004 brings a content list and
     * timestamp; 1005 only asks for the next entry of the list the handler already holds.
     */
    public static final int TOKEN_GET_CONTENT_INFO = 1004;
    public static final int TOKEN_GET_NEXT_CONTENT_INFO = 1005;

    /**
     * Eleven column names in a fixed order. Code that reads columns by position sees remote_uri at
     * 0 and share_type at 10, so inserting a name moves every later index.
     */
    public static final String[] CONTENT_PROJECTION = new String[] {
        "remote_uri",
        "content_type",
        "size",
        "media_status",
        "content_cnt",
        "app",
        "to_list",
        "local_file",
        "filename",
        "content_status",
        "share_type"
    };

    // Message keys
    public static final String EXTRA_DATA = "extra_data";
    /**
     * callAPI reads EXTRA_SHARE_ID, EXTRA_SHARE_TYPE, EXTRA_CONTENTS_TOKEN, EXTRA_DIR_NAME and
     * EXTRA_MEDIA_SIZE. The notification handler uses EXTRA_TIMESTAMP, EXTRA_CONTENT_LIST,
     * EXTRA_APPLIST, EXTRA_TOKEN and EXTRA_REQUEST_TYPE. Changing a string value breaks any side
     * that still uses the old one.
     */
    public static final String EXTRA_SHARE_ID = "extra_share_id";
    public static final String EXTRA_MEDIA_DATA_INT2 = "extra_media_data2";
    public static final String EXTRA_SHARE_CODE = "extra_share_code";
    public static final String EXTRA_GROUP_ID = "extra_groupId";
    public static final String EXTRA_MEDIA_ID = "extra_media_id";
    public static final String EXTRA_MEDIA_SIZE = "extra_dir_size";
    public static final String EXTRA_TIMESTAMP = "extra_timestamp";
    public static final String EXTRA_CONTENT_LIST = "extra_content_list";
    public static final String EXTRA_APPLIST = "extra_applist";
    public static final String EXTRA_CONTENTS_TOKEN = "extra_contents_token";
    public static final String EXTRA_TOKEN = "extra_token";
    public static final String EXTRA_REQUEST_TYPE = "extra_request_type";
    public static final String EXTRA_DIR_NAME = "extra_dir_name";
    public static final String EXTRA_CONTENT_ID_LIST = "extra_content_id_list";
    public static final String EXTRA_SHARE_TYPE = "extra_share_type";

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //    API request type
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public static final int API_DOWNLOAD = 1;
    /**
     * Request codes 1 to 15; callAPI switches on them to choose the SDK call and the listener
     * class its Object argument is cast to.
     */
    public static final int API_RESUME_DOWNLOAD = 2;
    public static final int API_UPLOAD = 3;
    public static final int API_RESUME_UPLOAD = 4;
    public static final int API_PAUSE = 5;
    public static final int API_CANCEL = 6;
    public static final int API_UNSHARE = 7;
    public static final int API_SHARE_CODE_UPLOAD = 8;
    public static final int API_UPLOAD_EM_FILES = 9;
    public static final int API_GENERATE_CODE = 10;
    public static final int API_CODE_SHARE = 11;
    public static final int API_UPLOAD_ONLY = 12;
    public static final int API_SHARE_ONLY = 13;
    public static final int API_RESUME_UPLOAD_ONLY = 14;
    public static final int API_REGENERATE_CODE = 15;

    /**
     * Returns a listed code unchanged, maps -39 to -40, and returns -1 for everything else. For
     * example, -20 gives -20 and -39 gives -40, while -27, -35, -40 and 6 are not listed and give
     * -1.
     */
    public static int convertToRShareErrorCode(int errorCode) {
        switch (errorCode) {
        case -39:
            return -40;
        case -38:
            return -38;
        case -31:
            return -31;
        case -30:
            return -30;
        case -26:
            return -26;
        case -25:
            return -25;
        case -24:
            return -24;
        case -23:
            return -23;
        case -22:
            return -22;
        case -21:
            return -21;
        case -20:
            return -20;
        case -19:
            return -19;
        case -18:
            return -18;
        case -17:
            return -17;
        case -16:
            return -16;
        case -15:
            return -15;
        case -14:
            return -14;
        case -13:
            return -13;
        case -12:
            return -12;
        case -11:
            return -11;
        case -10:
            return -10;
        case -9:
            return -9;
        case -8:
            return -8;
        case -7:
            return -7;
        case -6:
            return -6;
        case -5:
            return -5;
        case -4:
            return -4;
        case -3:
            return -3;
        case -2:
            return -2;
        case 0:
            return 0;
        case 1:
            return 1;
        case 2:
            return 2;
        case 3:
            return 3;
        case 4:
            return 4;
        case 5:
            return 5;

        }
        // Every unlisted input ends here, so an input of -1 and an unrecognised code both come out
        // as -1.
        return -1;
    }
}
