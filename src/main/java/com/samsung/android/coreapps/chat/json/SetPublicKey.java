/*
 * Carries a public key and a signing key set in the constructor. toString joins them as
 * publickey;signkey and prints null for a missing one.
 */
package com.samsung.android.coreapps.chat.json;

public class SetPublicKey {
	public String publickey;

	public String signkey;

	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append(publickey).append(';');
		builder.append(signkey);

		return builder.toString();
	}

	public SetPublicKey(String publickey, String signkey) {
		super();
		this.publickey = publickey;
		this.signkey = signkey;
	}
}
