/*
 * Result holding a contact token and its expire_time as public fields; expire_time is a boxed Long
 * and may be null.
 */
package com.samsung.android.sdk.ssf.contact.io;

import com.samsung.android.sdk.ssf.SsfResult;

public class GetContactTokenResponse extends SsfResult {
	public String contact_token;
	public Long expire_time;
}
