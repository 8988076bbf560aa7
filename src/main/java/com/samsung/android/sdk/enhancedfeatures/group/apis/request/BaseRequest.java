/*
 * Base for the group requests: it holds a request id and an arbitrary user-data object, set
 * through a self-typed Builder that subclasses extend.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

public class BaseRequest {
    private int req_id;
    private Object user_Data;

    protected BaseRequest(Builder builder) {
        this.req_id = builder.req_id;
        this.user_Data = builder.user_Data;
    }

    public int getReqId() {
        return this.req_id;
    }

    public Object getUserData() {
        return this.user_Data;
    }

    /**
     * T is the concrete builder, so the unchecked (T) cast holds when a subclass names itself as
     * T. req_id stays 0 unless it is set.
     */
    public static class Builder<T extends Builder> {

        private int req_id;
        private Object user_Data;

        public T setReqId(int req_id) {
            this.req_id = req_id;
            return (T) this;
        }

        public T setUserData(Object user_Data) {
            this.user_Data = user_Data;
            return (T) this;
        }

        public BaseRequest build() {
            return new BaseRequest(this);
        }
    }
}
