/*
 * Carries a type string plus the inherited request id and user data; build() accepts any type,
 * null included, and passes it through unchanged to the request.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

public class DeleteGroupsMadeByUserRequest extends BaseRequest {

    private String type;

    private DeleteGroupsMadeByUserRequest(Builder builder) {
        super(builder);
        this.type = builder.type;
    }

    public String getType() {
        return type;
    }

    public static class Builder extends BaseRequest.Builder<Builder> {
        private String type;

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        @Override
        public DeleteGroupsMadeByUserRequest build() {
            return new DeleteGroupsMadeByUserRequest(this);
        }
    }
}
