/*
 * A mutable member entry for group member requests, with id, optional id and permission each
 * readable and writable. The one-argument constructor leaves optional_id null and permission at 0.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

/**
 * A group member entry used in group member requests.
 * 
 */
public class MemberRequest {
	private String id;

	private String optional_id;

	private int permission;

	public MemberRequest(String id, String optional_id, int permission) {
		this.id = id;
		this.optional_id = optional_id;
		this.permission = permission;
	}

	public MemberRequest(String id) {
		this.id = id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOptionalId(String optional_id) {
		this.optional_id = optional_id;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	public String getId() {
		return this.id;
	}

	public String getOptionalId() {
		return this.optional_id;
	}

	public int getPermission() {
		return this.permission;
	}
}
