/*
 * Result wrapping a single Item, which starts as an empty instance rather than null.
 */
package com.samsung.android.sdk.ssf.shop.io;

import com.samsung.android.sdk.ssf.SsfResult;

public class DownloadItemEntry extends SsfResult {
	public Item item = new Item();
}
