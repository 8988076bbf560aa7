/*
 * Carries the member id, requester id, message and group id for a deny call, each set by its own
 * Builder setter and copied by the private constructor without checks.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

public class DenyToGroupRequest extends BaseRequest {

    private String member_id;
    private String requester_id;
    private String message;
    private String groupId;

    /**
     * super(builder) fills the inherited request id and user data before the four strings are
     * copied.
     */
    private DenyToGroupRequest(Builder builder) {
        super(builder);
        this.member_id = builder.member_id;
        this.requester_id = builder.requester_id;
        this.message = builder.message;
        this.groupId = builder.groupId;
    }

    /**
     * The getter names keep the underscored field spelling, while the group id uses getGroupId;
     * callers must use these exact names.
     */
    public String getMember_id() {
        return member_id;
    }

    public String getRequester_id() {
        return requester_id;
    }

    public String getMessage() {
        return message;
    }

    public String getGroupId() {
        return groupId;
    }

    public static class Builder extends BaseRequest.Builder<Builder> {
        private String member_id;
        private String requester_id;
        private String message;
        private String groupId;

        public Builder setMember_id(String member_id) {
            this.member_id = member_id;
            return this;
        }

        public Builder setRequester_id(String requester_id) {
            this.requester_id = requester_id;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        /**
         * Any combination of unset fields is accepted, and an unset field stays null in the built
         * request.
         */
        @Override
        public DenyToGroupRequest build() {
            return new DenyToGroupRequest(this);
        }
    }
}
