package com.samsung.android.sdk.enhancedfeatures.group.apis.response;

import java.util.List;

/**
 * Response body for create group API
 * 
 */
public class CreateGroupResponse extends BaseResponse {
	/**
	 * 
	 * { 'id': string, 'app_id': string, 'sid': number, 'option': number, 'type': string,
	 * 'group_name': string, 'owner_id': string, 'non_members': array }
	 */
	protected String id;

	protected String app_id;

	protected int sid;

	protected int option;

	protected String type;

	protected String group_name;

	protected String owner_id;

	protected List<String> non_members;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppId() {
		return app_id;
	}

	public void setAppId(String app_id) {
		this.app_id = app_id;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public int getOption() {
		return option;
	}

	public void setOption(int option) {
		this.option = option;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGroupName() {
		return group_name;
	}

	public void setGroupName(String group_name) {
		this.group_name = group_name;
	}

	public String getOwnerId() {
		return owner_id;
	}

	public void setOwnerId(String owner_id) {
		this.owner_id = owner_id;
	}

	public List<String> getNonMembers() {
		return non_members;
	}

	public void setNonMembers(List<String> non_members) {
		this.non_members = non_members;
	}
}
