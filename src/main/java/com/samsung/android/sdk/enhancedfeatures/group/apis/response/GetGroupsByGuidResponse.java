/*
 * Reply holder for getting groups by GUID: a members count and the all_groups list, with one
 * GroupsGuidResponse per GUID. Until set, the count is 0 and the list is null.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

import java.util.List;

/**
 * Response body for get groups by GUID API
 * 
 */

public class GetGroupsByGuidResponse extends BaseResponse {
	/**
	 * 
	 * { 'members_count': number, 'all_groups': array }
	 */
	protected int members_count;

	protected List<GroupsGuidResponse> all_groups;

	public int getMemberCount() {
		return members_count;
	}

	public void setMemberCount(int members_count) {
		this.members_count = members_count;
	}

	public List<GroupsGuidResponse> getGroups() {
		return all_groups;
	}

	public void setGroups(List<GroupsGuidResponse> all_groups) {
		this.all_groups = all_groups;
	}

}
