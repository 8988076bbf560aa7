/*
 * Carries an id and a type, plus the inherited request id and user data, built by a Builder whose
 * setters each store one value and return the builder for chaining.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

public class DeleteMemberFromAllGroupsRequest extends BaseRequest {

    private String id;
    private String type;

    private DeleteMemberFromAllGroupsRequest(Builder builder) {
        super(builder);
        this.id = builder.id;
        this.type = builder.type;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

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

        /**
         * No field is checked here, so a request with a null id or type can be built.
         */
        @Override
        public DeleteMemberFromAllGroupsRequest build() {
            return new DeleteMemberFromAllGroupsRequest(this);
        }
    }
}
