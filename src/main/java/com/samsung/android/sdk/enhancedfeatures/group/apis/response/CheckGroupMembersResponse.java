package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

import java.util.List;

/**
 * Response body for check group members API
 * 
 */
public class CheckGroupMembersResponse extends BaseResponse {
	/**
	 * 
	 * { 'members': array }
	 */
	protected List<MemberResponse> members;

	public List<MemberResponse> getMembers() {
		return members;
	}

	public void setMembers(List<MemberResponse> members) {
		this.members = members;
	}
}
