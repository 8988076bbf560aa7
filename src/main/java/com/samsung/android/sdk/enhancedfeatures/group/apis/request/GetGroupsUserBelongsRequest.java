package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

/**
 * Class with parameters needed in format of request for the groups a user
 * belongs to.
 * 
 */
public class GetGroupsUserBelongsRequest extends BaseRequest {
	private String id;

	private String type;

	/**
	 * Private Constructor used by {@link Builder}.
	 * 
	 * @param builder
	 */
	private GetGroupsUserBelongsRequest(Builder builder) {
		super(builder);
		// id and type are read from the builder once here; setter calls after build() affect only
		// later builds.
		id = builder.id;
		type = builder.type;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	/**
	 * Builder class for the {@link GetGroupsUserBelongsRequest}.
	 * 
	 * 
	 */
	public static class Builder extends BaseRequest.Builder<Builder> {
		private String id;
		private String type;

		public Builder setId(String id) {
			this.id = id;
			return this;
		}

		public Builder setType(String type) {
			this.type = type;
			return this;
		}

		@Override
		public GetGroupsUserBelongsRequest build() {
			// Nothing is checked, so an unset id or type arrives as null.
			return new GetGroupsUserBelongsRequest(this);
		}
	}
}
