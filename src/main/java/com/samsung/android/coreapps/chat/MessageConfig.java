/*
 * Static constants for client identity, chat retry limits, thumbnail width and contact-side
 * refresh and retry cycles.
 */
package com.samsung.android.coreapps.chat;

public class MessageConfig
{
    /**
     * Application
     */
    public static final String CID = "YOUR_CLIENT_ID"; 
    public static final String APP_ID = "YOUR_APP_ID"; 
    
    public static final String GCM_API_KEY = "YOUR_GCM_API_KEY"; 
    public static final String GCM_ID = "YOUR_GCM_SENDER_ID";

    public static final String CLIENT_NAME = "GalaxyChat";
    public static final String CLIENT_VER = "1.0.0.0";

    /**
     * Chat
     */
    public static final int MAX_AUTO_RETRY_COUNT = 5;
    /**
     * The auto-retry delay between file transfer attempts, used alongside MAX_AUTO_RETRY_COUNT.
     */
    public static final long FILE_TRANSFER_AUTO_RETRY_DELAY = 3000;
    public static final int THUMBNAIL_WIDTH_PIXELS_DEFAULT = 760;
    /**
     * Same width as the default, so XXXHDPI screens get no larger thumbnail.
     */
    public static final int THUMBNAIL_WIDTH_PIXELS_XXXHDPI = 760;

    /**
     * Contact
     */
    public static final int PUSH_IGNORE_TIME = 1000;
    public static final int MAX_MSG_CNT_FORWARD_UNREAD = 10;
    public static final long USER_DB_REFRESH_CYCLE = 600000;

    public static final long START_DELAY_LOGIN_CNT = 5;
    public static final long RETRY_TRANSACTION_CYCLE = 600000;
    public static final long GET_KEY_RETRY_POWER_MINUTE = 2;
    /**
     * 15*24*60*60*1000 = 1,296,000,000, which is fifteen days in milliseconds. The product is
     * computed in int before widening to long and stays below Integer.MAX_VALUE (2,147,483,647).
     */
    public static final long REFRESH_KEY_SET_CYCLE = 15 * 24 * 60 * 60 * 1000;

    /**
     * 24*60*60*1000 = 86,400,000, one day in milliseconds.
     */
    public static final long GET_ALL_UNREAD_MESSAGE_CYCLE = 24 * 60 * 60 * 1000;
    
    private static final String STG_CID = "YOUR_CLIENT_ID";
}
