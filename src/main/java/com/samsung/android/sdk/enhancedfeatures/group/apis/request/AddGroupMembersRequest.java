/*
 * Holds the group id, an optional member id and message, and the members to add, all filled in by
 * chained Builder setters. build() rejects bad input before the private constructor copies the
 * builder's fields, so no instance exists with an empty group id or an empty member list.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

import android.text.TextUtils;

import java.util.List;

public class AddGroupMembersRequest extends BaseRequest {

    private String id;
    private String memberId;
    private String message;
    private List<MemberRequest> members;

    private AddGroupMembersRequest(Builder builder) {
        super(builder);
        this.id = builder.id;
        this.memberId = builder.memberId;
        this.message = builder.message;
        this.members = builder.members;
    }

    public String getId() {
        return id;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMessage() {
        return message;
    }

    public List<MemberRequest> getMembers() {
        return members;
    }

    /**
     * Naming Builder as the type argument makes the inherited setReqId and setUserData return this
     * Builder, so all the setters chain in any order.
     */
    public static class Builder extends BaseRequest.Builder<Builder> {
        private String id;
        private String memberId;
        private String message;
        private List<MemberRequest> members;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setMemberId(String memberId) {
            this.memberId = memberId;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The list is kept by reference, so the built request shares it with the caller.
         */
        public Builder setMembers(List<MemberRequest> members) {
            this.members = members;
            return this;
        }

        @Override
        public AddGroupMembersRequest build() {
            // TextUtils.isEmpty is true for both null and "", so either id value fails here;
            // memberId and message are never checked.
            if (TextUtils.isEmpty(id)) {
                throw new IllegalArgumentException("Input shouldn't be null. id is null : AddGroupMembersRequest");
            }

            if (members == null || members.size() == 0) {
                throw new IllegalArgumentException("Input shouldn't be null. members is null or size 0 : AddGroupMembersRequest");
            }

            // One blank member id, even among three valid members, rejects the whole request.
            for (MemberRequest member : members) {
                if (TextUtils.isEmpty(member.getId())) {
                    throw new IllegalArgumentException("Input shouldn't be null. members id is null : AddGroupMembersRequest");
                }
            }
            return new AddGroupMembersRequest(this);
        }
    }
}
