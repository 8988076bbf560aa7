/*
 * Holds string keys for HTTP headers, query or form parameter names and path segments, plus a few
 * fixed values and mutable default image dimensions. Nothing here is computed or validated. Each
 * constant is only a literal string, so its exact spelling and case are what a caller passes on.
 * Several constants share the same string, so code that looks a key up by its value cannot tell
 * those constants apart.
 */
package com.samsung.android.sdk.ssf.common;

public class CommonServerInterface {

    public static final String APP = "app";

    /**
     * This has the same value as KEY_USER_AGENT below; both name the standard HTTP User-Agent
     * header.
     */
    public static final String AUTH_COMMON_KEY_USER_AGENT = "User-Agent";
    
    /**
     * The two names differ in case ("Access-token" against "Refresh-Token"). HTTP treats header
     * names without regard to case, but Java map keys do not, so a lookup must use these exact
     * spellings.
     */
    public static final String KEY_ACCESS_TOKEN = "Access-token";
    public static final String KEY_REFRESH_TOKEN = "Refresh-Token";

    /**
     * This is the standard HTTP Authorization header name.
     */
    public static final String KEY_AUTHORIZATION = "Authorization";


    public static final String KEY_USER_AGENT = "User-Agent";

    /**
     * The Content-Type header name is followed by three values that fit it: XML, JSON and raw
     * binary.
     */
    public static final String KEY_CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_TYPE_XML = "text/xml";
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_BINARY = "application/octet-stream";


    public static final String KEY_MUPLOAD_KEY = "muplaod_key";
    public static final String KEY_MULTIPART_COUNT = "chunk_count";

    public static final String KEY_X_UPLOAD_CONTENT_TYPE = "x-upload-content-type";


    public static final String KEY_KEYWORD = "keyword";
    public static final String KEY_SERVICE_ID = "sid";
    /**
     * appId, x-sc-appId, x-osp-appId and, further down, Appid (KEY_APP_ID) are four distinct
     * strings; appId and Appid differ only in case.
     */
    public static final String KEY_APPID = "appId";
    public static final String KEY_X_SC_APPID = "x-sc-appId";
    public static final String KEY_X_OSP_APPID = "x-osp-appId";

    public static final String KEY_X_OSP_ESU_CLIENT_VERSION = "x-osp-esuclientversion";
    public static final String KEY_CSC = "csc";
    public static final String KEY_MCC = "mcc";
    public static final String KEY_MNC = "mnc";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_IMSI = "imsi";
    /**
     * KEY_UPDATED_TIME and KEY_MODIFIED_AFTER hold the same string, so either gives the same
     * parameter name.
     */
    public static final String KEY_UPDATED_TIME = "modified_after";
    public static final String KEY_MODIFIED_AFTER = "modified_after";
    
    /**
     * This is the same string as COUNT further down.
     */
    public static final String KEY_COUNT = "count";
    public static final String KEY_APP_ID = "Appid";
    public static final String KEY_DUID = "Duid";
    /**
     * This is the standard HTTP Range header, used to ask for part of a resource.
     */
    public static final String KEY_RANGE ="Range";
    public static final String KEY_EASY_SIGNUP_ID = "easySignupID";

    public static final String KEY_TDK_API_ID = "APIID";

    public static final String KEY_START = "start";
    public static final String KEY_SIZE = "size";

    public static final String KEY_VERSION = "version";

    public static final String KEY_REQUESTER_ID = "requester_id";

    public static final String KEY_UID = "uid";

    public static final String KEY_IMAGE_META_ID = "imgs";
    public static final String KEY_THUMB = "thumb";
    /**
     * The mutable *_VALUE ints at the end of the class share these prefixes, but nothing in this
     * class ties a key to a value.
     */
    public static final String CONTENT_WIDTH = "cwidth";
    public static final String CONTENT_HEIGHT = "cheight";
    public static final String THUMBNAIL_WIDTH = "twidth";
    public static final String THUMBNAIL_HEIGHT = "theight";
    /**
     * rwidth and rheight are also the strings of PREVIEW_WIDTH and PREVIEW_HEIGHT below.
     */
    public static final String DEVICE_RESOL_WIDTH = "rwidth";
    public static final String DEVICE_RESOL_HEIGHT = "rheight";

    public static final String KEY_IMSI_TEXT = "IMSIText";
    public static final String KEY_MSISDN = "msisdn";
    public static final String KEY_PD = "pd";
    public static final String KEY_VERSION_CODE = "versionCode";
    public static final String KEY_DEVICE_ID_APPS = "deviceId";
    public static final String KEY_SDK_VER = "sdkVer";
    public static final String KEY_MOBILE_COUNTRY_CODE = "mobileCountryCode";
    public static final String KEY_COUNTY_CALLING_CODE = "countryCallingCode";
    public static final String KEY_ENC_IMEI = "encImei";

    public static final String KEY_OWNER_ID = "owner_id";

    public static final String KEY_NEED_FOLDER_TOKEN = "need_folder_token";
    public static final String KEY_MEMBER_ID = "member_id";

    public static final String KEY_ORS_TOUCH = "touch";
    public static final String KEY_ORS_EXPIRY = "expiry";
    public static final String KEY_ORS_LOCK_KEY = "lockKey";

