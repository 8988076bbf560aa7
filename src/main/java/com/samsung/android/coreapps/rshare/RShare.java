/*
 * Defines the public contract for the provider at AUTHORITY: request tokens, result codes, intent
 * actions and extra keys, table URIs and column names, shared by the code that sends requests and
 * the code that reports results. token2str and result2str turn numeric codes into log labels.
 * Address.getAddress reads one address row, and the Media delete helpers remove only rows whose
 * app column is APP_MESSAGE or APP_FREEMSG. The private join helper builds the inline IN list used
 * by the list form of deleteMsgMediaByDataInt2. All state is static and final, so no call order is
 * required.
 */
package com.samsung.android.coreapps.rshare;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.samsung.android.coreapps.rshare.util.RLog;

import java.util.ArrayList;

/**
 * Every member here is static, either a constant, a helper method or a nested type, so callers
 * reach them through the class name alone.
 */
public final class RShare {

	public static final String AUTHORITY = "com.samsung.android.coreapps.rshare";

	/** service type */
	public static final int SERVICE_ID = 2;

	/**
	 * These strings are values for the Media APP column; the deleteMsgMedia helpers bind
	 * APP_MESSAGE and APP_FREEMSG as the two allowed values in their where clause.
	 */
	public static final String APP_RSHARE = "remoteshare";
	public static final String APP_MESSAGE = "app_message";
	public static final String APP_FREEMSG = "freemsg";

	/**
	 * A fully qualified action string; senders and receivers must use exactly this text to match.
	 */
	public static final String ACTION_SEND_SMS = "com.samsung.android.coreapps.rshare.intent.ACTION_SEND_SMS";
	/** share code */
	public static final int SHARE_CODE = 3; 


	//=================== Tokens & Result Codes =============
	/** RI<->SC */
	@Deprecated
	public static final int TOKEN_RESP_GET_SERVER_INFO = 1000;
	/**
	 * Deprecated tokens keep their values and still have labels in token2str, so old log lines
	 * stay readable.
	 */
	@Deprecated
	public static final int TOKEN_RESP_REGISTER_DEVICE = 1001;
	@Deprecated
	public static final int TOKEN_RESP_FORCE_AUTH      = 1002;
	@Deprecated
	public static final int TOKEN_RESP_SPP_REG_DONE    = 1003;

	/**
	 * Token values in one class must stay distinct, because token2str uses them as case labels and
	 * duplicate labels in a switch fail to compile.
	 */
	public static final int TOKEN_IND_INCOMING_MEDIA   = 1004;
	public static final int TOKEN_REQ_GET_ALL_NOTI     = 1005;
	public static final int TOKEN_RESULT_ESU_AUTH      = 1006;
	public static final int TOKEN_TIMEOUT          = 1007;
	@Deprecated
	public static final int TOKEN_ACTIVATE         = 1008;
	public static final int TOKEN_RESULT_ESU_DEAUTH = 1009;


	/** UI<->SC */
	@Deprecated
	public static final int TOKEN_REQ_SEND_MEDIA      = 2000;
	/**
	 * Request tokens are grouped by range under the "UI<->SC" comment: 2000s for per-media
	 * requests, 3000s for bulk actions, 4000s for removals and 5000s for info and push.
	 */
	public static final int TOKEN_REQ_DOWNLOAD        = 2001;
	@Deprecated
	public static final int TOKEN_REQ_PAUSE           = 2002;
	@Deprecated
	public static final int TOKEN_REQ_CANCEL          = 2003;
	public static final int TOKEN_REQ_PAUSE_UPLOAD    = 2004;
	public static final int TOKEN_REQ_PAUSE_DOWNLOAD  = 2005;
	public static final int TOKEN_REQ_CANCEL_UPLOAD   = 2006;
	public static final int TOKEN_REQ_CANCEL_DOWNLOAD = 2007;



