package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

/**
 * Class with parameters needed in format of request for the groups made by a
 * user.
 * 
 */
public class GetGroupsMadeByUserRequest extends BaseRequest {
	private String type;

	/**
	 * Private Constructor used by {@link Builder}.
	 * 
	 * @param builder
	 */
	private GetGroupsMadeByUserRequest(Builder builder) {
		// type is read from the builder once here and stays null if setType was never called.
		super(builder);
		type = builder.type;
	}

	public String getType() {
		return type;
	}

	/**
	 * Builder class for the {@link GetGroupsMadeByUserRequest}.
	 * 
	 * 
	 */
	public static class Builder extends BaseRequest.Builder<Builder> {
		private String type;

		public Builder setType(String type) {
			this.type = type;
			return this;
		}

		@Override
		public GetGroupsMadeByUserRequest build() {
			// Each call returns a new request from the builder's current values.
			return new GetGroupsMadeByUserRequest(this);
		}
	}
}
