/*
 * Collects the inputs of a public-mode content deletion: a required group id, a list of delete
 * paths, a single delete path, a push type and a quota-reduction flag. Callers fill a Builder. Its
 * build() rejects a missing group id, then copies every field into a fresh request that exposes
 * only getters. The path list is handed over as the same ArrayList object, so paths added to the
 * builder after build() also appear in the built request.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

import java.util.ArrayList;

/**
 *
 * Request for deleting contents in public mode. Instances are created through {@code Builder}.
 */
public class DeleteContentsRequestPublicMode {
    /**
     * Push type enum
     */
    public enum PushType {
        /**
         * No Push.
         */
        NONE("none"),
        /**
         * Push once
         */
        ONLYONE("onlyone"),
        /**
         * Push always
         */
        EVERYTIME("everytime");

        /**
         * Wire string for each constant, returned by getName; for example ONLYONE yields
         * "onlyone".
         */
        private String name;

        private PushType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public PushType getPushType() {
            return this;
        }
    }

    /**
     * Null unless the builder was given a push type; build() supplies no default.
     */
    private PushType mPushType;
    /**
     * False unless setReduceQuota(true) was called on the builder.
     */
    private boolean mNeedToReduceQuota;
    private String mGroupId;
    /**
     * Null when no path was ever added, because the builder creates its list only on the first add
     * call.
     */
    private ArrayList<String> mDeletePaths;
    private String mDeletePath = "/";

    /**
     * Gets group id.
     */
    public String getGroupId() {
        return mGroupId;
    }

    /**
     * Gets delete path array list.
     */
    public ArrayList<String> getDeletePaths() {
        return mDeletePaths;
    }

    /**
     * Gets delete path.
     */
    public String getDeletePath() {
        return mDeletePath;
    }

    /**
     * Gets push type.
     */
    public PushType getPushType() {
        return mPushType;
    }

    /**
     * Gets quota reduce.
     */
    public boolean isNeedtoReduceQuota() {
        return mNeedToReduceQuota;
    }

    /**
     *
     * Builder class for {@code DeleteContentsRequestPublicMode}.
     */
    public static class Builder {
        private String TAG = "DeleteRequest." + Builder.class.getSimpleName();
        private String mGroupId;
        private ArrayList<String> mDeletePaths;
        private String mDeletePath;
        private PushType mPushType;
        private boolean mNeedToReduceQuota;

        /**
         * Sets group id.
         */
        public Builder setGroupId(String groupId) {
            this.mGroupId = groupId;
            return this;
        }

        /**
         * Adds the delete path.
         */
        public Builder addDeletePath(String deletePath) {
            // Creates the list on first use. Entries are appended in call order with no duplicate
            // or null filtering, so adding "/a" twice gives two entries.
            if (mDeletePaths == null)
                mDeletePaths = new ArrayList<>();

            mDeletePaths.add(deletePath);
            return this;
        }

        /**
         * Adds the delete path list.
         */
        public Builder addDeletePaths(ArrayList<String> deletePaths) {
            // New paths are appended after any existing ones. A null argument makes
            // ArrayList.addAll throw NullPointerException after the list has already been created.
            if (mDeletePaths == null)
                mDeletePaths = new ArrayList<>();
            mDeletePaths.addAll(deletePaths);
            return this;
        }

        /**
         * Sets push type.
         */
        public Builder setPushType(PushType pushType) {
            mPushType = pushType;
            return this;
        }

        /**
         * Sets quota reduce state.
         */
        public Builder setReduceQuota(boolean state) {
            mNeedToReduceQuota = state;
            return this;
        }

        /**
         * Create a {@code DeleteContentsRequestPublicMode}.
         */
        public DeleteContentsRequestPublicMode build() throws IllegalArgumentException {
            DeleteContentsRequestPublicMode deletereq = new DeleteContentsRequestPublicMode();
            // The group id is the only required field; a null value is logged as an error before
            // the exception is thrown, and no request is returned.
            if (mGroupId == null) {
                RLog.e("mGroupId is not set", TAG);
                throw new IllegalArgumentException("cannon build request, mGroupId is mandatory");
            }
            deletereq.mDeletePaths = this.mDeletePaths;
            deletereq.mGroupId = this.mGroupId;
            // Replaces the field's "/" initial value with whatever the builder holds in
            // mDeletePath.
            deletereq.mDeletePath = this.mDeletePath;
            deletereq.mPushType = this.mPushType;
            deletereq.mNeedToReduceQuota = this.mNeedToReduceQuota;
            return deletereq;
        }
    }

}
