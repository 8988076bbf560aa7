/*
 * Bundles three key strings: a current key, an expired key and a gpbauth key. They are set through
 * the constructor or the setters.
 */
package com.samsung.android.coreapps.chat.json;

public class KeySet {
	private String key;

	private String expiredkey;

	private String gpbauthkey;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getExpiredkey() {
		return expiredkey;
	}

	public void setExpiredkey(String expiredkey) {
		this.expiredkey = expiredkey;
	}

	public String getGpbauthkey() {
		return gpbauthkey;
	}

	public void setGpbauthkey(String gpbauthkey) {
		this.gpbauthkey = gpbauthkey;
	}

	public KeySet(String key, String expiredkey, String gpbauthkey) {
		super();
		this.key = key;
		this.expiredkey = expiredkey;
		this.gpbauthkey = gpbauthkey;
	}

	/**
	 * Joins only key and expiredkey with a semicolon, so gpbauthkey never appears in the text. A
	 * null field prints as null.
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append(key).append(';');
		builder.append(expiredkey);

		return builder.toString();
	}
}
