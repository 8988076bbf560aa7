/*
 * Holds PresenceInfo entries in svcList per duid; PresenceResponse.prscList holds these.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

import java.util.ArrayList;

public class PresenceList 
{
	public String duid;
	public ArrayList<PresenceInfo> svcList;
}
