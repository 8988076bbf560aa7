/*
 * Plain public-field record with no behaviour, held in PresenceInfo.prsc.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.apis.response;

public class Presence 
{
	public String id;
 	public String val;
	public String msg;
	public int expr_hh;

}
