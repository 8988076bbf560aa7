package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

import java.util.List;

/**
 * Response body for get groups the user belongs to API
 * 
 */
public class GetGroupsUserBelongsResponse extends BaseResponse {
	/**
	 * 
	 * { 'groups_count': number, 'groups': array }
	 */
	protected int groups_count;

	protected List<GroupUserResponse> groups;

	public int getCount() {
		return groups_count;
	}

	public void setCount(int groups_count) {
		this.groups_count = groups_count;
	}

	public List<GroupUserResponse> getGroups() {
		return groups;
	}

	public void setGroups(List<GroupUserResponse> groups) {
		this.groups = groups;
	}
}
