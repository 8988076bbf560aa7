/*
 * Gson target for an authentication response, holding the shop address, device id, access and
 * refresh tokens, and server URLs.
 */
package com.samsung.android.coreapps.shop.network.entries;

import java.util.ArrayList;

public class AuthEntry extends Entry
{

	public String						shopAddress;
	public String						duid;
	public String						access_token;
	public String						refresh_token;
	public ArrayList<Url>	urls	= new ArrayList<Url>();

}
