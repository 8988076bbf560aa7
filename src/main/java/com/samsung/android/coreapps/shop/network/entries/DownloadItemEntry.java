/*
 * Response wrapper whose item starts as an empty Item rather than null.
 */
package com.samsung.android.coreapps.shop.network.entries;

public class DownloadItemEntry extends Entry
{

	public Item	item	= new Item();

}
