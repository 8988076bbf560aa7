/*
 * Carries a group id and the members whose membership is to be checked, built without any
 * validation, so null or empty values pass through unchanged.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

import java.util.List;

public class CheckGroupMembersRequest extends BaseRequest {

    private String id;
    private List<MemberRequest> members;

    private CheckGroupMembersRequest(Builder builder) {
        super(builder);
        this.id = builder.id;
        this.members = builder.members;
    }

    public String getId() {
        return id;
    }

    public List<MemberRequest> getMembers() {
        return members;
    }

    /**
     * This builder extends the raw BaseRequest.Builder, so the inherited setReqId and setUserData
     * return BaseRequest.Builder; call setId and setMembers before them in a chain.
     */
    public static class Builder extends BaseRequest.Builder {
        private String id;
        private List<MemberRequest> members;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setMembers(List<MemberRequest> members) {
            this.members = members;
            return this;
        }

        @Override
        public CheckGroupMembersRequest build() {
            return new CheckGroupMembersRequest(this);
        }
    }
}
