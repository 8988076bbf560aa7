/*
 * Holds one group member as four values given only to the constructor; with getters and no
 * setters, an instance keeps those values unless a subclass changes the protected fields.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

/**
 * One member of a group.
 * 
 */
public class MemberResponse {
	/**
	 * 
	 * { 'id': string, 'optional_id': string, 'permission': number, 'status': number }
	 */
	protected String id;

	protected String optional_id;

	protected int permission;

	protected int status;

	public MemberResponse(String id, String optional_id, int permission, int status) {
		this.id = id;
		this.optional_id = optional_id;
		this.permission = permission;
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public String getOptionalId() {
		return optional_id;
	}

	public int getPermission() {
		return permission;
	}

	public int getStatus() {
		return status;
	}
}
