/*
 * Holds relative service request paths as string constants, two under a contact group and two
 * under a version group.
 */
package com.samsung.android.coreapps.chat.constant;

public class ServicePath {

    // contact
    public static final String PATH_REQUEST_CHAT_ID = "fmsg/v1/contact/chatid";
    public static final String PATH_REQUEST_MSISDN = "fmsg/v1/contact/msisdn";

    // version
    public static final String PATH_KEY            = "fmsg/v1/version/key";
    public static final String PATH_PUBLIC_KEY     = "fmsg/v1/version/publickey";
}
