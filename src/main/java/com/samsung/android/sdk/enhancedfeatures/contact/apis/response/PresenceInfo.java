/*
 * Groups Presence entries in prsc under the integer sid; PresenceList holds these.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

import java.util.ArrayList;

public class PresenceInfo 
{
	public int sid;
	public ArrayList<Presence> prsc;

}
