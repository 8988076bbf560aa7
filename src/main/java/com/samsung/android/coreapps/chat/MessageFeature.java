/*
 * Compile-time on/off switches for the message module. As static final booleans, branches on them
 * can be dropped by the compiler.
 */
package com.samsung.android.coreapps.chat;

public class MessageFeature
{
    /**
     * Application Module
     */
    public static final boolean PLATFORM_KEY_SIGNATURE = true;

    /**
     * Chat Module
     */
    public static final boolean FILE_TRANSFER = true;
    /**
     * Of the two auto-retry flags, retry by the message app is on and retry by the agent is off.
     */
    public static final boolean FILE_TRANSFER_AUTO_RETRY_BY_AGENT = false;
    public static final boolean FILE_TRANSFER_AUTO_RETRY_BY_MESSAGE_APP = true;
    
    public static final boolean SERVICE_DB = true;
}
