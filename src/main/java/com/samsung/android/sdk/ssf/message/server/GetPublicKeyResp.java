/*
 * Holds a chatid, publickey and signkey as public strings.
 */
package com.samsung.android.sdk.ssf.message.server;

public class GetPublicKeyResp {
	public String chatid;
	public String publickey;
	public String signkey;
	
	@Override
	public String toString() {
		// Joins the three fields with ';', so "a", "b" and "c" give "a;b;c", and a null field
		// appears as "null".
		StringBuilder sb = new StringBuilder();
		sb.append(chatid).append(';')
		.append(publickey).append(';')
		.append(signkey);
		return sb.toString();
	}
}
