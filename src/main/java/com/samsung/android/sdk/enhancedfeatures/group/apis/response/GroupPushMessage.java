/*
 * Holds one group push in fields named after the JSON keys listed below, read and written through
 * getters and setters with no checks or conversion.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

/**
 * One group push message handed to EnhancedGroupPushListener.
 * 
 */
public class GroupPushMessage {
	/**
	 * 
	 * { 'id': string, 'push_type': string (PushTypeCode), 'requester_id': string,
	 * 'optional_id': string, 'message': string, 'group_name': string, 'device_2fa': number,
	 * 'requested_at': number }
	 */
	protected String id;

	protected String push_type;

	protected String requester_id;

	protected String optional_id;

	protected String message;

	protected String group_name;

	/**
	 * An int, so a value that was never set reads as 0 rather than null.
	 */
	protected int device_2fa;

	/**
	 * A boxed Long, unlike device_2fa, so getRequestedAt returns null when no time was set, and
	 * unboxing that null into a long throws NullPointerException.
	 */
	protected Long requested_at;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPushType() {
		return push_type;
	}

	public void setPushType(String push_type) {
		this.push_type = push_type;
	}

	public String getRequesterId() {
		return requester_id;
	}

	public void setRequesterId(String requester_id) {
		this.requester_id = requester_id;
	}

	/**
	 * These accessor names keep the JSON key's underscore, unlike the other getters and setters.
	 */
	public String getOptional_id() {
		return optional_id;
	}

	public void setOptional_id(String optional_id) {
		this.optional_id = optional_id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getGroupName() {
		return group_name;
	}

	public void setGroupName(String group_name) {
		this.group_name = group_name;
	}

	public int getDevice2fa() {
		return device_2fa;
	}

	public void setDevice2fa(int device_2fa) {
		this.device_2fa = device_2fa;
	}

	public Long getRequestedAt() {
		return requested_at;
	}

	public void setRequestedAt(Long requested_at) {
		this.requested_at = requested_at;
	}
}
