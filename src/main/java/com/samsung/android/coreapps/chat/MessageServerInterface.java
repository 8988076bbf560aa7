/*
 * Holds server endpoint paths, each relative, with no leading slash, under the shared fmsg/v1
 * prefix.
 */
package com.samsung.android.coreapps.chat;

public class MessageServerInterface {
    public static final String PATH_REQUEST_CHAT_ID = "fmsg/v1/contact/chatid";
    public static final String PATH_REQUEST_MSISDN = "fmsg/v1/contact/msisdn";
    public static final String PATH_KEY = "fmsg/v1/version/key";
}