	/**
	 * token2str has cases for TOKEN_REQ_UPLOAD and TOKEN_REQ_SHARE only; the later tokens from
	 * 2010 onward fall to its default branch.
	 */
	public static final int TOKEN_REQ_UPLOAD          = 2008;
	public static final int TOKEN_REQ_SHARE           = 2009;
	public static final int TOKEN_REQ_ADD_SHARE       = 2010;
	public static final int TOKEN_REQ_RESUME_UPLOAD   = 2011;
	public static final int TOKEN_REQ_RESUME_DOWNLOAD = 2012;
	public static final int TOKEN_REQ_SHARE_CODE_UPLOAD = 2013;
	public static final int TOKEN_REQ_RESUME_SHARE_CODE_UPLOAD = 2014;
	public static final int TOKEN_REQ_EM_UPLOAD = 2015;
	public static final int TOKEN_REQ_GENERATE_CODE = 2016;
	public static final int TOKEN_REQ_CODE_SHARE = 2017;
	public static final int TOKEN_REQ_REGENERATE_CODE = 2018;

	/**
	 * Bulk tokens act on all transfers; token2str labels TOKEN_PAUSE_ALL but not TOKEN_CANCEL_ALL,
	 * which prints as "TOKEN_UNKNOWN(3001)".
	 */
	public static final int TOKEN_PAUSE_ALL          = 3000;
	public static final int TOKEN_CANCEL_ALL         = 3001;


	public static final int TOKEN_REQ_REMOVE_DIRECTORY     = 4000; 
	public static final int TOKEN_REQ_REMOVED_SHARE_PUSH     = 4002;

	public static final int TOKEN_REQ_DELETE_SHARE_CODE     = 4003;

	/**
	 * Neither 5000-range token is the same as a result code: tokens say what to do, and RESULT_
	 * values say how it went.
	 */
	public static final int TOKEN_REQ_GET_SHARED_CONTENTS_INFO = 5000;
	public static final int TOKEN_REQ_SEND_PUSH = 5001; 

	// synchronous error
	public static final int RESULT_ERROR                 = -1;   // something wrong
	/**
	 * Synchronous errors are negative, so most failures can be detected with result < 0, but see
	 * RESULT_EXCEED_DEVICE_MEMORY below for a positive error code.
	 */
	public static final int RESULT_NETWORK_TIMEOUT       = -2;
	public static final int RESULT_BAD_ACCESS_TOKEN      = -3;
	public static final int RESULT_DB_ERROR              = -4;
	@Deprecated
	public static final int RESULT_NO_DATA               = -5;
	public static final int RESULT_FILE_NOT_FOUND        = -6;

	public static final int RESULT_BAD_REQUEST           = -7;

	public static final int RESULT_CANCELED_ALREADY      = -8;
	public static final int RESULT_STARTED_ALREADY       = -9;
	/** no network connection */
	public static final int RESULT_NO_NETWORK_CONNECTION = -10;
	public static final int RESULT_SERVER_ERROR          = -11;
	public static final int RESULT_NETWORK_ERROR         = -12;
	public static final int RESULT_AUTH_ERROR            = -13;
	public static final int RESULT_LOCAL_TIMEOUT         = -14;

	/**
	 * The codes from -15 through -26 each have a case in result2str, including the deprecated
	 * ones.
	 */
	public static final int RESULT_ESU_AUTH_FAILURE      = -15;

	@Deprecated
	public static final int RESULT_OUT_OF_SERVER_STORAGE = -16;  // out of server storage
	public static final int RESULT_EXCEED_CONTENT_LENGTH_LIMIT = -17;  // content size is over the limit
	public static final int RESULT_NOT_SUPPORTED_CONTENT_TYPE = -18; // if content type is not supported
	public static final int RESULT_EXCEED_DOWNLOAD_COUNT = -19;  // download count exceeded
	public static final int RESULT_EXCEED_DAILY_UPLOAD_SIZE_LIMIT = -20; // daily upload size exceeded
	public static final int RESULT_FILE_INVALID = -21;
	@Deprecated
	public static final int RESULT_INVALID_QUATA_TIMESTAMP = -22;
	public static final int RESULT_INVALID_DOWNLOAD_PATH = -23;
	public static final int RESULT_EXCEED_DAILY_UPLOAD_COUNT_LIMIT = -24; // daily upload count exceeded
	public static final int RESULT_EXCEED_DOWNLOAD_COUNT_AT_SAME_TIME = -25; //download count at the same time exceeded
	/**
	 * result2str prints this code as "RC_RENAME_FAIL", not with the RESULT_ prefix, so search logs
	 * for that label.
	 */
	public static final int RESULT_RENAME_FAIL = -26;
	

