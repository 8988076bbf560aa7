package com.samsung.android.coreapps.chat.model.file;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * RShare constants etc.
 */
public final class RShare {

    // ---------------------------------------------------
    // error types
    // ---------------------------------------------------
    // process return code
    public static final int RESULT_OK = 0;
    /**
     * Failure codes are zero or negative, while the processing-status codes further down are
     * positive 1 to 6. This lets both sets travel in one int and share one switch in result2str
     * without colliding.
     */
    public static final int RESULT_ERROR = -1;

    // service return code
    public static final int RESULT_NETWORK_TIMEOUT = -2;
    /**
     * Values run from -2 to -27 and then jump to -30. A new code must take a value no other
     * constant here uses, because two equal values as case labels in result2str will not compile.
     */
    public static final int RESULT_BAD_ACCESS_TOKEN = -3;
    public static final int RESULT_DB_ERROR = -4;
    @Deprecated public static final int RESULT_NO_DATA = -5;
    public static final int RESULT_FILE_NOT_FOUND = -6;
    public static final int RESULT_BAD_REQUEST = -7;
    public static final int RESULT_CANCELED_ALREADY = -8;
    public static final int RESULT_STARTED_ALREADY = -9;
    public static final int RESULT_NO_NETWORK_CONNECTION = -10;
    public static final int RESULT_SERVER_ERROR = -11;
    public static final int RESULT_NETWORK_ERROR = -12;
    public static final int RESULT_AUTH_ERROR = -13;
    public static final int RESULT_LOCAL_TIMEOUT = -14;
    public static final int RESULT_ESU_AUTH_FAILURE = -15;
    @Deprecated public static final int RESULT_OUT_OF_SERVER_STORAGE = -16;
    public static final int RESULT_EXCEED_CONTENT_LENGTH_LIMIT = -17;
    public static final int RESULT_NOT_SUPPORTED_CONTENT_TYPE = -18;
    public static final int RESULT_EXCEED_DOWNLOAD_COUNT = -19;
    public static final int RESULT_EXCEED_DAILY_UPLOAD_SIZE_LIMIT = -20;
    public static final int RESULT_FILE_INVALID = -21;
    @Deprecated public static final int RESULT_INVALID_QUATA_TIMESTAMP = -22;
    public static final int RESULT_INVALID_DOWNLOAD_PATH = -23;

    public static final int RESULT_EXCEED_DAILY_UPLOAD_COUNT_LIMIT = -24;
    public static final int RESULT_EXCEED_DOWNLOAD_COUNT_AT_SAME_TIME = -25;
    public static final int RESULT_RENAME_FAIL = -26; //Media file rename failed
    public static final int RESULT_SERVICE_DISABLED = -27; //Service disabled
    public static final int RESULT_FILE_IO_ERROR = -30; //File I/O error

    // ---------------------------------------------------
    // processing status
    // ---------------------------------------------------
    public static final int RESULT_START = 1;
    /**
     * RESULT_EXCEED_DEVICE_MEMORY sits in this positive status range at 6, even though its name
     * reads like a failure. A sign test alone therefore does not separate every failure from
     * progress.
     */
    public static final int RESULT_PROGRESS = 2;
    public static final int RESULT_STOP = 3;
    public static final int RESULT_PAUSE = 4;
    public static final int RESULT_CANCEL = 5;
    public static final int RESULT_EXCEED_DEVICE_MEMORY = 6;

