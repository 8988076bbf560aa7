/*
 * Gson target for a login response that carries only a new access token.
 */
package com.samsung.android.coreapps.shop.network.entries;

public class AuthLoginEntry extends Entry
{

	public String access_token;

}
