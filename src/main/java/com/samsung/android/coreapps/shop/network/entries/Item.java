/*
 * One downloadable item: its ids, category, expiry, version, contained sticker ids and its
 * download and panel URLs.
 */
package com.samsung.android.coreapps.shop.network.entries;

import java.util.ArrayList;

public class Item extends Entry
{

	public long					itemid;
	public int						categoryid;
	public long					expireddate;
	public int						version;
	public ArrayList<Long>	stickerids	= new ArrayList<Long>();
	public String					downloadurl;
	public String					panelurl;

}
