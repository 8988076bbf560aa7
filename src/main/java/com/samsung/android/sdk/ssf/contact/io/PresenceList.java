package com.samsung.android.sdk.ssf.contact.io;

import java.util.ArrayList;

/**
 * The presence of one user (duid), per service.
 */
public class PresenceList {
	public String duid;
	public ArrayList<SvcListInfo> svcList;
}
