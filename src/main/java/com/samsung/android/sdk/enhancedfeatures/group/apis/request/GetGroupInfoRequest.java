/*
 * Holds the id of the group whose information is requested, plus the inherited request id and user
 * data; build() copies the id as given, without validation.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

public class GetGroupInfoRequest extends BaseRequest {

    private String id;

    private GetGroupInfoRequest(Builder builder) {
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
        public GetGroupInfoRequest build() {
            return new GetGroupInfoRequest(this);
        }
    }
}
