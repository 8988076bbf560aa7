/*
 * Response wrapper for the item summaries, an empty list rather than null by default.
 */
package com.samsung.android.coreapps.shop.network.entries;

import java.util.ArrayList;

public class ItemListEntry extends Entry
{

	public ArrayList<ItemList>	itemlist	= new ArrayList<ItemList>();

}