	/**
	 * These codes are declared out of numeric order, and result2str has no case for them or for
	 * -30 and -31, so result2str(-35) returns "".
	 */
	public static final int RESULT_WRONG_CONTACT_NUMBER = -35;
	public static final int RESULT_PUBLIC_TOKEN_INVALID = -40;
	public static final int RESULT_NO_CONTENTS = -41;
	public static final int RESULT_NO_PERMISSION = -39;
	public static final int RESULT_RESOURCE_DOESNOT_EXIST = -38;

	/** file I/O error */
	public static final int RESULT_FILE_IO_ERROR = -30;

	/**
	 * Negative like the other synchronous errors, and absent from result2str.
	 */
	public static final int RESULT_ORS_CLOSE_CONNECTION = -31;

	/**
	 * This error code is positive (6) and sits among the asynchronous states 0..5 and 7, so a sign
	 * test alone does not separate errors from progress states.
	 */
	public static final int RESULT_EXCEED_DEVICE_MEMORY = 6;
	
	/** asynchronous resultcode*/
	public static final int RESULT_OK        = 0;
	
	/**
	 * RESULT_SHARE_OK (7) has no case in result2str, which returns "" for it.
	 */
	public static final int RESULT_SHARE_OK  = 7;   
	/**
	 * Asynchronous states run from RESULT_START (1) to RESULT_CANCEL (5), with RESULT_OK as 0.
	 */
	public static final int RESULT_START    = 1;
	public static final int RESULT_PROGRESS = 2;
	public static final int RESULT_STOP     = 3;
	public static final int RESULT_PAUSE    = 4;
	public static final int RESULT_CANCEL   = 5;


	// error tokens
	public static final int TRIGGER_PERMISSION_DENY_SEND     = 26;
	public static final int TRIGGER_PERMISSION_DENY_DOWNLOAD = 27;



	/**
	 * NO_NETWORK has the same value as RESULT_ERROR (-1) and WIFI_ONLY the same as RESULT_START
	 * (1); compare them only against values from the same group.
	 */
	public static final int NO_NETWORK = -1;
	public static final int WIFI_ONLY = 1;

	/**
	 * Pause reasons; 1 and 2 overlap other constant groups, so keep them in their own field or
	 * extra.
	 */
	public static final int PAUSED_BY_NETWORK = 1;
	public static final int PAUSED_BY_USER    = 2;

	public static final String STATUS_WAITING = "Waiting";

	public static final int BADGE_STATUS_OFF = 0;

	/**
	 * Ordered levels from 0 to 2; QUATA_FREE is 0, so an int that was never set reads as free.
	 */
	public static final int QUATA_FREE			  = 0;
	public static final int QUATA_EXCEED_LIMIT_ONE_TIME = 1;
	public static final int QUATA_EXCEED_LIMIT_ONE_DAY  = 2;

	public static final String EXTRA_QUATA_STATUS = "quata_status";

	/**
	 * Extra keys are the literal strings put into intents; renaming a constant is safe, but
	 * changing its value breaks any peer that uses the old string.
	 */
	public static final String EXTRA_REQUEST_TYPE = "extra_request_type";
	public static final String EXTRA_REQ   = "extra_req";
	public static final String EXTRA_TRIGGER = "extra_trigger";
	public static final String EXTRA_ERROR_CODE = "extra_error_code";
	public static final String EXTRA_ERROR_MESSAGE= "extra_error_message";
	public static final String EXTRA_ERROR_DETAIL= "extra_error_detail";
	public static final String EXTRA_START_ID   = "extra_start_id";
	public static final String EXTRA_MEDIA_DATA_STR = "extra_media_data_str";
	public static final String EXTRA_MEDIA_DATA_INT1 = "extra_media_data1";
	public static final String EXTRA_MEDIA_DATA_INT2 = "extra_media_data2";
	/**
	 * The key string "media_id" is the same as the MEDIA_ID column names in RecentContactColumns
	 * and ContentColumns, so one literal serves as both an extra key and a column name.
	 */
	public static final String EXTRA_MEDIA_ID = "media_id";

