/*
 * One server endpoint, given as type, scheme, address and port.
 */
package com.samsung.android.coreapps.shop.network.entries;

public class Url extends Entry
{

	public String	type;
	public String	scheme;
	public String	address;
	public int		port;

}
