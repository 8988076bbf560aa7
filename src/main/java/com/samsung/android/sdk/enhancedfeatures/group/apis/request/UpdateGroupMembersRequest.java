package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

import java.util.List;

/**
 * Class with parameters needed in format of request for api to update the
 * members of a group.
 * 
 */
public class UpdateGroupMembersRequest extends BaseRequest {
	private String id;

	private List<MemberRequest> members;

	/**
	 * Private Constructor used by {@link Builder}.
	 * 
	 * @param builder
	 */
	private UpdateGroupMembersRequest(Builder builder) {
		super(builder);
		id = builder.id;
		// The list is shared, not copied: adding or removing members in it after build() also
		// changes this request, and a null list stays null.
		members = builder.members;
	}

	public String getId() {
		return id;
	}

	public List<MemberRequest> getMembers() {
		// Returns that same list instance.
		return members;
	}

	/**
	 * Builder class for the {@link UpdateGroupMembersRequest}.
	 * 
	 * 
	 */
	public static class Builder extends BaseRequest.Builder<Builder> {
		private String id;
		private List<MemberRequest> members;

		public Builder setId(String id) {
			this.id = id;
			return this;
		}

		public Builder setMembers(List<MemberRequest> members) {
			this.members = members;
			return this;
		}

		@Override
		public UpdateGroupMembersRequest build() {
			return new UpdateGroupMembersRequest(this);
		}

	}

}
