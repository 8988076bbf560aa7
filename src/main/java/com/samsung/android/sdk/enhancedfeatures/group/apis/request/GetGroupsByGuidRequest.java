package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

/**
 * Class with parameters needed in format of request for the groups of a user
 * given by GUID.
 * 
 */
public class GetGroupsByGuidRequest extends BaseRequest {
	private String guid;

	private String type;

	/**
	 * Private Constructor used by {@link Builder}.
	 * 
	 * @param builder
	 */
	private GetGroupsByGuidRequest(Builder builder) {
		// Base fields come from the same builder first; guid and type are read once here, so
		// builder changes after build() do not reach this request.
		super(builder);
		guid = builder.guid;
		type = builder.type;
	}

	public String getGuid() {
		return guid;
	}

	public String getType() {
		return type;
	}

	/**
	 * Builder class for the {@link GetGroupsByGuidRequest}.
	 * 
	 * 
	 */
	public static class Builder extends BaseRequest.Builder<Builder> {
		private String guid;
		private String type;

		public Builder setGuid(String guid) {
			this.guid = guid;
			return this;
		}

		public Builder setType(String type) {
			this.type = type;
			return this;
		}

		@Override
		public GetGroupsByGuidRequest build() {
			// No field is required or checked; a setter left uncalled leaves its value null.
			return new GetGroupsByGuidRequest(this);
		}
	}

}