    /**
     * Returns service result code string
     *
     * @param result result
     * @return string
     */
    public static String result2str(int result) {
        // The string starts empty, so a code with no matching case, such as 7 or -28, comes back
        // as the empty string rather than null.
        String str = "";
        // This is a plain switch on the constant values. For example, result2str(-17) takes the
        // RESULT_EXCEED_CONTENT_LENGTH_LIMIT case and returns that name, and result2str(2) returns
        // "RESULT_PROGRESS". Deprecated codes still have cases and print by name.
        switch (result) {
            case RESULT_OK:
                str = "RESULT_OK";
                break;
            case RESULT_ERROR:
                str = "RESULT_ERROR";
                break;
            case RESULT_NETWORK_TIMEOUT:
                str = "RESULT_NETWORK_TIMEOUT";
                break;
            case RESULT_BAD_ACCESS_TOKEN:
                str = "RESULT_BAD_ACCESS_TOKEN";
                break;
            case RESULT_DB_ERROR:
                str = "RESULT_DB_ERROR";
                break;
            case RESULT_NO_DATA:
                str = "RESULT_NO_DATA";
                break;
            case RESULT_FILE_NOT_FOUND:
                str = "RESULT_FILE_NOT_FOUND";
                break;
            case RESULT_BAD_REQUEST:
                str = "RESULT_BAD_REQUEST";
                break;
            case RESULT_CANCELED_ALREADY:
                str = "RESULT_CANCELED_ALREADY";
                break;
            case RESULT_STARTED_ALREADY:
                str = "RESULT_STARTED_ALREADY";
                break;
            case RESULT_NO_NETWORK_CONNECTION:
                str = "RESULT_NO_NETWORK_CONNECTION";
                break;
            case RESULT_SERVER_ERROR:
                str = "RESULT_SERVER_ERROR";
                break;
            case RESULT_NETWORK_ERROR:
                str = "RESULT_NETWORK_ERROR";
                break;
            case RESULT_AUTH_ERROR:
                str = "RESULT_AUTH_ERROR";
                break;
            case RESULT_LOCAL_TIMEOUT:
                str = "RESULT_LOCAL_TIMEOUT";
                break;
            case RESULT_ESU_AUTH_FAILURE:
                str = "RESULT_ESU_AUTH_FAILURE";
                break;
            case RESULT_OUT_OF_SERVER_STORAGE:
                str = "RESULT_OUT_OF_SERVER_STORAGE";
                break;
            case RESULT_EXCEED_CONTENT_LENGTH_LIMIT:
                str = "RESULT_EXCEED_CONTENT_LENGTH_LIMIT";
                break;
            case RESULT_NOT_SUPPORTED_CONTENT_TYPE:
                str = "RESULT_NOT_SUPPORTED_CONTENT_TYPE";
                break;
            case RESULT_EXCEED_DOWNLOAD_COUNT:
                str = "RESULT_EXCEED_DOWNLOAD_COUNT";
                break;
            case RESULT_EXCEED_DAILY_UPLOAD_SIZE_LIMIT:
                str = "RESULT_EXCEED_DAILY_UPLOAD_SIZE_LIMIT";
                break;
            case RESULT_FILE_INVALID:
                str = "RESULT_FILE_INVALID";
                break;
            case RESULT_INVALID_QUATA_TIMESTAMP:
                str = "RESULT_INVALID_QUATA_TIMESTAMP";
                break;
            case RESULT_START:
                str = "RESULT_START";
                break;
            case RESULT_PROGRESS:
                str = "RESULT_PROGRESS";
                break;
            case RESULT_STOP:
                str = "RESULT_STOP";
                break;
            case RESULT_PAUSE:
                str = "RESULT_PAUSE";
                break;
            case RESULT_CANCEL:
                str = "RESULT_CANCEL";
                break;
            case RESULT_EXCEED_DEVICE_MEMORY:
                str = "RESULT_EXCEED_DEVICE_MEMORY";
                break;
            case RESULT_INVALID_DOWNLOAD_PATH:
                str = "RESULT_INVALID_DOWNLOAD_PATH";
                break;
            case RESULT_EXCEED_DAILY_UPLOAD_COUNT_LIMIT:
                str = "RESULT_EXCEED_DAILY_UPLOAD_COUNT_LIMIT";
                break;
            case RESULT_EXCEED_DOWNLOAD_COUNT_AT_SAME_TIME:
                str = "RESULT_EXCEED_DOWNLOAD_COUNT_AT_SAME_TIME";
                break;
            case RESULT_RENAME_FAIL:
                // This label starts with RC_ rather than RESULT_, so a text search for this code
                // in output must look for RC_RENAME_FAIL.
                str = "RC_RENAME_FAIL";
                break;
        }
        return str;
    }