    /**
     * access_token here is a different string from the header name KEY_ACCESS_TOKEN
     * ("Access-token").
     */
    public static final String KEY_ORS_ACCESS_TOKEN = "access_token";

    public static final String KEY_PUBLISH_URL = "publish";

    public static final String KEY_DUID_PARAM = "duid";
    public static final String KEY_CONTACT_TOKEN = "contact-token";
    public static final String KEY_TIMESTAMP = "tt";

    /**
     * This is the standard HTTP Accept header, separate from Content-Type above.
     */
    public static final String KEY_ACCEPT_CONTENT_TYPE = "Accept";

    public static final String KEY_REQUEST_TYPE = "request_type";
    public static final String KEY_TX_KEY = "tx_key";
    public static final String KEY_AUTH_CODE = "auth_code";

    /**
     * KEY_GROUP_ID_TOKEN and KEY_GROUP_ID are both "id".
     */
    public static final String KEY_GROUP_ID_TOKEN = "id";
    public static final String KEY_GUID = "guid";
    public static final String KEY_GROUP_ID = "id";


    public static final String PATH_CREATE_TNC_INFO = "createTNCInfoForEasySignup";

    public static final String PATH_GET_VERIFY_TNC = "getVerifyTNCForEasySignup";


    public static final String CATEGORIES = "categories";

    public static final String SHOP_CATEGORYID = "categoryid";
    public static final String SHOP_STICKERID = "stickerid";
    public static final String SHOP_ITEMID = "itemid";
    public static final String FREEMESSAGE = "freemessage";

    public static final String PNG = "png";

    public static final String FILE_TYPE = "filetype";
    public static final String PANEL_WIDTH = "pnwidth";
    public static final String PANEL_HEIGHT = "pnheight";
    public static final String DISPLAY_VAL = "display";
    public static final String OFFSET_VAL = "offset";

    public static final String COUNT = "count";

    public static final String LANG = "lang";
    public static final String LANG_CODE = "langcd";
    public static final String COUNTRY = "country";
    public static final String COUNTRY_CODE = "cntrycd";

    public static final String PREVIEW_WIDTH = "rwidth";
    public static final String PREVIEW_HEIGHT = "rheight";

    public static final String KEY_DELETED = "deleted";

    public static final String KEY_EXT = "ext";

    public static final String KEY_RESET = "reset";

    public static final String KEY_TX_COUNT = "tx_count";

    public static final String KEY_TX_SEQ = "tx_seq";

    public static final String KEY_TO_MULTI = "to_multi";

    public static final String KEY_REVISION = "revision";

    public static final String KEY_TOLIST = "tolist";

    public static final String KEY_GCM_ID = "gcmid";

    public static final String KEY_PHONE_NUMBER = "pn";

    public static final String KEY_GCM_PRIORITY = "gcm_priority";
    public static final String KEY_TYPE = "type";
    public static final String KEY_PUSHABLE = "push";

    public static final String KEY_SILENCE_PUSH = "silence_push";

    public static final String KEY_TAG = "tag";

    public static final String KEY_FOLDER_NAME = "folder_name";
    public static final String KEY_FOLDER_PATH = "folder_path";

    /**
     * These three keys use camelCase, unlike the snake_case keys around them, and must match that
     * spelling exactly.
     */
    public static final String KEY_REQUEST_MARKETING_AGREEMENT_ACCEPTED = "requestMarketingAgreementAccepted";
    public static final String KEY_REQUEST_PRIVACY_ACCEPTED = "requestPrivacyAccepted";
    public static final String KEY_REQUEST_TNC_ACCEPTED = "requestTNCAccepted";

    public static final String KEY_CID = "cid";

    /**
     * Unlike its neighbours, this is a complete http URL rather than a key name.
     */
    public static final String STUB_SERVER = "http://updates.example/stub/stubUpdateCheck.as";
    public static final String KEY_DID = "did";
    public static final String KEY_SVCID = "svcid";
    public static final String SEND_PUSH = "send_push";
    public static final String SALES_CODE = "sales_code";
    public static final String PRODUCT_MODEL = "product_model";

    public static final String KEY_FILE_NAME = "file_name";

    /**
     * "cc" is a different string from KEY_COUNTY_CALLING_CODE and COUNTRY_CODE above.
     */
    public static final String KEY_COUNTRY_CODE = "cc";
    public static final String KEY_EXC_MSISDN_YN= "exc_msisdn_yn";
    public static final String KEY_EXC_CHILD_YN= "exc_child_yn";
    public static final String KEY_EXC_PKG_YN = "exc_pkg_yn";

    public static final String KEY_CONTENT_COUNT = "content_count";
    public static final String KEY_CONTENT_START = "content_start";

    /**
     * These dimension values are non-final static ints. Every user of the class sees one shared
     * copy, any code can reassign them at run time, and no synchronization guards them.
     */
    public static int CONTENT_WIDTH_VALUE = 240;
    public static int CONTENT_HEIGHT_VALUE = 240;
    public static int PANEL_WIDTH_VALUE = 136;
    public static int PANEL_HEIGHT_VALUE = 136;
    public static int THUMBNAIL_WIDTH_VALUE = 120;
    public static int THUMBNAIL_HEIGHT_VALUE = 120;
    public static int PREVIEW_WIDTH_VALUE = 640;
    public static int PREVIEW_HEIGHT_VALUE = 640;
}
