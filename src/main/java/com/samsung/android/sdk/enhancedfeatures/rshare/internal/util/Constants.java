/*
 * Integer codes shared across the share module: TOKEN_RESPONSE_* values run from 1 to 14 and tag
 * kinds of responses (share, download, content list and content info, with success, error and
 * progress variants), while API_TYPE_* values run from 101 to 117 and tag server API calls.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

/**
 * Fields of an interface are implicitly public static final, so these act as plain constants.
 */
public interface Constants {
    public int TOKEN_RESPONSE_SHARE = 1;
    public int TOKEN_RESPONSE_DOWNLOAD = 2;
    public int TOKEN_RESPONSE_CONTENT_LIST = 3;
    public int TOKEN_RESPONSE_CONTENT_INFO = 4;
    public int TOKEN_RESPONSE_SHARE_SUCCESS = 5;
    public int TOKEN_RESPONSE_SHARE_ERROR = 6;
    public int TOKEN_RESPONSE_SHARE_PROGRESS = 7;
    public int TOKEN_RESPONSE_CONTENT_LIST_SUCCESS = 8;
    public int TOKEN_RESPONSE_CONTENT_INFO_SUCCESS = 9;
    public int TOKEN_RESPONSE_CONTENT_LIST_ERROR = 10;
    public int TOKEN_RESPONSE_CONTENT_INFO_ERROR = 11;
    public int TOKEN_RESPONSE_DOWNLOAD_SUCCESS = 12;
    public int TOKEN_RESPONSE_DOWNLOAD_ERROR = 13;
    public int TOKEN_RESPONSE_DOWNLOAD_PROGRESS = 14;

    /**
     * This block starts at 101, so API types never collide with the response tokens above.
     */
    public int API_TYPE_CONTENT_LIST = 101;
    public int API_TYPE_CONTENT_INFO = 102;
    public int API_TYPE_CONTENT_CHANGE_INFO = 103;
    public int API_TYPE_UNSHARE_CONTENTS= 104;
    public int API_TYPE_DELETE_CONTENTS = 105;
    public int API_TYPE_FILE_INFO_PUBLIC = 106;
    public int API_TYPE_DOWNLOAD_FILE_PUBLIC = 107;
    public int API_TYPE_SHARE_CONTENTS = 108;
    public int API_TYPE_DOWNLOAD_CONTENTS = 109;
    public int API_TYPE_SERVER_TIMESTAMP = 110;
    public int API_TYPE_FOLDER_INFO= 111;
    public int API_TYPE_MESSAGE_SHARE = 112;
    public int API_TYPE_DELETE_CONTENTS_FOLDER = 113;
    public int API_TYPE_FOLDER_TOKEN = 114;
    public int API_TYPE_TOUCH_OBJECT = 115;
    public int API_TYPE_LOCK_OBJECT = 116;
    public int API_TYPE_UNLOCK_OBJECT = 117;

}