    /**
     * Returns token string
     *
     * @param token int
     * @return string
     */
    public static String token2str(int token) {
        // No initializer is needed here, because the default branch also assigns str. Every path
        // through the switch sets it before the return.
        String str;
        switch (token) {
            // The token constants are declared further down. Java allows this forward use because
            // they are compile-time constants, which case labels require anyway.
            case TOKEN_RESP_GET_SERVER_INFO:
                str = "TOKEN_RESP_GET_SERVER_INFO";
                break;
            case TOKEN_RESP_REGISTER_DEVICE:
                str = "TOKEN_RESP_REGISTER_DEVICE";
                break;
            case TOKEN_RESP_FORCE_AUTH:
                str = "TOKEN_RESP_FORCE_AUTH";
                break;
            case TOKEN_RESP_SPP_REG_DONE:
                str = "TOKEN_RESP_SPP_REG_DONE";
                break;
            case TOKEN_IND_INCOMING_MEDIA:
                str = "TOKEN_IND_INCOMING_MEDIA";
                break;
            case TOKEN_REQ_GET_ALL_NOTI:
                str = "TOKEN_REQ_GET_ALL_NOTI";
                break;
            case TOKEN_RESULT_ESU_AUTH:
                // The printed label differs from the constant name here, with RESP in place of
                // RESULT. The same happens for TOKEN_TIMEOUT below, which prints
                // TOKEN_ERROR_TIMEOUT.
                str = "TOKEN_RESP_ESU_AUTH";
                break;
            case TOKEN_ACTIVATE:
                str = "TOKEN_ACTIVATE";
                break;

            case TOKEN_REQ_SEND_MEDIA:
                str = "TOKEN_REQ_SEND_MEDIA";
                break;
            case TOKEN_REQ_DOWNLOAD:
                str = "TOKEN_REQ_DOWNLOAD";
                break;
            case TOKEN_REQ_PAUSE:
                str = "TOKEN_REQ_PAUSE";
                break;
            case TOKEN_REQ_CANCEL:
                str = "TOKEN_REQ_CANCEL";
                break;
            case TOKEN_REQ_PAUSE_UPLOAD:
                str = "TOKEN_REQ_PAUSE_UPLOAD";
                break;
            case TOKEN_REQ_PAUSE_DOWNLOAD:
                str = "TOKEN_REQ_PAUSE_DOWNLOAD";
                break;
            case TOKEN_REQ_CANCEL_UPLOAD:
                str = "TOKEN_REQ_CANCEL_UPLOAD";
                break;
            case TOKEN_REQ_CANCEL_DOWNLOAD:
                str = "TOKEN_REQ_CANCEL_DOWNLOAD";
                break;
            case TOKEN_TIMEOUT:
                str = "TOKEN_ERROR_TIMEOUT";
                break;
            case TOKEN_RESULT_ESU_DEAUTH:
                str = "TOKEN_RESULT_ESU_DEAUTH";
                break;
            case TOKEN_REQ_SHARE:
                str = "TOKEN_REQ_SHARE";
                break;
            case TOKEN_REQ_EM_UPLOAD:
                str = "TOKEN_REQ_EM_UPLOAD";
                break;
            default:
                // A token without a case keeps its number in the output, so token2str(3000)
                // returns "TOKEN_UNKNOWN(3000)". Unlike result2str, this method never yields an
                // empty string.
                str = "TOKEN_UNKNOWN(" + token + ")";
                break;
        }
        return str;
    }

    // ---------------------------------------------------
    // Integrated Service and client SPEC
    // ---------------------------------------------------
    // service ID definition
    public static final int SERVICE_ID = 2;

    // List of services which uses this service
    public static final String APP_MESSAGE = "app_message";

    // list of apps which use RShare
    public static final String APP_RSHARE = "remoteshare";
    public static final String APP_FREEMSG = "freemsg";

    // token ID for response
    // ---------------------------------------------------
    @Deprecated public static final int TOKEN_RESP_GET_SERVER_INFO = 1000;
    /**
     * Response and indication tokens use 1000 to 1009, and request tokens start at 2000. The
     * thousands digit therefore tells which direction a token belongs to.
     */
    @Deprecated public static final int TOKEN_RESP_REGISTER_DEVICE = 1001;
    @Deprecated public static final int TOKEN_RESP_FORCE_AUTH = 1002;
    @Deprecated public static final int TOKEN_RESP_SPP_REG_DONE = 1003;
    public static final int TOKEN_IND_INCOMING_MEDIA = 1004;
    public static final int TOKEN_REQ_GET_ALL_NOTI = 1005;
    public static final int TOKEN_RESULT_ESU_AUTH = 1006;
    public static final int TOKEN_TIMEOUT = 1007;
    @Deprecated public static final int TOKEN_ACTIVATE = 1008;
    public static final int TOKEN_RESULT_ESU_DEAUTH = 1009;

