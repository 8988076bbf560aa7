package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

import java.util.List;

/**
 * Response body for create group API: the group, and the numbers that could not be added.
 * 
 */
public class CreateGroupResponse extends GroupResponse {
	/**
	 * 
	 * { ..., 'non_members': array }
	 */
	protected List<String> non_members;

	public List<String> getNonMembers() {
		return non_members;
	}

	public void setNonMembers(List<String> non_members) {
		this.non_members = non_members;
	}
}
