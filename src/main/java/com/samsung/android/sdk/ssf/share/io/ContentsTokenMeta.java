package com.samsung.android.sdk.ssf.share.io;

/**
 * One entry of the shared contents list: the token, the type (app name) and its expiry in UTC ms.
 */
public class ContentsTokenMeta {
    public String contents_token;
    public String type;
    public long expired_time;
}
