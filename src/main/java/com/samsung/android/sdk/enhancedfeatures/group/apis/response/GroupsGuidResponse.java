package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

import java.util.List;

/**
 * Groups of a single GUID in the get groups by GUID response.
 * 
 */
public class GroupsGuidResponse {
	/**
	 * 
	 * {
			"groups_count": number,
			"id": "string",
			"groups": array
		}
	 */
	protected int groups_count;

	/**
	 * Field names match the keys in the body shown above; groups_count is 0 until set.
	 */
	protected String id;

	protected List<GroupUserResponse> groups;

	public int getGroupsCount() {
		return groups_count;
	}

	/**
	 * Pairs with getGroupsCount; both use groups_count.
	 */
	public void setCount(int groups_count) {
		this.groups_count = groups_count;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<GroupUserResponse> getGroups() {
		return groups;
	}

	public void setGroups(List<GroupUserResponse> groups) {
		this.groups = groups;
	}
}
