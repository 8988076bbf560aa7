package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

/**
 * Push type codes sent from API.
 * 
 */
public class PushTypeCode {
	/**
	 * Member accepted
	 */
	public static final String MEMBER_ACCEPTED = "A";
	/**
	 * Member request to enter the group denied
	 */
	public static final String MEMBER_DENIED = "N";
	/**
	 * Member deleted from the group
	 */
	public static final String MEMBER_DELETED = "M";
	/**
	 * Group data updated
	 */
	public static final String GROUP_UPDATED = "U";
	/**
	 * Request to join the group
	 */
	public static final String REQUEST_TO_JOIN = "R";
	/**
	 * Group deleted
	 */
	public static final String GROUP_DELETED = "D";
	/**
	 * Invited to the group
	 */
	public static final String INVITED_TO_GROUP = "I";
}
