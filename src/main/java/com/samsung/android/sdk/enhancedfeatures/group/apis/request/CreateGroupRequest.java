/*
 * Describes a group to create: service id, name, type, option, message and initial members,
 * gathered by a Builder and copied into the request by the private constructor. build() validates
 * no field, so a missing name or type reaches the request unchanged.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupRequest extends BaseRequest {

    private int sid;
    private String group_name;
    private String type;
    private int option;
    private String message;
    /**
     * The constructor always replaces this initial empty list with the builder's list.
     */
    private List<MemberRequest> members = new ArrayList<MemberRequest>();

    private CreateGroupRequest(Builder builder) {
        super(builder);
        this.group_name = builder.group_name;
        this.sid = builder.sid;
        this.type = builder.type;
        this.option = builder.option;
        this.message = builder.message;
        this.members = builder.members;
    }

    public int getServiceId() {
        return sid;
    }

    public String getGroupName() {
        return group_name;
    }

    public String getType() {
        return type;
    }

    public int getOption() {
        return option;
    }

    public String getMessage() {
        return message;
    }

    public List<MemberRequest> getMembers() {
        return members;
    }

    public static class Builder extends BaseRequest.Builder<Builder> {
        /**
         * sid and option default to 0 when their setters are not called.
         */
        private int sid;
        private String group_name;
        private String type;
        private int option;
        private String message;
        /**
         * Members start as an empty list, so a request built without setMembers has no members
         * rather than null; setMembers(null) still yields null.
         */
        private List<MemberRequest> members = new ArrayList<MemberRequest>();

        public Builder setServiceId(int sid) {
            this.sid = sid;
            return this;
        }

        public Builder setGroupName(String group_name) {
            this.group_name = group_name;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setOption(int option) {
            this.option = option;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The given list is kept by reference and shared with the built request.
         */
        public Builder setMembers(List<MemberRequest> members) {
            this.members = members;
            return this;
        }

        @Override
        public CreateGroupRequest build() {
            return new CreateGroupRequest(this);
        }
    }
}
