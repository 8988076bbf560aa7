package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

/**
 * Class to determine the status code of a user who wants to join a group.
 * 
 */
public class StatusCode {
	/**
	 * The member does not exist.
	 */
	public static final int MEMBER_NOT_EXIST = 0;
	/**
	 * The member is waiting for approval.
	 */
	public static final int WAIT_FOR_ACCEPTING = 1;
	/**
	 * Already a member in the group.
	 */
	public static final int NORMAL_MEMBER = 2;
}