    // token ID for request
    @Deprecated public static final int TOKEN_REQ_SEND_MEDIA = 2000;
    public static final int TOKEN_REQ_DOWNLOAD = 2001;
    public static final int TOKEN_REQ_PAUSE = 2002;
    public static final int TOKEN_REQ_CANCEL = 2003;
    public static final int TOKEN_REQ_PAUSE_UPLOAD = 2004;
    public static final int TOKEN_REQ_PAUSE_DOWNLOAD = 2005;
    public static final int TOKEN_REQ_CANCEL_UPLOAD = 2006;
    public static final int TOKEN_REQ_CANCEL_DOWNLOAD = 2007;
    /**
     * A new request token needs a value that no existing token uses, since a repeated value among
     * token2str's case labels fails to compile.
     */
    public static final int TOKEN_REQ_SHARE = 2009;
    public static final int TOKEN_REQ_ADD_SHARE = 2010; //Media Share
    public static final int TOKEN_REQ_EM_UPLOAD = 2015; //Emoji upload

    // ---------------------------------------------------
    // Wifi policy
    // ---------------------------------------------------
    public static final int WIFI_DONT_CARE = 0;
    public static final int WIFI_ONLY = 1;
    public static final int WIFI_DATA_COMBO = 2;


    // ---------------------------------------------------
    // string for intent
    // ---------------------------------------------------
    public static final String EXTRA_TRIGGER = "extra_trigger";
    public static final String EXTRA_REQ = "extra_req";
    public static final String EXTRA_ERROR_CODE = "extra_error_code";
    public static final String EXTRA_ERROR_MESSAGE = "extra_error_message";
    public static final String EXTRA_NOTI_ID = "extra_noti_id";
    public static final String EXTRA_CONTENT_ID_LIST = "extra_content_id_list";
    /**
     * Some key strings do not follow their constant names. This one is "media_id",
     * EXTRA_PROGRESS_FILE_BYTES is "extra_progress_byte", and EXTRA_EXPIRE_TIME is "expire_time".
     * Senders and readers must use these constants rather than rebuild keys from the names.
     */
    public static final String EXTRA_MEDIA_ID = "media_id";
    public static final String EXTRA_MEDIA_URI = "extra_media_uri";
    public static final String EXTRA_MEDIA_DATA_INT1 = "extra_media_data1";
    public static final String EXTRA_MEDIA_DATA_INT2 = "extra_media_data2";
    public static final String EXTRA_MEDIA_DATA_STR = "extra_media_data_str";
    public static final String EXTRA_MEDIA_EXPIRE_DATE_MILLS = "extra_media_expire_date_mills";
    public static final String EXTRA_MEDIA_STATUS = "extra_media_status";
    public static final String EXTRA_PROGRESS_CONTENT_DATA = "extra_progress_content_data";
    public static final String EXTRA_PROGRESS_FILE_NAME = "extra_progress_file_name";
    public static final String EXTRA_PROGRESS_FILE_COUNT = "extra_progress_file_count";
    public static final String EXTRA_PROGRESS_TOTAL_FILE_COUNT = "extra_progress_total_file_count";
    public static final String EXTRA_PROGRESS_MEDIA_BYTES = "extra_progress_media_bytes";
    public static final String EXTRA_PROGRESS_FILE_BYTES = "extra_progress_byte";
    public static final String EXTRA_PROGRESS_FILE_LENGTH = "extra_progress_file_length";
    public static final String EXTRA_PROGRESS_TOTAL_FILE_LENGTH = "extra_progress_total_file_length";
    public static final String EXTRA_PROGRESS_TOTAL_DOWNLOAD_BYTES = "extra_progress_total_download_bytes";
    public static final String EXTRA_PROGRESS_TOTAL_DOWNLOAD_LENGTH = "extra_progress_total_download_length";
    public static final String EXTRA_MEDIA_SENDER_NAME = "extra_media_sender_name";
    public static final String EXTRA_MEDIA_SENDER_IMAGE = "extra_media_sender_image";
    public static final String EXTRA_MEDIA_SIZE = "extra_media_size";
    public static final String EXTRA_DETAIL_VIEW_THUMBNAIL_URI_LIST = "extra_detail_view_thumbnail_uri_list";
    public static final String EXTRA_CLIENT_CALLBACK = "extra_client_callback";
    public static final String EXTRA_EXPIRE_TIME = "expire_time";
    public static final String EXTRA_APP_LIST = "extra_app_list";
    public static final String EXTRA_APP_NAME = "extra_app_name";

    // ---------------------------------------------------
    // string for media box and provider
    // ---------------------------------------------------
    public static final String AUTHORITY = "com.samsung.android.coreapps.rshare";
    public static final String DOWNLOAD_DIR_NAME = "Download";

