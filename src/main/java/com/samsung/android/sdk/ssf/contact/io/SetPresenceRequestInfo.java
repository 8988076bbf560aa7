package com.samsung.android.sdk.ssf.contact.io;

import java.util.ArrayList;

/**
 * Body of the set-presence request: the caller's presence values for one service.
 */
public class SetPresenceRequestInfo {
	public ArrayList<PresenceBody> presences;
}
