package com.samsung.android.sdk.ssf.contact.io;

/**
 * Body of the presence on/off request.
 */
public class UsePresenceRequestInfo {
}