    public static final String EXTRA_SENT_RESULTS = "extra_sent_results";
    public static final String EXTRA_SENT_AUTH_CODE = "extra_sent_auth_code";
    /**
     * Pause reasons run from 0 to 2. They are a separate scale from Media.STATUS_PAUSED (300) and
     * from the STATUS_PAUSE text below.
     */
    public static final int PAUSED_BY_ON_PROGRESS = 0;
    public static final int PAUSED_BY_NETWORK = 1;
    public static final int PAUSED_BY_USER = 2;
    /**
     * The leading dot marks the file as hidden on Android's Linux file systems, so ordinary
     * directory listings that skip dot files leave it out.
     */
    public static final String COLLAGE_FILE_NAME = ".collage.jpg";
    /**
     * These status words are text, while the Media and Content classes define integer status
     * codes. The two kinds are not interchangeable, and comparing one with the other never
     * matches.
     */
    public static final String STATUS_PAUSE = "Pause";
    public static final String STATUS_CANCEL = "Cancel";
    public static final String STATUS_DONE = "Done";
    public static final String STATUS_ERROR = "Error";
    public static final String STATUS_UPLOADING = "Uploading";
    public static final String STATUS_WAITING = "Waiting";
    public static final String EXTRA_REMOTE_SHARE_CURRENT_INDEX = "remote_share_current_index";

    public static final String EXTRA_REMOTE_URL = "extra_remote_url";
    public static final String EXTRA_EXTERNAL = "extra_external";

    // ---------------------------------------------------
    // for PERMISSION
    // ---------------------------------------------------
    public static final String PERMISSION_READ_MEDIA = "com.samsung.android.coreapps.rshare.permission.READ_MEDIA";
    public static final String PERMISSION_WRITE_MEDIA = "com.samsung.android.coreapps.rshare.permission.WRITE_MEDIA";

    @Deprecated public static final String PERMISSION_READ_MEDIA_OLD = "com.sec.orca.remoteshare.permission.READ_MEDIA";
    @Deprecated public static final String PERMISSION_WRITE_MEDIA_OLD = "com.sec.orca.remoteshare.permission.WRITE_MEDIA";


    // ---------------------------------------------------
    // for ACTION
    // ---------------------------------------------------
    public static final String INTENT_ACTIONSEND = "android.intent.action.SEND";
    /**
     * These two values equal the standard Android Intent.ACTION_SEND and ACTION_SEND_MULTIPLE
     * strings. A filter using either constant matches the platform share actions.
     */
    public static final String INTENT_ACTIONSENDMULTIPLE = "android.intent.action.SEND_MULTIPLE";
    public static final String INTENT_REQEUSTSEND = "com.samsung.android.coreapps.rshare.action.REQUESTSEND";

    @Deprecated public static final String INTENT_REQEUSTSEND_OLD = "com.sec.rshareshell.action.REQUESTSEND";
    public static final String INTENT_REQUEST_RECENT_NUMBER = "com.samsung.android.coreapps.rshare.requestrecentcontacts";
    @Deprecated public static final String INTENT_REQUEST_RECENT_NUMBER_OLD = "com.sec.rshareshell.requestrecentcontacts";
    public static final String INTENT_RESPONSE_RECENT_NUMBER = "com.samsung.android.coreapps.rshare.responserecentcontacts";
    @Deprecated public static final String INTENT_RESPONSE_RECENT_NUMBER_OLD = "com.sec.rshareshell.responserecentcontacts";
    public static final String INTENT_REQUEST_RECENT_GROUP = "com.samsung.android.coreapps.rshare.requestrecentgroupcontacts";
    @Deprecated public static final String INTENT_REQUEST_RECENT_GROUP_OLD = "com.sec.rshareshell.requestrecentgroupcontacts";
    public static final String INTENT_RESPONSE_RECENT_GROUP = "com.samsung.android.coreapps.rshare.responserecentgroupcontacts";
    @Deprecated public static final String INTENT_RESPONSE_RECENT_GROUP_OLD = "com.sec.rshareshell.responserecentgroupcontacts";

