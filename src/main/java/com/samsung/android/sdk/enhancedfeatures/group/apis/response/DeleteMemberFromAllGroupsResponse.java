package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

import java.util.List;

/**
 * Response body for delete user from all groups API
 * 
 */

public class DeleteMemberFromAllGroupsResponse extends BaseResponse {
	/**
	 * 
	 * { 'groups_count': number, 'deleted_groups': array }
	 */
	protected int groups_count;

	/**
	 * Matches the deleted_groups key; the list is stored and returned by reference, and is null
	 * until set.
	 */
	protected List<String> deleted_groups;

	public int getGroupsCount() {
		return groups_count;
	}

	public void setGroupsCount(int groups_count) {
		this.groups_count = groups_count;
	}

	public List<String> getDeletedGroups() {
		return deleted_groups;
	}

	public void setDeletedGroups(List<String> deleted_groups) {
		this.deleted_groups = deleted_groups;
	}
}
