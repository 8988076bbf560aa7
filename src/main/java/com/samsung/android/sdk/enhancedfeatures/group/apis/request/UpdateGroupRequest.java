package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

/**
 * Class with parameters needed in format of request for api to update a group.
 * 
 */
public class UpdateGroupRequest extends BaseRequest {
	private String id;

	private String owner_id;

	private String group_name;

	/**
	 * option is 0 when setOption is never called.
	 */
	private int option;

	/**
	 * Private Constructor used by {@link Builder}.
	 * 
	 * @param builder
	 */
	private UpdateGroupRequest(Builder builder) {
		super(builder);
		// All four values are read from the builder once here; later setter calls on the builder
		// do not reach this request.
		id = builder.id;
		owner_id = builder.owner_id;
		group_name = builder.group_name;
		option = builder.option;
	}

	public String getId() {
		return id;
	}

	public String getOwnerId() {
		return owner_id;
	}

	public String getGroupName() {
		return group_name;
	}

	public int getOption() {
		return option;
	}

	/**
	 * Builder class for the {@link UpdateGroupRequest}.
	 * 
	 * 
	 */
	public static class Builder extends BaseRequest.Builder<Builder> {
		private String id;
		private String owner_id;
		private String group_name;
		private int option;

		public Builder setId(String id) {
			this.id = id;
			return this;
		}

		public Builder setOwnerId(String owner_id) {
			this.owner_id = owner_id;
			return this;
		}

		public Builder setGroupName(String group_name) {
			this.group_name = group_name;
			return this;
		}

		public Builder setOption(int option) {
			this.option = option;
			return this;
		}

		@Override
		public UpdateGroupRequest build() {
			// No field is checked, so id, owner_id or group_name may be null.
			return new UpdateGroupRequest(this);
		}

	}

}
