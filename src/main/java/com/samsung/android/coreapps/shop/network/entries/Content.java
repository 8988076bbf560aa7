/*
 * Holds one sticker id, with the field name matching its JSON key.
 */
package com.samsung.android.coreapps.shop.network.entries;

public class Content extends Entry
{
	public long	stickerid;
	
}
