package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

import java.util.List;

/**
 * Response body for delete groups made by user API
 * 
 */
public class DeleteGroupsMadeByUserResponse extends BaseResponse {
	/**
	 * 
	 * { 'groups_count': number, 'groups': [{ 'id': string, 'deleted': boolean }] }
	 */
	protected int groups_count;

	protected List<Group> groups;

	public int getGroupsCount() {
		return groups_count;
	}

	public void setGroupsCount(int groups_count) {
		this.groups_count = groups_count;
	}

	public List<Group> getGroups() {
		return groups;
	}

	public void setGroups(List<Group> groups) {
		this.groups = groups;
	}

	/**
	 * One group of the user with its deleted flag.
	 */
	public static class Group {
		protected String id;

		protected boolean deleted;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public boolean getDeleted() {
			return deleted;
		}

		public void setDeleted(boolean deleted) {
			this.deleted = deleted;
		}
	}
}
