package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

/**
 * Response body for delete group member API
 * 
 */
public class DeleteGroupMemberResponse extends BaseResponse {
	/**
	 * 
	 * { 'id': string, 'count': number }
	 */
	protected String id;

	protected int count;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