    //common intent
    public static final String ACTION_RESULT_ESU_LOGIN = "com.samsung.android.coreapps.easysignup.ACTION_LOGIN_RESULT";
    public static final String ACTION_RESULT_ESU_DEAUTH = "com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT";
    public static final String ACTION_INCOMING_NEW_MEDIA = "com.samsung.android.coreapps.rshare.intent.ACTION_INCOMING_NEW_MEDIA";
    public static final String ACTION_GET_ALL_NOTI = "com.samsung.android.coreapps.rshare.intent.ACTION_GET_ALL_NOTI";
    public static final String ACTION_SEND_SMS = "com.samsung.android.coreapps.rshare.intent.ACTION_SEND_SMS";
    public static final String ACTION_NOTI = "com.samsung.android.coreapps.rshare.intent.ACTION_NOTI";

    @Deprecated
    public interface BlockColumns extends BaseColumns {
        public static final String ENABLE = "enable";

        public static final String CRITERIA = "criteria";

        public static final String FILTER = "filter";
    }

    /**
     * Constants used by media table
     */
    public static interface MediaColumns extends BaseColumns {
        /**
         * Each interface gets _ID and _COUNT from BaseColumns. Media, Inbox and Outbox all
         * implement this interface, so the same column names apply under each of their URIs.
         */
        public static final String PREVIEW = "preview";

        /**
         * The real progress column is "media_progress_real", while the in-flight one is stored
         * under the shorter "media_progress". Always go through the constants when choosing
         * between them.
         */
        public static final String MEDIA_PROGRESS_REAL = "media_progress_real";

        public static final String MEDIA_PROGRESS_INFLIGHT = "media_progress";

        public static final String DATE = "date";

        public static final String DIR = "dir";

        public static final String EXPIRE_DATE = "expire_date";

        public static final String SEND_IMSI = "sender_imsi";

        public static final String STATUS = "status";

        public static final String SIZE = "size";

        public static final String READ = "read";

        /**
         * These two values are abbreviated as "content_cnt" and "complete_cnt".
         * ContentColumns.COMPLETE_COUNT has the same field name but the different value
         * "complete_count".
         */
        public static final String CONTENT_COUNT = "content_cnt";

        public static final String COMPLETE_COUNT = "complete_cnt";

        public static final String ERROR = "error";

        public static final String ERROR_DETAIL = "error_detail";

        public static final String MEDIA_DATA_STR = "media_data_str";

        public static final String MEDIA_DATA_INT1 = "media_data_int1";

        public static final String MEDIA_DATA_INT2 = "media_data_int2";

        public static final String APP = "app";

        @Deprecated
        public static final String SHARING = "sharing";

        public static final String DESCRIPTION = "description";

        public static final String RECIPIENT_IDS = "recipient_ids";
        public static final String TO_LIST = "to_list";
        public static final String HIDDEN = "hidden";
        public static final String TOKEN = "token";
        public static final String MEDIA_BOX = "media_box";
        public static final String WEB_URL = "web_url";
        public static final String NOTI_ID = "noti_id";
        public static final String CID = "cid";
    }


    /**
     * Both parent interfaces declare STATUS and COMPLETE_COUNT, so naming either one through this
     * interface or through ContentsView is ambiguous in Java and will not compile. Code must
     * qualify it with MediaColumns or ContentColumns, or use the aliases below. _ID reaches this
     * interface through both parents, but it is the same BaseColumns field, so it is not
     * ambiguous.
     */
    public static interface ContentsViewColumns extends MediaColumns, ContentColumns {
        // duplicate contents columns for disambiguation
        public static final String M_STATUS = "media_status";
        /**
         * M_ID has the same value, "media_id", as ContentColumns.MEDIA_ID.
         */
        public static final String M_ID = "media_id";
        public static final String C_STATUS = "content_status";
        /**
         * C_ID is only an alias of _ID, so both name the same column.
         */
        public static final String C_ID = BaseColumns._ID;
    }


    /**
     * Constants used by content table
     */
    public static interface ContentColumns extends BaseColumns {
        public static final String FILE_SIZE = "file_size";
        public static final String FILE_NAME = "filename";
        public static final String REMOTE_URI = "remote_uri";
        public static final String CHUNK_COUNT = "chunk_count";
        public static final String CHUNK_SIZE = "chunk_size";
        public static final String STATUS = "status";
        public static final String MEDIA_ID = "media_id";
        public static final String COMPLETE_COUNT = "complete_count";
        public static final String BEGIN = "begin";
        public static final String END = "end";
        public static final String CONTENT_DATA = "client_data";
        public static final String PROGRESS_INFLIGHT = "progress";
        public static final String PROGRESS_REAL = "progress_real";
        public static final String UPLOAD_KEY = "upload_key";
        public static final String CONTENT_TYPE = "content_type";
        public static final String LOCAL_FILE = "local_file";
        public static final String THUMBNAIL_URI = "thumbnail_uri";
        public static final String THUMBNAIL_SMALL_URI = "thumbnail_small_uri";
    }

