/*
 * Result carrying a privacy level as the string lvl, which Privacy.fromString can turn into an
 * enum value; toString prints only that field.
 */
package com.samsung.android.sdk.ssf.contact.io;

import com.samsung.android.sdk.ssf.SsfResult;

public class PrivacyResponse extends SsfResult {
	protected String lvl;

	@Override
	public String toString() {
		return "PrivacyResponse [lvl=" + lvl + "]";
	}


	public String getLevel() {
		return lvl;
	}
	public void setLevel(String level) {
		this.lvl = level;
	}

}
