package com.samsung.android.sdk.ssf.contact.io;

/**
 * One presence value: its id, value, message and the hours it stays valid.
 */
public class PresenceBody {
	public String id;
	public String val;
	public String msg;
	public int expr_hh;
}
