package com.samsung.android.sdk.ssf.contact.io;

/**
 * Body of the presence update request.
 */
public class PresenceRequestInfo {
}
