package com.samsung.android.sdk.ssf.share.io;

/**
 * Body of the create folder share items request: the ids of the items to get urls for.
 */
public class CreateFolderShareItemsRequest {
    public String[] url_ids;
}
