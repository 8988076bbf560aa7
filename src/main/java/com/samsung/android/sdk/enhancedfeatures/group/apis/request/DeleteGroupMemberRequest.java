/*
 * Names a group id and the member id to remove from it, gathered by a Builder whose build() checks
 * nothing, so either id may be null.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

public class DeleteGroupMemberRequest extends BaseRequest {

    private String id;
    private String member_id;

    /**
     * super(builder) copies the request id and user data first, then the two ids are taken from
     * the builder.
     */
    private DeleteGroupMemberRequest(Builder builder) {
        super(builder);
        this.id = builder.id;
        this.member_id = builder.member_id;
    }

    public String getId() {
        return id;
    }

    public String getMemberId() {
        return member_id;
    }

    public static class Builder extends BaseRequest.Builder<Builder> {
        private String id;
        private String member_id;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setMemberId(String member_id) {
            this.member_id = member_id;
            return this;
        }

        @Override
        public DeleteGroupMemberRequest build() {
            return new DeleteGroupMemberRequest(this);
        }
    }
}
