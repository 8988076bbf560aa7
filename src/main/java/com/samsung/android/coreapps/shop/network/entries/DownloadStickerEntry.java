/*
 * Response wrapper whose sticker starts as an empty Sticker rather than null.
 */
package com.samsung.android.coreapps.shop.network.entries;

public class DownloadStickerEntry extends Entry
{

	public Sticker	sticker	= new Sticker();

}
