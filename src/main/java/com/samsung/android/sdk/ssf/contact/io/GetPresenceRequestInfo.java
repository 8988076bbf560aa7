package com.samsung.android.sdk.ssf.contact.io;

import java.util.ArrayList;

/**
 * Body of the get-presence request: the users (duids) whose presence is asked for.
 */
public class GetPresenceRequestInfo {
	public ArrayList<String> duidList;
}
