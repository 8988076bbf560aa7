package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

/**
 * Class with parameters needed in format of request for api to respond to a
 * push.
 * 
 */
public class ResponsePushRequest extends BaseRequest {
	private String id;

	/**
	 * Defaults to 0 when setAction is never called, so 0 cannot be told apart from an unset
	 * action.
	 */
	private int action;

	public String getId() {
		return id;
	}

	public int getAction() {
		return action;
	}

	/**
	 * Private Constructor used by {@link Builder}.
	 * 
	 * @param builder
	 */
	private ResponsePushRequest(Builder builder) {
		super(builder);
		// Values are read from the builder here, once per build() call.
		id = builder.id;
		action = builder.action;
	}

	/**
	 * Builder class for the {@link ResponsePushRequest}.
	 * 
	 * 
	 */
	public static class Builder extends BaseRequest.Builder<Builder> {
		private String id;
		private int action;

		public Builder setId(String id) {
			this.id = id;
			return this;
		}

		public Builder setAction(int action) {
			this.action = action;
			return this;
		}

		@Override
		public ResponsePushRequest build() {
			return new ResponsePushRequest(this);
		}
	}
}
