package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

/**
 * Response body for replace MSISDN with DUID from all groups API
 * 
 */

public class ReplaceMsisdnWithDuidResponse extends BaseResponse {
	/**
	 * 
	 * { 'duid': string, 'groups_count': number, }
	 */
	protected String duid;

	/**
	 * groups_count is 0 and duid null until set; field names match the keys in the body above.
	 */
	protected int groups_count;

	public String getDuid() {
		return duid;
	}

	public void setDuid(String duid) {
		this.duid = duid;
	}

	public int getGroupsCount() {
		return groups_count;
	}

	public void setGroupsCount(int groups_count) {
		this.groups_count = groups_count;
	}

}