	public static final String EXTRA_MEDIA_URI = "extra_media_uri";
	public static final String EXTRA_MEDIA_SIZE = "extra_media_size";

	/**
	 * This key and EXTRA_MEDIA_ID have no "extra_" prefix in their string value, unlike most keys
	 * here.
	 */
	public static final String EXTRA_EXPIRE_TIME   = "expire_time"; 
	public static final String EXTRA_CONTENTS_TOKEN    = "extra_contents_token";
	public static final String EXTRA_CONTENT_ID_LIST    = "extra_content_id_list";

	public static final String EXTRA_APP_NAME    = "extra_app_name";

	public static final String EXTRA_SERVICE_ID = "extra_service_id";
	public static final String EXTRA_APP_LIST    = "extra_app_list";
	public static final String EXTRA_SHARE_CODE = "extra_share_code";
	public static final String EXTRA_SHARE_CODE_URL = "extra_share_code_url";

	/**
	 * Key under which a caller's callback is passed in an intent.
	 */
	public static final String EXTRA_CLIENT_CALLBACK = "extra_client_callback";

	// for progress
	public static final String EXTRA_PROGRESS_FILE_NAME     = "extra_progress_file_name";
	public static final String EXTRA_PROGRESS_FILE_COUNT    = "extra_progress_file_count";
	public static final String EXTRA_PROGRESS_TOTAL_FILE_COUNT    = "extra_progress_total_file_count";
	public static final String EXTRA_PROGRESS_CONTENT_DATA = "extra_progress_content_data";

	public static final String EXTRA_PROGRESS_TOTAL_DOWNLOAD_LENGTH = "extra_progress_total_download_length";
	public static final String EXTRA_PROGRESS_TOTAL_DOWNLOAD_BYTES = "extra_progress_total_download_bytes";

	public static final String EXTRA_PROGRESS_MEDIA_BYTES = "extra_progress_media_bytes";

	public static final String EXTRA_PROGRESS_TOTAL_FILE_LENGTH = "extra_progress_total_file_length";
	/**
	 * The key value is "extra_progress_byte", which does not follow the constant's name, so always
	 * use the constant rather than the literal.
	 */
	public static final String EXTRA_PROGRESS_FILE_BYTES    = "extra_progress_byte";

	public static final String EXTRA_WIFI_AVAILABLE = "extra_wifi_available";

	/**
	 * This action sits under a "simpleshare" namespace, unlike the "intent" namespace of the other
	 * ACTION_ strings.
	 */
	public static final String INTENT_ACTION_TRIGGER_SERVICE = "com.samsung.android.coreapps.rshare.simpleshare.ActionTriggerService";

	public static final String ACTION_GET_ALL_NOTI = "com.samsung.android.coreapps.rshare.intent.ACTION_GET_ALL_NOTI";
	/** Action intent name for incoming media*/
	public static final String ACTION_INCOMING_NEW_MEDIA = "com.samsung.android.coreapps.rshare.intent.ACTION_INCOMING_NEW_MEDIA";
	public static final String ACTION_INCOMING_MESSAGE_MEDIA = "com.samsung.android.coreapps.rshare.intent.ACTION_INCOMING_MESSAGE_MEDIA";
	public static final String ACTION_INCOMING_SHARE_MEDIA = "com.samsung.android.coreapps.rshare.intent.ACTION_INCOMING_SHARE_MEDIA";
	public static final String ACTION_NOTI = "com.samsung.android.coreapps.rshare.intent.ACTION_NOTI";

	/**
	 * Both result actions use the easysignup namespace instead of this class's rshare namespace.
	 */
	public static final String ACTION_RESULT_ESU_LOGIN = "com.samsung.android.coreapps.easysignup.ACTION_LOGIN_RESULT";

	public static final String ACTION_RESULT_ESU_DEAUTH = "com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT";


	/** package name of Simplesharing*/
	public static final String APP_SIMPLESHARING_PACKAGE_NAME = "com.samsung.android.app.simplesharing";

	// share type
	public static final int SIMPLE_SHARING = 0;
	/**
	 * Share type values 0 and 1.
	 */
	public static final int SIMPLE_SHARING_SDK = 1;
	/**
	 * Both durations are 0.
	 */
	public static final long DEFAULT_DURAION_TIME = 0;
	public static final long SHARE_CODE_DURATION_TIME = 0;

