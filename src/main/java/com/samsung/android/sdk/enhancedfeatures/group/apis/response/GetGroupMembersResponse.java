/*
 * Holds one page of a group's members in fields named after the JSON keys listed below, with
 * camel-case getters and setters. Nothing is computed or checked, so the counters and the list
 * keep whatever was set, and a field never set stays 0 or null.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

import java.util.List;

/**
 * Response body for get group members API (one page)
 * 
 */
public class GetGroupMembersResponse extends BaseResponse {
	/**
	 * 
	 * { 'id': string, 'total': number, 'count': number, 'display': number, 'offset': number,
	 * 'pages_remain': number, 'members': array }
	 */
	protected String id;

	protected int total;

	protected int count;

	protected int display;

	protected int offset;

	protected int pages_remain;

	/**
	 * Null until setMembers is called; its entries are MemberResponse objects whose values are
	 * fixed at construction.
	 */
	protected List<MemberResponse> members;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getDisplay() {
		return display;
	}

	public void setDisplay(int display) {
		this.display = display;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getPagesRemain() {
		return pages_remain;
	}

	public void setPagesRemain(int pages_remain) {
		this.pages_remain = pages_remain;
	}

	public List<MemberResponse> getMembers() {
		return members;
	}

	public void setMembers(List<MemberResponse> members) {
		this.members = members;
	}
}
