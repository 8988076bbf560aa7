/*
 * Result describing one listed item: titles (starting as an empty list), id, thumbnail and preview
 * URLs, count, expiry time, version, file size and panel URL.
 */
package com.samsung.android.sdk.ssf.shop.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.ArrayList;

public class ItemList extends SsfResult {

    public ArrayList<ItemTitle> title = new ArrayList<ItemTitle>();
    public long                 itemid;
    public String               thumburl;
    public String               previewurl;
    public int                  count;
    public long                 expirytime;
    /**
     * Stored as an int here, while Item keeps its version as a long.
     */
    public int                  version;
    public long                 filesize = 0;
    public String               panelurl;

}
