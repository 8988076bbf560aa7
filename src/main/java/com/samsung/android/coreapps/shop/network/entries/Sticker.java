/*
 * One sticker: its own id, its item's id and its URL.
 */
package com.samsung.android.coreapps.shop.network.entries;

public class Sticker extends Entry
{

	public long		stickerid;
	public long		itemid;
	public String	stickerurl;

}
