/*
 * Holds a chat id with its public key and signing key, and toString joins the three with
 * semicolons, for example a;b;c.
 */
package com.samsung.android.coreapps.chat.json;

public class GetPublicKeyResp {
	public String chatid;

	public String publickey;

	public String signkey;

	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append(chatid).append(';');
		builder.append(publickey).append(';');
		builder.append(signkey);

		return builder.toString();
	}
}
