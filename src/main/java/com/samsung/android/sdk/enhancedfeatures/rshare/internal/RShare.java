/*
 * Collects the constants shared by the remote sharing code: extra keys, token and result codes,
 * status strings and codes, content URIs and column names. Nested classes pair a content URI with
 * a column interface, and the Content and ChunkEntry helpers build per-row URIs under the same
 * authority. result2str and token2str turn numeric codes into readable names, which suits logging.
 * Address.getAddress is the only method here that reads data. It goes through the database handler
 * cached by RShareApplication, so RShareApplication.init must have run before it is called.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RShareDbHandler;

public final class RShare {
    public static final String TAG = "tag";
    /**
     * Every CONTENT_URI and URI helper in this class is built from this authority, so changing it
     * moves all of them together; RShareApplication keeps the same string in its own constants,
     * and those would not follow a change here.
     */
    public final static String AUTHORITY = "com.samsung.android.coreapps.rshare";

    /**
     * Receivers match extras by these string values, not by the constant names, and the values
     * don't all follow the names: EXTRA_MEDIA_ID is "media_id" without the extra_ prefix.
     */
    public static final String EXTRA_ERROR_CODE = "extra_error_code";
    public static final String EXTRA_ERROR_MESSAGE = "extra_error_message";
    public static final String EXTRA_ERROR_DETAIL = "extra_error_detail";
    public static final String EXTRA_MEDIA_ID = "media_id";
    public static final String EXTRA_MEDIA_SIZE = "extra_media_size";
    public static final String EXTRA_PROGRESS_MEDIA_BYTES = "extra_progress_media_bytes";
    public static final String EXTRA_REQ_TOKEN = "extra_req_token";
    public static final String EXTRA_REMOTE_URL = "extra_remote_url";
    public static final String EXTRA_FILE_NAME = "extra_file_name";
    public static final String EXTRA_CONTENT_ID = "extra_content_id";
    public static final String EXTRA_PROCESSED_URL = "extra_processed_url";

    public static final String EXTRA_PROGRESS_FILE_COUNT = "extra_progress_file_count";
    public static final String EXTRA_PROGRESS_TOTAL_FILE_COUNT = "extra_progress_total_file_count";
    public static final String EXTRA_PROGRESS_TOTAL_FILE_LENGTH = "extra_progress_total_file_length";
    /**
     * The stored key is "extra_progress_byte", not a string derived from the constant name, so
     * code that builds key strings by hand must use this value.
     */
    public static final String EXTRA_PROGRESS_FILE_BYTES = "extra_progress_byte";
    public static final String EXTRA_PROGRESS_TOTAL_DOWNLOAD_BYTES = "extra_progress_total_download_bytes";
    public static final String EXTRA_PROGRESS_TOTAL_DOWNLOAD_LENGTH = "extra_progress_total_download_length";
    public static final String EXTRA_PROGRESS_CONTENT_DATA = "extra_progress_content_data";
    public static final String EXTRA_PROGRESS_FILE_NAME = "extra_progress_file_name";
    public static final int SERVICE_ID = 2;

    public static final int SERVICE_ID_ONCIRCLE = 5;
    
    /**
     * Token codes sit in four bands: 1000 to 1009, 2000 to 2010, 3000 and 5001. token2str repeats
     * each code in its own switch, so a new token needs a case there too, or it is printed as
     * TOKEN_UNKNOWN(n).
     */
    @Deprecated
    public static final int TOKEN_RESP_GET_SERVER_INFO  = 1000;
    @Deprecated
    public static final int TOKEN_RESP_REGISTER_DEVICE  = 1001;
    @Deprecated
    public static final int TOKEN_RESP_FORCE_AUTH       = 1002;
    @Deprecated
    public static final int TOKEN_RESP_SPP_REG_DONE     = 1003;
    public static final int TOKEN_IND_INCOMING_MEDIA    = 1004;
    public static final int TOKEN_REQ_GET_ALL_NOTI      = 1005;
    public static final int TOKEN_RESULT_ESU_AUTH       = 1006;//from esu
    public static final int TOKEN_TIMEOUT               = 1007;

    @Deprecated public static final int TOKEN_ACTIVATE            = 1008;
    
    public static final int TOKEN_RESULT_ESU_DEAUTH     = 1009;//from esu
    
    /**
     * These status strings are separate from the integer status codes in Media and Content below;
     * nothing in this class maps one onto the other.
     */
    public static final String STATUS_UPLOADING = "Uploading";
    public static final String STATUS_DONE = "Done";
    public static final String STATUS_PAUSE = "Pause";
    public static final String STATUS_CANCEL = "Cancel";
    public static final String STATUS_WAITING = "Waiting";
    public static final String STATUS_ERROR = "Error";

    public static final int TYPE_INDEX_FROM_PUSH = 13;
    public static final int NON_DIRTY = 0;
    @Deprecated
    public static final int DIRTY = 1;
    /**
     * Three distinct values that record why a transfer was paused: on progress, by the network or
     * by the user.
     */
    public static final int PAUSED_BY_ON_PROGRESS = 0;
    public static final int PAUSED_BY_NETWORK     = 1;
    public static final int PAUSED_BY_USER        = 2;

    /**
     * Equals -1, the value Cursor.getColumnIndex returns for an absent column, so it can be
     * compared directly with that result.
     */
    public static final int NOT_EXIST_COLUMN = -1;

    public static final String DOWNLOAD_DIR_NAME = "Download";

    @Deprecated
    public static final int TOKEN_REQ_SEND_MEDIA    = 2000;
    public static final int TOKEN_REQ_DOWNLOAD      = 2001;
    @Deprecated
    public static final int TOKEN_REQ_PAUSE         = 2002;
    @Deprecated
    public static final int TOKEN_REQ_CANCEL        = 2003;
    public static final int TOKEN_REQ_PAUSE_UPLOAD  = 2004;
    public static final int TOKEN_REQ_PAUSE_DOWNLOAD= 2005;
    public static final int TOKEN_REQ_CANCEL_UPLOAD = 2006;
    public static final int TOKEN_REQ_CANCEL_DOWNLOAD = 2007;
    public static final int TOKEN_REQ_UPLOAD        = 2008;
    public static final int TOKEN_REQ_SHARE        = 2009;
    public static final int TOKEN_REQ_ADD_SHARE        = 2010;
    
    
    public static final int TOKEN_PAUSE_ALL         = 3000;

    public static final int TOKEN_REQ_SEND_PUSH     = 5001;
    
    public static final String APP_RSHARE = "remoteshare";
    
    @Deprecated
    public static final String PERMISSION_READ_MEDIA_OLD  = "com.sec.orca.remoteshare.permission.READ_MEDIA";        
    @Deprecated
    public static final String PERMISSION_WRITE_MEDIA_OLD = "com.sec.orca.remoteshare.permission.WRITE_MEDIA";
    
    // unknown codes fall back to the server error name
    public static String result2str(int result){
        // The cases run from -142 to 5 with gaps, for example -57, -45 and -36 to -27 are not
        // listed. Every gap and any value above 5 reaches the default, so result2str(-57) and
        // result2str(-11) both return RESULT_SERVER_ERROR, and the text alone cannot tell them
        // apart.
        switch(result){
            case -142: return "RESULT_INVALID_CONTENT_OR_RECIPIENT";
            case -141: return "RESULT_INVALID_OPERATION";
            case -139: return "RESULT_INVALID_RECIPIENTS";
            case -138: return "RESUTLT_UNEXPECTED_ERROR";
            case -137: return "RESULT_UNAVAILABLE_RECIPIENTS";
            case -102: return "RESULT_OUT_OF_DAILY_SERVER_UPLOAD_SIZE_LIMIT";
            case -68: return "RESULT_PARAMETER_CONTENT_TOKEN_INVALID";
            case -67: return "RESULT_NOT_ALLOWED_OPERATION";
            case -66: return "RESULT_NOT_A_SHARE_MEMBER";
            case -65: return "RESULT_INVALID_RECIPIENT_OR_CONTENT";
            case -64: return "HEADER_DUID_BAD_FORMAT";
            case -63: return "HEADER_DUID_REQUIRED";
            case -62: return "RESULT_PARAMETER_CONTENT_COUNT_BAD_FORMAT";
            case -61: return "RESULT_PARAMETER_CONTENT_START_INVALID";
            case -60: return "RESULT_MAXIMUM_REQUEST_COUNT_EXCEEDS";
            case -59: return "RESULT_PARAMETER_REQUEST_TYPE_REQUIRED";
            case -58: return "RESULT_PARAMETER_MODIFIED_AFTER";
            case -56: return "RESULT_PARAMETER_CID_BAD_FORMAT";
            case -55: return "RESULT_PARAMETER_CID_REQUIRED";
            case -54: return "RESULT_CANT_ADD_ONESELF";
            case -53: return "RESULT_SERVICE_STATUS_OFF";
            case -52: return "RESULT_MAXIMUM_SHARE_CONTENTS_EXCEEDS";
            case -51: return "RESULT_INVALID_GROUP_ID";
            case -50: return "RESULT_BAD_PHONE_NUMBER_FORMAT";
            case -49: return "RESULT_HEADER_TIMEZONE_INVALID";
            case -48: return "RESULT_GROUP_ID_INVALID";
            case -47: return "RESULT_BAD_JSON_FORMAT";
            case -46: return "RESULT_INVALID_ACCESS_TOKEN";
            case -44: return "RESULT_MAX_SHARE_NUMBER_EXCEEDS";
            case -43: return "RESULT_NOT_REGISTERED_USER";
            case -42: return "RESULT_NOT_GENERATED_THUMBNAIL_IMAGE";
            case -41: return "RESULT_SHARED_FILE_NOT_EXIST";
            case -40: return "RESULT_SHARE_SESSION_BUSY";
            case -39: return "RESULT_PUBLIC_TOKEN_INVALID";
            case -38: return "RESULT_RESOURCE_DOESNOT_EXIST";
            case -37: return "RESULT_AUTH_CODE_INVALID_VALUE";
            case -26: return "RC_RENAME_FAIL";
            case -25: return "RESULT_EXCEED_DOWNLOAD_COUNT_AT_SAME_TIME";
            case -24: return "RESULT_EXCEED_DAILY_UPLOAD_COUNT_LIMIT";
            case -23: return "RESULT_INVALID_DOWNLOAD_PATH";
            case -22: return "RESULT_INVALID_QUATA_TIMESTAMP";
            case -21: return "RESULT_FILE_INVALID";
            case -20: return "RESULT_EXCEED_DAILY_UPLOAD_SIZE_LIMIT";
            case -19: return "RESULT_EXCEED_DOWNLOAD_COUNT";
            case -18: return "RESULT_NOT_SUPPORTED_CONTENT_TYPE";
            case -17: return "RESULT_EXCEED_CONTENT_LENGTH_LIMIT";
            case -16: return "RESULT_OUT_OF_SERVER_STORAGE";
            case -15: return "RESULT_ESU_AUTH_FAILURE";
            case -14: return "RESULT_LOCAL_TIMEOUT";
            case -13: return "RESULT_AUTH_ERROR";
            case -12: return "RESULT_NETWORK_ERROR";
            case -11: return "RESULT_SERVER_ERROR";
            case -10: return "RESULT_NO_NETWORK_CONNECTION";
            case -9: return "RESULT_STARTED_ALREADY";
            case -8: return "RESULT_CANCELED_ALREADY";
            case -7: return "RESULT_BAD_REQUEST";
            case -6: return "RESULT_FILE_NOT_FOUND";
            case -5: return "RESULT_NO_DATA";
            case -4: return "RESULT_DB_ERROR";
            case -3: return "RESULT_BAD_ACCESS_TOKEN";
            case -2: return "RESULT_NETWORK_TIMEOUT";
            case -1: return "RESULT_ERROR";
            // Zero and 1 to 5 name success and transfer states, while the negative cases name
            // failures.
            case 0: return "RESULT_OK";
            case 1: return "RESULT_START";
            case 2: return "RESULT_PROGRESS";
            case 3: return "RESULT_STOP";
            case 4: return "RESULT_PAUSE";
            case 5: return "RESULT_CANCEL";
            default: return "RESULT_SERVER_ERROR";
        }
    }
    
    /**
     * Unlike result2str, the default keeps the number: token2str(4000) returns
     * "TOKEN_UNKNOWN(4000)". Deprecated tokens still get their names, so old codes in logs stay
     * readable.
     */
    public static String token2str(int token){
        switch(token){
            // Some returned names differ from the constant names: 1006 gives TOKEN_RESP_ESU_AUTH,
            // 1007 gives TOKEN_ERROR_TIMEOUT and 5001 gives TOKEN_SEND_PUSH. A log search should
            // use these strings.
            case 1000: return "TOKEN_RESP_GET_SERVER_INFO";
            case 1001: return "TOKEN_RESP_REGISTER_DEVICE";
            case 1002: return "TOKEN_RESP_FORCE_AUTH";
            case 1003: return "TOKEN_RESP_SPP_REG_DONE";
            case 1004: return "TOKEN_IND_INCOMING_MEDIA";
            case 1005: return "TOKEN_REQ_GET_ALL_NOTI";
            case 1006: return "TOKEN_RESP_ESU_AUTH";
            case 1007: return "TOKEN_ERROR_TIMEOUT";
            case 1008: return "TOKEN_ACTIVATE";
            case 1009: return "TOKEN_RESULT_ESU_DEAUTH";
            case 2000: return "TOKEN_REQ_SEND_MEDIA";
            case 2001: return "TOKEN_REQ_DOWNLOAD";
            case 2002: return "TOKEN_REQ_PAUSE";
            case 2003: return "TOKEN_REQ_CANCEL";
            case 2004: return "TOKEN_REQ_PAUSE_UPLOAD";
            case 2005: return "TOKEN_REQ_PAUSE_DOWNLOAD";
            case 2006: return "TOKEN_REQ_CANCEL_UPLOAD";
            case 2007: return "TOKEN_REQ_CANCEL_DOWNLOAD";
            case 2008: return "TOKEN_REQ_UPLOAD";
            case 2009: return "TOKEN_REQ_SHARE";
            case 2010: return "TOKEN_REQ_ADD_SHARE";
            case 3000: return "TOKEN_PAUSE_ALL";
            case 5001: return "TOKEN_SEND_PUSH";
            default: return "TOKEN_UNKNOWN(" + token + ")";
        }
    }
    
    /**
     * Pairs the address URI with its column names and adds a lookup of one address by row id.
     */
    public final static class Address implements AddressColumns{
        public static final Uri CONTENT_URI = Uri.parse("content://"+RShare.AUTHORITY+"/address");
        
        /**
         * Returns the address column of the row with the given id, or null when the query yields
         * no cursor or an empty one. It reads through the handler cached by RShareApplication, so
         * init must have run first.
         */
        public static String getAddress(ContentResolver cr, long id){
            Uri addressUri = ContentUris.withAppendedId(Address.CONTENT_URI, id);
            RShareDbHandler rshareDbHandler = RShareApplication.getRShareDbHandler();
            // The projection holds only ADDRESS, which is why the value is read from column index
            // 0 below.
            Cursor cs = rshareDbHandler.query(addressUri, new String[]{AddressColumns.ADDRESS}, null, null, null);
            String result = null;
            if(cs != null){
                // The cursor is closed in both branches, so neither a found row nor an empty
                // result leaves it open; an empty cursor leaves result null.
                if(cs.moveToFirst()){
                    result = cs.getString(0);
                    cs.close();
                }else{
                    cs.close();
                }
            }
            return result;
        }
    }
    
    public final static class Media implements MediaColumns{
        public static final Uri CONTENT_URI = Uri.parse("content://"+RShare.AUTHORITY+"/media");
        /**
         * Integer status codes for a media row. They are separate from the Content status codes,
         * which reuse some of the same small numbers with other meanings.
         */
        public static final int STATUS_PREPARING        = 0;
        public static final int STATUS_ON_PROGRESS      = 100;
        public static final int STATUS_DOWNLOADED       = 101;
        /**
         * STATUS_DOWNLOADED and STATUS_UPLOADED are both 101, so comparing a status against either
         * constant matches the same rows.
         */
        public static final int STATUS_UPLOADED         = 101;
        public static final int STATUS_SHARED           = 200;
        public static final int STATUS_CANCELED         = 201;
        public static final int STATUS_PAUSED           = 300;
        public static final int STATUS_UNEXPECTED_ERROR = 401;

        /**
         * Per-file rows under a media entry. Its helpers build URIs scoped to one media id, either
         * without a box or under the inbox or outbox.
         */
        public final static class Content implements ContentColumns{
            public static final Uri CONTENT_URI = Uri.parse("content://"+RShare.AUTHORITY+"/content");
            
            /**
             * Content status values are not ordered by progress: failed is -1 and deleted is 8, so
             * a range test such as status >= STATUS_COMPLETED also matches deleted rows.
             */
            public static final int STATUS_NOT_START = 0;
            public static final int STATUS_PENDING = 1;
            public static final int STATUS_ON_PROGRESS = 2;
            public static final int STATUS_COMPLETED = 3;
            public static final int STATUS_FAILED = -1;
            public static final int STATUS_DELETED = 8;
            
            public static Uri getMediaContentUri(long mediaId){
                return Uri.parse("content://"+RShare.AUTHORITY+"/media"+"/"+mediaId+"/content");
            }
            
            /**
             * The box name goes between media and the id: id 42 gives .../media/inbox/42/content,
             * and getOutboxContentUri gives .../media/outbox/42/content.
             */
            public static Uri getInboxContentUri(long mediaId){
                return Uri.parse("content://"+RShare.AUTHORITY+"/media"+"/inbox/"+mediaId+"/content");
            }
            
            public static Uri getOutboxContentUri(long mediaId){
                return Uri.parse("content://"+RShare.AUTHORITY+"/media"+"/outbox/"+mediaId+"/content");
            }
            
            
            /**
             * Pairs the chunk table URI with its columns. Its helpers scope chunk URIs to a single
             * content row or to a whole media entry.
             */
            public final static class ChunkEntry implements ChunkColumns{
                public static final Uri CONTENT_URI = Uri.parse("content://"+RShare.AUTHORITY+"/chunk");
            
                /**
                 * Content id 9 gives .../content/9/chunk, while getMediaChunkUri(9) gives
                 * .../media/9/chunk. The two differ only in the parent path segment, so passing
                 * the wrong kind of id still forms a valid URI.
                 */
                public static Uri getContentChunkUri(long contentId){
                    return Uri.parse("content://"+RShare.AUTHORITY+"/content"+"/"+contentId+"/chunk");
                }
                public static Uri getMediaChunkUri(long mediaId){
                    return Uri.parse("content://"+RShare.AUTHORITY+"/media"+"/"+mediaId+"/chunk");
                }
                
            }
        }
        
        public final static class Inbox implements MediaColumns{
            public static final Uri CONTENT_URI = Uri.withAppendedPath(Media.CONTENT_URI, "inbox");
        }
        
        public final static class Outbox implements MediaColumns{
            public static final Uri CONTENT_URI = Uri.withAppendedPath(Media.CONTENT_URI, "outbox");
        }
        
        public static final int MEDIA_BOX_ALL = 0;
        public static final int MEDIA_BOX_INBOX = 1;// received share
        public static final int MEDIA_BOX_OUTBOX = 2;// sent share
        
    }
    
    public final static class GroupInfo implements GroupColumn{
        public static final Uri CONTENT_URI = Uri.parse("content://"+RShare.AUTHORITY+"/group_info");
    }
    
    
    public final static class SendResult implements SendResultColumns{
        public static final Uri CONTENT_URI = Uri.parse("content://"+RShare.AUTHORITY+"/send_result");
    }
    
    /**
     * Points at view_contents and uses ContentsViewColumns, which merges the media and content
     * column names.
     */
    public final static class ContentsView implements ContentsViewColumns{
        public static final Uri CONTENT_URI = Uri.parse("content://"+RShare.AUTHORITY+"/view_contents");
    }
    
    public interface AddressColumns extends BaseColumns{
        public static final String ADDRESS = "address";
    }
    
   
    
    public interface SendResultColumns extends BaseColumns{
        public static final String MEDIA_ID = "media_id";
        public static final String TO_MSISDN = "to_msisdn";
        public static final String AUTH_CODE = "authCode";
        public static final String NEED_TO_SMS = "need_to_sms";
    }
    
    /**
     * Both parent interfaces declare STATUS, so a reference to ContentsViewColumns.STATUS is
     * ambiguous in Java and does not compile. M_STATUS and C_STATUS give the two status columns of
     * the view distinct names.
     */
    public interface ContentsViewColumns extends MediaColumns, ContentColumns{
        /**
         * An alias of BaseColumns._ID, so C_ID is the string "_id" rather than a separate column.
         */
        public static final String C_ID = _ID;
        public static final String M_ID = "media_id";
        public static final String M_STATUS = "media_status";
        public static final String C_STATUS = "content_status";
    }
    
    
    public interface GroupColumn extends BaseColumns{
        public static final String GROUP_ID = "group_id";
        public static final String ORS_REGION_URL = "ors_region_url";
        public static final String FOLDER_TOKEN = "folder_token";
        public static final String CONTENTS_TOKEN = "contents_token";
        public static final String PUBLIC_URL = "public_url";
    }
    
    /**
     * Constant names and column strings differ in places. MEDIA_PROGRESS_INFLIGHT is the column
     * media_progress and SEND_IMSI is sender_imsi, so SQL and projections must use the values.
     */
    public interface MediaColumns extends BaseColumns{
        @Deprecated public static final String MEDIA_DATA_STR1          = "media_data_str";
        @Deprecated public static final String MEDIA_DATA_STR2          = "media_data_str2";
        @Deprecated public static final String MEDIA_DATA_INT1          = "media_data_int1";
        @Deprecated public static final String MEDIA_DATA_INT2          = "media_data_int2";
        public static final String TO_LIST                  = "to_list";
        public static final String RECIPIENT_IDS            = "recipient_ids";
        public static final String CONTENT_COUNT            = "content_count";
        public static final String COMPLETE_COUNT           = "complete_count";
        public static final String DESCRIPTION              = "description";
        public static final String THUMB                    = "thumb";
        public static final String PREVIEW                  = "preview";
        public static final String DATE                     = "date";
        public static final String REQ_TOKEN                = "req_token";
        public static final String APP                      = "app";
        public static final String DIR                      = "dir";
        public static final String STATUS                   = "status";
        @Deprecated public static final String TX_KEY                   = "transaction_key";
        public static final String ERROR                    = "error";
        public static final String ERROR_DETAIL             = "error_detail";
        public static final String CONTENTS_TOKEN           = "contents_token";
        /**
         * Two progress columns are kept side by side, and the content rows hold a matching pair,
         * PROGRESS_INFLIGHT and PROGRESS_REAL.
         */
        public static final String MEDIA_PROGRESS_INFLIGHT  = "media_progress";
        public static final String MEDIA_PROGRESS_REAL      = "media_progress_real";
        public static final String DURATION_TIME            = "duration_time";
        public static final String SIZE                     = "size";
        public static final String CID                      = "cid";
        public static final String MEDIA_BOX                = "media_box";
        public static final String SHARE_TYPE               = "share_type";
        public static final String SEND_IMSI                = "sender_imsi";
        public static final String WEB_URL                  = "web_url";
        public static final String MULTI_UPLOAD_TYPE        = "multi_upload_type";
        public static final String GCM_TYPE                 = "gcm_type";
        public static final String NOTI_ID                  = "noti_id";
        public static final String PUSH                     = "push";
        public static final String LOCK_KEY                 = "lock_key";
        public static final String SILENCE_PUSH             = "silence_push";
        public static final String EXPIRE_DATE              = "expire_date";
        
        @Deprecated public static final String HIDDEN           = "hidden";            // fixme : use status
        @Deprecated public static final String SHARING          = "sharing";           // fixme : use status
        @Deprecated public static final String READ             = "read";              // fixme : use status
    }

    
    /**
     * Deprecated as a whole, so none of its three column names should be used in new queries.
     */
    @Deprecated
    public interface BlockColumns extends BaseColumns{
        public static final String FILTER       = "filter";
        public static final String CRITERIA     = "criteria";
        public static final String ENABLE       = "enable";
        
    }
    
    
    
    
    /**
     * The stored column names don't all match the constant names: FREQUENCE is "frequnce" and
     * PHONE_NUMBER is "phone_numbers". Queries should use the constants rather than typed-out
     * strings.
     */
    public interface RecentContactColumns extends BaseColumns{
        public static final String PHONE_NUMBER = "phone_numbers";
        public static final String LOOKUP_URI   = "lookup_uris";
        public static final String TIME_STAMP   = "time_stamp";
        public static final String FREQUENCE    = "frequnce";
        public static final String GROUP_COUNT   = "group_count";
        public static final String MEDIA_ID    = "media_id";

    }
    
    /**
     * MEDIA_ID here has the same string, "media_id", as in SendResultColumns, RecentContactColumns
     * and ContentsViewColumns.M_ID.
     */
    public interface ContentColumns extends BaseColumns{
        public static final String MEDIA_ID = "media_id";
        
        public static final String UPLOAD_KEY = "upload_key";
        public static final String THUMBNAIL_SMALL_URI = "thumbnail_small_uri";
        public static final String THUMBNAIL_URI = "thumbnail_uri";        
        public static final String CONTENT_TYPE = "content_type";
        public static final String FILE_SIZE = "file_size";

        public static final String PROGRESS_INFLIGHT = "progress";
        public static final String PROGRESS_REAL = "progress_real";
        public static final String PATH = "path";      
        public static final String CHUNK_COUNT = "chunk_count";
        public static final String CHUNK_COMPLETE_COUNT = "chunk_complete_count";
        public static final String STATUS = "status";
        public static final String PUBLIC_URL = "public_url";
        public static final String CHUNK_SIZE = "chunk_size";
        /**
         * Holds the same value, "tag", as RShare.TAG, although this one names a column.
         */
        public static final String TAG = "tag";
        /**
         * The column name is "filename" with no underscore, unlike most other multi-word columns
         * in this class.
         */
        public static final String FILE_NAME = "filename";   
        public static final String BEGIN   = "begin";
        public static final String END   = "end";

        @Deprecated public static final String CONTENT_DATA = "client_data";
        @Deprecated public static final String DIRTY = "dirty";
        @Deprecated public static final String TX_SEQ = "transaction_seq";   
    }
    
    /**
     * STATUS here is the column chunk_status rather than plain status, so a join of chunk rows
     * with content or media rows keeps all the status columns apart.
     */
    public interface ChunkColumns extends BaseColumns{
        public static final String INDEX = "chunk_index";
        public static final String CONTENT_ID = "content_id";
        public static final String BYTE_OFFSET = "byte_offset";
        public static final String BYTE_LENGTH = "byte_length";
        public static final String STATUS = "chunk_status";
        
    }
}
