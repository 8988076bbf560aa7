/*
 * Holds a group id with display and offset integers, set through a chained Builder and copied
 * unchecked into the request.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

public class GetGroupMembersRequest extends BaseRequest {

    private String id;
    private int display;
    private int offset;

    private GetGroupMembersRequest(Builder builder) {
        super(builder);
        this.id = builder.id;
        this.display = builder.display;
        this.offset = builder.offset;
    }

    public String getId() {
        return id;
    }

    public int getDisplay() {
        return display;
    }

    public int getOffset() {
        return offset;
    }

    public static class Builder extends BaseRequest.Builder<Builder> {
        private String id;
        /**
         * display and offset default to 0 when unset, and negative values are not rejected; for
         * example setDisplay(20).setOffset(40) stores exactly 20 and 40.
         */
        private int display;
        private int offset;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setDisplay(int display) {
            this.display = display;
            return this;
        }

        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        /**
         * No field is validated, so a null id or a zero display passes through.
         */
        @Override
        public GetGroupMembersRequest build() {
            return new GetGroupMembersRequest(this);
        }
    }
}
