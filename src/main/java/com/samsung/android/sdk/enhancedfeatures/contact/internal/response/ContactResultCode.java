/*
 * Integer result codes for contact sync: zero means success, and each failure kind has its own
 * negative value.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.response;

public class ContactResultCode {

    public final static int SYNC_SUCCESS            = 0;
    public final static int AUTH_REQUIRED           = -1;
    public final static int INTERNAL_SERVER_ERROR   = -2;
    public final static int NETWORK_NO_CONNECTION   = -3;

}