    /**
     * Constants used by chunk table
     */
    public static interface ChunkColumns extends BaseColumns {
        /**
         * The status column here is "chunk_status" rather than "status", so it cannot collide with
         * the "status" columns named in MediaColumns and ContentColumns.
         */
        public static final String INDEX = "chunk_index";

        public static final String BYTE_LENGTH = "byte_length";

        public static final String STATUS = "chunk_status";

        public static final String BYTE_OFFSET = "byte_offset";

        public static final String CONTENT_ID = "content_id";

    }

    /**
     * SendResultColumns
     */
    public static interface SendResultColumns extends BaseColumns {
        public static final String MEDIA_ID = "media_id";

        public static final String TO_MSISDN = "to_msisdn";

        public static final String AUTH_CODE = "auth_code";

        public static final String NEED_TO_SMS = "need_to_sms";
    }

    /**
     * AddressColumns
     */
    public static interface AddressColumns extends BaseColumns {
        public static final String ADDRESS = "address";
    }


    /**
     * Address.</P>
     * Table: Address</P>
     * Columns: AddressColumns
     */
    public static final class Address implements AddressColumns {

        private static final String CONTENT_SPACE_NAME = "address";
        /**The content:// style URL for this table */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTENT_SPACE_NAME);

        public static String getAddress(ContentResolver cr, long id) {
            Uri uri = ContentUris.withAppendedId(CONTENT_URI, id);
            // The literal "address" equals the ADDRESS column. A one-column projection is what
            // makes index 0 in getString below the address.
            String[] projection = new String[]{"address"};
            String str = null;
            // ContentResolver.query can return null, for example when no provider matches the URI,
            // so the null check must stay.
            Cursor cs = cr.query(uri, projection, null, null, null);
            if (null != cs) {
                // moveToFirst returns false on an empty result, which leaves str as null. Only the
                // first row is read, even if the id matches more than one.
                if(cs.moveToFirst()) {
                    str = cs.getString(0);
                }
                // The cursor is closed on every path that received one, after its value has been
                // copied into str.
                cs.close();
            }
            return str;
        }
    }

    /**
     * Media table
     */
    public static final class Media implements MediaColumns {


        /**
         * Content's helpers also read this private "media" name as Media.CONTENT_SPACE_NAME. This
         * is allowed because nested classes share private access within the top-level class.
         */
        private static final String CONTENT_SPACE_NAME = "media";
        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTENT_SPACE_NAME);


        /**
         * Media statuses use a hundreds scale: 0 preparing, 100 in progress, 101 done, 2xx shared
         * or canceled, 300 paused, 4xx errors.
         */
        public static final int STATUS_PREPARING = 0;

        // STATUS_DOWNLOADED and STATUS_UPLOADED share the same value
        public static final int STATUS_DOWNLOADED = 101;

        /**
         * Because both constants are 101, a switch over media status can list only one of them as
         * a case label. The other would be a duplicate and fail to compile.
         */
        public static final int STATUS_UPLOADED = 101;

        public static final int STATUS_ON_PROGRESS = 100;


        public static final int STATUS_SHARED = 200;


        public static final int STATUS_PAUSED = 300;


        /**
         * Canceled is 201, next to Shared at 200. A range test such as status >= 200 && status <
         * 300 matches both of them and excludes Paused.
         */
        public static final int STATUS_CANCELED = 201;

        @Deprecated
        public static final int STATUS_NETWORK_ERROR = 400;

        public static final int STATUS_UNEXPECTED_ERROR = 401;





        /**
         * Media box constants
         */
        public static final int MEDIA_BOX_ALL = 0;
        /**
         * MEDIA_BOX_ALL is 0, and the inbox and outbox values are 1 and 2.
         */
        public static final int MEDIA_BOX_INBOX = 1;
        public static final int MEDIA_BOX_OUTBOX = 2;

        public static Uri getSendResultUri(long id) {
            Uri uri = Uri.parse("content://" + AUTHORITY + "/" + CONTENT_SPACE_NAME
                    + "/" + id + "/send_result");
            return uri;
        }

        /**
         * Content table
         */
        public static final class Content implements ContentColumns {

            /**
             * Inside Content this "content" shadows Media's field of the same name. That is why
             * the helpers below write Media.CONTENT_SPACE_NAME explicitly to get "media".
             */
            private static final String CONTENT_SPACE_NAME = "content";
            /**The content:// style URL for this table */
            public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTENT_SPACE_NAME);


            /**
             * Content statuses form their own small scale from -1 to 3. Inside Content,
             * STATUS_ON_PROGRESS means 2 and shadows Media.STATUS_ON_PROGRESS, which is 100.
             */
            public static final int STATUS_NOT_START = 0;

            public static final int STATUS_PENDING = 1;


            public static final int STATUS_ON_PROGRESS = 2;

            public static final int STATUS_COMPLETED = 3;

            /**
             * Failed is the only negative content status, so a test such as status >
             * STATUS_NOT_START excludes failures.
             */
            public static final int STATUS_FAILED = -1;


            /**
             * Chunk table for content table
             */
            public static final class ChunkEntry implements ChunkColumns {

                /**
                 * This shadows Content's own CONTENT_SPACE_NAME inside ChunkEntry.
                 */
                private static final String CONTENT_SPACE_NAME = "chunk";
                /**The content:// style URL for this table */
                public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTENT_SPACE_NAME);

                public static Uri getContentChunkUri(long contentid) {
                    // Both names are qualified because, inside ChunkEntry, the bare
                    // CONTENT_SPACE_NAME means "chunk". Content.CONTENT_SPACE_NAME supplies
                    // "content".
                    Uri uri = Uri.parse("content://" + AUTHORITY + "/" + Content.CONTENT_SPACE_NAME +
                            "/" + contentid + "/" + ChunkEntry.CONTENT_SPACE_NAME);
                    return uri;
                }

            }

            public static Uri getMediaContentUri(long id) {
                Uri uri = Uri.parse("content://" + AUTHORITY + "/" + Media.CONTENT_SPACE_NAME +
                        "/" + id + "/" + CONTENT_URI.getLastPathSegment());
                return uri;
            }

            public static Uri getInboxContentUri(long id) {
                Uri uri = Uri.parse("content://" + AUTHORITY + "/" + Media.CONTENT_SPACE_NAME +
                        "/" + Inbox.CONTENT_URI.getLastPathSegment() + "/" + id + "/" + CONTENT_URI.getLastPathSegment());
                return uri;
            }

            /**
             * Same layout as the inbox path, but with "outbox" as the box segment. Media id 3
             * gives .../media/outbox/3/content.
             */
            public static Uri getOutboxContentUri(long id) {
                Uri uri = Uri.parse("content://" + AUTHORITY + "/" + Media.CONTENT_SPACE_NAME +
                        "/" + Outbox.CONTENT_URI.getLastPathSegment() + "/" + id + "/" + CONTENT_URI.getLastPathSegment());
                return uri;
            }
        }

        /**
         * Inbox table for Media table
         */
        public static final class Inbox implements MediaColumns {

            /**The content:// style URL for this table */
            public static final Uri CONTENT_URI =
                    Uri.withAppendedPath(Media.CONTENT_URI, "inbox");

        }

        /**
         * Outbox table for Media table
         */
        public static final class Outbox implements MediaColumns {

            /**The content:// style URL for this table */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(Media.CONTENT_URI, "outbox");

        }
    }

    /**
     * SendResult
     */
    public static final class SendResult implements SendResultColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/send_result");
    }

    /**
     * RecentContact
     */
    public interface RecentContactColumns extends BaseColumns {
        public static final String TIME_STAMP = "time_stamp";

        public static final String LOOKUP_URI = "lookup_uris";

        public static final String PHONE_NUMBER = "phone_numbers";

        public static final String MEDIA_ID = "media_id";

        public static final String GROUP_COUNT = "group_count";

        public static final String FREQUENCE = "frequnce";

    }

    /**
     * RecentShareContact table
     */
    public static final class RecentShareContact implements RecentContactColumns {
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/recent_share_contacts");
        /**
         * This is a child path of CONTENT_URI, ending in recent_share_contacts/group. A URI
         * matcher has to tell the two apart by the extra segment.
         */
        public static final Uri GROUP_CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/recent_share_contacts/group");

    }

    /**
     * ContentsView table
     */
    public static final class ContentsView implements ContentsViewColumns {
        /**
         * Rows under view_contents use ContentsViewColumns names, so shared column names need the
         * M_ and C_ aliases or a qualified parent interface.
         */
        public static final Uri CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/view_contents");
    }


}
