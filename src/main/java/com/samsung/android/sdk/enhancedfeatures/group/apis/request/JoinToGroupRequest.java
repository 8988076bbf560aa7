/*
 * Holds the values for a join-group request. Callers set fields on the nested Builder in any
 * order, then build() hands the builder to the private constructor, which copies each value once;
 * this class has no setters, and any field never set stays null.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

/**
 * Class with parameters needed in format of request for api to join a group.
 * 
 */
public class JoinToGroupRequest extends BaseRequest {
	private String type;

	private String member_id;

	private String requester_id;

	private String optional_id;

	private String message;

	/**
	 * Private Constructor used by {@link Builder}.
	 * 
	 * @param builder
	 */
	private JoinToGroupRequest(Builder builder) {
		// Java requires the superclass constructor to run first, so BaseRequest gets the same
		// builder before this class copies its five fields.
		super(builder);
		member_id = builder.member_id;
		type = builder.type;
		requester_id = builder.requester_id;
		optional_id = builder.optional_id;
		message = builder.message;
	}

	public String getType() {
		return type;
	}

	public String getMember_id() {
		return member_id;
	}

	public String getRequester_id() {
		return requester_id;
	}

	public String getOptional_id() {
		return optional_id;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Builder class for the {@link JoinToGroupRequest}.
	 * 
	 * 
	 */
	public static class Builder extends BaseRequest.Builder<Builder> {
		/**
		 * These mirror the request's fields one to one; if a setter is called twice, the last
		 * value wins.
		 */
		private String member_id;
		private String type;
		private String requester_id;
		private String optional_id;
		private String message;

		public Builder setType(String type) {
			this.type = type;
			return this;
		}

		public Builder setMember_id(String member_id) {
			this.member_id = member_id;
			return this;
		}

		public Builder setRequester_id(String requester_id) {
			this.requester_id = requester_id;
			return this;
		}

		public Builder setOptional_id(String optional_id) {
			this.optional_id = optional_id;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Each call makes a new request from the builder's current values, so later setter calls
		 * leave requests already built unchanged.
		 */
		@Override
		public JoinToGroupRequest build() {
			return new JoinToGroupRequest(this);
		}
	}
}
