package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

/**
 *
 * Request for deleting a pin code share. Instances are created through {@code Builder}.
 */


public final class DeletePinCodeShareRequest {

    /**
     * The Share code.
     */
    private String mShareCode;

    /**
     * The GCM priority.
     */
    private GcmType mGcmPriority;


    /**
     * Gets share code.
     */
    public String getShareCode() {
        return mShareCode;
    }

    /**
     * Gets GCM type.
     */
    public GcmType getGcmPriority() {
        return mGcmPriority;
    }


    /**
     *
     * Builder class for {@code DeletePinCodeShareRequest}.
     */
    public static class Builder {

        private String TAG = DeletePinCodeShareRequest.class.getSimpleName() + "." + Builder.class.getSimpleName();
        /**
         * Kept null so that build() can tell an unset value from a set one.
         */
        private String mShareCode = null;
        private GcmType mGcmPriority = null;

        /**
         * Sets share code.
         */
        public Builder setShareCode(String shareCode) {
            this.mShareCode = shareCode;
            return this;
        }

        /**
         * Sets GCM type.
         */
        public Builder setGcmPriority(GcmType priority) {
            this.mGcmPriority = priority;
            return this;
        }

        /**
         * Create a {@code DeletePinCodeShareRequest}.
         */
        public DeletePinCodeShareRequest build() throws IllegalArgumentException {
            DeletePinCodeShareRequest request = new DeletePinCodeShareRequest();
            // The share code is mandatory. An empty string passes this check.
            if (mShareCode == null) {
                throw new IllegalArgumentException("cannon build request, one of (contentstoken and sharecode)  are not null ");
            } else {
                request.mShareCode = mShareCode;
                RLog.i("sharecode is set", TAG);
            }
            // Falls back to GcmType.NORMAL when no priority was set.
            if (mGcmPriority == null) {
                request.mGcmPriority = GcmType.NORMAL;
            } else {
                request.mGcmPriority = mGcmPriority;
            }
            return request;
        }
    }
}
