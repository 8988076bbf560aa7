package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

/**
 * Class with parameters needed in format of request for api to replace MSISDN
 * with DUID.
 * 
 */
public class ReplaceMsisdnWithDuidRequest extends BaseRequest {
	private String type;

	/**
	 * Private Constructor used by {@link Builder}.
	 * 
	 * @param builder
	 */
	private ReplaceMsisdnWithDuidRequest(Builder builder) {
		super(builder);
		// Only type is added to the base fields; it stays null unless setType was called before
		// build().
		type = builder.type;
	}

	public String getType() {
		return type;
	}

	/**
	 * Builder class for the {@link ReplaceMsisdnWithDuidRequest}.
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
		public ReplaceMsisdnWithDuidRequest build() {
			// Later setType calls do not change a request already built.
			return new ReplaceMsisdnWithDuidRequest(this);
		}
	}
}
