package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

import java.util.ArrayList;

/**
 * Nesting runs PresenceResponse to PresenceList to PresenceInfo to Presence.
 */
public class PresenceResponse 
{
	/**
	 * List of presence details from the server.
	 */
	public ArrayList<PresenceList> prscList;
}
