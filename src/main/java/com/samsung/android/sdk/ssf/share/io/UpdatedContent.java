/*
 * Plain data holder for one updated item: updater, update kind, size, name, type and file
 * references.
 */
package com.samsung.android.sdk.ssf.share.io;

public class UpdatedContent {
    public String updater_msisdn;
    public long update_type; 

    public long size;
    public String name;
    public String content_type;

    public String original;
    public String thumbnail;
    public String big_thumbnaill;
}
