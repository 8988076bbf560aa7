/*
 * A public-field holder for a URL, an expiry value and an id.
 */
package com.samsung.android.sdk.ssf.share.io;

public class URLDetail {
    public String url;
    public long expired_time;
    public String id;
}
