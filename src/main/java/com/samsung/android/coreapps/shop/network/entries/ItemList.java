/*
 * Summary of one listed item: its ids, start and end dates, version, count, title, character
 * fields, valid period, file size and panel URL.
 */
package com.samsung.android.coreapps.shop.network.entries;

public class ItemList extends Entry
{

	public long		itemid;
	public int		categoryid;
	public long		startdate;
	public long		enddate;
	public int		version;
	public int		count;
	public String	title;
	public String	character;
	public String	charactercode;
	public long		validperiod;
	public long		filesize;
	public String	panelurl;

}
