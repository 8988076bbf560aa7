package com.samsung.android.sdk.ssf.contact.io;

import java.util.ArrayList;

/**
 * The presence values a user set for one service id.
 */
public class SvcListInfo {
	public int sid;
	public ArrayList<PresenceBody> prsc;
}
