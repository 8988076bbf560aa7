/*
 * Carries three key strings, key, expiredkey and gpbauthkey, each of which can be replaced after
 * construction.
 */
package com.samsung.android.sdk.ssf.message.server;

public class GetKeyResp {
	private String key;
	private String expiredkey;
	private String gpbauthkey;
	
	public GetKeyResp(String key, String expiredkey, String gpbauthkey) {
		this.key = key;
		this.expiredkey = expiredkey;
		this.gpbauthkey = gpbauthkey;
	}
	
	/**
	 * Copies the three string references from another instance, which must be non-null; later
	 * setter calls on one object leave the other unchanged.
	 */
	public GetKeyResp(GetKeyResp getKeyResp) {
		this.key = getKeyResp.key;
		this.expiredkey = getKeyResp.expiredkey;
		this.gpbauthkey = getKeyResp.gpbauthkey;		
	}
	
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
}
