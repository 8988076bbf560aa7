/*
 * Data holder for the add-group-members reply, taking id, count and non_members from the JSON body
 * and inheriting user data and request id. Until set, count is 0 and id and the list are null.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

import java.util.List;

/**
 * Response body for add group members API
 * 
 */
public class AddGroupMembersResponse extends BaseResponse {
	/**
	 * 
	 * {
			"id": "string", 
			"count": number,
			"non_members": array
		}
	 */
	protected String id;

	protected int count;

	protected List<String> non_members;

	public String getId() {
		return id;
	}

	public int getCount() {
		return count;
	}

	public List<String> getNonMembers() {
		return non_members;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setNonMembers(List<String> non_members) {
		this.non_members = non_members;
	}

}
