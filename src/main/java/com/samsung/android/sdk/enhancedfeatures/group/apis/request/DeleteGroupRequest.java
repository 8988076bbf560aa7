/*
 * Wraps the id of the group to delete, set through a chained Builder; build() performs no check,
 * so the id may be null or empty.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

public class DeleteGroupRequest extends BaseRequest {

    private String id;

    private DeleteGroupRequest(Builder builder) {
        super(builder);
        this.id = builder.id;
    }

    public String getId() {
        return id;
    }

    public static class Builder extends BaseRequest.Builder<Builder> {
        private String id;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        @Override
        public DeleteGroupRequest build() {
            return new DeleteGroupRequest(this);
        }
    }
}