	//on Circle Service ID
	public static final int SERVICE_ID_ONCIRCLE = 5;



	/**
	 * The log tag, used by deleteMsgMediaByDataInt2(ContentResolver, int) when it logs a caught
	 * IllegalArgumentException.
	 */
	private static final String TAG = RShare.class.getSimpleName();


	/**
	 * Maps a token to a log label through a switch; any value without a case goes to the default
	 * branch, so the method never returns null.
	 */
	public static String token2str(int token) {
		String str;
		switch (token) {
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
		case TOKEN_IND_INCOMING_MEDIA:
			str = "TOKEN_IND_INCOMING_MEDIA";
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
		case TOKEN_REQ_UPLOAD:
			str = "TOKEN_REQ_UPLOAD";
			break;
		case TOKEN_REQ_SHARE:
			str = "TOKEN_REQ_SHARE";
			break;        
		case TOKEN_PAUSE_ALL:
			str = "TOKEN_PAUSE_ALL";
			break;
		case TOKEN_REQ_GET_ALL_NOTI:
			str = "TOKEN_REQ_GET_ALL_NOTI";
			break;  
		case TOKEN_RESULT_ESU_AUTH:
			// Labels are fixed strings that do not always equal the constant's name: this case
			// prints "TOKEN_RESP_ESU_AUTH", TOKEN_REQ_SEND_PUSH prints "TOKEN_SEND_PUSH" and
			// TOKEN_TIMEOUT prints "TOKEN_ERROR_TIMEOUT".
			str = "TOKEN_RESP_ESU_AUTH";
			break;     
		case TOKEN_REQ_SEND_PUSH:
			str = "TOKEN_SEND_PUSH";
			break;         
		case TOKEN_TIMEOUT:
			str = "TOKEN_ERROR_TIMEOUT";
			break;
		case TOKEN_ACTIVATE:
			str = "TOKEN_ACTIVATE";
			break;  
		case TOKEN_RESULT_ESU_DEAUTH:
			str = "TOKEN_RESULT_ESU_DEAUTH";
			break;   
		default:
			// Unknown tokens keep their number, so token2str(2013) returns "TOKEN_UNKNOWN(2013)".
			str = "TOKEN_UNKNOWN(" + token + ")";
			break;
		}

		return str;
	}
	/**
	 * joins the ids as a comma-separated list of quoted values
	 */
	private static String join(ArrayList<Long> contentIds) {

		// Builds the list by appending each value wrapped in single quotes; the for-each loop
		// unboxes every Long, so a null element throws NullPointerException.
		StringBuilder sb = new StringBuilder();

		// The separator starts empty and becomes ", " after the first item, so there is no leading
		// comma: [5, 9] gives "'5', '9'" and an empty list gives "".
		String loopDelim = "";
		for(long s : contentIds) {    

			sb.append(loopDelim);
			sb.append('\'');
			sb.append(s);
			sb.append('\'');            

			loopDelim = ", ";
		}

		return sb.toString();
	}

	/**
	 * Maps a result code to its label; codes without a case, such as RESULT_SHARE_OK or
	 * RESULT_FILE_IO_ERROR, return "".
	 */
	public static String result2str(int result) {
		String str;
		switch (result) {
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
			str = "RC_RENAME_FAIL";
			break;
		case RESULT_OK:
			str = "RESULT_OK";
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
		default:
			// An empty string, not a placeholder with the number, so log the raw code alongside
			// the label to keep unknown results traceable.
			str = "";
			break;
		}		
		return str;
	}


