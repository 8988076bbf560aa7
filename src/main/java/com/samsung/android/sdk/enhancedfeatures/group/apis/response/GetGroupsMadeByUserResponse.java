package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

import java.util.List;

/**
 * Response body for get groups made by user API
 * 
 */
public class GetGroupsMadeByUserResponse extends BaseResponse {
	/**
	 * 
	 * { 'groups_count': number, 'groups': array }
	 */
	protected int groups_count;

	protected List<GroupResponse> groups;

	public int getCount() {
		return groups_count;
	}

	public void setCount(int groups_count) {
		this.groups_count = groups_count;
	}

	public List<GroupResponse> getGroups() {
		return groups;
	}

	public void setGroups(List<GroupResponse> groups) {
		this.groups = groups;
	}
}
