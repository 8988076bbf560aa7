/*
 * Server error body (rcode, rmsg), to which AbstractJsonRequest adds the failing item's type and
 * id.
 */
package com.samsung.android.coreapps.shop.network.entries;

import com.samsung.android.coreapps.shop.constant.ShopConstants;

public class ErrorEntry extends Entry
{

	public long				rcode;
	public String			rmsg;

	public ShopConstants.ItemType	itemType;
	public long				itemId;

}