	public static final class AppUsageStats implements AppUsageStatsColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/app_usage_stats");
	}

	public interface AppUsageStatsColumns extends BaseColumns {
		/**
		 * The column string is "packge_name" as written, so queries must use this constant rather
		 * than a typed name.
		 */
		public static final String PACKAGE_NAME = "packge_name";
		public static final String LASTTIMESTAMP = "last_time_stamp";
		public static final String LAUNCHCOUNT = "launch_count";
	}


	/**
	 * Two URIs over the same path: the base list and a "/group" sub-path beneath it.
	 */
	public static final class RecentShareContact implements RecentContactColumns {
		public final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/recent_share_contacts");
		public final static Uri GROUP_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/recent_share_contacts/group");
	}

	public interface RecentContactColumns extends BaseColumns {
		/**
		 * The stored column name is "frequnce", so reference it only through FREQUENCE.
		 */
		public static final String FREQUENCE = "frequnce";
		public static final String TIME_STAMP = "time_stamp";
		public static final String MEDIA_ID = "media_id";
		public static final String PHONE_NUMBER = "phone_numbers";
		public static final String LOOKUP_URI = "lookup_uris";
		public static final String GROUP_COUNT = "group_count";
		public static final String GROUP_IMAGE = "group_image";
	}	




	/**
	 * Holds the one address column, plus _ID and _COUNT inherited from BaseColumns.
	 */
	public interface AddressColumns extends BaseColumns {
		/**
		 * address column
		 */
		public static final String ADDRESS = "address";        
	}

	public static final class Address implements AddressColumns {
		public final static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/address");

		/**
		 * Returns the ADDRESS of row id, or null when the resolver returns no cursor or the cursor
		 * has no rows.
		 */
		public static String getAddress(ContentResolver cr, long id) {
			String address = null;
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, id);
			// ADDRESS is the only column in the projection, which is why the read below can use
			// index 0.
			String[] projection = {ADDRESS};
			Cursor cs = cr.query(uri, projection, null, null, null);
			if (cs != null) {
				// The cursor is closed on both the empty and the found branch, and only the first
				// row is read if more match.
				if (!cs.moveToFirst()) {
					cs.close();
				} else {
					address = cs.getString(0);
					cs.close();
				}
			}	
			return address;
		}
	}

	/**
	 * MediaColumns define basic column values of Media Table
	 */
	public interface MediaColumns extends BaseColumns {
		/**
		 * application sharing the media
		 */
		public static final String APP = "app";

		/**
		 * caller sharing the media
		 */
		public static final String CID = "cid";

		/**
		 * share type of the media
		 */
		public static final String SHARE_TYPE = "share_type";

		/**
		 * sender imsi
		 */
		public static final String SEND_IMSI = "sender_imsi";

		/**
		 * recipient list
		 */
		public static final String TO_LIST = "to_list";


		/**
		 * recipient ids
		 */
		public static final String RECIPIENT_IDS = "recipient_ids";

		/**
		 * for file path
		 */
		public static final String DIR = "dir";

		/**
		 * expired date of media
		 */
		public static final String EXPIRE_DATE = "expire_date";

		/**
		 * preview path for client thumbnail
		 */
		public static final String PREVIEW = "preview";


		/**
		 * status of the media
		 */
		public static final String STATUS = "status";


		/**
		 * the number of contents belong to the media
		 */
		public static final String CONTENT_COUNT = "content_cnt";

		/**
		 * token for checking media
		 */
		public static final String TOKEN = "token";

		/**
		 * total data size of media
		 */
		public static final String SIZE = "size";

		/**
		 * state of inbox or outbox
		 */
		public static final String MEDIA_BOX = "media_box";

		/**
		 * time stamp of media creation
		 */
		public static final String DATE = "date";

		/**
		 * error of the media
		 */
		public static final String ERROR = "error";

		/**
		 * for mms app
		 */
		public static final String MEDIA_DATA_STR1 = "media_data_str";


		public static final String MEDIA_DATA_STR2 = "media_data_str2";
		/**
		 * for mms app
		 */
		public static final String MEDIA_DATA_INT1 = "media_data_int1";

		/**
		 * for mms app
		 */
		public static final String MEDIA_DATA_INT2 = "media_data_int2";

		/**
		 * Media progress
		 */
		public static final String MEDIA_PROGRESS_INFLIGHT = "media_progress";

		/**
		 * Media progress
		 */
		public static final String MEDIA_PROGRESS_REAL = "media_progress_real";

		/**
		 * badge status of the media
		 */
		public static final String BADGE_STATUS = "badge_status";

		public static final String SHARE_CODE = "share_code";
		public static final String SHARE_CODE_URL = "share_code_url";
		public static final String SHARE_CODE_EXPIRE_DATE = "share_code_expire_date";
		public static final String SHARE_ID = "share_id";

	}


	/** 
	 * Media table<br> 
	 */
	public static final class Media implements MediaColumns {
		/**
		 * Statuses are compared by equality; the numbers do not follow one progression, for
		 * example CANCELED (201) lies between SHARED (200) and PAUSED (300).
		 */
		public static final int STATUS_PREPARING  = 0;  // default
		public static final int STATUS_ON_PROGRESS = 100; // Upload : Uploading Contents one by one Download : Receiving Contents one by one
		/** 
		 * media status when upload or download is finished in all contents one task
		 */
		public static final int STATUS_DOWNLOADED = 101;        
		/**
		 * UPLOADED has the same value as DOWNLOADED (101), so a stored status cannot tell the
		 * direction, and the two cannot both be case labels in one switch.
		 */
		public static final int STATUS_UPLOADED = STATUS_DOWNLOADED;
		public static final int STATUS_SHARED = 200;
		public static final int STATUS_PAUSED = 300;
		public static final int STATUS_CANCELED = 201;
		public static final int STATUS_UNSHARED = 600;
		public static final int STATUS_UNEXPECTED_UNSHARE_ERROR = 601;

		@Deprecated
		public static final int STATUS_UNEXPECTED_ERROR = 401;

		/**
		 * MEDIA_BOX_ALL is 0, with inbox at 1 and outbox at 2.
		 */
		public static final int MEDIA_BOX_ALL = 0;
		public static final int MEDIA_BOX_INBOX = 1;
		public static final int MEDIA_BOX_OUTBOX = 2;

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/media");

		public static Uri getSendResultUri(long mediaId) {
			return Uri.parse("content://" + AUTHORITY + "/media/" + mediaId + "/send_result");
		}

		/**
		 * Deletes row id only if its app is one of the two message apps and returns the count the
		 * provider reports, so a row with app "remoteshare" is left alone and 0 comes back.
		 */
		public static int deleteMsgMedia(ContentResolver cr, long id) {
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, id);
			// The two ? placeholders bind to args in order: APP_MESSAGE, then APP_FREEMSG.
			String where = "app IN (?,?)";
			String[] args = {APP_MESSAGE, RShare.APP_FREEMSG};
			int deleted = cr.delete(uri, where, args);
			return deleted;
		}

		/**
		 * Deletes every message-app row whose MEDIA_DATA_INT2 equals data_int2.
		 */
		public static int deleteMsgMediaByDataInt2(ContentResolver cr, int data_int2) {
			// Stays at -1 only when the provider throws IllegalArgumentException, which is caught
			// and logged; other exceptions propagate.
			int deleted = -1;
			String where = "app IN (?,?) AND " + MediaColumns.MEDIA_DATA_INT2 + " = ?" ;
			// The int is bound as a string because selection args are a String array; 17 is passed
			// as "17".
			String[] args = {APP_MESSAGE, RShare.APP_FREEMSG, Integer.toString(data_int2)};
			try {
				deleted = cr.delete(CONTENT_URI, where, args);
			} catch (IllegalArgumentException e) {
				RLog.e(Log.getStackTraceString(e), TAG);
			}
			return deleted;
		}

		/**
		 * deletes message media whose data_int2 is one of the given ids
		 */
		public static int deleteMsgMediaByDataInt2(ContentResolver cr, final ArrayList<Long> ids) {
			// Unlike the single-value form, the ids are written into the SQL text by join instead
			// of being bound, and only the two app names are bound as args.
			StringBuilder where = new StringBuilder();
			where.append(MediaColumns.APP);
			where.append(" IN (?,?) AND ");
			where.append(MediaColumns.MEDIA_DATA_INT2);
			// A null or empty list returns 0 before any provider call, so an empty IN () clause is
			// never built.
			if (ids != null && !ids.isEmpty()) {
				where.append(" IN (");
				String list = join(ids);
				where.append(list);
				where.append(")");
			} else {
				return 0;
			}
			// For ids [3, 7] the where clause becomes "app IN (?,?) AND media_data_int2 IN ('3',
			// '7')", with these two values filling the ?s.
			String[] args = {APP_MESSAGE, RShare.APP_FREEMSG};
			// No try/catch here, so an IllegalArgumentException from the provider reaches the
			// caller instead of turning into -1.
			return cr.delete(CONTENT_URI, where.toString(), args);
		}

		/**
		 * outbox of message
		 */
		public static final class Outbox implements MediaColumns {
			/**
			 * The content:// style URL for this table
			 */
			public static final Uri CONTENT_URI = Uri.withAppendedPath(Media.CONTENT_URI, "outbox");
		}

		/**
		 * inbox of message
		 *
		 */
		public static final class Inbox implements MediaColumns {
			/**
			 * The content:// style URL for this table
			 */
			public static final Uri CONTENT_URI = Uri.withAppendedPath(Media.CONTENT_URI, "inbox");
		}

		/**
		 * Although nested in Media, its CONTENT_URI is the top-level /content path, not a sub-path
		 * of /media.
		 */
		public static final class Content implements ContentColumns {

			public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/content");

			/**
			 * content status when upload or download is not started in all contents
			 */
			public static final int STATUS_NOT_START  = 0;
			/**
			 * content status when upload or download is pending
			 */
			public static final int STATUS_PENDING  = 1;
			/**
			 * content status when upload or download is progressing
			 */
			public static final int STATUS_ON_PROGRESS = 2; // Upload : Uploading One of Contents Download : Receiving One of Contents 
			/**
			 * content status when upload or download is finished
			 */
			public static final int STATUS_COMPLETED = 3;
			/**
			 * content status when upload or download is failed.
			 */
			public static final int STATUS_FAILED = -1;
			/**
			 * content status when content is deleted
			 */
			public static final int STATUS_DELETED = 4;

			/**
			 * get URI of the contents belong to one media
			 */
			public static Uri getMediaContentUri(long mediaId) {
				return Uri.parse("content://" + AUTHORITY + "/" + "media/" + mediaId + "/" + "content");
			}

			/**
			 * get URI of the contents belong to one media in inbox
			 */
			public static Uri getInboxContentUri(long mediaId) {
				return Uri.parse("content://" + AUTHORITY + "/" + "media/inbox/" + mediaId + "/" + "content");
			}

			/**
			 * get URI of the contents belong to one media in outbox
			 */
			public static Uri getOutboxContentUri(long mediaId) {
				// Same shape as the inbox URI, with "outbox" in place of "inbox".
				return Uri.parse("content://" + AUTHORITY + "/" + "media/outbox/" + mediaId + "/" + "content");
			}
		}
	}

	/**ContentColumns define basic column values of Content Table*/
	public static interface ContentColumns extends BaseColumns {
		/**
		 * STATUS and MEDIA_ID share their strings, "status" and "media_id", with
		 * MediaColumns.STATUS and the EXTRA_MEDIA_ID key.
		 */
		public static final String CONTENT_TYPE = "content_type";
		public static final String STATUS       = "status";
		public static final String MEDIA_ID     = "media_id";
		public static final String LOCAL_FILE   = "local_file";
		public static final String REMOTE_URI   = "remote_uri";
		public static final String FILE_NAME    = "filename";
		public static final String FILE_SIZE    = "file_size";
		public static final String CHUNK_SIZE   = "chunk_size";
		public static final String PROGRESS_INFLIGHT = "progress";
		public static final String THUMBNAIL_URI = "thumbnail_uri";
		public static final String THUMBNAIL_SMALL_URI = "thumbnail_small_uri";
	}

	/** View of media contents */
	public static final class ContentsView implements ContentsViewColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/view_contents");
	}

	/** Projection will be Media + Content, <br> and renames of column names are necessary for the column names duplicated*/
	public static interface ContentsViewColumns extends MediaColumns, ContentColumns {
		/**
		 * This interface inherits STATUS from both MediaColumns and ContentColumns, so an
		 * unqualified STATUS used through it is ambiguous and will not compile; use C_STATUS or
		 * M_STATUS instead.
		 */
		public static final String C_STATUS        = "content_status"; // Content.STATUS
		public static final String M_STATUS        = "media_status";  // Media.STATUS
		/**
		 * The value "media_id" is the same string as ContentColumns.MEDIA_ID.
		 */
		public static final String M_ID = "media_id";
		/**
		 * The value "_id" is the same as BaseColumns._ID, so in the view _id names the content
		 * row.
		 */
		public static final String C_ID = "_id";
	} 
}
