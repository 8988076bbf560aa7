package com.samsung.android.sdk.ssf.share.io;

/**
 * Json Response class for the create folder share items API: the folder token, the expiry times
 * and one url per requested item.
 */
public class CreateFolderShareItemsResponse {
    public String folder_token;
    public long folder_token_expired_time;
    public long content_token_expired_time;
    public URLDetail[] urls;
}
