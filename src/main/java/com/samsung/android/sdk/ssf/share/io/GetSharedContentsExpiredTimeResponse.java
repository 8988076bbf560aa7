package com.samsung.android.sdk.ssf.share.io;

/**
 * Json Response class for the shared contents expiry check API.
 */
public class GetSharedContentsExpiredTimeResponse {
    public long content_token_expired_time;
    public URLDetail[] urls;
}
