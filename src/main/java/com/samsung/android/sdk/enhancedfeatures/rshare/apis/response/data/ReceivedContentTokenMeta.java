package com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data;

/**
 * One share received by this user: its contents token, type (app name) and expiry in UTC ms.
 */
public class ReceivedContentTokenMeta {
    public String contents_token;
    public String type;
    public long expired_time;
}
