/*
 * Result holding ItemList entries, starting as an empty list, plus a count stored separately from
 * the list size.
 */
package com.samsung.android.sdk.ssf.shop.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.ArrayList;

public class ItemListEntry extends SsfResult {

    public ArrayList<ItemList>  items   = new ArrayList<ItemList>();
    public int                  count;

}
