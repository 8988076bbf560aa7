/*
 * Base type for push payloads; it holds one public type string.
 */
package com.samsung.android.coreapps.rshare.sms;

public class PushData {

	public String type;
}
